// Stand-in for Minecraft's MultiBufferSource (not the real interface): here the buffers keep every
// vertex drawn into them, in camera-relative world units, for a run to read.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    record Vertex(float x, float y, float z, float r, float g, float b, float a) {}

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, List<Vertex>> building = new LinkedHashMap<>();
        /** What each batch held when it was ended. */
        public final Map<RenderType, List<Vertex>> drawn = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            List<Vertex> out = building.computeIfAbsent(type, t -> new ArrayList<>());
            return new VertexConsumer() {
                private float x, y, z;

                @Override
                public VertexConsumer addVertex(PoseStack.Pose pose, float vx, float vy, float vz) {
                    x = (float) pose.x(vx);
                    y = (float) pose.y(vy);
                    z = (float) pose.z(vz);
                    return this;
                }

                // A vertex is stored only when its colour is set, and normals, UVs and light are
                // dropped, unlike a real buffer, which keeps them all.
                @Override
                public VertexConsumer setColor(float r, float g, float b, float a) {
                    out.add(new Vertex(x, y, z, r, g, b, a));
                    return this;
                }

                @Override
                public VertexConsumer setNormal(PoseStack.Pose pose, float nx, float ny, float nz) { return this; }
            };
        }

        /**
         * Ending a batch moves its vertices into drawn instead of drawing them on the GPU.
         */
        public void endBatch(RenderType type) {
            List<Vertex> batch = building.remove(type);
            if (batch != null) drawn.computeIfAbsent(type, t -> new ArrayList<>()).addAll(batch);
        }

        public void clear() {
            building.clear();
            drawn.clear();
        }
    }
}
