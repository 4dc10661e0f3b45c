/*
 * Lets an owner rename one of a terminal's drones. The name travels as a string capped at
 * MAX_LENGTH. On the server, handle checks ownership of the terminal, stores the trimmed name and
 * flags the registry as changed.
 */
package com.velvaro.network.packet;

import com.velvaro.storage.TerminalData;
import com.velvaro.storage.TerminalRegistry;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server. Renames a drone bound to a terminal.
 */
public record RenameDronePacket(UUID terminalId, UUID droneId, String name) implements CustomPacketPayload {
    /**
     * Applied to both writeUtf and readUtf, so a name longer than 24 characters fails to encode on
     * the client and fails to decode if it is sent anyway.
     */
    private static final int MAX_LENGTH = 24;

    public static final Type<RenameDronePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("velvaro", "rename_drone"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RenameDronePacket> STREAM_CODEC =
            StreamCodec.ofMember(
                    (pkt, buf) -> pkt.write(buf), RenameDronePacket::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(terminalId);
        buf.writeUUID(droneId);
        buf.writeUtf(name, MAX_LENGTH);
    }

    private static RenameDronePacket read(RegistryFriendlyByteBuf buf) {
        return new RenameDronePacket(buf.readUUID(), buf.readUUID(), buf.readUtf(MAX_LENGTH));
    }

    public static void handle(RenameDronePacket pkt, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        TerminalRegistry registry = TerminalRegistry.get(player.getServer());
        TerminalData data = registry.getTerminal(pkt.terminalId);
        // A missing terminal, or one owned by another player, ends the request silently with no
        // message.
        if (data == null || !data.isOwnedBy(player.getUUID())) return;
        // The trimmed name is stored as is, even when trimming leaves it empty.
        data.setDroneName(pkt.droneId, pkt.name.trim());
        registry.markDirty();
    }
}
