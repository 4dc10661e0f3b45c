/*
 * Plays a looping neutral flight sound that follows one drone. The constructor sets the volume, a
 * zero delay and the drone's starting position. On each client tick the sound either stops, once
 * the drone is dead or no longer flying, or moves to the drone's current position.
 */
package com.velvaro.client.sound;

import com.velvaro.entity.DeliveryDroneEntity;
import com.velvaro.registry.ModSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Looping flight sound that follows one drone and stops once the drone dies or is no longer flying.
 */
public class DroneFlightSound extends AbstractTickableSoundInstance {

    private final DeliveryDroneEntity drone;

    public DroneFlightSound(DeliveryDroneEntity drone) {
        super(ModSounds.DRONE_FLIGHT.get(), SoundSource.NEUTRAL, RandomSource.create());
        this.drone = drone;
        // Looping with a zero delay makes the sound repeat with no gap until tick() calls stop().
        this.looping = true;
        this.delay = 0;
        this.volume = 0.7f;
        this.x = drone.getX();
        this.y = drone.getY();
        this.z = drone.getZ();
    }

    @Override
    public void tick() {
        if (!drone.isAlive() || !drone.isFlying()) {
            this.stop();
            return;
        }
        this.x = drone.getX();
        this.y = drone.getY();
        this.z = drone.getZ();
    }
}
