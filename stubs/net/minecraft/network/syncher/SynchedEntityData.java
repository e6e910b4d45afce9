// Stand-in for Minecraft's SynchedEntityData (host stub for building and testing the mod; not the real library).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

/** Key-value store of an entity's synced fields; every field must be defined in defineSynchedData first. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final Map<Integer, Object> values;
    private boolean dirty;

    private SynchedEntityData(Map<Integer, Object> values) {
        this.values = values;
    }

    /** Ids continue after those of the nearest superclass that defined any. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> clazz, EntityDataSerializer<T> serializer) {
        Integer last = LAST_ID.get(clazz);
        for (Class<?> c = clazz.getSuperclass(); last == null && c != null; c = c.getSuperclass()) {
            last = LAST_ID.get(c);
        }
        int id = last == null ? 0 : last + 1;
        LAST_ID.put(clazz, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) {
            throw new IllegalArgumentException("Unknown synced data id " + key.id());
        }
        return (T) values.get(key.id());
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        get(key);
        if (!java.util.Objects.equals(values.put(key.id(), value), value)) {
            dirty = true;
        }
    }

    public boolean isDirty() { return dirty; }

    public static class Builder {
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Object holder) {
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.containsKey(key.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
            }
            values.put(key.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(values);
        }
    }
}
