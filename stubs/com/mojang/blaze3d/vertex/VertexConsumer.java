// Stand-in for Blaze3D's VertexConsumer (not the real interface): here it records vertices.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    VertexConsumer setColor(float r, float g, float b, float a);

    VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z);
}
