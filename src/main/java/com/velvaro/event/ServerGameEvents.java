/*
 * NeoForge server-side handlers. One refuses to let a logistics terminal be broken while any
 * active order uses it as origin or target, and the other clears a player's terminal-use tracking
 * on logout.
 */
package com.velvaro.event;

import com.velvaro.VelvaRo;
import com.velvaro.block.LogisticsTerminalBlock;
import com.velvaro.blockentity.LogisticsTerminalBlockEntity;
import com.velvaro.delivery.OrderManager;
import com.velvaro.util.TerminalUseTracker;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = VelvaRo.MOD_ID)
public class ServerGameEvents {

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Client-level break events are ignored, because the order data is read from the server.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
        BlockState state = event.getState();
        if (!(state.getBlock() instanceof LogisticsTerminalBlock)) return;

        // The terminal is two blocks tall and its block entity is read from the lower half, so
        // breaking the upper half resolves one block down.
        BlockPos lower = state.getValue(LogisticsTerminalBlock.HALF) == DoubleBlockHalf.UPPER
            ? event.getPos().below() : event.getPos();
        BlockEntity be = serverLevel.getBlockEntity(lower);
        if (!(be instanceof LogisticsTerminalBlockEntity terminal)) return;

        UUID tid = terminal.getTerminalId();
        // A terminal with no ID cannot appear in any order, so the break goes ahead.
        if (tid == null) return;

        OrderManager manager = OrderManager.get(serverLevel.getServer());
        // An order in either role blocks the break.
        if (manager.getActiveOrderForOrigin(tid) != null
            || manager.getActiveOrderForTarget(tid) != null) {
            event.setCanceled(true);
            // A break can fire without a player, so the message is only sent when one is present;
            // the true flag shows it above the hotbar.
            if (event.getPlayer() != null) {
                event.getPlayer().displayClientMessage(
                    Component.translatable("message.velvaro.terminal_busy"), true);
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            TerminalUseTracker.close(player);
        }
    }
}
