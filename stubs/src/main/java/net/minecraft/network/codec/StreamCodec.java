// Stand-in for Minecraft's stream codec: payloads are handed on in memory here, so nothing is encoded.
package net.minecraft.network.codec;

import java.util.function.Function;

public interface StreamCodec<B, V> {
    default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        return new StreamCodec<>() {};
    }
}
