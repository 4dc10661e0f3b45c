// Stand-in for DataFixerUpper's Codec (not the real interface): here only a value's NBT form.
package com.mojang.serialization;

import net.minecraft.nbt.CompoundTag;

public interface Codec<A> {
    void write(CompoundTag tag, String key, A value);

    A read(CompoundTag tag, String key);
}
