package com.velvaro.client.render;

import com.velvaro.item.DroneItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * GeoItemRenderer for the {@link DroneItem}: renders the drone model using {@link DroneItemGeoModel},
 * which points at the same model, texture and animation files as the entity.
 */
public class DroneItemRenderer extends GeoItemRenderer<DroneItem> {

    public DroneItemRenderer() {
        // Uses the item model, not DeliveryDroneGeoModel, because GeoModel is typed to the
        // animatable class.
        super(new DroneItemGeoModel());
    }
}
