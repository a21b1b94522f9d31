// Stand-in for Minecraft's compound tag, over flow-nbt's tags.
package net.minecraft.nbt;

import com.flowpowered.nbt.CompoundMap;
import com.flowpowered.nbt.StringTag;
import com.flowpowered.nbt.Tag;
import java.util.Optional;

public class CompoundTag {
    final CompoundMap map;

    public CompoundTag() { this(new CompoundMap()); }

    CompoundTag(CompoundMap map) { this.map = map; }

    public boolean contains(String key) { return map.containsKey(key); }

    public void putString(String key, String value) { map.put(new StringTag(key, value)); }

    private <T> Optional<T> get(String key, Class<T> type) {
        Tag<?> tag = map.get(key);
        return tag != null && type.isInstance(tag.getValue()) ? Optional.of(type.cast(tag.getValue())) : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(String key) { return get(key, CompoundMap.class).map(CompoundTag::new); }

    public Optional<String> getString(String key) { return get(key, String.class); }

    public Optional<Long> getLong(String key) { return get(key, Number.class).map(Number::longValue); }

    public Optional<Byte> getByte(String key) { return get(key, Number.class).map(Number::byteValue); }

    public Optional<Boolean> getBoolean(String key) { return getByte(key).map(b -> b != 0); }
}
