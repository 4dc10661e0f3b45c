/*
 * Registers the mod's three items in the velvaro namespace through one deferred register; each
 * gets its properties from properties(), keyed to its own name, and the terminal item is a block
 * item wrapping the terminal block and named through the block's description.
 */
package com.velvaro.registry;

import com.velvaro.item.DroneItem;
import com.velvaro.item.LinkingToolItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "velvaro");

    /**
     * Items are created after blocks, so the terminal block already exists when its item is made.
     */
    public static final DeferredHolder<Item, BlockItem> LOGISTICS_TERMINAL =
            ITEMS.register("logistics_terminal", () ->
                    new BlockItem(ModBlocks.LOGISTICS_TERMINAL.get(),
                            properties("logistics_terminal").useBlockDescriptionPrefix()));

    public static final DeferredHolder<Item, LinkingToolItem> LINKING_TOOL =
            ITEMS.register("linking_tool", () -> new LinkingToolItem(properties("linking_tool")));

    public static final DeferredHolder<Item, DroneItem> DELIVERY_DRONE =
            ITEMS.register("delivery_drone", () -> new DroneItem(properties("delivery_drone")));

    /**
     * Each item's properties carry the registry key of its own registered name.
     */
    private static Item.Properties properties(String name) {
        // E.g. properties("linking_tool") yields the key velvaro:linking_tool, matching the name
        // passed to register; the two strings must agree for each item.
        return new Item.Properties().setId(ResourceKey.create(Registries.ITEM,
                ResourceLocation.fromNamespaceAndPath("velvaro", name)));
    }

    /**
     * Hooks the register onto the mod event bus; the holders resolve only after the item registry
     * fills.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
