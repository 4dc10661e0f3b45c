/*
 * Handles a client request to browse the warehouse behind a target terminal. The handler resolves
 * both terminals, then checks ownership, drone presence, drone availability and the warehouse link
 * in that order. It stops at the first failure with an action-bar message, or sends an
 * OpenWarehousePacket carrying the target's name and its stock lines when every check passes. The
 * codec carries the two terminal UUIDs, origin first.
 */
package com.velvaro.network.packet;

import com.velvaro.delivery.WarehouseContents;
import com.velvaro.entity.DeliveryDroneEntity;
import com.velvaro.network.PacketHandler;
import com.velvaro.storage.TerminalData;
import com.velvaro.storage.TerminalRegistry;
import com.velvaro.storage.WarehouseArea;
import com.velvaro.storage.WarehouseRegistry;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> server: opens the warehouse browse view for the chosen target terminal.
 */
public record RequestWarehousePacket(UUID originTerminalId, UUID targetTerminalId) implements CustomPacketPayload {

    public static final Type<RequestWarehousePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("velvaro", "request_warehouse"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestWarehousePacket> STREAM_CODEC =
            StreamCodec.ofMember(RequestWarehousePacket::write, RequestWarehousePacket::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Origin is written before target, and read takes them back in the same order; both are UUIDs,
     * so swapping one side would silently exchange the two fields.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(originTerminalId);
        buf.writeUUID(targetTerminalId);
    }

    private static RequestWarehousePacket read(RegistryFriendlyByteBuf buf) {
        return new RequestWarehousePacket(buf.readUUID(), buf.readUUID());
    }

    public static void handle(RequestWarehousePacket packet, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        MinecraftServer server = player.getServer();
        TerminalRegistry terminals = TerminalRegistry.get(server);
        TerminalData origin = terminals.getTerminal(packet.originTerminalId);
        TerminalData target = terminals.getTerminal(packet.targetTerminalId);
        // An unknown terminal and a terminal owned by someone else give the same not_owner
        // message. Both ends must belong to the requesting player.
        if (origin == null || target == null
                || !origin.isOwnedBy(player.getUUID()) || !target.isOwnedBy(player.getUUID())) {
            player.displayClientMessage(Component.translatable("message.velvaro.not_owner"), true);
            return;
        }

        // No drone bound at all.
        if (!origin.hasDrones()) {
            player.displayClientMessage(Component.translatable("message.velvaro.bind_drone"), true);
            return;
        }

        // Drones are bound, but none is currently available.
        if (DeliveryDroneEntity.findAvailable(server, origin) == null) {
            player.displayClientMessage(Component.translatable("message.velvaro.drone_unavailable"), true);
            return;
        }

        if (target.getWarehouseId() == null) {
            player.displayClientMessage(Component.translatable("message.velvaro.no_warehouse"), true);
            return;
        }
        WarehouseArea area = WarehouseRegistry.get(server).getWarehouse(target.getWarehouseId());
        if (area == null) {
            player.displayClientMessage(Component.translatable("message.velvaro.no_warehouse"), true);
            return;
        }
        // If the warehouse's dimension has no loaded ServerLevel, the request ends here with no
        // message to the player.
        ServerLevel targetLevel = server.getLevel(area.getDimension());
        if (targetLevel == null) {
            return;
        }

        // Stock lines are built from the warehouse area in its own dimension, which can differ
        // from the player's. An empty list is passed as the third argument.
        List<StockEntry> contents = WarehouseContents.display(area, targetLevel, Collections.emptyList());
        PacketHandler.sendToPlayer(
                new OpenWarehousePacket(packet.originTerminalId, packet.targetTerminalId, target.getName(), contents),
                player);
    }
}
