/*
 * Registers the delivery drone entity type under the velvaro namespace through a deferred
 * register. The type is built lazily inside the supplier once register attaches the register to
 * the mod event bus. Its size, tracking range and sync interval set how the drone collides and how
 * often clients see it move.
 */
package com.velvaro.registry;

import com.velvaro.entity.DeliveryDroneEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "velvaro");

    public static final DeferredHolder<EntityType<?>, EntityType<DeliveryDroneEntity>> DELIVERY_DRONE =
            ENTITY_TYPES.register("delivery_drone", () ->
                    EntityType.Builder.<DeliveryDroneEntity>of(DeliveryDroneEntity::new, MobCategory.MISC)
                            .sized(0.9f, 0.5f)
                            .clientTrackingRange(12)
                            .updateInterval(3)
                            .build(ResourceKey.create(Registries.ENTITY_TYPE,
                                    ResourceLocation.fromNamespaceAndPath("velvaro", "delivery_drone"))));

    public static void register(IEventBus eventBus) {
        ENTITY_TYPES.register(eventBus);
    }
}
