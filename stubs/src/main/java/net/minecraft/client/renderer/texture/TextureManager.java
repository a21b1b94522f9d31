// Stand-in for Minecraft's texture manager: nothing is uploaded, so registering keeps nothing.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    public void register(ResourceLocation location, AbstractTexture texture) {}
}
