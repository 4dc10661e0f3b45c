// Stand-in for GeckoLib's GeoEntity (not the real interface).
package software.bernie.geckolib.animatable;

public interface GeoEntity extends GeoAnimatable {
}
