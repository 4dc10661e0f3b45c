/*
 * Refreshes a terminal's delivery views on request. After checking that the sender owns the
 * terminal, handle builds and sends the incoming-drone and outgoing-delivery snapshots. It then
 * asks the terminal's block entity to push its delivery buffer. The request carries only the
 * terminal id; everything else is read fresh on the server.
 */
package com.velvaro.network.packet;

import com.velvaro.blockentity.LogisticsTerminalBlockEntity;
import com.velvaro.network.PacketHandler;
import com.velvaro.storage.TerminalData;
import com.velvaro.storage.TerminalRegistry;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server. Asks for the terminal with {@code terminalId}; if the
 * player owns it, the server replies with a fresh
 * {@link IncomingDronePacket}, {@link OutgoingDeliveriesPacket} and
 * {@link DeliveryBufferPacket}.
 */
public record RequestIncomingPacket(UUID terminalId) implements CustomPacketPayload {
    public static final Type<RequestIncomingPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("velvaro", "request_incoming"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestIncomingPacket> STREAM_CODEC =
            StreamCodec.ofMember(
                    (pkt, buf) -> pkt.write(buf), RequestIncomingPacket::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(terminalId);
    }

    private static RequestIncomingPacket read(RegistryFriendlyByteBuf buf) {
        return new RequestIncomingPacket(buf.readUUID());
    }

    public static void handle(RequestIncomingPacket pkt, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        TerminalData data = TerminalRegistry.get(player.getServer()).getTerminal(pkt.terminalId);
        // Unknown terminals and terminals owned by others are ignored without a reply.
        if (data == null || !data.isOwnedBy(player.getUUID())) return;
        PacketHandler.sendToPlayer(IncomingDronePacket.build(player.getServer(), data, pkt.terminalId), player);
        // OutgoingDeliveriesPacket.build lists only orders whose drone is found in the terminal's
        // level and is not idle, so this list can be empty while active orders exist.
        PacketHandler.sendToPlayer(OutgoingDeliveriesPacket.build(player.getServer(), data, pkt.terminalId), player);
        ServerLevel level = player.getServer().getLevel(data.getDimension());
        // The buffer update goes out only if the terminal's dimension exists and the block at its
        // position is a LogisticsTerminalBlockEntity. Otherwise the player receives just the first
        // two packets.
        if (level != null && level.getBlockEntity(data.getPos()) instanceof LogisticsTerminalBlockEntity terminal) {
            terminal.sendDeliveryUpdate(player);
        }
    }
}
