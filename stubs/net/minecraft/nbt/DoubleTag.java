// Stand-in for Minecraft's DoubleTag (host stub for building and testing the mod; not the real library).
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private DoubleTag(double value) {
        super(value);
    }

    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }

    @Override
    public byte getId() { return TAG_DOUBLE; }

    @Override
    public String toString() { return value + "d"; }
}
