// Stand-in for Minecraft's IntTag (host stub for building and testing the mod; not the real library).
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private IntTag(int value) {
        super(value);
    }

    public static IntTag valueOf(int value) { return new IntTag(value); }

    @Override
    public byte getId() { return TAG_INT; }

    @Override
    public String toString() { return value + ""; }
}
