/*
 * Defines the three drone modes, each with a lowercase name used in its translation key, and byId
 * turns a stored integer back into a mode.
 */
package com.velvaro.common.entity;

import net.minecraft.util.Mth;

/**
 * Operating modes of a delivery drone. Stored as an int in the entity's
 * synced data and persisted in NBT, so ordinals must stay stable.
 */
public enum DroneMode {
    /** Hovers in an orbit over the owner. */
    FOLLOW("follow"),
    /** Hovers at its current (or last assigned home) position. */
    STAY("stay"),
    /** Flies to a delivery target, empties its cargo, then returns to follow. */
    DELIVER("deliver");

    private final String serializedName;

    DroneMode(String serializedName) {
        this.serializedName = serializedName;
    }

    public String getSerializedName() {
        return serializedName;
    }

    /** Translation key for this mode. */
    public String getTranslationKey() {
        return "mode.velvaro." + serializedName;
    }

    public static DroneMode byId(int id) {
        DroneMode[] values = values();
        // Out-of-range ids are clamped, not rejected: -2 gives FOLLOW and 7 gives DELIVER.
        return values[Mth.m_14045_(id, 0, values.length - 1)];
    }
}
