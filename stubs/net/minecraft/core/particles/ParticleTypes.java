// Stand-in for Minecraft's ParticleTypes (not the real class).
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType CLOUD = new SimpleParticleType("cloud");

    private ParticleTypes() {}
}
