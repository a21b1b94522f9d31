// Stand-in for Minecraft's NativeImage: a BufferedImage, PNG decoded with ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private BufferedImage image;

    private NativeImage(BufferedImage image) { this.image = image; }

    /**
     * Format and useCalloc are ignored in this stub; Minecraft's NativeImage allocates native
     * memory in the given format.
     */
    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) throw new IOException("Not a PNG image");
        return new NativeImage(image);
    }

    public int getWidth() { return image.getWidth(); }

    public int getHeight() { return image.getHeight(); }

    public void resizeSubRectTo(int x, int y, int width, int height, NativeImage target) {
        target.image.createGraphics().drawImage(image.getSubimage(x, y, width, height), 0, 0, target.getWidth(), target.getHeight(), null);
    }

    @Override public void close() { image = null; }

    public enum Format { RGBA }
}
