// Stand-in for Minecraft's RandomSource (host stub for building and testing the mod; not the real library).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return random::nextInt;
    }

    int nextInt(int bound);
}
