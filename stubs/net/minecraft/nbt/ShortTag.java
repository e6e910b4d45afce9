// Stand-in for Minecraft's ShortTag (host stub for building and testing the mod; not the real library).
package net.minecraft.nbt;

public final class ShortTag extends NumericTag {
    private ShortTag(short value) {
        super(value);
    }

    public static ShortTag valueOf(short value) { return new ShortTag(value); }

    @Override
    public byte getId() { return TAG_SHORT; }

    @Override
    public String toString() { return value + "s"; }
}
