// Stand-in for NeoForge's PacketDistributor (not the real class): encodes a payload through its
// registered codec, and has the other side decode and handle it at that side's next tick. A payload
// sent the wrong way, or not registered, fails.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.network.registration.PayloadRegistrar.Direction;
import net.neoforged.neoforge.network.registration.PayloadRegistrar.Registration;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        Minecraft client = player.connection;
        if (client == null) return;
        for (CustomPacketPayload p : list(payload, more)) {
            Runnable delivery = encode(p, Direction.TO_CLIENT, () -> client.player);
            client.execute(delivery);
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        Minecraft client = Minecraft.getInstance();
        ServerPlayer sender = client.getServerPlayer();
        if (sender == null) throw new IllegalStateException("Not connected to a server");
        for (CustomPacketPayload p : list(payload, more)) {
            sender.getServer().execute(encode(p, Direction.TO_SERVER, () -> sender));
        }
    }

    private static CustomPacketPayload[] list(CustomPacketPayload first, CustomPacketPayload[] more) {
        CustomPacketPayload[] all = new CustomPacketPayload[more.length + 1];
        all[0] = first;
        System.arraycopy(more, 0, all, 1, more.length);
        return all;
    }

    /** Encodes now; the returned task decodes and handles on the receiving side. */
    private static Runnable encode(CustomPacketPayload payload, Direction direction, java.util.function.Supplier<Player> receiver) {
        Registration<?> reg = PayloadRegistrar.REGISTERED.get(payload.type().id());
        if (reg == null) throw new IllegalStateException("Unknown payload " + payload.type().id());
        if (reg.direction() != direction) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent " + direction);
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(HolderLookup.Provider.BUILT_IN);
        encodeWith(reg, buf, payload);
        return () -> handleWith(reg, buf, receiver.get());
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void encodeWith(Registration<T> reg, RegistryFriendlyByteBuf buf, CustomPacketPayload payload) {
        reg.codec().encode(buf, (T) payload);
    }

    private static <T extends CustomPacketPayload> void handleWith(Registration<T> reg, RegistryFriendlyByteBuf buf, Player player) {
        T decoded = reg.codec().decode(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException("Payload " + reg.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        reg.handler().handle(decoded, () -> player);
    }
}
