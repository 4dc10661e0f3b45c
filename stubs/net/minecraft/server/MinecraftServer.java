// Stand-in for Minecraft's integrated server (not the real class): an overworld and the nether
// over a world folder, players, the queue of work sent from the client, and ticking that also
// sends entity changes to the connected client.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.jetbrains.annotations.Nullable;

public class MinecraftServer {
    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private final List<Minecraft> clients = new ArrayList<>();

    /** Opens (or creates) the world in the folder; the folder's last name is the level name. */
    public MinecraftServer(Path worldFolder) {
        Items.bootstrap();
        this.worldFolder = worldFolder;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldFolder.resolve("overworld")));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, worldFolder.resolve("the_nether")));
        levels.values().forEach(ServerLevel::load);
    }

    public WorldData getWorldData() { return () -> worldFolder.getFileName().toString(); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    /** Runs at the start of the next server tick, as a packet from the client would. */
    public void execute(Runnable task) { tasks.add(task); }

    public void tickServer() {
        for (int n = tasks.size(); n > 0 && !tasks.isEmpty(); n--) tasks.poll().run();
        for (ServerLevel level : levels.values()) level.tick();
    }

    /** A player joins in the overworld at the given position. */
    public ServerPlayer addPlayer(String name, double x, double y, double z) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, overworld(), new GameProfile(id, name));
        player.setPos(x, y, z);
        overworld().addPlayer(player);
        players.add(player);
        return player;
    }

    /** The player leaves: PlayerLoggedOutEvent is posted, and the player is taken out of its level. */
    public void removePlayer(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.serverLevel().onEntityRemoved(player);
        for (Minecraft client : List.copyOf(clients)) {
            if (client.getServerPlayer() == player) {
                clients.remove(client);
                client.disconnect();
            }
        }
    }

    public void connect(Minecraft client) { clients.add(client); }

    public void syncToClients(ServerLevel level) {
        for (Minecraft client : clients) client.receiveEntities(level);
    }

    /** Logs every player out, then writes every level and its saved data to the world folder. */
    public void stopServer() {
        for (ServerPlayer p : List.copyOf(players)) removePlayer(p);
        levels.values().forEach(ServerLevel::save);
    }
}
