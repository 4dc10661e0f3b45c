/*
 * A client-bound copy of one terminal's delivery buffer, made of a terminal UUID and a list of
 * item stacks. write and read must keep one field order: the UUID first, then the counted stack
 * list from Bufs. On arrival the whole payload is handed to the client packet handler.
 */
package com.velvaro.network.packet;

import com.velvaro.client.ClientPacketHandler;
import com.velvaro.network.Bufs;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DeliveryBufferPacket(UUID terminalId, List<ItemStack> buffer) implements CustomPacketPayload {

    public static final Type<DeliveryBufferPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("velvaro", "delivery_buffer"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DeliveryBufferPacket> STREAM_CODEC =
            StreamCodec.ofMember(DeliveryBufferPacket::write, DeliveryBufferPacket::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Field order here is the wire order, and read takes the UUID before the stacks, so changing
     * the order on one side only would misread every later byte.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(terminalId);
        Bufs.writeItems(buf, buffer);
    }

    private static DeliveryBufferPacket read(RegistryFriendlyByteBuf buf) {
        UUID terminalId = buf.readUUID();
        List<ItemStack> buffer = Bufs.readItems(buf);
        return new DeliveryBufferPacket(terminalId, buffer);
    }

    public static void handle(DeliveryBufferPacket packet, IPayloadContext ctx) {
        // There is no side check here; the payload is registered client-bound only, so this runs
        // on the client.
        ClientPacketHandler.updateDeliveryBuffer(packet);
    }
}
