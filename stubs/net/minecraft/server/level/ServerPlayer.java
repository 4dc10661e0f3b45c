// Stand-in for Minecraft's ServerPlayer (not the real class): the server's player, whose messages
// reach the connected client at its next tick.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    /** The client this player plays on, or null. */
    @Nullable
    public Minecraft connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile, new Inventory(), new Abilities());
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        Minecraft client = connection;
        if (client != null) {
            client.execute(() -> {
                if (overlay) client.gui.setOverlayMessage(message, false);
                else client.gui.chat.add(message);
            });
        }
    }
}
