// Stand-in for GeckoLib's GeoItemRenderer (not the real class).
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class GeoItemRenderer<T extends Item & GeoAnimatable> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    private final List<String> lastPlayed = new ArrayList<>();

    public GeoItemRenderer(GeoModel<T> model) {
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() { return model; }

    @Override
    public List<String> lastPlayed() { return lastPlayed; }

    @SuppressWarnings("unchecked")
    public void renderByItem(ItemStack stack) { renderAnimatable((T) stack.getItem()); }
}
