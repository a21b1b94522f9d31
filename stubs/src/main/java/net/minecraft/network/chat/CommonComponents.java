// Stand-in for Minecraft's common components.
package net.minecraft.network.chat;

public class CommonComponents {
    public static final Component GUI_YES = Component.translatable("gui.yes");
    public static final Component GUI_NO = Component.translatable("gui.no");
    public static final Component GUI_OK = Component.translatable("gui.ok");
    public static final Component GUI_DONE = Component.translatable("gui.done");
}
