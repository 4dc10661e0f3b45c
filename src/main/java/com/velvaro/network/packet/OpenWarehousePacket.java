/*
 * Sends a target terminal's warehouse stock to the client so it can show the warehouse screen,
 * keyed by both the origin and target terminal ids. write and read handle the two ids, the name
 * and a count-prefixed list of StockEntry in the same order. handle passes the result to
 * ClientPacketHandler.openWarehouse.
 */
package com.velvaro.network.packet;

import com.velvaro.client.ClientPacketHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → client. Opens the warehouse screen for the target terminal.
 * {@code contents} is the target warehouse's stock for display.
 */
public record OpenWarehousePacket(UUID originTerminalId, UUID targetTerminalId,
                                   String targetName, List<StockEntry> contents) implements CustomPacketPayload {
    public static final Type<OpenWarehousePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("velvaro", "open_warehouse"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenWarehousePacket> STREAM_CODEC =
            StreamCodec.ofMember((pkt, buf) -> pkt.write(buf), OpenWarehousePacket::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(originTerminalId);
        buf.writeUUID(targetTerminalId);
        // No length cap is given, so the name uses the buffer's default string limit of 32767
        // characters, unlike the 32-character origin name in OpenTerminalListPacket.
        buf.writeUtf(targetName);
        buf.writeVarInt(contents.size());
        for (StockEntry s : contents) s.encode(buf);
    }

    private static OpenWarehousePacket read(RegistryFriendlyByteBuf buf) {
        UUID origin = buf.readUUID();
        UUID target = buf.readUUID();
        String name = buf.readUtf();
        // n is the entry count written by write; zero yields an empty contents list.
        int n = buf.readVarInt();
        List<StockEntry> contents = new ArrayList<>(n);
        for (int i = 0; i < n; i++) contents.add(StockEntry.decode(buf));
        return new OpenWarehousePacket(origin, target, name, contents);
    }

    public static void handle(OpenWarehousePacket pkt, IPayloadContext ctx) {
        ClientPacketHandler.openWarehouse(pkt);
    }
}
