// Stand-in for Minecraft's SoundEvent (not the real class).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location, float fixedRange) {
    public static SoundEvent createVariableRangeEvent(ResourceLocation location) { return new SoundEvent(location, 0); }

    public ResourceLocation getLocation() { return location; }
}
