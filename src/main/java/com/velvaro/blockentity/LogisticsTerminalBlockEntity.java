package com.velvaro.blockentity;

import com.velvaro.block.LogisticsTerminalBlock;
import com.velvaro.entity.DeliveryDroneEntity;
import com.velvaro.network.PacketHandler;
import com.velvaro.network.packet.DeliveryBufferPacket;
import com.velvaro.network.packet.DroneEntry;
import com.velvaro.network.packet.OpenTerminalListPacket;
import com.velvaro.network.packet.TerminalListEntry;
import com.velvaro.registry.ModBlockEntities;
import com.velvaro.storage.TerminalData;
import com.velvaro.storage.TerminalRegistry;
import com.velvaro.util.TerminalUseTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * A terminal is one delivery point in the logistics network. It is registered
 * in the {@link TerminalRegistry} under its terminal id.
 *
 * <p>The BlockEntity holds the delivery buffer: items dropped off by drones
 * arriving here sit in it until the player opens the terminal list and takes
 * them out.
 */
public class LogisticsTerminalBlockEntity extends BlockEntity {

    /** Delivery buffer size. */
    public static final int BUFFER_SIZE = 27;

    @Nullable
    private UUID terminalId;

    private final ItemStackHandler deliveryBuffer = new ItemStackHandler(BUFFER_SIZE);

    public LogisticsTerminalBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LOGISTICS_TERMINAL.get(), pos, state);
    }

    // --- delivery buffer ---

    /** Snapshot of the buffer, for sending to a client. */
    public List<ItemStack> getDeliveryList() {
        List<ItemStack> list = new ArrayList<>(BUFFER_SIZE);
        for (int i = 0; i < BUFFER_SIZE; i++) {
            list.add(deliveryBuffer.getStackInSlot(i));
        }
        return list;
    }

    /**
     * Insert items delivered by a drone. Anything that does not fit is dropped
     * into the world so it is never lost.
     */
    public void insertDelivered(List<ItemStack> stacks) {
        for (ItemStack stack : stacks) {
            // Works on a copy so the caller's stack is never shrunk, and each slot receives only
            // what the previous slot left over.
            ItemStack remaining = stack.copy();
            // Slots are filled in index order and the loop stops as soon as nothing remains, so a
            // stack that fits in slot 0 never touches later slots.
            for (int i = 0; i < BUFFER_SIZE && !remaining.isEmpty(); i++) {
                remaining = deliveryBuffer.insertItem(i, remaining, false);
            }
            // Overflow is dropped one block above the terminal's centre; with no level there is
            // nowhere to drop it, so the leftover is discarded.
            if (!remaining.isEmpty() && level != null) {
                Containers.dropItemStack(level,
                    worldPosition.getX() + 0.5, worldPosition.getY() + 1, worldPosition.getZ() + 0.5,
                    remaining);
            }
        }
        // Called once after all stacks, not per insert, so a batch of deliveries marks the chunk
        // dirty a single time.
        setChanged();
    }

    /**
     * Take delivered items from the buffer onto the player. Only the owner may
     * take; what does not fit in the inventory is dropped at the player.
     */
    public void takeDelivered(ServerPlayer player, int slot, int amount) {
        // Out-of-range slots and client-side calls are ignored; extraction must only happen on the
        // server so the buffer stays authoritative.
        if (slot < 0 || slot >= BUFFER_SIZE || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // ownership is checked against the registered terminal
        if (terminalId != null) {
            // A terminal without an id has no owner record and so skips the check; a registered
            // terminal whose record is gone refuses everyone.
            var data = TerminalRegistry.get(serverLevel.getServer()).getTerminal(terminalId);
            if (data == null || !data.isOwnedBy(player.getUUID())) {
                return;
            }
        }
        // The handler caps the amount at what the slot holds, so an oversized request takes the
        // whole stack and a non-positive one takes nothing.
        ItemStack taken = deliveryBuffer.extractItem(slot, amount, false);
        if (taken.isEmpty()) {
            return;
        }
        // Whatever the inventory cannot hold is dropped at the player rather than put back, so the
        // buffer slot is emptied either way.
        if (!player.getInventory().add(taken)) {
            player.drop(taken, false);
        }
        setChanged();
        // Sends the new buffer straight back so the open list reflects the take without waiting
        // for a reopen.
        sendDeliveryUpdate(player);
    }

    /** Push the current delivery buffer to a player's open terminal list. */
    public void sendDeliveryUpdate(ServerPlayer player) {
        // Without an id the client has no terminal to match the update to, so nothing is sent.
        if (terminalId != null) {
            PacketHandler.sendToPlayer(
                new DeliveryBufferPacket(terminalId, getDeliveryList()), player);
        }
    }

    /** Registers this terminal with the given player as owner, unless it already has an id. */
    public void initOwner(Player player) {
        // The id is assigned only once; placing or using the block again never re-registers it or
        // changes the owner.
        if (terminalId != null || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        TerminalRegistry registry = TerminalRegistry.get(serverLevel.getServer());
        TerminalData data = registry.createTerminal(
            player.getUUID(),
            player.getGameProfile().getName(),
            worldPosition,
            serverLevel.dimension()
        );
        // The id links this block to its registry record; it must be saved, or the record is
        // orphaned after reload.
        terminalId = data.getId();
        setChanged();
    }

    /**
     * Open the terminal list for this terminal's owner. Anyone else only gets
     * a "not owner" message.
     */
    public void openTerminalList(ServerPlayer player) {
        if (terminalId == null || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        TerminalRegistry registry = TerminalRegistry.get(serverLevel.getServer());
        TerminalData self = registry.getTerminal(terminalId);
        // A missing registry record is treated the same as a foreign owner.
        if (self == null || !self.isOwnedBy(player.getUUID())) {
            player.displayClientMessage(Component.translatable("message.velvaro.not_owner"), true);
            return;
        }

        // order targets: the owner's other terminals
        List<TerminalListEntry> entries = registry.getOwnedBy(player.getUUID()).stream()
            .filter(d -> !d.getId().equals(terminalId))
            .map(d -> new TerminalListEntry(d.getId(), d.getName(), d.getPos(), d.getDimension()))
            .toList();

        // drones of this terminal, by id: busy if loaded and not available
        List<DroneEntry> drones = new ArrayList<>();
        // Drones in unloaded chunks are reported as not busy, since the entity lookup finds
        // nothing for them.
        for (UUID droneUuid : self.getDroneIds()) {
            boolean busy = serverLevel.getEntity(droneUuid)
                instanceof DeliveryDroneEntity drone
                && !drone.isAvailable();
            drones.add(new DroneEntry(droneUuid, self.getDroneName(droneUuid), busy,
                droneUuid.equals(self.getDroneId())));
        }

        // Use is recorded before the packet goes out, so the tracker knows about the open list by
        // the time the client shows it.
        TerminalUseTracker.open(player, serverLevel, worldPosition);
        PacketHandler.sendToPlayer(
            new OpenTerminalListPacket(
                terminalId,
                worldPosition,
                serverLevel.dimension(),
                self.getName(),
                self.hasDrones(),
                drones,
                entries,
                getDeliveryList()),
            player
        );
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Never leave a terminal lit after a reload.
        if (level instanceof ServerLevel) {
            BlockState state = getBlockState();
            if (state.getBlock() instanceof LogisticsTerminalBlock
                && state.getValue(LogisticsTerminalBlock.ACTIVE)) {
                // UPDATE_CLIENTS sends the change to clients without a neighbour update, so resetting
                // the lit state does not trigger redstone or block reactions.
                level.setBlock(worldPosition,
                    state.setValue(LogisticsTerminalBlock.ACTIVE, false), Block.UPDATE_CLIENTS);
            }
        }
    }

    /**
     * Called when this terminal block is broken. Removes it from the registry.
     */
    public void onDestroyed() {
        // Only the server touches the registry; breaking the block on the client leaves it alone.
        if (terminalId != null && level instanceof ServerLevel serverLevel) {
            TerminalRegistry.get(serverLevel.getServer()).removeTerminal(terminalId);
        }
    }

    @Nullable
    public UUID getTerminalId() {
        return terminalId;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (terminalId != null) {
            tag.putUUID("TerminalId", terminalId);
        }
        tag.put("DeliveryBuffer", deliveryBuffer.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // An untagged or new terminal keeps a null id and so stays unregistered until initOwner
        // runs.
        if (tag.hasUUID("TerminalId")) {
            terminalId = tag.getUUID("TerminalId");
        }
        // Older saves without a buffer keep the empty handler created at construction.
        if (tag.contains("DeliveryBuffer")) {
            deliveryBuffer.deserializeNBT(registries, tag.getCompound("DeliveryBuffer"));
        }
    }
}
