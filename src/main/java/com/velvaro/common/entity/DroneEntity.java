/*
 * A flying, owned drone entity that carries a nine-slot cargo container and switches between
 * following its owner, hovering at a home point, and delivering cargo to a block. Each server tick
 * first refreshes the synced count of occupied cargo slots. It then picks a goal point by mode and
 * passes it to steerTowards, which eases the velocity and moves the drone. Mode, colour, delivery
 * target and slot count live in synced entity data, while the owner, the home position and the
 * tick counters are plain fields. Every delivery ends in endDelivery, which clears the target and
 * returns to FOLLOW, and writeDroneData/readDroneData carry the drone's state for both saving and
 * the item form.
 */
package com.velvaro.common.entity;

import com.velvaro.Config;
import com.velvaro.common.inventory.DroneMenu;
import com.velvaro.common.item.DroneItem;
import com.velvaro.common.util.DeliveryUtil;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * The delivery drone. Follows its owner, stays put or flies to a chosen
 * container to empty its cargo into it.
 *
 * <p>Movement ignores gravity and eases towards a 3D goal point; no
 * pathfinding or navigation is used. Clients only spawn particles.
 */
public class DroneEntity extends PathfinderMob implements OwnableEntity {

    /**
     * Number of cargo slots; it also bounds every cargo loop and the slot indices accepted when
     * loading.
     */
    public static final int CARGO_SIZE = 9;

    /**
     * Holds the mode's ordinal, read back through DroneMode.byId, which clamps values that are out
     * of range.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE =
        SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Colour as RGB; setColor masks it to the low 24 bits before storing.
     */
    private static final EntityDataAccessor<Integer> DATA_COLOR =
        SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135028_);
    /**
     * An empty Optional means no target, which deliveryTick treats as an immediate NO_TARGET end.
     */
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_TARGET =
        SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135039_);
    /**
     * Counts non-empty slots (0 to 9), not items; only updateCargoData writes it.
     */
    private static final EntityDataAccessor<Integer> DATA_CARGO =
        SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135028_);

    /**
     * The container itself is not in the synced entity data; only its occupied-slot count is,
     * through DATA_CARGO.
     */
    private final SimpleContainer cargo = new SimpleContainer(CARGO_SIZE);

    /**
     * Null means unowned; the next main-hand interaction on the server claims the drone.
     */
    @Nullable
    private UUID ownerUUID;
    /**
     * Hover anchor outside FOLLOW; null makes the drone hold its current position.
     */
    @Nullable
    private BlockPos homePos;

    /**
     * Client-side countdown so trail particles come at most every fourth tick.
     */
    private int particleTimer;
    /**
     * Ticks spent in the current delivery; reset whenever the mode is set to DELIVER.
     */
    private int deliveryTicks;

    public DroneEntity(EntityType<? extends DroneEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
            .m_22268_(Attributes.f_22276_, 20.0D)
            .m_22268_(Attributes.f_22280_, 0.4D)
            .m_22268_(Attributes.f_22279_, 0.3D)
            .m_22268_(Attributes.f_22277_, 64.0D)
            .m_22268_(Attributes.f_22278_, 0.8D);
    }

    @Override
    protected void m_8099_() {
        // No goals: steering is handled in the tick via an eased 3D target.
    }

    @Override
    protected void m_8097_() {
        // All four accessors above must get a default here, after the superclass entries, before
        // any getter reads them.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_MODE, DroneMode.FOLLOW.ordinal());
        this.f_19804_.m_135372_(DATA_COLOR, 0xE8762C);
        this.f_19804_.m_135372_(DATA_TARGET, Optional.empty());
        this.f_19804_.m_135372_(DATA_CARGO, 0);
    }

    // === Interaction ===

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Off-hand clicks pass, so one click is handled once, through the main hand.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // The client just reports success; claiming, pickup and the menu all run on the server.
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;

        // Claim an unowned drone.
        if (this.ownerUUID == null) {
            // Claiming does not end the click: the new owner goes on to the pickup or menu branch
            // below in the same interaction.
            this.ownerUUID = player.m_20148_();
            player.m_5661_(Component.m_237115_("message.velvaro.claimed"), true);
        } else if (!this.isOwnedBy(player)) {
            // Non-owners get a message and the click is consumed, so they can neither pick up the
            // drone nor open it.
            player.m_5661_(Component.m_237115_("message.velvaro.not_owner"), true);
            return InteractionResult.CONSUME;
        }

        // When m_6144_ is true the owner picks the drone up: its state goes into an item via
        // DroneItem.fromDrone, which falls back to m_36176_ when the inventory call returns false.
        if (player.m_6144_()) {
            ItemStack stack = DroneItem.fromDrone(this);
            if (!player.m_150109_().m_36054_(stack)) {
                player.m_36176_(stack, false);
            }
            // Removal comes after the item is built, so the item still captures the cargo and
            // mode.
            this.m_146870_();
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12019_,
                SoundSource.PLAYERS, 0.9F, 1.3F);
            player.m_5661_(Component.m_237115_("message.velvaro.drone_picked_up"), true);
            return InteractionResult.CONSUME;
        }

        // The instanceof guard is needed because openMenu only accepts a ServerPlayer.
        if (player instanceof ServerPlayer serverPlayer) {
            openMenu(serverPlayer);
        }
        return InteractionResult.CONSUME;
    }

    public void openMenu(ServerPlayer player) {
        // The buffer carries this entity's m_19879_ value alongside the DroneMenu opening, for the
        // client side of the menu.
        NetworkHooks.openScreen(player,
            new SimpleMenuProvider(
                (windowId, inventory, menuPlayer) -> new DroneMenu(windowId, inventory, this),
                this.m_5446_()),
            buf -> buf.m_130130_(this.m_19879_()));
    }

    // === Ownership ===

    public void setOwnerUUID(@Nullable UUID uuid) {
        // Not validated; passing null makes the drone claimable again.
        this.ownerUUID = uuid;
    }

    @Nullable
    @Override
    public UUID m_21805_() {
        return this.ownerUUID;
    }

    @Nullable
    @Override
    public LivingEntity m_269323_() {
        // Without an owner it returns null before any lookup; otherwise it looks the UUID up in
        // the drone's own level.
        if (this.ownerUUID == null) return null;
        return this.m_9236_().m_46003_(this.ownerUUID);
    }

    public boolean isOwnedBy(Player player) {
        // A null owner fails for every player, so an unowned drone is owned by no one.
        return this.ownerUUID != null && this.ownerUUID.equals(player.m_20148_());
    }

    // === Synced state ===

    public DroneMode getMode() {
        return DroneMode.byId(this.f_19804_.m_135370_(DATA_MODE));
    }

    public void setMode(DroneMode mode) {
        this.f_19804_.m_135381_(DATA_MODE, mode.ordinal());
        // Entering STAY anchors home at the current block, on the server only; clients get the
        // mode but keep no home.
        if (mode == DroneMode.STAY && !this.m_9236_().f_46443_) {
            this.homePos = this.m_20183_();
        }
        if (mode == DroneMode.DELIVER) {
            // Every entry into DELIVER restarts the 1200-tick budget, even if the drone was
            // already delivering.
            this.deliveryTicks = 0;
        }
    }

    @Nullable
    public BlockPos getDeliveryTarget() {
        return this.f_19804_.m_135370_(DATA_TARGET).orElse(null);
    }

    public void setDeliveryTarget(@Nullable BlockPos pos) {
        // Null becomes an empty Optional, so the synced value itself is never null.
        this.f_19804_.m_135381_(DATA_TARGET, Optional.ofNullable(pos));
    }

    public boolean hasDeliveryTarget() {
        return this.getDeliveryTarget() != null;
    }

    public void setHomePos(@Nullable BlockPos pos) {
        // Only the field changes; a later setMode(STAY) overwrites it with the current block.
        this.homePos = pos;
    }

    @Nullable
    public BlockPos getHomePos() {
        return this.homePos;
    }

    // === Cargo ===

    public SimpleContainer getCargo() {
        // Returns the live container; changes made through it appear in DATA_CARGO only after the
        // next updateCargoData.
        return this.cargo;
    }

    public int getCargoStacks() {
        return this.f_19804_.m_135370_(DATA_CARGO);
    }

    public int getColor() {
        return this.f_19804_.m_135370_(DATA_COLOR);
    }

    public void setColor(int color) {
        // Example: 0xFF112233 is stored as 0x112233.
        this.f_19804_.m_135381_(DATA_COLOR, color & 0xFFFFFF);
    }

    private void updateCargoData() {
        // Counts occupied slots, e.g. three half-full stacks give 3, and writes only on change to
        // avoid a resync every tick.
        int count = 0;
        for (int i = 0; i < CARGO_SIZE; i++) {
            if (!this.cargo.m_8020_(i).m_41619_()) count++;
        }
        if (this.f_19804_.m_135370_(DATA_CARGO) != count) {
            this.f_19804_.m_135381_(DATA_CARGO, count);
        }
    }

    // === Ticking ===

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            clientParticles();
            return;
        }
        // Runs before flight so cargo changes made since the last tick are counted before any
        // delivery attempt.
        updateCargoData();
        serverFlightTick();
    }

    private void clientParticles() {
        // Starting from 0 the first call emits at once; after the reset to 4, every fourth call
        // emits.
        if (--particleTimer > 0) return;
        particleTimer = 4;

        Vec3 move = this.m_20184_();
        // A squared speed below 0.0025 (0.05 blocks per tick) spawns nothing, but the timer was
        // already reset.
        if (move.m_82556_() < 0.0025) return;

        // One particle within ±0.25 blocks horizontally, 0.15 above the drone, drifting down at
        // 0.02.
        this.m_9236_().m_7106_(ParticleTypes.f_123796_,
            this.m_20185_() + (this.m_217043_().m_188500_() - 0.5) * 0.5,
            this.m_20186_() + 0.15,
            this.m_20189_() + (this.m_217043_().m_188500_() - 0.5) * 0.5,
            0.0, -0.02, 0.0);
    }

    @Override
    public void m_7023_(Vec3 travelVector) {
        // Drones never use the ground/gravity travel. All flight is driven by
        // serverFlightTick() via setDeltaMovement + move(SELF) so collisions
        // with terrain still stop them.
    }

    private void serverFlightTick() {
        // DELIVER overrides everything else, including whether an owner exists.
        if (this.getMode() == DroneMode.DELIVER) {
            deliveryTick();
            return;
        }

        LivingEntity owner = this.m_269323_();
        // FOLLOW needs a live owner; with no owner or a dead one the drone falls through to the
        // hover below without changing mode.
        if (this.getMode() == DroneMode.FOLLOW && owner != null && owner.m_6084_()) {
            if (owner.m_9236_() != this.m_9236_()) {
                // Dimension changed: fall back to hovering where we are.
                setMode(DroneMode.STAY);
                return;
            }
            // Compared as squared distances; a setting of 32 teleports once the drone is over 32
            // blocks away (1024 squared).
            double teleport = Config.TELEPORT_DISTANCE.get();
            if (this.m_20280_(owner) > teleport * teleport) {
                // Snaps 2.5 above the owner and zeroes motion so no leftover velocity carries it
                // away.
                this.m_6021_(owner.m_20185_(), owner.m_20186_() + 2.5, owner.m_20189_());
                this.m_20256_(Vec3.f_82478_);
                this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11852_,
                    SoundSource.NEUTRAL, 0.5F, 1.6F);
                return;
            }
            // Hover in a gentle wide orbit around the owner, each drone with
            // its own phase so a group spreads out instead of stacking.
            double angle = this.f_19797_ * 0.02 + this.m_19879_() * 1.7;
            // The angle grows 0.02 per tick, about 314 ticks per lap; the orbit has radius 2 and
            // sits 2.1 ± 0.15 above the owner, bobbing at 1.7 times the orbit rate.
            Vec3 orbit = owner.m_20182_().m_82520_(
                Math.cos(angle) * 2.0,
                2.1 + Math.sin(angle * 1.7) * 0.15,
                Math.sin(angle) * 2.0);
            steerTowards(orbit);
            return;
        }

        // With no home the goal is the drone's own position, so steerTowards just slows it to a
        // stop.
        Vec3 hover = this.homePos != null
            ? Vec3.m_82512_(this.homePos).m_82520_(0, 1.5, 0)
            : this.m_20182_();
        steerTowards(hover);
    }

    // === Delivery ===

    private void deliveryTick() {
        BlockPos target = this.getDeliveryTarget();
        if (target == null) {
            endDelivery(DeliveryResult.NO_TARGET);
            return;
        }
        // Incremented before the check, so TIMEOUT fires on the 1201st tick of the delivery.
        deliveryTicks++;
        if (deliveryTicks > 1200) {
            endDelivery(DeliveryResult.TIMEOUT);
            return;
        }
        // Checked every tick, so a container that disappears mid-flight aborts the delivery.
        if (!DeliveryUtil.canReceive(this.m_9236_(), target)) {
            endDelivery(DeliveryResult.NO_CONTAINER);
            return;
        }

        Vec3 hover = Vec3.m_82512_(target).m_82520_(0, 1.15, 0);
        steerTowards(hover);

        // A squared distance of 3.0 is about 1.73 blocks from the hover point; tryDeliver always
        // ends the delivery, so one arrival makes one attempt.
        if (this.m_20182_().m_82557_(hover) <= 3.0) {
            tryDeliver(target);
        }
    }

    /**
     * Eases the drone towards a 3D goal point — no pathfinding. The drone flies
     * in straight lines and only reacts to collisions, so it will not phase
     * through walls or trees, but it won't route around terrain either.
     */
    private void steerTowards(Vec3 goal) {
        Vec3 motion = this.m_20184_();
        Vec3 toGoal = goal.m_82546_(this.m_20182_());
        double dist = toGoal.m_82553_();

        double speed = Config.FLIGHT_SPEED.get();
        // In FOLLOW the speed rises 1.6× when the owner is beyond twice FOLLOW_DISTANCE; with a
        // distance of 5 that is past 10 blocks.
        if (this.getMode() == DroneMode.FOLLOW) {
            LivingEntity owner = this.m_269323_();
            if (owner != null
                && this.m_20280_(owner) > Config.FOLLOW_DISTANCE.get() * Config.FOLLOW_DISTANCE.get() * 4) {
                speed *= 1.6;
            }
        }

        if (dist > 0.3) {
            // Slows near the goal: with speed 0.3, a distance of 2 gives 0.3 (the cap) while 0.5
            // gives 0.245.
            double wanted = Math.min(speed, dist * 0.45 + 0.02);
            Vec3 targetVel = toGoal.m_82490_(wanted / dist);
            // Ease velocity towards the target heading (no instant direction flips).
            motion = motion.m_82549_(targetVel.m_82546_(motion).m_82490_(0.22));
            // Hard ceiling at 1.8× speed, e.g. 0.54 for speed 0.3.
            if (motion.m_82553_() > speed * 1.8) {
                motion = motion.m_82541_().m_82490_(speed * 1.8);
            }
        } else {
            // Within 0.3 blocks the velocity decays 25% per tick, so the drone settles instead of
            // jittering.
            motion = motion.m_82490_(0.75);
        }

        this.m_20256_(motion);
        // The collision flags checked below are read after this move.
        this.m_6478_(MoverType.SELF, motion);

        // Collision response: damp motion into walls/ground, and lift over a
        // wall when the goal lies above.
        if (this.f_19862_) {
            // Keeps 35% of the horizontal speed so the drone does not keep grinding into the
            // obstacle.
            this.m_20256_(this.m_20184_().m_82542_(0.35, 1.0, 0.35));
            // When the goal is over 0.4 blocks higher, each blocked tick adds 0.08 upward so the
            // drone climbs over.
            if (toGoal.f_82480_ > 0.4) {
                this.m_20256_(this.m_20184_().m_82520_(0, 0.08, 0));
            }
        }
        if (this.f_19863_) {
            // Keeps 35% of the vertical speed after a vertical collision.
            this.m_20256_(this.m_20184_().m_82542_(1.0, 0.35, 1.0));
        }

        // Face the direction of travel, turning smoothly.
        double horizontal = this.m_20184_().m_165924_();
        // Below 0.008 horizontal speed the heading is kept; otherwise it turns at most 12 degrees
        // per tick, and body and head follow the same yaw.
        if (horizontal > 0.008) {
            float targetYaw = (float) (Math.atan2(this.m_20184_().f_82481_, this.m_20184_().f_82479_)
                * (180.0 / Math.PI)) - 90.0F;
            this.m_146922_(Mth.m_14094_(this.m_146908_(), targetYaw, 12.0F));
            this.f_20883_ = this.m_146908_();
            this.f_20885_ = this.m_146908_();
        }

        float pitch = (float) (-this.m_20184_().f_82480_ * 45.0);
        // Example: rising at 0.2 gives a pitch of -9 degrees, and the result is clamped to ±25.
        this.m_146926_(Mth.m_14036_(pitch, -25.0F, 25.0F));
    }

    private void tryDeliver(BlockPos target) {
        boolean moved = false;
        boolean hadItems = false;
        // Offers every non-empty slot and stores whatever remains; moved becomes true if any slot
        // shrank.
        for (int i = 0; i < CARGO_SIZE; i++) {
            ItemStack stack = this.cargo.m_8020_(i);
            if (stack.m_41619_()) continue;
            hadItems = true;
            ItemStack remainder = DeliveryUtil.insertInto(this.m_9236_(), target, stack);
            this.cargo.m_6836_(i, remainder);
            if (remainder.m_41613_() < stack.m_41613_()) moved = true;
        }
        // Refreshed before choosing the result, so the synced count matches the emptied slots.
        updateCargoData();

        // Outcome: no items gives NO_CARGO, nothing accepted gives FULL, all accepted gives
        // SUCCESS, and anything between (e.g. two of three slots emptied) gives PARTIAL.
        if (!hadItems) {
            endDelivery(DeliveryResult.NO_CARGO);
        } else if (!moved) {
            endDelivery(DeliveryResult.FULL);
        } else if (this.cargo.m_7983_()) {
            endDelivery(DeliveryResult.SUCCESS);
        } else {
            endDelivery(DeliveryResult.PARTIAL);
        }
    }

    /**
     * Only selects the sound and message in endDelivery.
     */
    private enum DeliveryResult { SUCCESS, PARTIAL, FULL, NO_CONTAINER, NO_TARGET, NO_CARGO, TIMEOUT }

    private void endDelivery(DeliveryResult result) {
        // Whatever the result, the target is cleared and the mode goes back to FOLLOW.
        this.setDeliveryTarget(null);
        this.setMode(DroneMode.FOLLOW);
        switch (result) {
            case SUCCESS -> {
                this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12019_,
                    SoundSource.NEUTRAL, 0.9F, 1.5F);
                notifyOwner("message.velvaro.delivered");
            }
            case PARTIAL -> {
                this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12019_,
                    SoundSource.NEUTRAL, 0.8F, 1.1F);
                notifyOwner("message.velvaro.delivered_partial");
            }
            case FULL -> notifyOwner("message.velvaro.container_full");
            case NO_CONTAINER -> notifyOwner("message.velvaro.container_gone");
            case TIMEOUT -> notifyOwner("message.velvaro.delivery_timeout");
            default -> { /* NO_TARGET / NO_CARGO: silent return to follow */ }
        }
        updateCargoData();
    }

    private void notifyOwner(String translationKey, Object... args) {
        // Messages reach the owner only when m_269323_ returns a Player; otherwise nothing is
        // sent.
        if (this.m_269323_() instanceof Player player) {
            player.m_5661_(Component.m_237110_(translationKey, args), true);
        }
    }

    // === NBT ===

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The owner is written apart from writeDroneData, so the shared drone data never holds it.
        writeDroneData(tag);
        if (this.ownerUUID != null) {
            tag.m_128362_("Owner", this.ownerUUID);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        readDroneData(tag);
        // Without an Owner tag the current owner is kept.
        if (tag.m_128403_("Owner")) {
            this.ownerUUID = tag.m_128342_("Owner");
        }
    }

    /** The drone's own state, separated out so item-stack copies reuse it. */
    public void writeDroneData(CompoundTag tag) {
        tag.m_128405_("Mode", this.getMode().ordinal());
        tag.m_128405_("Color", this.getColor());
        BlockPos target = this.getDeliveryTarget();
        if (target != null) {
            tag.m_128356_("Target", target.m_121878_());
        }
        if (this.homePos != null) {
            tag.m_128356_("Home", this.homePos.m_121878_());
        }
        tag.m_128365_("Cargo", saveCargo());
    }

    public void readDroneData(CompoundTag tag) {
        // Tag types: 99 = any numeric, 4 = long, 10 = compound.
        if (tag.m_128425_("Mode", 99)) {
            // Loading STAY through setMode records the current block as home, but the Home read
            // below then replaces it.
            this.setMode(DroneMode.byId(tag.m_128451_("Mode")));
        }
        if (tag.m_128425_("Color", 99)) {
            this.setColor(tag.m_128451_("Color"));
        }
        // An absent Target clears any existing target rather than keeping it.
        this.setDeliveryTarget(tag.m_128425_("Target", 4)
            ? BlockPos.m_122022_(tag.m_128454_("Target")) : null);
        // An absent Home tag sets home to null.
        this.homePos = tag.m_128425_("Home", 4)
            ? BlockPos.m_122022_(tag.m_128454_("Home")) : null;
        // loadCargo clears first, so slots missing from the list end up empty.
        loadCargo(tag.m_128437_("Cargo", 10));
        updateCargoData();
    }

    private ListTag saveCargo() {
        ListTag list = new ListTag();
        for (int i = 0; i < CARGO_SIZE; i++) {
            ItemStack stack = this.cargo.m_8020_(i);
            if (!stack.m_41619_()) {
                CompoundTag slot = new CompoundTag();
                // Only non-empty slots are written, each tagged with its index.
                slot.m_128344_("Slot", (byte) i);
                stack.m_41739_(slot);
                list.add(slot);
            }
        }
        return list;
    }

    private void loadCargo(ListTag list) {
        // Clearing first stops stale items from surviving a reload.
        this.cargo.m_6211_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag slot = list.m_128728_(i);
            // Masking reads the byte as unsigned, so -1 becomes 255 and fails the bound check
            // instead of indexing out of range.
            int index = slot.m_128445_("Slot") & 0xFF;
            if (index < CARGO_SIZE) {
                this.cargo.m_6836_(index, ItemStack.m_41712_(slot));
            }
        }
    }

    // === Death / networking ===

    @Override
    public void m_6667_(DamageSource source) {
        if (!this.m_9236_().f_46443_) {
            // Drop the drone as an item, then empty the cargo container.
            ItemStack stack = DroneItem.fromDrone(this);
            this.m_19983_(stack);
            this.cargo.m_6211_();
            updateCargoData();
        }
        super.m_6667_(source);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    // === Behavior flags ===

    /** Not pushed around by other entities. */
    @Override
    public boolean m_6094_() {
        return false;
    }

    /** Never despawns. */
    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Nullable
    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11691_;
    }

    @Override
    protected float m_6121_() {
        return 0.18F;
    }

    @Override
    public int m_8100_() {
        return 160;
    }

    @Nullable
    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_11741_;
    }

    @Nullable
    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11740_;
    }
}
