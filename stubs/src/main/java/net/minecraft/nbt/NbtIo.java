// Stand-in for Minecraft's NbtIo: gzipped NBT read and written by flow-nbt.
package net.minecraft.nbt;

import com.flowpowered.nbt.CompoundMap;
import com.flowpowered.nbt.stream.NBTInputStream;
import com.flowpowered.nbt.stream.NBTOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class NbtIo {
    /**
     * The accounter is ignored here; Minecraft uses it to cap how much NBT is read.
     */
    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        if (new NBTInputStream(in, true).readTag() instanceof com.flowpowered.nbt.CompoundTag root) return new CompoundTag(root.getValue());
        throw new IOException("Root tag is not a compound");
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (NBTOutputStream out = new NBTOutputStream(Files.newOutputStream(path), true)) {
            out.writeTag(new com.flowpowered.nbt.CompoundTag("", tag.map));
        }
    }
}
