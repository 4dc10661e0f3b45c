// Stand-in for Minecraft's SoundManager (not the real class): no sound device; it resolves each
// sound in its namespace's sounds.json and the .ogg it names (a missing one fails), keeps what
// plays, ticks the tickable ones and drops them once stopped.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    /** Every sound ever started, in order. */
    public final List<SoundInstance> started = new ArrayList<>();

    public void play(SoundInstance sound) {
        resolve(sound.getLocation());
        playing.add(sound);
        started.add(sound);
    }

    public List<SoundInstance> playing() { return List.copyOf(playing); }

    public void tick() {
        for (SoundInstance s : List.copyOf(playing)) {
            if (s instanceof TickableSoundInstance t) {
                t.tick();
                if (t.isStopped()) playing.remove(s);
            } else if (!s.isLooping()) {
                playing.remove(s);
            }
        }
    }

    /**
     * An unknown event or a missing .ogg throws here, where Minecraft logs a warning and plays
     * nothing.
     */
    private static void resolve(ResourceLocation event) {
        URL url = SoundManager.class.getClassLoader().getResource("assets/" + event.getNamespace() + "/sounds.json");
        if (url == null) throw new IllegalStateException("No sounds.json for " + event);
        JsonObject json;
        try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JsonObject entry = json.getAsJsonObject(event.getPath());
        if (entry == null) throw new IllegalStateException("Unknown sound event " + event);
        JsonArray sounds = entry.getAsJsonArray("sounds");
        for (JsonElement e : sounds) {
            String name = e.isJsonObject() ? e.getAsJsonObject().get("name").getAsString() : e.getAsString();
            ResourceLocation file = ResourceLocation.parse(name.contains(":") ? name : event.getNamespace() + ":" + name);
            String path = "assets/" + file.getNamespace() + "/sounds/" + file.getPath() + ".ogg";
            if (SoundManager.class.getClassLoader().getResource(path) == null) {
                throw new IllegalStateException("Missing sound file " + path);
            }
        }
    }
}
