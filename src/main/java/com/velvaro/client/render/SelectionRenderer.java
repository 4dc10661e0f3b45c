package com.velvaro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.velvaro.client.input.SelectionClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShapeRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/** Outlines the warehouse box being picked with the linking tool. */
public final class SelectionRenderer {

    private SelectionRenderer() {
    }

    /**
     * The box covers both corner blocks whole, so max is extended by one block; it is drawn
     * relative to the camera, as level rendering expects.
     */
    public static void render(RenderLevelStageEvent event) {
        BlockPos min = SelectionClientState.min();
        BlockPos max = SelectionClientState.max();
        Vec3 camera = event.getCamera().getPosition();
        AABB box = new AABB(min.getX(), min.getY(), min.getZ(), max.getX() + 1, max.getY() + 1, max.getZ() + 1)
                .move(-camera.x, -camera.y, -camera.z);
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        ShapeRenderer.renderLineBox(poseStack, buffers.getBuffer(RenderType.lines()), box, 0.3F, 0.8F, 1.0F, 1.0F);
        buffers.endBatch(RenderType.lines());
    }
}
