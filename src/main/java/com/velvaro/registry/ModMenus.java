/*
 * Registers one menu type, "drone", built from DroneMenu's constructor through IForgeMenuType, in
 * a deferred register under the velvaro namespace; register must be given an event bus so
 * the entry is created before DRONE is read.
 */
package com.velvaro.registry;

import com.velvaro.common.inventory.DroneMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModMenus {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "velvaro");

    public static final RegistryObject<MenuType<DroneMenu>> DRONE = MENUS.register("drone",
            () -> IForgeMenuType.create(DroneMenu::new));

    private ModMenus() {}

    public static void register(IEventBus bus) { MENUS.register(bus); }
}
