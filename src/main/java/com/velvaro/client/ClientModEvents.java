/*
 * Gives the delivery drone entity type its renderer when entity renderers are registered; the
 * subscriber's Dist.CLIENT value keeps this class from being registered on a dedicated server,
 * where renderer classes are absent.
 */
package com.velvaro.client;

import com.velvaro.VelvaRo;
import com.velvaro.client.render.DeliveryDroneRenderer;
import com.velvaro.registry.ModEntities;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client setup on the mod event bus. */
@EventBusSubscriber(modid = VelvaRo.MOD_ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientModEvents {

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.DELIVERY_DRONE.get(), DeliveryDroneRenderer::new);
    }
}
