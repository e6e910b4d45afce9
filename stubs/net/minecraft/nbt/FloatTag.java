// Stand-in for Minecraft's FloatTag (host stub for building and testing the mod; not the real library).
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    private FloatTag(float value) {
        super(value);
    }

    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    @Override
    public byte getId() { return TAG_FLOAT; }

    @Override
    public String toString() { return value + "f"; }
}
