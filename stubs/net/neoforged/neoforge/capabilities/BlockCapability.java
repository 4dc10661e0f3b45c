// Stand-in for NeoForge's BlockCapability (not the real class): a named capability asked of a block.
package net.neoforged.neoforge.capabilities;

import net.minecraft.resources.ResourceLocation;

public record BlockCapability<T, C>(ResourceLocation name, Class<T> typeClass) {
}
