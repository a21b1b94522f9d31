// Stand-in for Minecraft's language table: assets/<namespace>/lang/en_us.json of each namespace loaded.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> table = new HashMap<>();

    public static Language getInstance() { return INSTANCE; }

    public void load(ClassLoader loader, String namespace) throws Exception {
        try (InputStream in = loader.getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            // Strings are kept as written, whereas Minecraft rewrites unsupported number formats
            // in lang files to %s.
            table.putAll(new Gson().<Map<String, String>>fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType()));
        }
    }

    public String getOrDefault(String key) { return table.getOrDefault(key, key); }
}
