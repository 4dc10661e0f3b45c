/*
 * A server-bound request to make a box of blocks into a warehouse linked to a logistics terminal.
 * The handler first moves the given position to the terminal's lower half and requires a block
 * entity there with a terminal id. It then checks in the terminal registry that the sender owns
 * that terminal. Next, each side of the box must be between 1 and MAX_SIDE blocks. Only then is
 * the warehouse created, its id stored on the terminal and the registry marked dirty. Ownership
 * and size failures send an action-bar message, while earlier failures return silently.
 */
package com.velvaro.network.packet;

import com.velvaro.block.LogisticsTerminalBlock;
import com.velvaro.blockentity.LogisticsTerminalBlockEntity;
import com.velvaro.storage.TerminalData;
import com.velvaro.storage.TerminalRegistry;
import com.velvaro.storage.WarehouseArea;
import com.velvaro.storage.WarehouseRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Carries the selected area's corners and the terminal to link it to; the server
 * validates ownership and size before creating the warehouse.
 */
public record LinkWarehousePacket(BlockPos min, BlockPos max, BlockPos terminalPos) implements CustomPacketPayload {

    public static final Type<LinkWarehousePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("velvaro", "link_warehouse"));

    public static final StreamCodec<RegistryFriendlyByteBuf, LinkWarehousePacket> STREAM_CODEC =
            StreamCodec.ofMember(LinkWarehousePacket::write, LinkWarehousePacket::read);

    /**
     * This is the largest side length in blocks along any axis, so 48 by 48 by 48 is the biggest
     * box accepted.
     */
    private static final int MAX_SIDE = 48;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(min);
        buf.writeBlockPos(max);
        buf.writeBlockPos(terminalPos);
    }

    private static LinkWarehousePacket read(RegistryFriendlyByteBuf buf) {
        return new LinkWarehousePacket(buf.readBlockPos(), buf.readBlockPos(), buf.readBlockPos());
    }

    public static void handle(LinkWarehousePacket p, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        ServerLevel level = player.serverLevel();

        // The position is read from the client's packet, so nothing is assumed about it: any block
        // other than a logistics terminal ends the request.
        BlockState state = level.getBlockState(p.terminalPos);
        if (!(state.getBlock() instanceof LogisticsTerminalBlock)) return;
        // The block entity is looked up on the lower half, so a position on the upper half is
        // moved one block down first.
        BlockPos lower = state.getValue(LogisticsTerminalBlock.HALF) == DoubleBlockHalf.UPPER
                ? p.terminalPos.below() : p.terminalPos;
        if (!(level.getBlockEntity(lower) instanceof LogisticsTerminalBlockEntity te)) return;
        if (te.getTerminalId() == null) return;

        TerminalRegistry terminals = TerminalRegistry.get(player.getServer());
        TerminalData terminal = terminals.getTerminal(te.getTerminalId());
        if (terminal == null || !terminal.isOwnedBy(player.getUUID())) {
            player.displayClientMessage(Component.translatable("message.velvaro.not_owner"), true);
            return;
        }

        // Corners are block coordinates, so size includes both endpoints.
        int sx = p.max.getX() - p.min.getX() + 1;
        int sy = p.max.getY() - p.min.getY() + 1;
        int sz = p.max.getZ() - p.min.getZ() + 1;
        // For example, min (0,60,0) and max (47,70,10) give sides of 48, 11 and 11, which is
        // accepted. A max x of 48 would give 49 and be rejected. Corners in the wrong order give
        // zero or negative sides, which are rejected too.
        if (sx <= 0 || sy <= 0 || sz <= 0 || sx > MAX_SIDE || sy > MAX_SIDE || sz > MAX_SIDE) {
            player.displayClientMessage(Component.translatable("message.velvaro.area_too_big"), true);
            return;
        }

        // The packet carries no dimension, so the area is registered in whatever dimension the
        // sender is in when it is handled.
        WarehouseArea area = WarehouseRegistry.get(player.getServer())
                .createWarehouse(player.getUUID(), level.dimension(), p.min, p.max);
        // The warehouse exists before the terminal is pointed at it. markDirty follows because the
        // terminal object was changed in place inside the registry.
        terminal.setWarehouseId(area.getId());
        terminals.markDirty();

        player.displayClientMessage(Component.translatable("message.velvaro.warehouse_linked"), true);
    }
}
