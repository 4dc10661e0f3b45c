// Stand-in for Minecraft's NonNullList (not the real class): a fixed-size list that holds a default
// in place of null, with the slot-list save layout containers use.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final E defaultValue;

    private NonNullList(List<E> list, E defaultValue) {
        this.list = list;
        this.defaultValue = defaultValue;
    }

    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        List<E> l = new ArrayList<>(size);
        for (int i = 0; i < size; i++) l.add(defaultValue);
        return new NonNullList<>(l, defaultValue);
    }

    @Override
    public E get(int i) { return list.get(i); }

    @Override
    public E set(int i, E value) { return list.set(i, value == null ? defaultValue : value); }

    @Override
    public int size() { return list.size(); }

    public static ListTag saveItems(List<ItemStack> items, HolderLookup.Provider registries) {
        ListTag out = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) {
                CompoundTag entry = (CompoundTag) items.get(i).save(registries);
                // Slot is written as an int here, while Minecraft's ContainerHelper stores it as a
                // byte and reads it back masked to 0 to 255.
                entry.putInt("Slot", i);
                out.add(entry);
            }
        }
        return out;
    }

    public static void loadItems(ListTag tags, List<ItemStack> items, HolderLookup.Provider registries) {
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
        for (int i = 0; i < tags.size(); i++) {
            CompoundTag entry = tags.getCompound(i);
            int slot = entry.getInt("Slot");
            if (slot >= 0 && slot < items.size()) {
                items.set(slot, ItemStack.parse(registries, entry).orElse(ItemStack.EMPTY));
            }
        }
    }
}
