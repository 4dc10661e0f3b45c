// Stand-in for Minecraft's Util (not the real class): the clock screens read.
package net.minecraft;

public final class Util {
    /** Settable by a run that plays clicks at chosen moments; otherwise the monotonic clock. */
    public static java.util.function.LongSupplier timeSource = () -> System.nanoTime() / 1_000_000L;

    private Util() {}

    public static long getMillis() { return timeSource.getAsLong(); }
}
