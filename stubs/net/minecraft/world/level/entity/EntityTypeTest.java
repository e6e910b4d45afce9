// Stand-in for Minecraft's EntityTypeTest (host stub for building and testing the mod; not the real library).
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> clazz) {
        return value -> clazz.isInstance(value) ? clazz.cast(value) : null;
    }

    /** The value as T, or null when it is not one. */
    T tryCast(B value);
}
