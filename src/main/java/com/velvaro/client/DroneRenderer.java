/*
 * Draws each drone in three steps: it lifts and turns the pose, poses the shared model with the
 * drone's age, and draws the model once, tinted by the drone's packed color. The name tag is then
 * drawn in a separate pose of its own.
 */
package com.velvaro.client;

import com.velvaro.common.entity.DroneEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renders the drone: lifts it above the entity position with a hover bob, turns
 * it with the body yaw, tints it with the drone's color and draws the name tag
 * when it should be shown.
 */
public class DroneRenderer extends EntityRenderer<DroneEntity> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("velvaro", "textures/entity/drone.png");

    private final DroneModel model = new DroneModel();

    public DroneRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.45F;
    }

    @Override
    public ResourceLocation m_5478_(DroneEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(DroneEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        // This push and the pop after the draw keep the lift and the turn from leaking into later
        // rendering, including the name tag.
        poseStack.m_85836_();

        // Adding partialTick gives a fractional age, so the spin and the bob move smoothly between
        // ticks.
        float age = entity.f_19797_ + partialTick;
        // Lift the visual drone above the entity position (plus the hover bob).
        poseStack.m_85837_(0.0D, 0.85D + Mth.m_14031_(age * 0.12F) * 0.03D, 0.0D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - entityYaw));

        // Apply the procedural rotor / tilt animation.
        this.model.m_6973_(entity, 0.0F, 0.0F, age, 0.0F, 0.0F);

        int color = entity.getColor();
        // The color is read as 0xRRGGBB; 0xFF8000, for example, gives red 1.0, green 128/255 ≈
        // 0.50 and blue 0.
        float red = ((color >> 16) & 0xFF) / 255.0F;
        float green = ((color >> 8) & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;

        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(TEXTURE));
        this.model.m_7695_(poseStack, consumer, packedLight, OverlayTexture.f_118083_, red, green, blue, 1.0F);

        poseStack.m_85849_();

        // The tag is drawn outside the lifted pose, so it follows neither the 0.85 lift nor the
        // yaw turn.
        if (entity.m_8077_()) {
            poseStack.m_85836_();
            this.m_7649_(entity, entity.m_5446_(), poseStack, buffer, packedLight);
            poseStack.m_85849_();
        }
    }
}
