// Stand-in for GeckoLib's GeoModel (not the real class): where an animatable's geometry, texture
// and animations are.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract ResourceLocation getModelResource(T animatable, GeoRenderer<T> renderer);

    public abstract ResourceLocation getTextureResource(T animatable, GeoRenderer<T> renderer);

    public abstract ResourceLocation getAnimationResource(T animatable);
}
