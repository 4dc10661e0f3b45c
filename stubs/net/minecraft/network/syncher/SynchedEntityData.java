// Stand-in for Minecraft's SynchedEntityData (not the real class): an entity's synched values, with
// the changed ones collected for the host to send to client copies.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> COUNTS = new HashMap<>();
    private final Map<Integer, Object> values;
    private final Map<Integer, Object> dirty = new LinkedHashMap<>();

    private SynchedEntityData(Map<Integer, Object> values) {
        this.values = values;
    }

    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) id += COUNTS.getOrDefault(c, 0);
        int index = COUNTS.merge(owner, 1, Integer::sum) - 1;
        return new EntityDataAccessor<>(id + index, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Data value id not found: " + key.id());
        return (T) values.get(key.id());
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (!java.util.Objects.equals(get(key), value)) {
            values.put(key.id(), value);
            dirty.put(key.id(), value);
        }
    }

    public boolean isDirty() { return !dirty.isEmpty(); }

    /** The values changed since the last call, which the server sends to client copies. */
    public Map<Integer, Object> packDirty() {
        Map<Integer, Object> out = new LinkedHashMap<>(dirty);
        dirty.clear();
        return out;
    }

    public Map<Integer, Object> getAll() { return new LinkedHashMap<>(values); }

    /** Applies values that came from the server. */
    public void assignValues(Map<Integer, Object> received) { values.putAll(received); }

    public static class Builder {
        private final Map<Integer, Object> values = new LinkedHashMap<>();

        public Builder(Object entity) {
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
            values.put(key.id(), value);
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(values); }
    }
}
