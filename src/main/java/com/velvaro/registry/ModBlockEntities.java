/*
 * Registers the logistics terminal block entity type under the velvaro namespace through a
 * deferred register. Nothing is created until register attaches that register to the mod event
 * bus, which then runs the supplier during registry setup.
 */
package com.velvaro.registry;

import com.velvaro.blockentity.LogisticsTerminalBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "velvaro");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LogisticsTerminalBlockEntity>> LOGISTICS_TERMINAL =
            BLOCK_ENTITIES.register("logistics_terminal", () ->
                    new BlockEntityType<>(LogisticsTerminalBlockEntity::new, ModBlocks.LOGISTICS_TERMINAL.get()));

    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
