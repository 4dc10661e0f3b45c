/*
 * On server-side use, it spawns a drone entity one block above the clicked block and consumes one
 * item. It also supplies GeckoLib with a lazily built renderer and a looping idle animation.
 */
package com.velvaro.item;

import com.velvaro.client.render.DroneItemRenderer;
import com.velvaro.entity.DeliveryDroneEntity;
import com.velvaro.registry.ModEntities;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Placeable drone item. Right-click a block to deploy a {@link DeliveryDroneEntity}. */
public class DroneItem extends Item implements GeoItem {
    /**
     * Holds GeckoLib animation state for this item.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public DroneItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // The entity is spawned only on the server, but the client also returns SUCCESS so the use
        // still registers there.
        if (!level.isClientSide) {
            BlockPos placePos = context.getClickedPos().above();
            // If creation fails, FAIL is returned and the stack is left untouched.
            DeliveryDroneEntity drone = ModEntities.DELIVERY_DRONE.get().create(level, EntitySpawnReason.SPAWN_ITEM_USE);
            if (drone == null) {
                return InteractionResult.FAIL;
            }
            drone.placeAt(placePos);
            level.addFreshEntity(drone);
            // One item is consumed only after the drone has been added to the level.
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // The renderer is built on first request and reused afterwards.
        consumer.accept(new GeoRenderProvider() {
            private DroneItemRenderer renderer;

            @Override
            public GeoItemRenderer<?> getGeoItemRenderer() {
                if (this.renderer == null) {
                    this.renderer = new DroneItemRenderer();
                }
                return this.renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller is named "idle" and has 0 transition ticks. It loops the animation named
        // "animation" indefinitely.
        controllers.add(new AnimationController<>(this, "idle", 0, state ->
            state.setAndContinue(RawAnimation.begin().thenLoop("animation"))));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
