// Stand-in for Minecraft's EntityRenderState (not the real class).
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x;
    public double y;
    public double z;
}
