// Stand-in for Minecraft's DataComponentType (host stub for building and testing the mod; not the real library).
package net.minecraft.core.component;

import java.util.function.Function;
import net.minecraft.nbt.Tag;

/** A component id with its NBT form, used by ItemStack.save / parseOptional. */
public final class DataComponentType<T> {
    private final String id;
    private final Function<T, Tag> save;
    private final Function<Tag, T> load;

    public DataComponentType(String id, Function<T, Tag> save, Function<Tag, T> load) {
        this.id = id;
        this.save = save;
        this.load = load;
    }

    public String id() { return id; }

    public Tag save(T value) { return save.apply(value); }

    public T load(Tag tag) { return load.apply(tag); }

    @Override
    public String toString() { return id; }
}
