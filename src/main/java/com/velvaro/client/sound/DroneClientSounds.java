package com.velvaro.client.sound;

import com.velvaro.entity.DeliveryDroneEntity;

import net.minecraft.client.Minecraft;

/**
 * Client-side entry point for starting drone sounds.
 */
public final class DroneClientSounds {

    /**
     * Not instantiable; the class only offers the static start method.
     */
    private DroneClientSounds() {
    }

    /** Starts the looping flight sound for this drone; it stops itself once the drone stops flying. */
    public static void start(DeliveryDroneEntity drone) {
        Minecraft.getInstance().getSoundManager().play(new DroneFlightSound(drone));
    }
}
