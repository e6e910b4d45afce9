// Stand-in for Minecraft's SkinManager (host stub for building and testing the mod; not the real library).
package net.minecraft.client.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import net.minecraft.resources.ResourceLocation;

/**
 * A profile's skin: the "textures" property names the skin URL, whose file hash gives the texture
 * location "skins/<sha1>" as in the game (nothing is downloaded); without it, the default skin.
 */
public class SkinManager {
    public PlayerSkin getInsecureSkin(GameProfile profile) {
        try {
            Property textures = profile.getProperties().get("textures").stream().findFirst().orElseThrow();
            JsonObject json = JsonParser.parseString(new String(Base64.getDecoder().decode(textures.value()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            String url = json.getAsJsonObject("textures").getAsJsonObject("SKIN").get("url").getAsString();
            String hash = url.substring(url.lastIndexOf('/') + 1);
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(hash.getBytes(StandardCharsets.UTF_8));
            return new PlayerSkin(ResourceLocation.withDefaultNamespace("skins/" + HexFormat.of().formatHex(sha1)));
        } catch (Exception e) {
            return DefaultPlayerSkin.get(profile.getId());
        }
    }
}
