// Stand-in for Minecraft's ServerPlayerGameMode (not the real class): runs a player's use and
// break in vanilla order; the client's game mode runs the same use first on its own side.
package net.minecraft.server.level;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * onItemUseFirst, then the block's useItemOn and useWithoutItem (skipped when sneaking with
     * something in hand), then the item's useOn; creative keeps the stack's count.
     */
    public static InteractionResult useItemOn(Player player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        UseOnContext context = new UseOnContext(level, player, hand, stack, hit);
        if (!stack.isEmpty()) {
            InteractionResult first = stack.getItem().onItemUseFirst(stack, context);
            if (first != InteractionResult.PASS) return first;
        }
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean handsBusy = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isSecondaryUseActive() && handsBusy)) {
            InteractionResult r = state.useItemOn(stack, level, player, hand, hit);
            if (r.consumesAction()) return r;
            if (r == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND) {
                r = state.useWithoutItem(level, player, hit);
                if (r.consumesAction()) return r;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult r = stack.getItem().useOn(context);
        if (player.getAbilities().instabuild) stack.setCount(count);
        return r;
    }

    public static InteractionResult useItem(Player player, Level level, ItemStack stack, InteractionHand hand) {
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().use(level, player, hand);
    }

    public InteractionResult useItemOn(ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        return useItemOn(player, player.level(), stack, hand, hit);
    }

    /**
     * Posts the cancellable break event; unless cancelled, the block hears playerWillDestroy and goes,
     * and outside creative drops at its place what its loot table names.
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        BlockEvent.BreakEvent event = NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player));
        if (event.isCanceled()) return false;
        state.getBlock().playerWillDestroy(level, pos, state, player);
        if (!level.removeBlock(pos, false)) return false;
        if (!player.getAbilities().instabuild) {
            for (ItemStack drop : lootTableDrops(state.getBlock())) {
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop);
            }
        }
        return true;
    }

    /**
     * data/<ns>/loot_table/blocks/<name>.json read with Gson: each pool's item entries, as many as
     * the pool's rolls (conditions and functions are not read); nothing for a block with no table.
     */
    private static List<ItemStack> lootTableDrops(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        URL url = ServerPlayerGameMode.class.getClassLoader()
                .getResource("data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json");
        List<ItemStack> drops = new ArrayList<>();
        if (url == null) return drops;
        try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            for (JsonElement pool : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("pools")) {
                int rolls = pool.getAsJsonObject().get("rolls").getAsInt();
                for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                    ResourceLocation item = ResourceLocation.parse(entry.getAsJsonObject().get("name").getAsString());
                    drops.add(new ItemStack(BuiltInRegistries.ITEM.getValue(item), rolls));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return drops;
    }
}
