/*
 * Renames a terminal from the client. The name is sent capped at MAX_LENGTH, and handle trims it
 * and rejects a blank result. It then checks that the sender owns the terminal, stores the name,
 * flags the registry as changed and confirms on the action bar.
 */
package com.velvaro.network.packet;

import com.velvaro.storage.TerminalData;
import com.velvaro.storage.TerminalRegistry;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server. Renames a terminal that the player owns; ownership is
 * checked on the server against the sending player.
 */
public record RenameTerminalPacket(UUID terminalId, String name) implements CustomPacketPayload {
    /**
     * Matches the 32-character limit on the origin name in OpenTerminalListPacket, so any name
     * stored here fits when sent back in that packet.
     */
    private static final int MAX_LENGTH = 32;

    public static final Type<RenameTerminalPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("velvaro", "rename_terminal"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RenameTerminalPacket> STREAM_CODEC =
            StreamCodec.ofMember(
                    (pkt, buf) -> pkt.write(buf), RenameTerminalPacket::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(terminalId);
        buf.writeUtf(name, MAX_LENGTH);
    }

    private static RenameTerminalPacket read(RegistryFriendlyByteBuf buf) {
        return new RenameTerminalPacket(buf.readUUID(), buf.readUtf(MAX_LENGTH));
    }

    public static void handle(RenameTerminalPacket pkt, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        String trimmed = pkt.name.trim();
        // A blank name is dropped before the registry lookup, and the player gets no message.
        if (trimmed.isEmpty()) return;
        TerminalRegistry registry = TerminalRegistry.get(player.getServer());
        TerminalData data = registry.getTerminal(pkt.terminalId);
        // A missing terminal and one owned by another player both give the not_owner message.
        if (data == null || !data.isOwnedBy(player.getUUID())) {
            player.displayClientMessage(Component.translatable("message.velvaro.not_owner"), true);
            return;
        }
        data.setName(trimmed);
        registry.markDirty();
        // The trimmed name, not the raw input, is passed as the argument of the confirmation text.
        player.displayClientMessage(Component.translatable("message.velvaro.terminal_renamed", trimmed), true);
    }
}
