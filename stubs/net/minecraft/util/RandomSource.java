// Stand-in for Minecraft's RandomSource (not the real interface).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    double nextDouble();

    int nextInt(int bound);

    float nextFloat();

    static RandomSource create() { return create(new Random().nextLong()); }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override
            public double nextDouble() { return r.nextDouble(); }

            @Override
            public int nextInt(int bound) { return r.nextInt(bound); }

            @Override
            public float nextFloat() { return r.nextFloat(); }
        };
    }
}
