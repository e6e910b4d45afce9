// Stand-in for Minecraft's Pack (host stub for building and testing the mod; not the real library).
package net.minecraft.server.packs.repository;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;
import org.slf4j.LoggerFactory;

/** A pack found by a RepositorySource: its location, how to open it, its pack.mcmeta and selection rules. */
public class Pack {
    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final Metadata metadata;
    private final PackSelectionConfig selectionConfig;

    private Pack(PackLocationInfo location, ResourcesSupplier resources, Metadata metadata, PackSelectionConfig selectionConfig) {
        this.location = location;
        this.resources = resources;
        this.metadata = metadata;
        this.selectionConfig = selectionConfig;
    }

    /** Reads pack.mcmeta through openPrimary; null (and a warning) when it is missing or unreadable. */
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type,
            PackSelectionConfig selectionConfig) {
        try (PackResources pack = resources.openPrimary(location)) {
            IoSupplier<InputStream> meta = pack.getRootResource("pack.mcmeta");
            if (meta == null) {
                throw new IllegalStateException("no pack.mcmeta");
            }
            try (InputStream in = meta.get()) {
                // The description must be a plain JSON string here, while Minecraft also accepts a
                // text component.
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("pack");
                // Only description and pack_format are read here; Minecraft also reads requested
                // features and overlays and works out compatibility with the running game.
                Metadata metadata = new Metadata(Component.literal(json.get("description").getAsString()),
                        json.get("pack_format").getAsInt());
                return new Pack(location, resources, metadata, selectionConfig);
            }
        } catch (Exception e) {
            LoggerFactory.getLogger(Pack.class).warn("Missing or invalid pack metadata for {}: {}", location.id(), e.toString());
            return null;
        }
    }

    public String getId() { return location.id(); }

    public PackLocationInfo location() { return location; }

    public Metadata metadata() { return metadata; }

    public boolean isRequired() { return selectionConfig.required(); }

    public PackResources open() { return resources.openFull(location, metadata); }

    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);

        PackResources openFull(PackLocationInfo location, Metadata metadata);
    }

    public record Metadata(Component description, int packFormat) {
    }

    public enum Position {
        TOP, BOTTOM
    }
}
