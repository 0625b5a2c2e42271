// Stand-in for the app's comic server, used by tests and the start command: a tiny PNG encoder
// (java.util.zip only) for the covers, pages, avatars, ads and captchas the stand-in serves.
package comicserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Builds 24-bit RGB PNG images in memory. solid fills every pixel with one colour, then draws the
 * text centred in a scaled 5x7 bitmap font, skipping characters the font lacks and choosing dark
 * or white ink from the background's weighted brightness. encode prefixes each row with filter
 * byte 0, deflates the rows, and writes the signature and the IHDR, IDAT and IEND chunks, each
 * with its length and CRC32. colour turns a hue and a lightness step into a packed RGB int for
 * solid.
 */
final class Png {
    private Png() {
    }

    /** 5x7 glyphs for digits and a few letters, one row per byte (low 5 bits, left = bit 4). */
    private static final String GLYPHS = "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final int[][] FONT = {
            {14, 17, 19, 21, 25, 17, 14}, {4, 12, 4, 4, 4, 4, 14}, {14, 17, 1, 2, 4, 8, 31},
            {31, 2, 4, 2, 1, 17, 14}, {2, 6, 10, 18, 31, 2, 2}, {31, 16, 30, 1, 1, 17, 14},
            {6, 8, 16, 30, 17, 17, 14}, {31, 1, 2, 4, 8, 8, 8}, {14, 17, 17, 14, 17, 17, 14},
            {14, 17, 17, 15, 1, 2, 12}, {14, 17, 17, 31, 17, 17, 17}, {30, 17, 17, 30, 17, 17, 30},
            {14, 17, 16, 16, 16, 17, 14}, {28, 18, 17, 17, 17, 18, 28}, {31, 16, 16, 30, 16, 16, 31},
            {31, 16, 16, 30, 16, 16, 16}, {14, 17, 16, 23, 17, 17, 15}, {17, 17, 17, 31, 17, 17, 17},
            {1, 1, 1, 1, 1, 17, 14}, {17, 18, 20, 24, 20, 18, 17}, {16, 16, 16, 16, 16, 16, 31},
            {17, 27, 21, 21, 17, 17, 17}, {17, 17, 25, 21, 19, 17, 17}, {30, 17, 17, 30, 16, 16, 16},
            {14, 17, 17, 17, 21, 18, 13}, {30, 17, 17, 30, 20, 18, 17}, {15, 16, 16, 14, 1, 1, 30},
            {31, 4, 4, 4, 4, 4, 4}, {17, 17, 17, 17, 17, 17, 14}, {17, 17, 17, 17, 17, 10, 4},
            {17, 17, 17, 21, 21, 21, 10}, {17, 17, 10, 4, 10, 17, 17}, {17, 17, 10, 4, 4, 4, 4},
            {31, 1, 2, 4, 8, 16, 31}};

    /** A solid image of the given colour with optional text centred on it (digits/latin only). */
    static byte[] solid(int width, int height, int rgb, String text) {
        byte[] px = new byte[width * height * 3];
        for (int i = 0; i < width * height; i++) {
            px[i * 3] = (byte) (rgb >> 16);
            px[i * 3 + 1] = (byte) (rgb >> 8);
            px[i * 3 + 2] = (byte) rgb;
        }
        if (text != null && !text.isEmpty()) {
            int scale = Math.max(1, Math.min(width / (text.length() * 6 + 2), height / 9));
            int tx = (width - (text.length() * 6 - 1) * scale) / 2;
            int ty = (height - 7 * scale) / 2;
            int lum = ((rgb >> 16) & 255) * 3 + ((rgb >> 8) & 255) * 6 + (rgb & 255);
            int ink = lum > 1280 ? 0x202020 : 0xFFFFFF;
            for (int c = 0; c < text.length(); c++) {
                int g = GLYPHS.indexOf(Character.toUpperCase(text.charAt(c)));
                if (g < 0) {
                    continue;
                }
                for (int row = 0; row < 7; row++) {
                    for (int col = 0; col < 5; col++) {
                        if ((FONT[g][row] >> (4 - col) & 1) == 0) {
                            continue;
                        }
                        for (int dy = 0; dy < scale; dy++) {
                            for (int dx = 0; dx < scale; dx++) {
                                int x = tx + (c * 6 + col) * scale + dx;
                                int y = ty + row * scale + dy;
                                if (x >= 0 && y >= 0 && x < width && y < height) {
                                    int p = (y * width + x) * 3;
                                    px[p] = (byte) (ink >> 16);
                                    px[p + 1] = (byte) (ink >> 8);
                                    px[p + 2] = (byte) ink;
                                }
                            }
                        }
                    }
                }
            }
        }
        return encode(width, height, px);
    }

    /** Encodes 8-bit RGB pixels (row-major) as a PNG. */
    static byte[] encode(int width, int height, byte[] rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream(height * (width * 3 + 1));
        for (int y = 0; y < height; y++) {
            raw.write(0);
            raw.write(rgb, y * width * 3, width * 3);
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, width);
        putInt(ihdr, 4, height);
        ihdr[8] = 8;
        ihdr[9] = 2;
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.writeBytes(len);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        putInt(len, 0, (int) crc.getValue());
        out.writeBytes(len);
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    /** A colour from a hue (0..359) and a lightness step, for telling comics and pages apart. */
    static int colour(int hue, int step) {
        float h = (hue % 360) / 60f;
        float l = 0.35f + 0.08f * (step % 6);
        float c = (1 - Math.abs(2 * l - 1)) * 0.7f;
        float x = c * (1 - Math.abs(h % 2 - 1));
        float r = 0, g = 0, b = 0;
        switch ((int) h) {
            case 0 -> { r = c; g = x; }
            case 1 -> { r = x; g = c; }
            case 2 -> { g = c; b = x; }
            case 3 -> { g = x; b = c; }
            case 4 -> { r = x; b = c; }
            default -> { r = c; b = x; }
        }
        float m = l - c / 2;
        return (Math.round((r + m) * 255) << 16) | (Math.round((g + m) * 255) << 8) | Math.round((b + m) * 255);
    }
}
