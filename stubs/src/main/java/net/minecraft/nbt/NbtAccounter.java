// Stand-in for Minecraft's NBT size accounter.
package net.minecraft.nbt;

public class NbtAccounter {
    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(); }
}
