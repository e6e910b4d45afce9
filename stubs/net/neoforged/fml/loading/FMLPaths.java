// Stand-in for FML's FMLPaths (host stub for building and testing the mod; not the real library).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR(Path.of("run", "config"));

    private Path path;

    FMLPaths(Path path) {
        this.path = path;
    }

    public Path get() {
        return path;
    }

    /** Host setter. */
    public void set(Path path) {
        this.path = path;
    }
}
