/*
 * A client-bound copy of one order's route for the order map. It carries the origin terminal id
 * and name, the origin and target positions, the drone's current position, an ETA and two flags.
 * write and read use one field order, and on arrival the whole record goes to
 * ClientPacketHandler.showOrderMap.
 */
package com.velvaro.network.packet;

import com.velvaro.client.ClientPacketHandler;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Order route and drone position, handed to the client's order map. */
public record MapOrderPacket(
        UUID originTerminalId, String sourceName,
        BlockPos originPos, BlockPos targetPos,
        double droneX, double droneY, double droneZ,
        int etaSeconds, boolean done, boolean openScreen
) implements CustomPacketPayload {

    public static final Type<MapOrderPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("velvaro", "map_order"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MapOrderPacket> STREAM_CODEC =
            StreamCodec.ofMember(MapOrderPacket::write, MapOrderPacket::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(originTerminalId);
        // The source name uses the default string length limit, unlike the 32-character cap in
        // DeliveryInfo and DroneEntry.
        buf.writeUtf(sourceName);
        buf.writeBlockPos(originPos);
        buf.writeBlockPos(targetPos);
        buf.writeDouble(droneX);
        buf.writeDouble(droneY);
        buf.writeDouble(droneZ);
        buf.writeVarInt(etaSeconds);
        // The two flags are the last bytes, and read takes them in this order. A new field
        // therefore has to go in at the same position in both methods.
        buf.writeBoolean(done);
        buf.writeBoolean(openScreen);
    }

    private static MapOrderPacket read(RegistryFriendlyByteBuf buf) {
        return new MapOrderPacket(
                buf.readUUID(), buf.readUtf(),
                buf.readBlockPos(), buf.readBlockPos(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readVarInt(), buf.readBoolean(), buf.readBoolean());
    }

    /**
     * There is no side check here; the payload is registered client-bound only, so this runs on
     * the client.
     */
    public static void handle(MapOrderPacket packet, IPayloadContext ctx) {
        ClientPacketHandler.showOrderMap(packet);
    }
}
