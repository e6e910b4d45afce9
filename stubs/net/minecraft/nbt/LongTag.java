// Stand-in for Minecraft's LongTag (host stub for building and testing the mod; not the real library).
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private LongTag(long value) {
        super(value);
    }

    public static LongTag valueOf(long value) { return new LongTag(value); }

    @Override
    public byte getId() { return TAG_LONG; }

    @Override
    public String toString() { return value + "L"; }
}
