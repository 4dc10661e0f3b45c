/*
 * Points GeckoLib's item rendering at the same geometry, texture and animation locations that the
 * drone entity's model returns, so the drone item looks and animates like the entity; every getter
 * ignores its arguments.
 */
package com.velvaro.client.render;

import com.velvaro.item.DroneItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;

public class DroneItemGeoModel extends GeoModel<DroneItem> {

    @Override
    public ResourceLocation getModelResource(DroneItem item, GeoRenderer<DroneItem> renderer) {
        return ResourceLocation.fromNamespaceAndPath("velvaro", "geo/delivery_drone.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(DroneItem item, GeoRenderer<DroneItem> renderer) {
        return ResourceLocation.fromNamespaceAndPath("velvaro", "textures/entity/drone.png");
    }

    /**
     * The item and the entity read this one shared animation file, so editing that file changes
     * both.
     */
    @Override
    public ResourceLocation getAnimationResource(DroneItem item) {
        return ResourceLocation.fromNamespaceAndPath("velvaro", "animations/delivery_drone.animation.json");
    }
}
