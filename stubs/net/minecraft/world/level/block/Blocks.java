// Stand-in for Minecraft's Blocks (not the real class): the few vanilla blocks that runs use.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = register("air", new Block(props("air")));
    public static final Block STONE = register("stone", new Block(props("stone").mapColor(MapColor.STONE)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(props("grass_block").mapColor(MapColor.GRASS)));
    /**
     * This chest has no block-state properties and never forms a double chest, while the game's
     * chest has facing, type and waterlogged properties.
     */
    public static final Block CHEST = register("chest", new ChestBlock(props("chest").mapColor(MapColor.WOOD)));

    private Blocks() {}

    private static BlockBehaviour.Properties props(String name) {
        return BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name)));
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
    }
}
