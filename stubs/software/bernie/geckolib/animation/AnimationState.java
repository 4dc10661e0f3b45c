// Stand-in for GeckoLib's AnimationState (not the real class): what a controller's handler sees and sets.
package software.bernie.geckolib.animation;

public class AnimationState<T> {
    private final T animatable;
    private final AnimationController<T> controller;

    public AnimationState(T animatable, AnimationController<T> controller) {
        this.animatable = animatable;
        this.controller = controller;
    }

    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
