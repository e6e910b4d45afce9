// Stand-in for Minecraft's Language (host stub for building and testing the mod; not the real library).
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.slf4j.LoggerFactory;

/** en_us only: the mod's lang file(s) on the class path, loaded on first use; a missing file means no entries. */
public final class Language {
    /**
     * Only the mod's en_us file is read; the game's language also holds the vanilla strings and
     * follows the chosen language.
     */
    private static final String[] FILES = {"assets/cobblemon_secret_base_trainer/lang/en_us.json"};
    private static volatile Language instance;
    private final Map<String, String> entries = new HashMap<>();

    private Language() {
        ClassLoader loader = Language.class.getClassLoader();
        for (String file : FILES) {
            try {
                for (URL url : Collections.list(loader.getResources(file))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        // putIfAbsent lets the first file read win a repeated key, while in the
                        // game later resource packs override earlier ones.
                        json.entrySet().forEach(e -> entries.putIfAbsent(e.getKey(), e.getValue().getAsString()));
                    }
                }
            } catch (Exception e) {
                LoggerFactory.getLogger(Language.class).warn("Could not read {}: {}", file, e.toString());
            }
        }
    }

    public static Language getInstance() {
        if (instance == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    instance = new Language();
                }
            }
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }
}
