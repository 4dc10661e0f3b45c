/*
 * Builds the drone's entity renderer by giving GeckoLib a fresh drone model, then sets the shadow
 * cast under the drone to a 0.7-block radius.
 */
package com.velvaro.client.render;

import com.velvaro.entity.DeliveryDroneEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** GeckoLib renderer for the delivery drone. */
public class DeliveryDroneRenderer extends GeoEntityRenderer<DeliveryDroneEntity> {

    public DeliveryDroneRenderer(EntityRendererProvider.Context context) {
        super(context, new DeliveryDroneGeoModel());
        this.shadowRadius = 0.7F;
    }
}
