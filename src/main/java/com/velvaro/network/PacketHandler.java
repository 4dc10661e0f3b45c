/*
 * Registers every custom payload for this channel with NeoForge and offers two thin send helpers.
 * register must run when the payload-registration event fires. It opens a registrar on version "1"
 * and pairs each payload's type and stream codec with that record's static handle method. Six
 * payloads are registered client-bound and ten server-bound. The direction given to the registrar
 * decides which side may receive each one. sendToPlayer and sendToServer only pass a payload to
 * NeoForge's distributor.
 */
package com.velvaro.network;

import com.velvaro.network.packet.CloseTerminalPacket;
import com.velvaro.network.packet.DeliveryBufferPacket;
import com.velvaro.network.packet.IncomingDronePacket;
import com.velvaro.network.packet.LinkWarehousePacket;
import com.velvaro.network.packet.MapOrderPacket;
import com.velvaro.network.packet.OpenTerminalListPacket;
import com.velvaro.network.packet.OpenWarehousePacket;
import com.velvaro.network.packet.OrderRequestPacket;
import com.velvaro.network.packet.OutgoingDeliveriesPacket;
import com.velvaro.network.packet.RenameDronePacket;
import com.velvaro.network.packet.RenameTerminalPacket;
import com.velvaro.network.packet.RequestIncomingPacket;
import com.velvaro.network.packet.RequestTrackPacket;
import com.velvaro.network.packet.RequestWarehousePacket;
import com.velvaro.network.packet.SelectDronePacket;
import com.velvaro.network.packet.TakeDeliveryPacket;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketHandler {

    public static void register(RegisterPayloadHandlersEvent event) {
        // This is the channel version string, which NeoForge compares between client and server
        // during connection. A change to the byte layout of any codec below needs a new value here
        // so that mismatched sides are kept apart.
        PayloadRegistrar registrar = event.registrar("1");

        // These are client-bound registrations; their handlers run when the payload arrives at a
        // client.
        registrar.playToClient(
                OpenTerminalListPacket.TYPE, OpenTerminalListPacket.STREAM_CODEC,
                (payload, ctx) -> OpenTerminalListPacket.handle(payload, ctx));
        registrar.playToClient(
                OpenWarehousePacket.TYPE, OpenWarehousePacket.STREAM_CODEC,
                (payload, ctx) -> OpenWarehousePacket.handle(payload, ctx));
        registrar.playToClient(
                MapOrderPacket.TYPE, MapOrderPacket.STREAM_CODEC,
                (payload, ctx) -> MapOrderPacket.handle(payload, ctx));
        registrar.playToClient(
                DeliveryBufferPacket.TYPE, DeliveryBufferPacket.STREAM_CODEC,
                (payload, ctx) -> DeliveryBufferPacket.handle(payload, ctx));
        registrar.playToClient(
                IncomingDronePacket.TYPE, IncomingDronePacket.STREAM_CODEC,
                (payload, ctx) -> IncomingDronePacket.handle(payload, ctx));
        registrar.playToClient(
                OutgoingDeliveriesPacket.TYPE, OutgoingDeliveriesPacket.STREAM_CODEC,
                (payload, ctx) -> OutgoingDeliveriesPacket.handle(payload, ctx));

        // These are server-bound registrations. Each one arrives from a client, so its handler
        // gets the sending player from the context and must check every value it reads, as
        // LinkWarehousePacket does for ownership and area size.
        registrar.playToServer(
                LinkWarehousePacket.TYPE, LinkWarehousePacket.STREAM_CODEC,
                (payload, ctx) -> LinkWarehousePacket.handle(payload, ctx));
        registrar.playToServer(
                RequestWarehousePacket.TYPE, RequestWarehousePacket.STREAM_CODEC,
                (payload, ctx) -> RequestWarehousePacket.handle(payload, ctx));
        registrar.playToServer(
                OrderRequestPacket.TYPE, OrderRequestPacket.STREAM_CODEC,
                (payload, ctx) -> OrderRequestPacket.handle(payload, ctx));
        registrar.playToServer(
                RenameTerminalPacket.TYPE, RenameTerminalPacket.STREAM_CODEC,
                (payload, ctx) -> RenameTerminalPacket.handle(payload, ctx));
        registrar.playToServer(
                RequestTrackPacket.TYPE, RequestTrackPacket.STREAM_CODEC,
                (payload, ctx) -> RequestTrackPacket.handle(payload, ctx));
        registrar.playToServer(
                TakeDeliveryPacket.TYPE, TakeDeliveryPacket.STREAM_CODEC,
                (payload, ctx) -> TakeDeliveryPacket.handle(payload, ctx));
        registrar.playToServer(
                RequestIncomingPacket.TYPE, RequestIncomingPacket.STREAM_CODEC,
                (payload, ctx) -> RequestIncomingPacket.handle(payload, ctx));
        registrar.playToServer(
                CloseTerminalPacket.TYPE, CloseTerminalPacket.STREAM_CODEC,
                (payload, ctx) -> CloseTerminalPacket.handle(payload, ctx));
        registrar.playToServer(
                SelectDronePacket.TYPE, SelectDronePacket.STREAM_CODEC,
                (payload, ctx) -> SelectDronePacket.handle(payload, ctx));
        registrar.playToServer(
                RenameDronePacket.TYPE, RenameDronePacket.STREAM_CODEC,
                (payload, ctx) -> RenameDronePacket.handle(payload, ctx));
    }

    /**
     * Sends one payload over a single player's connection, so it should be one of the client-bound
     * types registered above.
     */
    public static void sendToPlayer(CustomPacketPayload payload, ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    /**
     * This is only usable on the client. It sends a server-bound payload over the current
     * connection.
     */
    public static void sendToServer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }
}
