// Stand-in for Minecraft's Util: opening a URI prints it.
package net.minecraft;

import java.net.URI;
import net.minecraft.client.Minecraft;

public class Util {
    public static OS getPlatform() { return new OS(); }

    public static class OS {
        /**
         * Prints the URI instead of opening it, as Minecraft does.
         */
        public void openUri(URI uri) { Minecraft.getInstance().out.println("[openUri] " + uri); }
    }
}
