/*
 * Lets the player command owned drones with a handheld item. Sneak-use on a block makes it the
 * delivery target of the closest owned drone within the configured range, provided the block can
 * receive items and the drone carries cargo. Otherwise, use opens the nearest owned drone's menu
 * within 32 blocks, and sneak-use recalls every owned drone within 128 blocks to follow mode. Both
 * lookups keep only living drones owned by the player, and all state changes happen on the server
 * only.
 */
package com.velvaro.common.item;

import com.velvaro.Config;
import com.velvaro.common.entity.DroneEntity;
import com.velvaro.common.entity.DroneMode;
import com.velvaro.common.util.DeliveryUtil;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Controller tablet: shift+right-click a container to send the nearest owned drone there;
 * right-click to open the nearest drone's GUI, shift+right-click in air to recall all owned drones.
 */
public class DroneControllerItem extends Item {

    public DroneControllerItem() {
        super(new Properties().m_41487_(1));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // Non-sneaking clicks on a block return PASS, so the item's general use handler applies
        // instead and opens the menu.
        if (player == null || !player.m_6144_()) {
            return InteractionResult.PASS;
        }
        // The client reports success without changing anything; the server performs the
        // assignment.
        if (context.m_43725_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        // The block is checked first, so no drone search happens for a position that cannot
        // receive items.
        if (!DeliveryUtil.canReceive(level, pos)) {
            player.m_5661_(Component.m_237115_("message.velvaro.not_container"), true);
            return InteractionResult.CONSUME;
        }

        // The search box grows by the configured range on every side, so drones near its corners
        // can be farther than that range. Distance only decides which drone is nearest.
        DroneEntity drone = findNearest(player, Config.DELIVERY_RANGE.get());
        if (drone == null) {
            player.m_5661_(Component.m_237115_("message.velvaro.no_drone"), true);
            return InteractionResult.CONSUME;
        }
        // Same rule as the menu's deliver button: a drone with empty cargo cannot be sent.
        if (drone.getCargo().m_7983_()) {
            player.m_5661_(Component.m_237115_("message.velvaro.cargo_empty"), true);
            return InteractionResult.CONSUME;
        }
        // The target is set before switching to DELIVER, matching the menu's rule that deliver
        // mode requires a target.
        drone.setDeliveryTarget(pos);
        drone.setMode(DroneMode.DELIVER);
        player.m_5661_(Component.m_237110_("message.velvaro.delivery_ordered",
                pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), true);
        level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.PLAYERS, 0.7F, 0.8F);
        // Every server-side outcome, including the refusals above, returns CONSUME.
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }

        if (player.m_6144_()) {
            // Recall all owned drones to follow
            int count = 0;
            // Recall uses a fixed 128-block box around the player, independent of the configured
            // delivery range.
            List<DroneEntity> all = level.m_6443_(DroneEntity.class,
                    player.m_20191_().m_82400_(128.0D),
                    d -> d.m_6084_() && d.isOwnedBy(player));
            for (DroneEntity drone : all) {
                // Clearing the target drops any pending delivery, so recalled drones simply
                // follow.
                drone.setDeliveryTarget(null);
                drone.setMode(DroneMode.FOLLOW);
                count++;
            }
            // The translation key depends on count, for example 3 drones gives the recalled
            // message with 3. The count is also passed to the no_drone key, where it is 0.
            player.m_5661_(Component.m_237110_(count > 0
                    ? "message.velvaro.recalled" : "message.velvaro.no_drone", count), true);
            if (count > 0) {
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12019_,
                        SoundSource.PLAYERS, 0.6F, 1.6F);
            }
            return InteractionResultHolder.m_19090_(stack);
        }

        DroneEntity drone = findNearest(player, 32.0D);
        if (drone == null) {
            player.m_5661_(Component.m_237115_("message.velvaro.no_drone"), true);
            return InteractionResultHolder.m_19090_(stack);
        }
        // Opening the menu needs the server player type; for any other player type nothing opens.
        if (player instanceof ServerPlayer serverPlayer) {
            drone.openMenu(serverPlayer);
        }
        return InteractionResultHolder.m_19090_(stack);
    }

    @Nullable
    private static DroneEntity findNearest(Player player, double range) {
        List<DroneEntity> list = player.m_9236_().m_6443_(DroneEntity.class,
                player.m_20191_().m_82400_(range),
                d -> d.m_6084_() && d.isOwnedBy(player));
        DroneEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (DroneEntity d : list) {
            double dist = player.m_20280_(d);
            if (dist < best) {
                best = dist;
                nearest = d;
            }
        }
        return nearest;
    }
}
