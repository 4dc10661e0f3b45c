// Stand-in for GeckoLib's AnimationController (not the real class): asks its handler each frame
// which animation to play, and keeps the one now playing (none after STOP).
package software.bernie.geckolib.animation;

import org.jetbrains.annotations.Nullable;

public class AnimationController<T> {
    @FunctionalInterface
    public interface AnimationStateHandler<A> {
        PlayState handle(AnimationState<A> state);
    }

    private final T animatable;
    private final String name;
    private final int transitionTicks;
    private final AnimationStateHandler<T> handler;
    @Nullable
    private RawAnimation requested;
    @Nullable
    private RawAnimation playing;

    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.handler = handler;
    }

    public String getName() { return name; }

    public void setAnimation(RawAnimation animation) { this.requested = animation; }

    /** One frame: the handler's answer decides what plays. */
    public void process() {
        requested = null;
        PlayState state = handler.handle(new AnimationState<>(animatable, this));
        playing = state == PlayState.CONTINUE ? requested : null;
    }

    @Nullable
    public RawAnimation getCurrentRawAnimation() { return playing; }
}
