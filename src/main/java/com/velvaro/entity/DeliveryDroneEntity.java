/*
 * Server-driven delivery drone entity that rests on a landing pad bound to a terminal until
 * startFlight gives it an order, then moves through flight phases each server tick through
 * FlightController. onPickup turns the order's reserved stacks into cargo, onDeliver hands that
 * cargo to the terminal position, and onComplete removes the order and returns the drone idle to
 * its pad with a cooldown. While airborne it force-loads the chunk under it, and it releases that
 * chunk on completion or removal. A synced FLYING flag drives client rotor animation and sound.
 * Phase, positions, timers, ids and cargo persist in the entity's save data.
 */
package com.velvaro.entity;

import com.velvaro.blockentity.LogisticsTerminalBlockEntity;
import com.velvaro.client.sound.DroneClientSounds;
import com.velvaro.delivery.DeliveryService;
import com.velvaro.delivery.Order;
import com.velvaro.delivery.OrderManager;
import com.velvaro.entity.flight.FlightController;
import com.velvaro.entity.flight.FlightPhase;
import com.velvaro.item.LinkingToolItem;
import com.velvaro.network.packet.WarehouseStack;
import com.velvaro.registry.ModItems;
import com.velvaro.storage.TerminalData;
import com.velvaro.storage.TerminalRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class DeliveryDroneEntity extends Entity implements GeoEntity {
    /** Rotor spin, looped from the model's "animation" clip. */
    private static final RawAnimation ROTORS = RawAnimation.begin().thenLoop("animation");

    /**
     * Synced to clients because phase itself is not; the server sets it every tick to phase !=
     * IDLE, and clients read it for the rotor animation and sound.
     */
    private static final EntityDataAccessor<Boolean> FLYING =
            SynchedEntityData.defineId(DeliveryDroneEntity.class, EntityDataSerializers.BOOLEAN);

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Starts IDLE; startFlight sets TAKEOFF and onComplete sets it back to IDLE.
     */
    private FlightPhase phase = FlightPhase.IDLE;
    /**
     * The pad the drone rests on; it sets the cruise altitude floor, the downwash height check and
     * where onComplete snaps the drone back.
     */
    private BlockPos landingPos = BlockPos.ZERO;
    /**
     * Origin passed to startFlight; onDeliver drops the cargo at this position.
     */
    private BlockPos terminalPos = BlockPos.ZERO;
    private BlockPos targetPos = BlockPos.ZERO;
    private double cruiseY;
    /**
     * Not saved, so a drone reloaded mid-flight restarts from speed 0.
     */
    private double currentSpeed;
    private int pickupTimer;
    private int loadTicks;
    /**
     * Counts down only while IDLE, and isAvailable requires it to reach 0; 600 ticks is 30 seconds
     * at the normal 20 ticks per second.
     */
    private int cooldown;
    private static final int COOLDOWN_TICKS = 600;

    /**
     * Filled by onPickup from the order's reservations and emptied by onDeliver.
     */
    private final List<ItemStack> cargo = new ArrayList<>();

    /**
     * Client-only interpolation target written by lerpTo and consumed by clientTick.
     */
    private double lerpX;
    private double lerpY;
    private double lerpZ;
    private double lerpYRot;
    private int lerpSteps;

    @Nullable
    private UUID terminalId;

    @Nullable
    private UUID orderId;

    @Nullable
    private UUID warehouseId;

    /**
     * The one chunk this drone currently forces loaded, or null; not saved, so after a reload
     * updateForcedChunk forces it again on the next airborne tick.
     */
    @Nullable
    private ChunkPos forcedChunk;

    /**
     * Client-only edge flag so DroneClientSounds.start runs once per airborne stretch.
     */
    private boolean soundStarted;

    public DeliveryDroneEntity(EntityType<? extends DeliveryDroneEntity> type, Level level) {
        super(type, level);
        // Without physics or gravity, setPos moves the drone exactly where the flight code puts
        // it, with no collision or falling.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public void placeAt(BlockPos base) {
        // Also records the pad, so a placed drone lands back on this block.
        this.landingPos = base.immutable();
        this.setPos(base.getX() + 0.5, base.getY(), base.getZ() + 0.5);
    }

    public void bindTo(UUID terminalId) {
        this.terminalId = terminalId;
        // Takes the drone's current block as the pad, so it must be called after the drone is
        // positioned.
        this.landingPos = this.blockPosition();
    }

    @Nullable
    public UUID getTerminalId() {
        return terminalId;
    }

    public boolean isIdle() {
        return phase == FlightPhase.IDLE;
    }

    public boolean isAvailable() {
        // A drone can be idle but unavailable while its post-flight cooldown runs.
        return phase == FlightPhase.IDLE && cooldown <= 0;
    }

    public int getCooldown() {
        return cooldown;
    }

    /** Speed scales with load size: empty drones glide faster, heavy loads slow down. */
    public double getMoveSpeed() {
        if (cargo.isEmpty()) {
            return 0.80;
        }
        int items = 0;
        for (ItemStack stack : cargo) {
            items += stack.getCount();
        }
        // ~1 stack per slot; each extra 64 items shaves speed down to a floor.
        int slots = Math.max(1, (int) Math.ceil(items / 64.0));
        // Example: 100 items gives ceil(1.5625) = 2 slots and 0.80 - 0.20 = 0.60; 5 slots gives
        // 0.30, and 6 or more would go below 0.28 so they are held at 0.28.
        return Math.max(0.28, 0.80 - 0.10 * slots);
    }

    @Nullable
    public static DeliveryDroneEntity findAvailable(MinecraftServer server, TerminalData terminal) {
        ServerLevel level = server.getLevel(terminal.getDimension());
        if (level == null) {
            return null;
        }
        UUID selected = terminal.getDroneId();
        if (selected != null && level.getEntity(selected) instanceof DeliveryDroneEntity drone && drone.isAvailable()) {
            return drone;
        }
        for (UUID id : terminal.getDroneIds()) {
            if (level.getEntity(id) instanceof DeliveryDroneEntity drone && drone.isAvailable()) {
                return drone;
            }
        }
        return null;
    }

    @Nullable
    public static DeliveryDroneEntity findActive(MinecraftServer server, TerminalData terminal) {
        ServerLevel level = server.getLevel(terminal.getDimension());
        if (level == null) {
            return null;
        }
        for (UUID id : terminal.getDroneIds()) {
            if (level.getEntity(id) instanceof DeliveryDroneEntity drone && !drone.isIdle()) {
                return drone;
            }
        }
        return null;
    }

    public void startFlight(UUID orderId, UUID warehouseId, BlockPos originPos, BlockPos targetPos, int loadTicks) {
        this.orderId = orderId;
        this.warehouseId = warehouseId;
        this.terminalPos = originPos.immutable();
        this.targetPos = targetPos.immutable();
        this.loadTicks = loadTicks;
        // Cruise altitude is 150 blocks above the higher of the pad and the target, capped 8 below
        // the world's top; a pad at Y 64 and target at Y 70 gives 220 unless the cap is lower.
        int cruiseBase = Math.max(landingPos.getY(), targetPos.getY());
        this.cruiseY = Math.min(cruiseBase + 150.0, this.level().getMaxY() - 8);
        // Clears the speed and pickup timer so a reused drone does not carry values over from its
        // last flight.
        this.currentSpeed = 0;
        this.pickupTimer = 0;
        this.phase = FlightPhase.TAKEOFF;
    }

    public int getLoadTicks() {
        return loadTicks;
    }

    public int remainingHoverTicks() {
        // Relies on FlightPhase declaration order: every phase declared before PICKUP still owes
        // the full hover time.
        if (phase.ordinal() < FlightPhase.PICKUP.ordinal()) {
            return loadTicks;
        }
        if (phase == FlightPhase.PICKUP) {
            // During PICKUP the remainder shrinks with the timer, for example loadTicks 40 and
            // pickupTimer 15 give 25, never below 0.
            return Math.max(0, loadTicks - pickupTimer);
        }
        return 0;
    }

    public BlockPos getTerminalPos() {
        return terminalPos;
    }

    public double getSpeed() {
        return currentSpeed;
    }

    public void setSpeed(double speed) {
        this.currentSpeed = speed;
    }

    public FlightPhase getPhase() {
        return phase;
    }

    public void setPhase(FlightPhase phase) {
        this.phase = phase;
    }

    public BlockPos getLandingPos() {
        return landingPos;
    }

    public BlockPos getTargetPos() {
        return targetPos;
    }

    public double getCruiseY() {
        return cruiseY;
    }

    public int getPickupTimer() {
        return pickupTimer;
    }

    public void incrementPickupTimer() {
        pickupTimer++;
    }

    public void resetPickupTimer() {
        pickupTimer = 0;
    }

    public void moveDrone(double x, double y, double z) {
        this.setPos(x, y, z);
    }

    public void setForwardYaw(double deltaX, double deltaZ) {
        // atan2(-dx, dz) gives yaw with 0 facing +Z; heading toward +X (dx 1, dz 0) gives -90
        // degrees.
        float target = (float) Math.toDegrees(Math.atan2(-deltaX, deltaZ));
        // Wrapping picks the shorter way round, so a 350 degree difference becomes a 10 degree
        // turn the other way.
        float delta = Mth.wrapDegrees(target - this.getYRot());
        // Limit the turn rate to 12 degrees per tick.
        delta = Mth.clamp(delta, -12.0F, 12.0F);
        this.setYRot(this.getYRot() + delta);
        this.setYHeadRot(this.getYRot());
        // Sets the previous yaw to the yaw before this turn, so the renderer interpolates smoothly
        // across it.
        this.yRotO = this.getYRot() - delta;
    }

    public boolean isFlying() {
        return this.entityData.get(FLYING);
    }

    /**
     * Client-side interpolation for server-driven movement: the target is stored
     * here and approached step by step in clientTick().
     */
    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int lerpSteps) {
        // Only stores the target; the position moves later, step by step, in clientTick.
        this.lerpX = x;
        this.lerpY = y;
        this.lerpZ = z;
        this.lerpYRot = yRot;
        this.lerpSteps = lerpSteps;
    }

    private void clientTick() {
        if (this.lerpSteps > 0) {
            // Each step covers 1/lerpSteps of the remaining gap, so with 3 steps it moves a third,
            // then a half, then the rest and arrives exactly when the count hits 0.
            double nx = this.getX() + (this.lerpX - this.getX()) / this.lerpSteps;
            double ny = this.getY() + (this.lerpY - this.getY()) / this.lerpSteps;
            double nz = this.getZ() + (this.lerpZ - this.getZ()) / this.lerpSteps;
            double dyaw = Mth.wrapDegrees(this.lerpYRot - this.getYRot());
            this.setYRot((float) (this.getYRot() + dyaw / this.lerpSteps));
            this.setYHeadRot(this.getYRot());
            --this.lerpSteps;
            this.setPos(nx, ny, nz);
        }
    }

    @Override
    public void tick() {
        super.tick();

        if (this.level().isClientSide) {
            clientTick();
            // Start the rotor audio once per flight.
            if (this.isFlying()) {
                if (!this.soundStarted) {
                    this.soundStarted = true;
                    DroneClientSounds.start(this);
                }
            } else {
                this.soundStarted = false;
            }
            return;
        }

        // Written every tick, but synced data only goes to clients when the value changes.
        this.entityData.set(FLYING, phase != FlightPhase.IDLE);

        // Idle drones only run their cooldown; FlightController is never called for them.
        if (phase == FlightPhase.IDLE) {
            if (cooldown > 0) {
                cooldown--;
            }
            return;
        }

        FlightController.tick(this);
        // Runs after FlightController has moved the drone, so the chunk under its new position
        // stays loaded while the drone is away from players; a drone that just landed keeps the
        // chunk onComplete released.
        if (phase != FlightPhase.IDLE) {
            updateForcedChunk();
        }

        // Downwash: visible rotorwash off the belly during takeoff
        // and the final descent to the parking pad.
        if ((phase == FlightPhase.TAKEOFF || phase == FlightPhase.PARK_DESCENT)
                && this.getY() - landingPos.getY() < 6.0 && this.tickCount % 2 == 0
                && this.level() instanceof ServerLevel serverLevel) {
            spawnDownwash(serverLevel);
        }
    }

    /**
     * Server-side rotorwash: low-velocity cloud particles kicked out radially
     * from under the rotors, so every client sees the prop wash.
     */
    private void spawnDownwash(ServerLevel level) {
        // Particles start a quarter block below the drone's position, under the body.
        double y = this.getY() - 0.25;
        for (int i = 0; i < 4; i++) {
            double angle = this.random.nextDouble() * Math.PI * 2.0;
            double radius = 0.5 + this.random.nextDouble() * 0.9;
            double px = this.getX() + Math.cos(angle) * radius;
            double pz = this.getZ() + Math.sin(angle) * radius;
            // With a count of 0, sendParticles treats the three offsets as a direction scaled by
            // the last argument, so each puff drifts outward along its angle and slightly down.
            level.sendParticles(
                    ParticleTypes.CLOUD,
                    px,
                    y,
                    pz,
                    0,
                    Math.cos(angle) * 0.25,
                    -0.05,
                    Math.sin(angle) * 0.25,
                    0.03);
        }
    }

    public void onPickup() {
        // Does nothing on the client, without an order, or when the order no longer exists, which
        // leaves the cargo unchanged.
        if (!(this.level() instanceof ServerLevel serverLevel) || orderId == null) {
            return;
        }
        MinecraftServer server = serverLevel.getServer();
        OrderManager orders = OrderManager.get(server);
        Order order = orders.getOrder(orderId);
        if (order == null) {
            return;
        }
        order.setStatus(Order.Status.IN_TRANSIT);
        orders.setDirty();
        // Cleared first so repeated pickups replace the cargo rather than doubling it.
        cargo.clear();
        for (WarehouseStack stack : order.getReserved()) {
            // Each reserved entry becomes a copy of its prototype stack with the reserved count.
            cargo.add(stack.prototype().copyWithCount(stack.count()));
        }
    }

    public void onDeliver() {
        if (this.level() instanceof ServerLevel serverLevel) {
            // Inserts into the terminal block entity when one still stands at the origin;
            // otherwise DeliveryService.deposit places the cargo at that position.
            if (serverLevel.getBlockEntity(terminalPos) instanceof LogisticsTerminalBlockEntity terminal) {
                terminal.insertDelivered(cargo);
            } else {
                DeliveryService.deposit(serverLevel, terminalPos, cargo);
            }
            // A null player makes the sound audible to everyone nearby.
            serverLevel.playSound(null, terminalPos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 2.0F, 1.0F);
            if (orderId != null) {
                MinecraftServer server = serverLevel.getServer();
                OrderManager orders = OrderManager.get(server);
                Order order = orders.getOrder(orderId);
                if (order != null) {
                    order.setStatus(Order.Status.DELIVERED);
                    orders.setDirty();
                }
            }
        }
        // Cargo is cleared even outside a server level, so a drone never keeps items after
        // delivery.
        cargo.clear();
    }

    public void onComplete() {
        // Removes the order outright, after onDeliver has marked it DELIVERED.
        if (orderId != null && this.level() instanceof ServerLevel serverLevel) {
            MinecraftServer server = serverLevel.getServer();
            OrderManager.get(server).removeOrder(orderId);
        }
        orderId = null;
        warehouseId = null;
        currentSpeed = 0;
        pickupTimer = 0;
        phase = FlightPhase.IDLE;
        // Starts the cooldown and snaps the drone back to the center of its pad, then frees its
        // forced chunk.
        cooldown = COOLDOWN_TICKS;
        moveDrone(landingPos.getX() + 0.5, landingPos.getY(), landingPos.getZ() + 0.5);
        releaseForcedChunk();
    }

    private void updateForcedChunk() {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        ChunkPos current = new ChunkPos(this.blockPosition());
        // Nothing changes while the drone stays in the same chunk; on a crossing the old chunk is
        // unforced before the new one is forced, so each drone holds at most one.
        if (!current.equals(forcedChunk)) {
            if (forcedChunk != null) {
                serverLevel.setChunkForced(forcedChunk.x, forcedChunk.z, false);
            }
            serverLevel.setChunkForced(current.x, current.z, true);
            forcedChunk = current;
        }
    }

    private void releaseForcedChunk() {
        if (this.level() instanceof ServerLevel serverLevel && forcedChunk != null) {
            serverLevel.setChunkForced(forcedChunk.x, forcedChunk.z, false);
        }
        forcedChunk = null;
    }

    @Override
    public void remove(RemovalReason reason) {
        // Released before removal so a broken or unloaded drone does not leave its chunk forced.
        releaseForcedChunk();
        super.remove(reason);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Only on the server: a linking tool in hand records this drone's UUID on the tool and
        // reports it in the action bar.
        if (!this.level().isClientSide && player.getItemInHand(hand).getItem() instanceof LinkingToolItem) {
            LinkingToolItem.storeDrone(player.getItemInHand(hand), this.getUUID());
            player.displayClientMessage(Component.translatable("message.velvaro.drone_selected"), true);
            return InteractionResult.SUCCESS;
        }
        return super.interact(player, hand);
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Drones in flight ignore all damage; only idle ones can be broken, and only by a player.
        if (this.isRemoved() || phase != FlightPhase.IDLE) {
            return false;
        }
        if (source.getEntity() instanceof Player player) {
            // Unbinds before discarding so the terminal stops listing this drone; creative players
            // get no drone item back.
            unbindFromTerminal();
            if (!player.getAbilities().instabuild) {
                this.spawnAtLocation(level, new ItemStack(ModItems.DELIVERY_DRONE.get()));
            }
            this.discard();
            return true;
        }
        return false;
    }

    public void unbindFromTerminal() {
        if (terminalId == null || !(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        MinecraftServer server = serverLevel.getServer();
        TerminalRegistry registry = TerminalRegistry.get(server);
        TerminalData data = registry.getTerminal(terminalId);
        // Only edits the registry when the terminal still lists this drone, so the save is marked
        // dirty only on a real change.
        if (data != null && data.getDroneIds().contains(getUUID())) {
            data.removeDrone(getUUID());
            registry.markDirty();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(FLYING, false);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Rotors spin ONLY while airborne — on the ground the drone sits still.
        controllers.add(new AnimationController<>(this, "rotors", 0,
                state -> this.entityData.get(FLYING) ? state.setAndContinue(ROTORS) : PlayState.STOP));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animationCache;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // parsePhase turns a missing or unknown phase name into IDLE, so a bad save lands the
        // drone idle instead of failing to load.
        phase = parsePhase(tag.getString("Phase"));
        landingPos = BlockPos.of(tag.getLong("Landing"));
        terminalPos = BlockPos.of(tag.getLong("TerminalPos"));
        targetPos = BlockPos.of(tag.getLong("Target"));
        cruiseY = tag.getDouble("CruiseY");
        pickupTimer = tag.getInt("PickupTimer");
        loadTicks = tag.getInt("LoadTicks");
        cooldown = tag.getInt("Cooldown");
        // Ids are optional in the tag; absent ones read back as null.
        terminalId = tag.hasUUID("Terminal") ? tag.getUUID("Terminal") : null;
        orderId = tag.hasUUID("Order") ? tag.getUUID("Order") : null;
        warehouseId = tag.hasUUID("Warehouse") ? tag.getUUID("Warehouse") : null;
        cargo.clear();
        // Stacks that fail to parse are skipped, not loaded as empty.
        ListTag list = tag.getList("Cargo", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            ItemStack.parse(this.registryAccess(), list.getCompound(i)).ifPresent(cargo::add);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Stored by enum name, so reordering FlightPhase keeps saves readable, but renaming a
        // phase resets drones in it to IDLE.
        tag.putString("Phase", phase.name());
        tag.putLong("Landing", landingPos.asLong());
        tag.putLong("TerminalPos", terminalPos.asLong());
        tag.putLong("Target", targetPos.asLong());
        tag.putDouble("CruiseY", cruiseY);
        tag.putInt("PickupTimer", pickupTimer);
        tag.putInt("LoadTicks", loadTicks);
        tag.putInt("Cooldown", cooldown);
        if (terminalId != null) {
            tag.putUUID("Terminal", terminalId);
        }
        if (orderId != null) {
            tag.putUUID("Order", orderId);
        }
        if (warehouseId != null) {
            tag.putUUID("Warehouse", warehouseId);
        }
        ListTag list = new ListTag();
        for (ItemStack stack : cargo) {
            // Empty stacks are left out of the saved cargo list.
            if (!stack.isEmpty()) {
                list.add(stack.save(this.registryAccess()));
            }
        }
        tag.put("Cargo", list);
    }

    /**
     * Falls back to IDLE for any name that is not a FlightPhase constant.
     */
    private static FlightPhase parsePhase(String name) {
        try {
            return FlightPhase.valueOf(name);
        } catch (IllegalArgumentException e) {
            return FlightPhase.IDLE;
        }
    }
}
