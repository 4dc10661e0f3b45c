package com.velvaro.network.packet;

import com.velvaro.client.ClientPacketHandler;
import com.velvaro.delivery.Order;
import com.velvaro.delivery.OrderManager;
import com.velvaro.entity.DeliveryDroneEntity;
import com.velvaro.entity.flight.FlightController;
import com.velvaro.storage.TerminalData;
import com.velvaro.storage.TerminalRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → client. A live list of the in-flight deliveries of a terminal,
 * sent alongside {@link IncomingDronePacket}. Each entry ties one of the
 * origin terminal's bound drones to its current delivery, with the
 * origin/destination/position of the drone.
 */
public record OutgoingDeliveriesPacket(UUID terminalId, List<DeliveryInfo> deliveries) implements CustomPacketPayload {
    public static final Type<OutgoingDeliveriesPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("velvaro", "outgoing_deliveries"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OutgoingDeliveriesPacket> STREAM_CODEC =
            StreamCodec.ofMember((pkt, buf) -> pkt.write(buf), OutgoingDeliveriesPacket::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(terminalId);
        buf.writeVarInt(deliveries.size());
        for (DeliveryInfo d : deliveries) d.encode(buf);
    }

    private static OutgoingDeliveriesPacket read(RegistryFriendlyByteBuf buf) {
        UUID terminalId = buf.readUUID();
        int n = buf.readVarInt();
        List<DeliveryInfo> deliveries = new ArrayList<>(n);
        for (int i = 0; i < n; i++) deliveries.add(DeliveryInfo.decode(buf));
        return new OutgoingDeliveriesPacket(terminalId, deliveries);
    }

    public static void handle(OutgoingDeliveriesPacket pkt, IPayloadContext ctx) {
        ClientPacketHandler.updateOutgoing(pkt);
    }

    /**
     * Builds the outgoing-delivery list for one terminal from the live
     * entity state of every drone that is currently carrying an order.
     * Orders whose drone is idle are skipped.
     */
    public static OutgoingDeliveriesPacket build(MinecraftServer server, TerminalData self, UUID terminalId) {
        List<DeliveryInfo> entries = new ArrayList<>();
        ServerLevel level = server.getLevel(self.getDimension());
        if (level != null) {
            TerminalRegistry registry = TerminalRegistry.get(server);
            for (Order order : OrderManager.get(server).getActiveOrdersForOrigin(terminalId)) {
                UUID droneId = order.getDroneId();
                if (droneId == null
                        || !(level.getEntity(droneId) instanceof DeliveryDroneEntity drone)
                        || drone.isIdle()) continue;
                // Which of this terminal's bound drones it is.
                int droneIndex = self.getDroneIds().indexOf(droneId);
                String droneName = self.getDroneName(droneId);
                TerminalData dest = registry.getTerminal(order.getTargetTerminalId());
                String destName = dest != null ? dest.getName() : "";
                BlockPos originPos = self.getPos();
                BlockPos destPos = dest != null ? dest.getPos() : drone.getTargetPos();
                boolean inbound = FlightController.isInbound(drone);
                Vec3 dp = drone.position();
                // Rough ETA in seconds: remaining flight distance at the drone's
                // speed plus the remaining hover ticks.
                double dist = FlightController.remainingDistance(drone);
                double cruiseTicks = dist / Math.max(0.1, drone.getMoveSpeed());
                int etaSeconds = (int) Math.ceil((cruiseTicks + drone.remainingHoverTicks()) / 20.0);
                entries.add(new DeliveryInfo(droneIndex + 1, droneName, destName, inbound,
                        originPos.getX(), originPos.getZ(), destPos.getX(), destPos.getZ(),
                        dp.x, dp.z, etaSeconds));
            }
        }
        return new OutgoingDeliveriesPacket(terminalId, entries);
    }
}
