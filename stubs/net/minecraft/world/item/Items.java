// Stand-in for Minecraft's Items (not the real class): the few vanilla items that runs use.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new Item(props("air")));
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE, props("stone").useBlockDescriptionPrefix()));
    public static final Item GRASS_BLOCK = register("grass_block", new BlockItem(Blocks.GRASS_BLOCK, props("grass_block").useBlockDescriptionPrefix()));
    public static final Item CHEST = register("chest", new BlockItem(Blocks.CHEST, props("chest").useBlockDescriptionPrefix()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(props("iron_ingot")));
    public static final Item DIAMOND = register("diamond", new Item(props("diamond")));

    private Items() {}

    private static Item.Properties props(String name) {
        return new Item.Properties().setId(ResourceKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name)));
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
    }

    /** Loads the vanilla blocks, items and entity types into their registries. */
    public static void bootstrap() {
        // Reading these fields only makes the Blocks and EntityType classes initialise;
        // Minecraft's Items has no bootstrap method, as Bootstrap.bootStrap loads its registries.
        Block unusedBlock = Blocks.AIR;
        net.minecraft.world.entity.EntityType<?> unusedType = net.minecraft.world.entity.EntityType.ITEM;
    }
}
