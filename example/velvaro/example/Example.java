// The example: plays the host's part. It boots the stand-in server and client over a fresh world
// folder, loads the mod through VelvaRo as the loader does, and prints what the mod registered.
package velvaro.example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.velvaro.VelvaRo;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.fml.ModLoader;

public final class Example {
    private Example() {}

    public static void main(String[] args) throws IOException {
        Path dir = Files.createTempDirectory("velvaro-example");
        ModLoader.LoadedMod mod = ModLoader.load(VelvaRo.class);
        MinecraftServer server = new MinecraftServer(dir.resolve("world"));
        ServerPlayer player = server.addPlayer("Alex", 0.5, 64, 0.5);
        Minecraft.start(server, player, dir.toFile());
        System.out.println("Loaded mod " + mod.modId() + "; subscribers: " + mod.subscribers().stream().map(Class::getSimpleName).toList());
        BuiltInRegistries.ALL.forEach((key, registry) -> printEntries(key.location().getPath(), registry, mod.modId()));
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB.values()) {
            System.out.println("Creative tab '" + tab.getDisplayName().getString() + "' lists "
                    + tab.getDisplayItems().stream().map(s -> s.getHoverName().getString()).toList());
        }
        server.stopServer();
    }

    private static <T> void printEntries(String registryName, Registry<T> registry, String modId) {
        for (T value : registry.values()) {
            if (registry.getKey(value).getNamespace().equals(modId)) {
                System.out.println(registryName + ": " + registry.getKey(value));
            }
        }
    }
}
