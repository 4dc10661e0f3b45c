/*
 * Client-side reactions to server packets. The terminal list and warehouse packets each open a new
 * screen built from the packet's fields. The buffer, incoming and outgoing packets only update a
 * terminal list screen that is already open, and are ignored otherwise. Order map packets update
 * or close an open tracking screen, or open a new one.
 */
package com.velvaro.client;

import com.velvaro.client.screen.OrderTrackScreen;
import com.velvaro.client.screen.TerminalListScreen;
import com.velvaro.client.screen.WarehouseScreen;
import com.velvaro.network.packet.DeliveryBufferPacket;
import com.velvaro.network.packet.IncomingDronePacket;
import com.velvaro.network.packet.MapOrderPacket;
import com.velvaro.network.packet.OpenTerminalListPacket;
import com.velvaro.network.packet.OpenWarehousePacket;
import com.velvaro.network.packet.OutgoingDeliveriesPacket;

import net.minecraft.client.Minecraft;

/**
 * Client-side handlers for server packets.
 */
public class ClientPacketHandler {

    public static void openTerminalList(OpenTerminalListPacket packet) {
        Minecraft.getInstance().setScreen(new TerminalListScreen(
            packet.originTerminalId(),
            packet.originPos(),
            packet.originDimension(),
            packet.originName(),
            packet.hasDrones(),
            packet.drones(),
            packet.entries(),
            packet.deliveryBuffer()
        ));
    }

    public static void updateDeliveryBuffer(DeliveryBufferPacket packet) {
        // If the player has since closed the terminal list or switched screens, the packet is
        // dropped.
        if (Minecraft.getInstance().screen instanceof TerminalListScreen screen) {
            screen.updateDeliveryBuffer(packet.terminalId(), packet.buffer());
        }
    }

    public static void updateIncoming(IncomingDronePacket packet) {
        if (Minecraft.getInstance().screen instanceof TerminalListScreen screen) {
            screen.updateIncoming(packet);
        }
    }

    public static void updateOutgoing(OutgoingDeliveriesPacket packet) {
        if (Minecraft.getInstance().screen instanceof TerminalListScreen screen) {
            screen.updateOutgoing(packet);
        }
    }

    public static void openWarehouse(OpenWarehousePacket packet) {
        Minecraft.getInstance().setScreen(new WarehouseScreen(
            packet.originTerminalId(), packet.targetTerminalId(),
            packet.targetName(), packet.contents()));
    }

    public static void showOrderMap(MapOrderPacket packet) {
        Minecraft mc = Minecraft.getInstance();
        // With a tracking screen already open, openScreen is never checked, so every later packet
        // reaches it.
        if (mc.screen instanceof OrderTrackScreen open) {
            // the order is over: close the tracking screen
            if (packet.done()) {
                // Passing null to setScreen closes the current screen.
                mc.setScreen(null);
            } else {
                open.update(packet);
            }
            return;
        }
        // With no tracking screen open, a screen opens only when openScreen is set and done is
        // not. For example, a packet that is done and has openScreen set does nothing.
        if (packet.openScreen() && !packet.done()) {
            mc.setScreen(new OrderTrackScreen(packet));
        }
    }
}
