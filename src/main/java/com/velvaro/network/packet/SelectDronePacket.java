/*
 * Records a player's drone choice on one of their terminals. The handler looks the terminal up in
 * the server-wide registry and ignores unknown or foreign terminals without any feedback.
 * Otherwise it stores the drone UUID as the terminal's selection.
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
 * Client -> server: stores the chosen drone UUID as the terminal's selected drone.
 */
public record SelectDronePacket(UUID terminalId, UUID droneId) implements CustomPacketPayload {

    public static final Type<SelectDronePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("velvaro", "select_drone"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SelectDronePacket> STREAM_CODEC =
            StreamCodec.ofMember(SelectDronePacket::write, SelectDronePacket::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Terminal UUID first, then drone UUID. read must consume them in the same order, since both
     * have the same wire shape and a mismatch would not be detected.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(terminalId);
        buf.writeUUID(droneId);
    }

    private static SelectDronePacket read(RegistryFriendlyByteBuf buf) {
        return new SelectDronePacket(buf.readUUID(), buf.readUUID());
    }

    public static void handle(SelectDronePacket packet, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        TerminalRegistry terminals = TerminalRegistry.get(player.getServer());
        TerminalData terminal = terminals.getTerminal(packet.terminalId);
        if (terminal == null || !terminal.isOwnedBy(player.getUUID())) {
            return;
        }
        // The drone UUID is stored exactly as the client sent it; this handler does no lookup on
        // it.
        terminal.setSelectedDrone(packet.droneId);
        // The registry is marked dirty after the selection is changed on the TerminalData it
        // holds, so the registry is flagged as changed.
        terminals.markDirty();
    }
}
