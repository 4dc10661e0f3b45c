// Stand-in for NeoForge's mod loader (not the real FML): builds the mod bus with the real
// BusBuilder, constructs the @Mod class with it, registers its @EventBusSubscriber classes, and
// posts RegisterEvent per registry in vanilla order, then RegisterPayloadHandlersEvent and, on a
// client, the renderer registration event. A mod loads once per run.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    public record LoadedMod(String modId, Object instance, IEventBus modBus, List<Class<?>> subscribers) {}

    private static final Map<Class<?>, LoadedMod> LOADED = new HashMap<>();

    private ModLoader() {}

    /** Loads the mod with a client running. */
    public static synchronized LoadedMod load(Class<?> modClass) {
        LoadedMod done = LOADED.get(modClass);
        if (done != null) return done;
        Items.bootstrap();
        String modId = modClass.getAnnotation(Mod.class).value();
        net.minecraft.locale.Language.addNamespace(modId);
        IEventBus modBus = BusBuilder.builder().build();
        Object instance;
        try {
            instance = modClass.getConstructor(IEventBus.class).newInstance(modBus);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct " + modClass, e);
        }
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> c : classesBeside(modClass)) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !sub.modid().equals(modId) || !List.of(sub.value()).contains(Dist.CLIENT)) continue;
            (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
            subscribers.add(c);
        }
        BuiltInRegistries.ALL.forEach((key, registry) -> modBus.post(new RegisterEvent(key, registry)));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        LoadedMod mod = new LoadedMod(modId, instance, modBus, subscribers);
        LOADED.put(modClass, mod);
        return mod;
    }

    /** Every class in the folder or jar the mod class came from, as the loader scans a mod file. */
    private static List<Class<?>> classesBeside(Class<?> modClass) {
        List<Class<?>> out = new ArrayList<>();
        try {
            Path root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path p : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                        add(out, root.relativize(p).toString(), modClass.getClassLoader());
                    }
                }
            } else {
                try (java.util.jar.JarFile jar = new java.util.jar.JarFile(root.toFile())) {
                    for (var e : java.util.Collections.list(jar.entries())) {
                        if (e.getName().endsWith(".class")) add(out, e.getName(), modClass.getClassLoader());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static void add(List<Class<?>> out, String file, ClassLoader loader) {
        String name = file.substring(0, file.length() - ".class".length()).replace('/', '.').replace('\\', '.');
        if (name.endsWith("module-info") || name.endsWith("package-info")) return;
        try {
            out.add(Class.forName(name, false, loader));
        } catch (ClassNotFoundException | LinkageError ignored) {
            // a class that can't load carries no subscriber
        }
    }
}
