// Stand-in for Minecraft's buffer codecs.
package net.minecraft.network.codec;

public interface ByteBufCodecs {
    StreamCodec<Object, Boolean> BOOL = new StreamCodec<>() {};
}
