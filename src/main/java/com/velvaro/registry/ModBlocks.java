/*
 * Registers the mod's one block, the logistics terminal, through a deferred register in the
 * velvaro namespace; the block is built only once register has hooked the register onto the mod
 * event bus and the block registry fills, so LOGISTICS_TERMINAL.get() is valid only after that.
 */
package com.velvaro.registry;

import com.velvaro.block.LogisticsTerminalBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "velvaro");

    /**
     * The block's properties must carry its registry key, which has to match the registered name.
     */
    public static final DeferredHolder<Block, LogisticsTerminalBlock> LOGISTICS_TERMINAL =
            BLOCKS.register("logistics_terminal", () ->
                    new LogisticsTerminalBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .setId(ResourceKey.create(Registries.BLOCK,
                                    ResourceLocation.fromNamespaceAndPath("velvaro", "logistics_terminal")))));

    /**
     * Must be given the mod event bus; otherwise the holders stay unbound.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
