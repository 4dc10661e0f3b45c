// Stand-in for Minecraft's Language (not the real class): English text from every
// assets/<namespace>/lang/en_us.json on the classpath, read with Gson.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public final class Language {
    private static final Set<String> NAMESPACES = new TreeSet<>(Set.of("minecraft"));
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    /**
     * Only en_us is read here, and a key shared by two namespaces takes the value from the one
     * that sorts last, while Minecraft loads the selected language over en_us.
     */
    private Language() {
        Gson gson = new Gson();
        for (String ns : NAMESPACES) {
            URL url = Language.class.getClassLoader().getResource("assets/" + ns + "/lang/en_us.json");
            if (url == null) continue;
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                Map<String, String> m = gson.fromJson(r, new TypeToken<Map<String, String>>() {}.getType());
                entries.putAll(m);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The loader names each mod's namespace; its language file is read on the next lookup. */
    public static synchronized void addNamespace(String namespace) {
        if (NAMESPACES.add(namespace)) instance = null;
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }

    public boolean has(String key) { return entries.containsKey(key); }
}
