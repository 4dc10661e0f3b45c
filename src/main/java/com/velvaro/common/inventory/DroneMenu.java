/*
 * Builds the container behind the drone's inventory screen. It has a 3x3 cargo grid, followed by
 * 27 player inventory slots and 9 hotbar slots. The cargo grid uses the drone's own cargo when the
 * drone is known. Three integers (mode ordinal, cargo stack count, target flag) are exposed
 * through a data block registered with the menu. On the server the getters read live values; on a
 * client they read the synced copies. Button clicks check ownership and preconditions before
 * switching the drone's mode, and shift-clicks move stacks between the cargo range and the player
 * range.
 */
package com.velvaro.common.inventory;

import com.velvaro.common.entity.DroneEntity;
import com.velvaro.common.entity.DroneMode;
import com.velvaro.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Container for the drone inventory GUI: 9 cargo slots (3x3) + 36 player inventory slots.
 * Mode buttons are handled via {@link #m_6366_(Player, int)}.
 *
 * Works both server-side (live synced entity) and client-side (replicated via extra data).
 */
public class DroneMenu extends AbstractContainerMenu {

    public static final int CARGO_SLOTS = 9;

    /**
     * Slot index ranges: cargo occupies 0-8 and the player inventory plus hotbar occupy 9-44. The
     * end bound is exclusive, so 9 + 36 = 45 covers all 36 player slots.
     */
    private static final int PLAYER_INV_START = CARGO_SLOTS;
    private static final int PLAYER_INV_END = CARGO_SLOTS + 36;

    /**
     * Null when the entity id from the buffer does not resolve to a drone. In that case the cargo
     * slots use a throwaway 9-slot container and the data block starts at zeros.
     */
    @Nullable
    private final DroneEntity drone;
    private final ContainerData data;

    /** Client-side constructor (extra data from network). */
    public DroneMenu(int windowId, Inventory playerInv, FriendlyByteBuf buf) {
        // The first value read from the buffer is treated as the drone's entity id and looked up
        // in the player's level.
        this(windowId, playerInv, findDrone(playerInv, buf.m_130242_()));
    }

    public DroneMenu(int windowId, Inventory playerInv, @Nullable DroneEntity drone) {
        super(ModMenus.DRONE.get(), windowId);
        this.drone = drone;

        Container cargo = drone != null ? drone.getCargo() : new SimpleContainer(CARGO_SLOTS);
        // Cargo grid 3x3
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Cargo slot index is row-major, col + row * 3, with x = 62 + col * 18 and y = 18
                // + row * 18. For example, row 1, col 2 gives index 5 at (98, 36).
                m_38897_(new Slot(cargo, col + row * 3, 62 + col * 18, 18 + row * 18));
            }
        }
        // Player inventory
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory indices start at 9 because 0-8 belong to the hotbar. For example,
                // row 2, col 8 gives 8 + 18 + 9 = 35, the last main slot.
                m_38897_(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, 124 + row * 18));
            }
        }
        // Hotbar
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0-8 sit in one row at y = 182, below the main grid.
            m_38897_(new Slot(playerInv, col, 8 + col * 18, 182));
        }

        // Data slots: 0 = mode, 1 = cargo stack count, 2 = has target (0/1)
        if (drone != null) {
            // Values are computed from the live drone on every read rather than stored, so each
            // sync reflects the drone's current state.
            this.data = new ContainerData() {
                @Override
                public int m_6413_(int index) {
                    return switch (index) {
                        case 0 -> drone.getMode().ordinal();
                        case 1 -> drone.getCargoStacks();
                        case 2 -> drone.hasDeliveryTarget() ? 1 : 0;
                        default -> 0;
                    };
                }

                @Override
                public void m_8050_(int index, int value) {
                    // Only index 0 is writable. Indices 1 and 2 are derived from the drone, so
                    // writes to them are ignored.
                    if (index == 0) {
                        drone.setMode(DroneMode.byId(value));
                    }
                }

                @Override
                public int m_6499_() {
                    return 3;
                }
            };
        } else {
            // Plain storage for the three values, filled in by synced updates when no drone entity
            // is available.
            this.data = new SimpleContainerData(3);
        }
        // Registering the data block is what lets the three values be tracked and synced alongside
        // the slots.
        this.m_38884_(this.data);
    }

    @Nullable
    private static DroneEntity findDrone(Inventory playerInv, int entityId) {
        Entity entity = playerInv.f_35978_.m_9236_().m_6815_(entityId);
        return entity instanceof DroneEntity found ? found : null;
    }

    @Nullable
    public DroneEntity getDrone() {
        return drone;
    }

    public DroneMode getMode() {
        // Reads through the data block rather than the entity, so a client sees the synced mode
        // even when drone is null.
        return DroneMode.byId(data.m_6413_(0));
    }

    public int getCargoStacks() {
        return data.m_6413_(1);
    }

    public boolean hasDeliveryTarget() {
        return data.m_6413_(2) != 0;
    }

    /** Target position for GUI display/navigation; null if none or not loaded client-side. */
    @Nullable
    public BlockPos getTargetPos() {
        // Unlike the other getters, this reads the entity directly instead of the data block. On a
        // client it therefore returns only what the replicated entity holds.
        return drone != null ? drone.getDeliveryTarget() : null;
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Clicks are rejected when the drone is missing, no longer alive, or not owned by the
        // clicking player.
        if (drone == null || !drone.m_6084_() || !drone.isOwnedBy(player)) {
            return false;
        }
        // Button ids: 0 = follow, 1 = stay, 2 = deliver
        DroneMode requested = switch (id) {
            case 0 -> DroneMode.FOLLOW;
            case 1 -> DroneMode.STAY;
            case 2 -> DroneMode.DELIVER;
            default -> null;
        };
        if (requested == null) {
            return false;
        }
        // Deliver mode needs both a target and non-empty cargo. If either is missing, an
        // action-bar message is shown and the mode stays unchanged.
        if (requested == DroneMode.DELIVER) {
            if (!drone.hasDeliveryTarget()) {
                player.m_5661_(Component.m_237115_("message.velvaro.no_target"), true);
                return false;
            }
            if (drone.getCargo().m_7983_()) {
                player.m_5661_(Component.m_237115_("message.velvaro.cargo_empty"), true);
                return false;
            }
        }
        drone.setMode(requested);
        m_38946_();
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // The returned value is a copy of the stack as it was before moving. An empty result means
        // nothing moved.
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            result = stack.m_41777_();
            // Cargo stacks go into the player range, trying slots from the end first (reverse flag
            // true). Player stacks go into cargo slots 0-8 from the front.
            if (index < CARGO_SLOTS) {
                if (!this.m_38903_(stack, PLAYER_INV_START, PLAYER_INV_END, true)) {
                    return ItemStack.f_41583_;
                }
            } else {
                if (!this.m_38903_(stack, 0, CARGO_SLOTS, false)) {
                    return ItemStack.f_41583_;
                }
            }
            // After a move, an emptied source slot is cleared to the empty stack; otherwise the
            // slot is marked changed.
            if (stack.m_41619_()) {
                slot.m_269060_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
        }
        return result;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu stays usable while the drone is alive, in the same level, and within 8 blocks,
        // since 64 is a squared distance.
        return drone != null && drone.m_6084_() && drone.m_9236_() == player.m_9236_()
                && player.m_20280_(drone) <= 64.0D;
    }
}
