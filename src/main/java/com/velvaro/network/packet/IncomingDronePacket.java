/*
 * A client-bound report on the drone heading to one terminal, with a server-side builder. build
 * finds the active order targeting the terminal, resolves that order's origin terminal, then looks
 * up the origin's active drone. Only when all three exist and FlightController says the drone is
 * inbound does it report present, with the drone's position and an ETA. Otherwise it reports
 * absent. write and read share one field order, and the client handler receives the whole payload.
 */
package com.velvaro.network.packet;

import com.velvaro.client.ClientPacketHandler;
import com.velvaro.delivery.Order;
import com.velvaro.delivery.OrderManager;
import com.velvaro.entity.DeliveryDroneEntity;
import com.velvaro.entity.flight.FlightController;
import com.velvaro.storage.TerminalData;
import com.velvaro.storage.TerminalRegistry;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record IncomingDronePacket(UUID terminalId, boolean present, String sourceName,
                                  BlockPos sourcePos, BlockPos selfPos, double droneX, double droneY, double droneZ,
                                  int etaSeconds) implements CustomPacketPayload {

    public static final Type<IncomingDronePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("velvaro", "incoming_drone"));

    public static final StreamCodec<RegistryFriendlyByteBuf, IncomingDronePacket> STREAM_CODEC =
            StreamCodec.ofMember(IncomingDronePacket::write, IncomingDronePacket::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(terminalId);
        buf.writeBoolean(present);
        // No length is given here, so the source name is limited only by the library's default
        // string maximum.
        buf.writeUtf(sourceName);
        buf.writeBlockPos(sourcePos);
        buf.writeBlockPos(selfPos);
        buf.writeDouble(droneX);
        buf.writeDouble(droneY);
        buf.writeDouble(droneZ);
        buf.writeVarInt(etaSeconds);
    }

    private static IncomingDronePacket read(RegistryFriendlyByteBuf buf) {
        return new IncomingDronePacket(
                buf.readUUID(), buf.readBoolean(), buf.readUtf(),
                buf.readBlockPos(), buf.readBlockPos(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readVarInt());
    }

    public static void handle(IncomingDronePacket p, IPayloadContext ctx) {
        ClientPacketHandler.updateIncoming(p);
    }

    /**
     * Build the payload a terminal should see about its inbound drone. If there is
     * no drone coming it reports present=false with this terminal as its own origin.
     */
    public static IncomingDronePacket build(MinecraftServer server, TerminalData self, UUID terminalId) {
        // Any of these lookups may return null. Failing any check along the way falls through to
        // the absent report at the end.
        Order order = OrderManager.get(server).getActiveOrderForTarget(terminalId);
        if (order != null) {
            TerminalData origin = TerminalRegistry.get(server).getTerminal(order.getOriginTerminalId());
            if (origin != null) {
                DeliveryDroneEntity drone = DeliveryDroneEntity.findActive(server, origin);
                if (drone != null && FlightController.isInbound(drone)) {
                    Vec3 pos = drone.position();
                    // ETA in seconds from the remaining distance at MAX_SPEED blocks per tick.
                    double ticks = FlightController.remainingDistanceToTarget(drone) / FlightController.MAX_SPEED;
                    // Ceiling rounds any partial second up. For example, 30 remaining ticks gives
                    // 1.5 seconds, which is shown as 2.
                    int eta = (int) Math.ceil(ticks / 20.0);
                    return new IncomingDronePacket(terminalId, true, origin.getName(), origin.getPos(),
                            self.getPos(), pos.x, pos.y, pos.z, eta);
                }
            }
        }
        // In the absent report, present is false, the name is empty, and the drone position and
        // ETA are zero. Both endpoints are set to this terminal, so the payload still encodes
        // without null positions.
        return new IncomingDronePacket(terminalId, false, "", self.getPos(), self.getPos(), 0, 0, 0, 0);
    }
}
