// Stand-in for Minecraft's Registry (not the real class): names to values and back, in order.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byName = new HashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final List<T> ordered = new ArrayList<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public <V extends T> V register(ResourceLocation name, V value) {
        if (byName.containsKey(name)) {
            throw new IllegalStateException("Duplicate registration " + name + " in " + key.location());
        }
        byName.put(name, value);
        byValue.put(value, name);
        ordered.add(value);
        return value;
    }

    /**
     * An unknown name gives null here for every registry, while Minecraft's defaulted registries
     * such as blocks and items return their default entry.
     */
    public T getValue(ResourceLocation name) { return byName.get(name); }

    public ResourceLocation getKey(T value) { return byValue.get(value); }

    public boolean containsKey(ResourceLocation name) { return byName.containsKey(name); }

    public List<T> values() { return List.copyOf(ordered); }
}
