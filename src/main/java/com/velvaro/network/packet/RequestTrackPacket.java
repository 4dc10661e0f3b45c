package com.velvaro.network.packet;

import com.velvaro.delivery.Order;
import com.velvaro.delivery.OrderManager;
import com.velvaro.entity.DeliveryDroneEntity;
import com.velvaro.entity.flight.FlightController;
import com.velvaro.network.PacketHandler;
import com.velvaro.storage.TerminalData;
import com.velvaro.storage.TerminalRegistry;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> server: "track the active delivery originating at this terminal". The server
 * replies with a {@link MapOrderPacket} snapshot of the current order state.
 */
public record RequestTrackPacket(UUID originTerminalId) implements CustomPacketPayload {

    /**
     * Channel id for this payload; it has to match the id registered on both client and server or
     * the packet cannot be routed.
     */
    public static final Type<RequestTrackPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("velvaro", "request_track"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestTrackPacket> STREAM_CODEC =
            StreamCodec.ofMember(RequestTrackPacket::write, RequestTrackPacket::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Writes only the origin id; read must consume the same single UUID in the same order.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(originTerminalId);
    }

    private static RequestTrackPacket read(RegistryFriendlyByteBuf buf) {
        return new RequestTrackPacket(buf.readUUID());
    }

    public static void handle(RequestTrackPacket packet, IPayloadContext context) {
        // Ignores the request when the sender is not a server-side player, so no reply is sent.
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        TerminalData origin = TerminalRegistry.get(player.getServer()).getTerminal(packet.originTerminalId);
        // Unknown terminals and terminals owned by someone else get no reply at all, not even an
        // error message.
        if (origin == null || !origin.isOwnedBy(player.getUUID())) {
            return;
        }
        // Replies with echoToInitiator set to false.
        PacketHandler.sendToPlayer(build(player.getServer(), origin, packet.originTerminalId, false), player);
    }

    /**
     * Builds the order snapshot for an origin. When no delivery is active, the snapshot points
     * at the origin terminal itself (both ends, no ETA) and is flagged as idle.
     */
    public static MapOrderPacket build(MinecraftServer server, TerminalData origin, UUID originTerminalId, boolean echoToInitiator) {
        Order order = OrderManager.get(server).getActiveOrderForOrigin(originTerminalId);
        if (order == null) {
            // Idle snapshot: empty source name, both ends at the origin, centred on the block in X
            // and Z, ETA 0, idle flag true.
            return new MapOrderPacket(originTerminalId, "", origin.getPos(), origin.getPos(),
                    origin.getPos().getX() + 0.5, origin.getPos().getY(), origin.getPos().getZ() + 0.5,
                    0, true, echoToInitiator);
        }

        TerminalData target = TerminalRegistry.get(server).getTerminal(order.getTargetTerminalId());
        // If the target terminal is gone, the snapshot falls back to the origin position and an
        // empty name instead of failing.
        BlockPos targetPos = target != null ? target.getPos() : origin.getPos();
        String sourceName = target != null ? target.getName() : "";

        // Defaults to the origin terminal; if a drone is in flight, use its position and an ETA in
        // seconds from its remaining travel (at 0.8 blocks per tick) plus remaining hover ticks.
        Vec3 dronePosition = new Vec3(origin.getPos().getX() + 0.5, origin.getPos().getY(),
                origin.getPos().getZ() + 0.5);
        int etaSeconds = 0;
        DeliveryDroneEntity drone = DeliveryDroneEntity.findActive(server, origin);
        if (drone != null) {
            dronePosition = drone.position();
            // Distance over MAX_SPEED (0.8) gives ticks; for example 40 blocks is 50 ticks, and with
            // 10 hover ticks that is 60 ticks, so 3 seconds.
            double travel = FlightController.remainingDistance(drone) / FlightController.MAX_SPEED;
            // Rounds up, so any time left shows as at least one second.
            etaSeconds = (int) Math.ceil((travel + drone.remainingHoverTicks()) / 20.0);
        }

        return new MapOrderPacket(originTerminalId, sourceName, origin.getPos(), targetPos,
                dronePosition.x, dronePosition.y, dronePosition.z, etaSeconds, false, echoToInitiator);
    }
}
