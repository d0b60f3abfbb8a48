/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGCodec, which the JDK no longer has (STZWriter
 * encodes its node images with it). Only createJPEGEncoder(OutputStream) is here; the encoder
 * hands on to ImageIO's JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGCodec {
    public static JPEGImageEncoder createJPEGEncoder(final OutputStream out) {
        return new JPEGImageEncoder() {
            public void encode(BufferedImage image) throws IOException {
                if (!ImageIO.write(image, "jpeg", out)) {
                    throw new IOException("No JPEG writer in ImageIO");
                }
            }
        };
    }
}
