/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGImageEncoder, which the JDK no longer has: the
 * encoder JPEGCodec.createJPEGEncoder returns. Only encode(BufferedImage) is here.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {
    void encode(BufferedImage image) throws IOException;
}
