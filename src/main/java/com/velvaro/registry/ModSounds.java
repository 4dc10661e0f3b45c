/*
 * Registers the drone flight sound event under the velvaro namespace, created when register
 * attaches the deferred register to the mod event bus.
 */
package com.velvaro.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "velvaro");

    public static final DeferredHolder<SoundEvent, SoundEvent> DRONE_FLIGHT =
            SOUND_EVENTS.register("drone_flight", () ->
                    SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("velvaro", "drone_flight")));

    public static void register(IEventBus eventBus) {
        SOUND_EVENTS.register(eventBus);
    }
}
