// Stand-in for Minecraft's Component (host stub for building and testing the mod; not the real library).
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** The text as a player reads it: translated, arguments filled in, siblings appended. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();
}
