package stubs.openplatform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Base64;
import javax.imageio.ImageIO;

/**
 * Stand-in for the open platform server: its face comparison.
 *
 * This is NOT face recognition. It is a plain stand-in: a picture is reduced to a 16x16 grey
 * (luminance) vector and two vectors are scored by 100 x (1 - mean absolute difference / 255).
 */
final class FaceSignature {
    static final int SIZE = 16;
    static final double THRESHOLD = 80;

    private FaceSignature() {
    }

    /** Decodes Base64 (MIME, line breaks allowed) JPEG/PNG data; null when it is not a picture. */
    static double[] fromBase64(String pic) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(pic)));
            return img == null ? null : grey16(img);
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    static double[] fromFile(Path file) throws IOException {
        BufferedImage img = ImageIO.read(file.toFile());
        if (img == null) {
            throw new IOException("not a picture: " + file);
        }
        return grey16(img);
    }

    /** Averages the luminance of each of 16x16 cells of the picture. */
    static double[] grey16(BufferedImage img) {
        int w = img.getWidth();
        int h = img.getHeight();
        double[] grey = new double[SIZE * SIZE];
        for (int cy = 0; cy < SIZE; cy++) {
            int y0 = cy * h / SIZE;
            int y1 = Math.max(y0 + 1, (cy + 1) * h / SIZE);
            for (int cx = 0; cx < SIZE; cx++) {
                int x0 = cx * w / SIZE;
                int x1 = Math.max(x0 + 1, (cx + 1) * w / SIZE);
                double sum = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        int rgb = img.getRGB(x, y);
                        sum += 0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff);
                    }
                }
                grey[cy * SIZE + cx] = sum / ((y1 - y0) * (x1 - x0));
            }
        }
        return grey;
    }

    /** 100 x (1 - mean absolute difference / 255), rounded to two decimals. */
    static double score(double[] a, double[] b) {
        double diff = 0;
        for (int i = 0; i < a.length; i++) {
            diff += Math.abs(a[i] - b[i]);
        }
        double score = 100 * (1 - diff / a.length / 255);
        return Math.round(score * 100) / 100.0;
    }
}
