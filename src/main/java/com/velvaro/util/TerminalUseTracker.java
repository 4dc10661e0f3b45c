package com.velvaro.util;

import com.velvaro.block.LogisticsTerminalBlock;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Tracks which Logistics Terminal each player is currently viewing (server side)
 * and keeps the terminal's ACTIVE block state in sync with that.
 */
public final class TerminalUseTracker {

    /**
     * Key for one player's open terminal; level is part of it because equal positions can exist in
     * different dimensions.
     */
    private record Viewing(ServerLevel level, BlockPos pos) {}

    /**
     * Keyed by player UUID, so each player views at most one terminal. Plain HashMap, so it is
     * only safe from the server thread.
     */
    private static final Map<UUID, Viewing> VIEWING = new HashMap<>();

    private TerminalUseTracker() {}

    /** Marks the player as viewing the terminal and sets it active; a previously viewed terminal is deactivated. */
    public static void open(ServerPlayer player, ServerLevel level, BlockPos lowerPos) {
        Viewing prev = VIEWING.get(player.getUUID());
        // The old terminal is deactivated only if it differs, so reopening the same one does not
        // flash it off. Another player still viewing it will see it go inactive.
        if (prev != null && (!prev.level().equals(level) || !prev.pos().equals(lowerPos))) {
            setActive(prev.level(), prev.pos(), false);
        }
        // immutable() stops a caller's mutable position from changing the stored key later.
        VIEWING.put(player.getUUID(), new Viewing(level, lowerPos.immutable()));
        setActive(level, lowerPos, true);
    }

    /** Marks the player as no longer viewing the terminal and deactivates it. */
    public static void close(ServerPlayer player) {
        // Closing with no recorded terminal is a no-op.
        Viewing prev = VIEWING.remove(player.getUUID());
        if (prev != null) {
            setActive(prev.level(), prev.pos(), false);
        }
    }

    /** Sets the terminal's ACTIVE state if the block there is a terminal and the value differs. */
    public static void setActive(ServerLevel level, BlockPos lowerPos, boolean active) {
        BlockState state = level.getBlockState(lowerPos);
        // The type check skips positions where the terminal was broken or replaced meanwhile.
        if (state.getBlock() instanceof LogisticsTerminalBlock
                && state.getValue(LogisticsTerminalBlock.ACTIVE) != active) {
            // UPDATE_CLIENTS only syncs the change to clients and skips neighbour updates.
            level.setBlock(lowerPos, state.setValue(LogisticsTerminalBlock.ACTIVE, active), Block.UPDATE_CLIENTS);
        }
    }
}
