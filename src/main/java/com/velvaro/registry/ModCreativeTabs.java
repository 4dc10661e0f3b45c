/*
 * Registers the mod's main creative mode tab under the velvaro namespace through a deferred
 * register. The tab lists three items and uses the logistics terminal as its icon. Every item it
 * names comes from ModItems, so those items must be registered before the tab's display or icon
 * suppliers run.
 */
package com.velvaro.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "velvaro");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main", () ->
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.velvaro.main"))
                    .icon(() -> new ItemStack(ModItems.LOGISTICS_TERMINAL.get()))
                    .displayItems((parameters, output) -> {
                        // Items appear in the tab in the order they are passed to output.
                        output.accept(ModItems.LOGISTICS_TERMINAL.get());
                        output.accept(ModItems.LINKING_TOOL.get());
                        output.accept(ModItems.DELIVERY_DRONE.get());
                    })
                    .build()
    );

    public static void register(IEventBus eventBus) {
        TABS.register(eventBus);
    }
}
