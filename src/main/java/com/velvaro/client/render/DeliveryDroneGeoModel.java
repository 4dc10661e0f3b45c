/*
 * Supplies GeckoLib with the geometry, texture and animation locations used to draw the drone
 * entity. Each getter ignores the drone and renderer passed in and returns one fixed location, so
 * every drone shares the same assets.
 */
package com.velvaro.client.render;

import com.velvaro.entity.DeliveryDroneEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;

/**
 * GeckoLib model for the drone entity; the paths must match the asset files under the
 * velvaro namespace.
 */
public class DeliveryDroneGeoModel extends GeoModel<DeliveryDroneEntity> {

    @Override
    public ResourceLocation getModelResource(DeliveryDroneEntity drone, GeoRenderer<DeliveryDroneEntity> renderer) {
        return ResourceLocation.fromNamespaceAndPath("velvaro", "geo/delivery_drone.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(DeliveryDroneEntity drone, GeoRenderer<DeliveryDroneEntity> renderer) {
        return ResourceLocation.fromNamespaceAndPath("velvaro", "textures/entity/drone.png");
    }

    /**
     * Unlike the other two getters, this one receives no renderer, and it still returns one
     * animation file for every drone.
     */
    @Override
    public ResourceLocation getAnimationResource(DeliveryDroneEntity drone) {
        return ResourceLocation.fromNamespaceAndPath("velvaro", "animations/delivery_drone.animation.json");
    }
}
