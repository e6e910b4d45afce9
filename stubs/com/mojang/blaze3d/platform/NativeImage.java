// Stand-in for Blaze3D's NativeImage (host stub for building and testing the mod; not the real library).
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/** A decoded image; the stand-in keeps its size only. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private boolean closed;

    private NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) {
            throw new IOException("Could not load image: not a readable PNG");
        }
        return new NativeImage(image.getWidth(), image.getHeight());
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    /** Host: true once close() freed it. */
    public boolean isClosed() { return closed; }

    @Override
    public void close() { closed = true; }
}
