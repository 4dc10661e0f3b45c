// Stand-in for Minecraft's MultiPlayerGameMode (not the real class): a use runs first on the
// client with the client level, then (as the packet would) on the server at its next tick.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    private ServerPlayer server() { return minecraft.getServerPlayer(); }

    public InteractionResult useItemOn(Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult r = ServerPlayerGameMode.useItemOn(player, minecraft.level, player.getItemInHand(hand), hand, hit);
        ServerPlayer sp = server();
        sp.getServer().execute(() -> sp.gameMode.useItemOn(sp.getItemInHand(hand), hand, hit));
        return r;
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        InteractionResult r = ServerPlayerGameMode.useItem(player, minecraft.level, player.getItemInHand(hand), hand);
        ServerPlayer sp = server();
        sp.getServer().execute(() -> ServerPlayerGameMode.useItem(sp, sp.level(), sp.getItemInHand(hand), hand));
        return r;
    }

    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        // This calls the target directly, unlike the game's Player.interactOn, which also lets the
        // held item act on a living target.
        InteractionResult r = target.interact(player, hand);
        ServerPlayer sp = server();
        int id = target.getId();
        sp.getServer().execute(() -> {
            Entity e = sp.serverLevel().getEntity(id);
            if (e != null) e.interact(sp, hand);
        });
        return r;
    }

    public void attack(Player player, Entity target) {
        ServerPlayer sp = server();
        int id = target.getId();
        sp.getServer().execute(() -> {
            Entity e = sp.serverLevel().getEntity(id);
            // A fixed 1 point of damage is dealt, with no client-side attack, unlike the game,
            // where the player's attack uses its weapon, attributes and attack strength.
            if (e != null) e.hurtServer((ServerLevel) e.level(), new DamageSource(sp), 1.0F);
        });
    }

    public void destroyBlock(BlockPos pos) {
        ServerPlayer sp = server();
        sp.getServer().execute(() -> sp.gameMode.destroyBlock(pos));
    }
}
