// Stand-in for Minecraft's key mapping: click(name) stands for a key press, consumed once by consumeClick.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new HashMap<>();
    private final String name;
    private int clickCount;

    /**
     * Type, key code and category are ignored in this stub; Minecraft's KeyMapping keeps them as
     * the default key.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        ALL.put(name, this);
    }

    public static boolean click(String name) {
        KeyMapping mapping = ALL.get(name);
        if (mapping != null) mapping.clickCount++;
        return mapping != null;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String getName() { return name; }

    public record Category(ResourceLocation id) {}
}
