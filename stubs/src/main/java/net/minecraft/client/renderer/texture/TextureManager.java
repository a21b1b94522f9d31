// Stand-in for Minecraft's texture manager.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void register(ResourceLocation location, AbstractTexture texture) { textures.put(location, texture); }
}
