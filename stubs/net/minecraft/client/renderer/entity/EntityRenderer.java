// Stand-in for Minecraft's EntityRenderer (not the real class): draws one kind of entity each frame.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    /** One frame of this entity. */
    public abstract void render(T entity, float partialTick);
}
