/*
 * Defines a Forge config spec with four bounded double settings for drone flight, all grouped
 * under one "flight" section. The static initializer fills every value from a single builder and
 * only then builds SPEC, so each setting has to be defined before that build call.
 */
package com.velvaro;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Tunables for drone flight behaviour, loaded into a
 * {@link net.minecraftforge.common.ForgeConfigSpec}.
 */
public final class Config {

    public static final ForgeConfigSpec SPEC;

    /** Cruise speed in blocks per tick. Vanilla walking is ~0.1. */
    public static final ForgeConfigSpec.DoubleValue FLIGHT_SPEED;
    /** Distance at which a following drone starts to catch up quickly. */
    public static final ForgeConfigSpec.DoubleValue FOLLOW_DISTANCE;
    /** If the owner gets further away than this, the drone teleports to them. */
    public static final ForgeConfigSpec.DoubleValue TELEPORT_DISTANCE;
    /** Maximum range from the player to a drone to order it delivering somewhere. */
    public static final ForgeConfigSpec.DoubleValue DELIVERY_RANGE;

    static {
        // Each defineInRange call takes a key, a default, a minimum and a maximum; flightSpeed,
        // for example, defaults to 0.28 and is held between 0.05 and 1.0.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.comment("Flight behaviour of logistics drones.").push("flight");
        FLIGHT_SPEED = builder.comment("Cruise speed in blocks per tick. Vanilla walking is about 0.1.")
                .defineInRange("flightSpeed", 0.28, 0.05, 1.0);
        FOLLOW_DISTANCE = builder.comment("Distance at which a following drone starts to catch up quickly.")
                .defineInRange("followDistance", 6.0, 2.0, 32.0);
        TELEPORT_DISTANCE = builder.comment("If the owner gets further away than this, the drone teleports to them.")
                .defineInRange("teleportDistance", 48.0, 16.0, 256.0);
        DELIVERY_RANGE = builder.comment("Maximum distance between the player and a drone when ordering a delivery.")
                .defineInRange("deliveryRange", 48.0, 8.0, 128.0);
        // The pop closes the "flight" section opened by push, so all four keys sit inside that
        // section.
        builder.pop();
        SPEC = builder.build();
    }

    private Config() {
    }
}
