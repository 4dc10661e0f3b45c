/*
 * Lets a player withdraw delivered items from one of their terminals. The handler rejects
 * non-positive amounts, then rejects unknown or foreign terminals. It then finds the terminal's
 * block in the terminal's own stored dimension and passes the slot and amount to the logistics
 * terminal block entity found there. Each rejection returns silently.
 */
package com.velvaro.network.packet;

import com.velvaro.blockentity.LogisticsTerminalBlockEntity;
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
 * Client -> server: take {@code amount} of the delivered item at {@code slot} from the terminal.
 * Non-positive amounts are ignored.
 */
public record TakeDeliveryPacket(UUID terminalId, int slot, int amount) implements CustomPacketPayload {

    public static final Type<TakeDeliveryPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("velvaro", "take_delivery"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TakeDeliveryPacket> STREAM_CODEC =
            StreamCodec.ofMember(TakeDeliveryPacket::write, TakeDeliveryPacket::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The wire order is UUID, then slot, then amount, with both ints as varints; read follows the
     * same order.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(terminalId);
        buf.writeVarInt(slot);
        buf.writeVarInt(amount);
    }

    private static TakeDeliveryPacket read(RegistryFriendlyByteBuf buf) {
        return new TakeDeliveryPacket(buf.readUUID(), buf.readVarInt(), buf.readVarInt());
    }

    public static void handle(TakeDeliveryPacket packet, IPayloadContext context) {
        // The amount check runs before any registry lookup, so an amount of 0 or -3 returns at
        // once.
        if (!(context.player() instanceof ServerPlayer player) || packet.amount <= 0) {
            return;
        }
        TerminalData data = TerminalRegistry.get(player.getServer()).getTerminal(packet.terminalId);
        if (data == null || !data.isOwnedBy(player.getUUID())) {
            return;
        }
        // The level comes from the terminal's stored dimension rather than the player's, so a
        // terminal can be used from elsewhere. An unloaded dimension yields null and the request
        // ends.
        ServerLevel level = player.getServer().getLevel(data.getDimension());
        if (level == null) {
            return;
        }
        // If the block entity at the stored position is not a logistics terminal, for example
        // after the block was replaced, the packet does nothing.
        if (level.getBlockEntity(data.getPos()) instanceof LogisticsTerminalBlockEntity terminal) {
            terminal.takeDelivered(player, packet.slot, packet.amount);
        }
    }
}
