// Stand-in for Minecraft's GuiGraphics: nothing is drawn, each string and texture is recorded as a line of text.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();

    /**
     * Fills, outlines, scissors and tooltips do nothing in this stub and leave no record; in
     * Minecraft they draw or clip.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void submitOutline(int x, int y, int width, int height, int color) {}

    public void enableScissor(int x1, int y1, int x2, int y2) {}

    public void disableScissor() {}

    public void drawString(Font font, String text, int x, int y, int color) { drawn.add("\"" + text + "\" @" + x + "," + y); }

    public void drawString(Font font, Component text, int x, int y, int color) { drawString(font, text.getString(), x, y, color); }

    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawCenteredString(font, text.getString(), x, y, color); }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {}

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {}

    public void blit(RenderPipeline pipeline, ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        drawn.add("image " + texture + " @" + x + "," + y);
    }
}
