/*
 * An empty server-bound message reporting that the sending player closed a terminal. The unit
 * codec writes no bytes and always decodes to the same instance. Handling passes the player to
 * TerminalUseTracker.close.
 */
package com.velvaro.network.packet;

import com.velvaro.util.TerminalUseTracker;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CloseTerminalPacket() implements CustomPacketPayload {
    public static final Type<CloseTerminalPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("velvaro", "close_terminal"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CloseTerminalPacket> STREAM_CODEC =
            StreamCodec.unit(new CloseTerminalPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(CloseTerminalPacket packet, IPayloadContext ctx) {
        // The pattern match both checks for a server player and binds it, so the call is skipped
        // when the context holds anything else.
        if (ctx.player() instanceof ServerPlayer player) {
            TerminalUseTracker.close(player);
        }
    }
}
