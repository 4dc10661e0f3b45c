/*
 * Carries what the terminal-list screen needs in one server-to-client payload: the origin
 * terminal's identity and position, its drones, the known terminals and the delivery buffer. The
 * codec encodes through the private write and decodes through the static read, and the two must
 * handle the fields in the same order. On receipt, handle passes the decoded record to the
 * client-side screen opener.
 */
package com.velvaro.network.packet;

import com.velvaro.client.ClientPacketHandler;
import com.velvaro.network.Bufs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → client. Tells a player to open the terminal-list GUI for the
 * origin terminal, with its bound drones, the list of terminals and the
 * delivery buffer.
 */
public record OpenTerminalListPacket(UUID originTerminalId, BlockPos originPos, ResourceKey<Level> originDimension,
                                      String originName, boolean hasDrones,
                                      List<DroneEntry> drones,
                                      List<TerminalListEntry> entries,
                                      List<ItemStack> deliveryBuffer) implements CustomPacketPayload {
    public static final Type<OpenTerminalListPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("velvaro", "open_terminal_list"));

    /**
     * StreamCodec.ofMember expects an encoder shaped (value, buffer), so the lambda bridges to the
     * instance method write, while read serves as the decoder.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenTerminalListPacket> STREAM_CODEC =
            StreamCodec.ofMember(
                    (pkt, buf) -> pkt.write(buf), OpenTerminalListPacket::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(originTerminalId);
        buf.writeBlockPos(originPos);
        buf.writeResourceKey(originDimension);
        // The 32-character cap matches readUtf(32) in read. A longer origin name makes encoding
        // fail rather than being cut short.
        buf.writeUtf(originName, 32);
        buf.writeBoolean(hasDrones);
        // Each list is prefixed with its VarInt size so read knows how many entries to decode. An
        // empty list costs a single zero byte.
        buf.writeVarInt(drones.size());
        for (DroneEntry d : drones) d.encode(buf);
        buf.writeVarInt(entries.size());
        for (TerminalListEntry e : entries) e.encode(buf);
        Bufs.writeItems(buf, deliveryBuffer);
    }

    private static OpenTerminalListPacket read(RegistryFriendlyByteBuf buf) {
        UUID originTerminalId = buf.readUUID();
        BlockPos originPos = buf.readBlockPos();
        // The key is rebuilt inside the dimension registry, so only the location written by
        // writeResourceKey crosses the wire.
        ResourceKey<Level> originDimension = buf.readResourceKey(Registries.DIMENSION);
        String originName = buf.readUtf(32);
        boolean hasDrones = buf.readBoolean();
        int droneCount = buf.readVarInt();
        List<DroneEntry> drones = new ArrayList<>(droneCount);
        for (int i = 0; i < droneCount; i++) drones.add(DroneEntry.decode(buf));
        int entryCount = buf.readVarInt();
        List<TerminalListEntry> entries = new ArrayList<>(entryCount);
        for (int i = 0; i < entryCount; i++) entries.add(TerminalListEntry.decode(buf));
        List<ItemStack> deliveryBuffer = Bufs.readItems(buf);
        return new OpenTerminalListPacket(originTerminalId, originPos, originDimension, originName,
                hasDrones, drones, entries, deliveryBuffer);
    }

    /**
     * Hands the decoded packet straight to ClientPacketHandler.openTerminalList, with no checks of
     * its own, since the data comes from the server.
     */
    public static void handle(OpenTerminalListPacket pkt, IPayloadContext ctx) {
        ClientPacketHandler.openTerminalList(pkt);
    }
}
