/*
 * Handles the item form of a drone. Using it on a block face spawns a drone next to that face,
 * restores state saved in the stack's DroneData tag, makes the user the owner, and uses up the
 * item unless the ability flag is set. fromDrone does the reverse, writing the entity's data and
 * custom name into a new stack. The tooltip reads the same tag to show cargo, mode, target and
 * colour, so the keys it reads must match what writeDroneData writes.
 */
package com.velvaro.common.item;

import com.velvaro.common.entity.DroneEntity;
import com.velvaro.common.entity.DroneMode;
import com.velvaro.registry.ModEntities;
import com.velvaro.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Item form of the drone. Right-click a block face to deploy.
 * Stores the drone's state in item NBT and its custom name as the item's name.
 */
public class DroneItem extends Item {

    public DroneItem() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        if (player == null) {
            return InteractionResult.PASS;
        }
        BlockPos clicked = context.m_8083_();
        // Checked before the client returns, so a refused position fails on both sides.
        if (!level.m_7966_(player, clicked)) {
            return InteractionResult.FAIL;
        }
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        ItemStack stack = context.m_43722_();
        // Entity creation can yield null, in which case nothing is spawned and the item is kept.
        DroneEntity drone = ModEntities.DRONE.get().m_20615_(level);
        if (drone == null) {
            return InteractionResult.FAIL;
        }

        // Spawns in the block adjacent to the clicked face. For example, the top face of (10, 64,
        // 10) places the drone at (10.5, 65.8, 10.5), facing the player's yaw.
        BlockPos spawn = clicked.m_121945_(context.m_43719_());
        drone.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_() + 0.8, spawn.m_123343_() + 0.5,
                player.m_146908_(), 0.0F);
        // If spawn is in a wall, retry 1.2 blocks higher.
        if (!level.m_45786_(drone)) {
            // Only one retry is made; this second position is used without a further collision
            // check.
            drone.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_() + 0.8 + 1.2, spawn.m_123343_() + 0.5,
                    player.m_146908_(), 0.0F);
        }

        // Saved data is applied first, so the owner, target and home set below always override the
        // saved values.
        CompoundTag data = stack.m_41737_("DroneData");
        if (data != null) {
            drone.readDroneData(data);
        }
        drone.setOwnerUUID(player.m_20148_());
        drone.setDeliveryTarget(null);
        // Home becomes the block the drone actually ended up in, after any retry.
        drone.setHomePos(drone.m_20183_());
        // A saved STAY mode is kept. Any other saved mode, including DELIVER, becomes FOLLOW,
        // since the target was just cleared.
        if (drone.getMode() != DroneMode.STAY) {
            drone.setMode(DroneMode.FOLLOW);
        }
        if (stack.m_41788_()) {
            drone.m_6593_(stack.m_41786_());
        }
        level.m_7967_(drone);
        level.m_5594_(null, drone.m_20183_(), SoundEvents.f_11677_,
                SoundSource.NEUTRAL, 0.8F, 1.5F);

        // One item is removed only when the ability flag is false; otherwise the stack is left as
        // it is.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag data = stack.m_41737_("DroneData");
        // Defaults used when the stack has no DroneData tag: 0 cargo, FOLLOW, no target, and the
        // default colour.
        int cargo = 0;
        int mode = DroneMode.FOLLOW.ordinal();
        boolean hasTarget = false;
        int color = 0xE8762C;
        if (data != null) {
            // The cargo figure is the number of entries in the saved Cargo list, shown against a
            // fixed 9 slots.
            cargo = data.m_128437_("Cargo", 10).size();
            mode = data.m_128451_("Mode");
            hasTarget = data.m_128425_("Target", 4);
            // Color is read only when the type check passes; otherwise the default colour stays.
            if (data.m_128425_("Color", 99)) {
                color = data.m_128451_("Color");
            }
        }
        tooltip.add(Component.m_237110_("tooltip.velvaro.cargo",
                cargo, 9).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("tooltip.velvaro.mode",
                Component.m_237115_(DroneMode.byId(mode).getTranslationKey())).m_130940_(ChatFormatting.GRAY));
        if (hasTarget) {
            tooltip.add(Component.m_237115_("tooltip.velvaro.has_target").m_130940_(ChatFormatting.GOLD));
        }
        tooltip.add(Component.m_237110_("tooltip.velvaro.color",
                String.format("#%06X", color)).m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("tooltip.velvaro.deploy").m_130940_(ChatFormatting.DARK_GRAY));
    }

    /** Bundle a drone into an item stack. */
    public static ItemStack fromDrone(DroneEntity drone) {
        // Only writes the drone's data into a new stack; the entity itself is not touched here.
        ItemStack stack = new ItemStack(ModItems.DRONE.get());
        CompoundTag data = new CompoundTag();
        drone.writeDroneData(data);
        stack.m_41784_().m_128365_("DroneData", data);
        // The name is copied only when both checks pass, so a null name never reaches the stack
        // and unnamed drones keep the item's default name.
        if (drone.m_8077_() && drone.m_7770_() != null) {
            stack.m_41714_(drone.m_7770_());
        }
        return stack;
    }
}
