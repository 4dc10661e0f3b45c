package com.velvaro.client.input;

import com.velvaro.network.PacketHandler;
import com.velvaro.network.packet.LinkWarehousePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side warehouse area selection state machine.
 *
 * <pre>
 * IDLE -> middle click picks cornerA -> PICKED_A
 *      -> middle click picks cornerB (or hover-preview by looking) -> PICKED_B
 *      -> middle click again starts over with a new cornerA -> PICKED_A
 *      -> cancel() returns to IDLE, confirmLink() sends the link packet and returns to IDLE
 * </pre>
 */
public final class SelectionClientState {

    public enum State { IDLE, PICKED_A, PICKED_B }

    private static State state = State.IDLE;
    private static BlockPos cornerA = BlockPos.ZERO;
    private static BlockPos cornerB = BlockPos.ZERO;

    private SelectionClientState() {
    }

    /** Middle-click handling: advance the state machine. */
    public static void middleClick() {
        // Clicks while not looking at a block are ignored and keep the current state.
        @Nullable BlockPos target = lookedAtBlock();
        if (target == null) {
            return;
        }
        switch (state) {
            case IDLE -> {
                cornerA = target;
                state = State.PICKED_A;
            }
            case PICKED_A -> {
                cornerB = target;
                state = State.PICKED_B;
            }
            case PICKED_B -> {
                // Clicking again starts a new selection from this block.
                cornerA = target;
                state = State.PICKED_A;
            }
            default -> {
            }
        }
    }

    /**
     * Only the state is reset; the corners keep their old values until the next clicks set them.
     */
    public static void cancel() {
        state = State.IDLE;
    }

    /** Confirm the warehouse link with the given terminal position. */
    public static void confirmLink(BlockPos terminalPos) {
        // Links only a completed two-corner selection; in any other state nothing is sent.
        if (state != State.PICKED_B) {
            return;
        }
        PacketHandler.sendToServer(new LinkWarehousePacket(min(), max(), terminalPos));
        cancel();
    }

    public static State state() {
        return state;
    }

    public static boolean isActive() {
        return state != State.IDLE;
    }

    public static boolean isReady() {
        return state == State.PICKED_B;
    }

    @Nullable
    private static BlockPos lookedAtBlock() {
        HitResult hit = Minecraft.getInstance().hitResult;
        // The type check excludes a miss, which can still arrive as a BlockHitResult.
        if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK) {
            return blockHit.getBlockPos();
        }
        return null;
    }

    /**
     * In PICKED_A, the "candidate B" tracks the looked-at block for live preview; once the player
     * middle-clicks again (PICKED_B), cornerB is frozen.
     */
    private static BlockPos currentB() {
        return switch (state) {
            case PICKED_A -> {
                BlockPos look = lookedAtBlock();
                // With nothing under the crosshair the preview collapses to cornerA, a one-block
                // box.
                yield look != null ? look : cornerA;
            }
            case PICKED_B -> cornerB;
            // In IDLE the result uses stale corners; callers should check isActive() first.
            default -> cornerB;
        };
    }

    /**
     * Corner order is normalized so min() is always component-wise at most max(), whichever way
     * the player clicked.
     */
    public static BlockPos min() {
        BlockPos b = currentB();
        return new BlockPos(
                Math.min(cornerA.getX(), b.getX()),
                Math.min(cornerA.getY(), b.getY()),
                Math.min(cornerA.getZ(), b.getZ()));
    }

    public static BlockPos max() {
        BlockPos b = currentB();
        return new BlockPos(
                Math.max(cornerA.getX(), b.getX()),
                Math.max(cornerA.getY(), b.getY()),
                Math.max(cornerA.getZ(), b.getZ()));
    }
}
