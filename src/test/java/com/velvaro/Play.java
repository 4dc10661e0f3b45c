package com.velvaro;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

/**
 * Test helper playing the host's part: a server over a world folder with the mod loaded through
 * VelvaRo, a player and that player's client, and the player's inputs as the game sends them.
 */
final class Play {
    static {
        ModLoader.load(VelvaRo.class);
    }

    final Path dir;
    final MinecraftServer server;
    final ServerPlayer player;
    final Minecraft mc;

    private Play(Path dir, MinecraftServer server, ServerPlayer player) {
        this.dir = dir;
        this.server = server;
        this.player = player;
        this.mc = Minecraft.start(server, player, dir.toFile());
    }

    /** A world on a stone floor at y = 63 around the origin, and "Alex" standing on it. */
    static Play start(Path dir) {
        // A client joining a world has left the one before.
        if (Minecraft.getInstance() != null) {
            Minecraft.getInstance().disconnect();
        }
        MinecraftServer server = new MinecraftServer(dir.resolve("world"));
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                server.overworld().setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
            }
        }
        return new Play(dir, server, server.addPlayer("Alex", 0.5, 64, 0.5));
    }

    /** Another player with a client of their own, on the same server. */
    Play join(String name) {
        return new Play(dir, server, server.addPlayer(name, 0.5, 64, 0.5));
    }

    /** Stops the server and starts a new one on the same world folder, with the player back. */
    Play restart() {
        server.stopServer();
        MinecraftServer next = new MinecraftServer(dir.resolve("world"));
        return new Play(dir, next, next.addPlayer(player.getGameProfile().getName(), 0.5, 64, 0.5));
    }

    ServerLevel level() {
        return server.overworld();
    }

    /** One game tick: the server, then this client. */
    Play tick(int times) {
        for (int i = 0; i < times; i++) {
            server.tickServer();
            mc.tick();
        }
        return this;
    }

    ItemStack hold(Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** Right-click on a block face, as the client sends it; the server acts on the next tick. */
    Play useOn(BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        mc.makeCurrent().hitResult = hit;
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit);
        return tick(2);
    }

    Play useOn(BlockPos pos) {
        return useOn(pos, Direction.UP);
    }

    Play sneak(boolean down) {
        mc.player.setShiftKeyDown(down);
        return this;
    }

    /** The client's copy of a server entity. */
    Entity clientCopy(Entity serverEntity) {
        return mc.level.getEntity(serverEntity.getId());
    }

    Play interact(Entity serverEntity) {
        mc.makeCurrent().gameMode.interact(mc.player, clientCopy(serverEntity), InteractionHand.MAIN_HAND);
        return tick(2);
    }

    Play attack(Entity serverEntity) {
        mc.makeCurrent().gameMode.attack(mc.player, clientCopy(serverEntity));
        return tick(2);
    }

    Play breakBlock(BlockPos pos) {
        mc.makeCurrent().gameMode.destroyBlock(pos);
        return tick(2);
    }

    /** Left click at a point of the open screen. */
    Play click(double x, double y) {
        return click(x, y, 0);
    }

    Play click(double x, double y, int button) {
        mc.makeCurrent().mouseHandler.moveTo(x, y);
        mc.mouseHandler.click(button);
        return this;
    }

    Play type(String text) {
        mc.makeCurrent().keyboardHandler.type(text);
        return this;
    }

    Play key(int glfwKey) {
        mc.makeCurrent().keyboardHandler.keyPress(glfwKey);
        return this;
    }

    <T extends Screen> T screen(Class<T> type) {
        return type.cast(mc.screen);
    }

    /** Whether the action bar showed this text at some point. */
    boolean sawOnActionBar(String text) {
        return mc.gui.overlayHistory.stream().anyMatch(c -> c.getString().equals(text));
    }

    /** The action-bar text the client shows now. */
    String actionBar() {
        Component message = mc.gui.getOverlayMessage();
        return message == null ? "" : message.getString();
    }
}
