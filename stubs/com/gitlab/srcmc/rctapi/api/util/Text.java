// Stand-in for the RCT API Text (host stub for building and testing the mod; not the real library).
package com.gitlab.srcmc.rctapi.api.util;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Text {
    private final String literal;

    private Text(String literal) {
        this.literal = literal;
    }

    public static Text literal(String literal) {
        return new Text(literal);
    }

    public MutableComponent getComponent() {
        return Component.literal(literal);
    }
}
