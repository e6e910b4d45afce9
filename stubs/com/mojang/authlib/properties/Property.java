// Stand-in for authlib's Property (host stub for building and testing the mod; not the real library).
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
    public Property(String name, String value) {
        this(name, value, null);
    }
}
