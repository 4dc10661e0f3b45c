/*
 * Mod entry point: the constructor passes the mod event bus to each registry class's register
 * method, then adds the packet handler's register method as a listener on that same bus.
 */
package com.velvaro;

import com.velvaro.network.PacketHandler;
import com.velvaro.registry.ModBlockEntities;
import com.velvaro.registry.ModBlocks;
import com.velvaro.registry.ModCreativeTabs;
import com.velvaro.registry.ModDataComponents;
import com.velvaro.registry.ModEntities;
import com.velvaro.registry.ModItems;
import com.velvaro.registry.ModSounds;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(VelvaRo.MOD_ID)
public class VelvaRo {

    public static final String MOD_ID = "velvaro";

    public VelvaRo(IEventBus modBus) {
        ModBlocks.register(modBus);
        ModItems.register(modBus);
        ModDataComponents.register(modBus);
        ModBlockEntities.register(modBus);
        ModEntities.register(modBus);
        ModSounds.register(modBus);
        ModCreativeTabs.register(modBus);
        // Unlike the register calls above, this method reference does not run now; the bus calls
        // it when its event fires.
        modBus.addListener(PacketHandler::register);
    }
}
