/*
 * Handles a player's order on the server. It checks that the player owns both terminals, that the
 * target has a warehouse in an existing level, that live stock covers the merged request and that
 * a bound drone is free. Only then does it extract the items, record an order and launch the
 * drone. Past the first guard, each failed check shows a message on the action bar and returns.
 * Duplicate request lines are folded by merge before the stock check, and toManifest rewraps the
 * extracted stacks as cargo. On success the player gets a tracking snapshot.
 */
package com.velvaro.network.packet;

import com.velvaro.delivery.DeliveryService;
import com.velvaro.delivery.Order;
import com.velvaro.delivery.OrderManager;
import com.velvaro.delivery.WarehouseContents;
import com.velvaro.entity.DeliveryDroneEntity;
import com.velvaro.network.PacketHandler;
import com.velvaro.storage.TerminalData;
import com.velvaro.storage.TerminalRegistry;
import com.velvaro.storage.WarehouseArea;
import com.velvaro.storage.WarehouseRegistry;

import java.util.ArrayList;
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
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server. Submits an order for a batch of items drawn from the
 * target terminal's warehouse.
 */
public record OrderRequestPacket(UUID originTerminalId, UUID targetTerminalId,
                                  List<WarehouseStack> requested) implements CustomPacketPayload {
    public static final Type<OrderRequestPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("velvaro", "order_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OrderRequestPacket> STREAM_CODEC =
            StreamCodec.ofMember((pkt, buf) -> pkt.write(buf), OrderRequestPacket::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(originTerminalId);
        buf.writeUUID(targetTerminalId);
        buf.writeVarInt(requested.size());
        for (WarehouseStack s : requested) s.encode(buf);
    }

    private static OrderRequestPacket read(RegistryFriendlyByteBuf buf) {
        UUID origin = buf.readUUID();
        UUID target = buf.readUUID();
        int n = buf.readVarInt();
        List<WarehouseStack> requested = new ArrayList<>(n);
        for (int i = 0; i < n; i++) requested.add(WarehouseStack.decode(buf));
        return new OrderRequestPacket(origin, target, requested);
    }

    public static void handle(OrderRequestPacket pkt, IPayloadContext ctx) {
        // Packets from a non-server player, or with no requested lines, are dropped without any
        // message.
        if (!(ctx.player() instanceof ServerPlayer player) || pkt.requested.isEmpty()) return;
        MinecraftServer server = player.getServer();
        TerminalRegistry registry = TerminalRegistry.get(server);
        TerminalData origin = registry.getTerminal(pkt.originTerminalId);
        TerminalData target = registry.getTerminal(pkt.targetTerminalId);
        // A missing terminal, a terminal owned by someone else and a target without a warehouse
        // all produce the same not_owner message.
        if (origin == null || target == null
                || !origin.isOwnedBy(player.getUUID()) || !target.isOwnedBy(player.getUUID())
                || target.getWarehouseId() == null) {
            player.displayClientMessage(Component.translatable("message.velvaro.not_owner"), true);
            return;
        }
        WarehouseArea wh = WarehouseRegistry.get(server).getWarehouse(target.getWarehouseId());
        // The warehouse's own dimension is used, so it need not match the player's level. level
        // stays null when the warehouse is missing or the server has no level for its dimension.
        ServerLevel level = wh == null ? null : server.getLevel(wh.getDimension());
        if (wh == null || level == null) {
            player.displayClientMessage(Component.translatable("message.velvaro.no_warehouse"), true);
            return;
        }
        OrderManager orders = OrderManager.get(server);
        List<WarehouseStack> manifest = merge(pkt.requested);

        // Validate the order against the live stock before reserving a drone.
        List<WarehouseStack> stock = WarehouseContents.aggregate(wh, level);
        for (WarehouseStack want : manifest) {
            // Each merged line must be covered in full. Asking for 64 of an item with 40 free
            // rejects the whole order, not just that line.
            if (WarehouseContents.freeCount(stock, Collections.emptyList(),
                    want.prototype()) < want.count()) {
                player.displayClientMessage(Component.translatable("message.velvaro.order_unavailable"), true);
                return;
            }
        }

        // The drone checks come after the stock check, so an order for missing stock is reported
        // as unavailable even when no drone is bound.
        if (!origin.hasDrones()) {
            player.displayClientMessage(Component.translatable("message.velvaro.bind_drone"), true);
            return;
        }

        DeliveryDroneEntity drone = findDrone(server, origin);
        if (drone == null || !drone.isAvailable()) {
            player.displayClientMessage(Component.translatable("message.velvaro.drone_unavailable"), true);
            return;
        }

        // Pull items only now that a drone is committed to the run.
        List<WarehouseStack> cargo = toManifest(DeliveryService.extract(wh, level, manifest));
        // Only an empty result is rejected. If extract returns fewer items than asked, the order
        // goes ahead with what was returned as its cargo.
        if (cargo.isEmpty()) {
            // Stock vanished between aggregate and extract.
            player.displayClientMessage(Component.translatable("message.velvaro.order_unavailable"), true);
            return;
        }
        Order order = orders.createOrder(player.getUUID(), pkt.originTerminalId,
                pkt.targetTerminalId, wh.getId(), wh.getDimension(), cargo, level.getGameTime());
        int totalItems = 0;
        for (WarehouseStack s : cargo) totalItems += s.count();
        // One unit of load time per four items, using integer division and capped at 60: 3 items
        // give 0, 10 give 2, 100 give 25, and 240 or more give 60.
        int loadTime = Math.min(60, totalItems / 4);
        // OutgoingDeliveriesPacket.build skips orders without a drone id, so this link is what
        // lets the order appear as an outgoing delivery.
        order.setDroneId(drone.getUUID());
        orders.setDirty();
        drone.startFlight(order.getId(), wh.getId(), origin.getPos(), target.getPos(), loadTime);

        player.displayClientMessage(Component.translatable("message.velvaro.order_accepted"), true);
        // The first snapshot goes out with echoToInitiator set, which opens the tracking map.
        PacketHandler.sendToPlayer(RequestTrackPacket.build(server, origin, pkt.originTerminalId, true), player);
    }

    /**
     * Delegates to DeliveryDroneEntity.findAvailable; the caller still checks for null and
     * isAvailable before using the drone.
     */
    private static DeliveryDroneEntity findDrone(MinecraftServer server, TerminalData origin) {
        return DeliveryDroneEntity.findAvailable(server, origin);
    }

    /**
     * Folds request lines into one line per distinct item and component set, keeping first-seen
     * order and dropping empty prototypes and non-positive counts. Each new line stores a one-item
     * copy of the prototype, so the amount lives only in the count field. Example: dirt×10,
     * stone×5, dirt×6 gives dirt×16, then stone×5.
     */
    private static List<WarehouseStack> merge(List<WarehouseStack> requested) {
        List<WarehouseStack> m = new ArrayList<>();
        for (WarehouseStack r : requested) {
            if (r.prototype().isEmpty() || r.count() <= 0) continue;
            int existing = -1;
            for (int i = 0; i < m.size(); i++) {
                if (ItemStack.isSameItemSameComponents(m.get(i).prototype(), r.prototype())) {
                    existing = i;
                    break;
                }
            }
            if (existing >= 0) {
                m.set(existing, new WarehouseStack(m.get(existing).prototype(),
                        m.get(existing).count() + r.count()));
            } else {
                m.add(new WarehouseStack(r.prototype().copyWithCount(1), r.count()));
            }
        }
        return m;
    }

    /** Wraps extracted ItemStacks as WarehouseStacks preserving original counts. */
    private static List<WarehouseStack> toManifest(List<ItemStack> stacks) {
        List<WarehouseStack> out = new ArrayList<>(stacks.size());
        for (ItemStack s : stacks) {
            if (s.isEmpty()) continue;
            // Unlike merge, the prototype here is a full copy that keeps the stack's own count
            // alongside the count field.
            out.add(new WarehouseStack(s.copy(), s.getCount()));
        }
        return out;
    }
}
