/*
 * Loads the mod through ModLoader the way the game does, then checks what it set up: every
 * deferred registry entry resolves to a value, the main creative tab lists the mod's three items
 * in a fixed order, and the mod's network payloads are registered with the direction each one
 * needs.
 */
package com.velvaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvaro.registry.ModBlockEntities;
import com.velvaro.registry.ModBlocks;
import com.velvaro.registry.ModCreativeTabs;
import com.velvaro.registry.ModDataComponents;
import com.velvaro.registry.ModEntities;
import com.velvaro.registry.ModItems;
import com.velvaro.registry.ModSounds;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.junit.jupiter.api.Test;

class VelvaRoLoadTest {

    @Test
    void loadsThroughVelvaRoAsTheHostDoes() {
        ModLoader.load(VelvaRo.class);

        // Every holder has to be bound and non-null; the message names the id that failed.
        Stream.of(ModBlocks.BLOCKS, ModItems.ITEMS, ModDataComponents.DATA_COMPONENTS, ModBlockEntities.BLOCK_ENTITIES,
                        ModEntities.ENTITY_TYPES, ModSounds.SOUND_EVENTS, ModCreativeTabs.TABS)
                .map(DeferredRegister::getEntries).flatMap(List::stream)
                .forEach(holder -> assertTrue(holder.isBound() && holder.get() != null, holder.getId() + " resolves"));

        // Display order matters here: terminal, linking tool, drone.
        assertEquals(List.of("velvaro:logistics_terminal", "velvaro:linking_tool", "velvaro:delivery_drone"),
                ModCreativeTabs.MAIN.get().getDisplayItems().stream().map(ItemStack::getItem)
                        .map(item -> BuiltInRegistries.ITEM.getKey(item).toString()).toList());

        // Keeps only payloads in the velvaro namespace, keyed by path; toMap throws if two share a
        // path.
        Map<String, PayloadRegistrar.Direction> payloads = PayloadRegistrar.REGISTERED.values().stream()
                .filter(r -> r.type().id().getNamespace().equals("velvaro"))
                .collect(Collectors.toMap(r -> r.type().id().getPath(), PayloadRegistrar.Registration::direction));
        // The six client-bound and ten server-bound ids checked below add up to these sixteen.
        assertEquals(16, payloads.size());
        List.of("open_terminal_list", "open_warehouse", "map_order", "delivery_buffer", "incoming_drone", "outgoing_deliveries")
                .forEach(id -> assertEquals(PayloadRegistrar.Direction.TO_CLIENT, payloads.get(id), id));
        List.of("link_warehouse", "request_warehouse", "order_request", "rename_terminal", "request_track", "take_delivery",
                        "request_incoming", "close_terminal", "select_drone", "rename_drone")
                .forEach(id -> assertEquals(PayloadRegistrar.Direction.TO_SERVER, payloads.get(id), id));
    }
}
