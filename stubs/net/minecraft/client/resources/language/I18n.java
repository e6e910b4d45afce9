// Stand-in for Minecraft's I18n (host stub for building and testing the mod; not the real library).
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

/** The client's current language (en_us from the mod's lang file). */
public final class I18n {
    private I18n() {
    }

    public static boolean exists(String key) { return Language.getInstance().has(key); }

    public static String get(String key, Object... args) { return Component.translatable(key, args).getString(); }
}
