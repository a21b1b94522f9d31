// Stand-in for Minecraft's keyboard handler: the clipboard prints what it is given.
package net.minecraft.client;

import java.io.PrintStream;

public class KeyboardHandler {
    private final PrintStream out;

    KeyboardHandler(PrintStream out) { this.out = out; }

    /**
     * Prints the text; Minecraft sets the system clipboard.
     */
    public void setClipboard(String text) { out.println("[clipboard] " + text); }
}
