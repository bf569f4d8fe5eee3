// Stand-in for the POS printer SDK: ESC/POS commands for an 80 mm printer.
package net.posprinter.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public class DataForSendToPrinterPos80 {

    /** ESC @ */
    public static byte[] initializePrinter() {
        return new byte[]{0x1B, 0x40};
    }

    /**
     * GS v 0 raster image of the bitmap, scaled down to at most width dots, left aligned; grey
     * levels become black or white dots by error diffusion.
     */
    public static byte[] printRasterBmp(int m, Bitmap bmp, BitmapToByteData.BmpType type, BitmapToByteData.AlignType align, int width) {
        if (bmp.getWidth() > width) {
            bmp = Bitmap.createScaledBitmap(bmp, width, Math.max(1, bmp.getHeight() * width / bmp.getWidth()), true);
        }
        int w = bmp.getWidth(), h = bmp.getHeight(), bytesPerRow = (w + 7) / 8;
        float[] grey = new float[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = bmp.getPixel(x, y);
                float level = 0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c);
                grey[y * w + x] = Color.alpha(c) < 128 ? 255 : level;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1D);
        out.write('v');
        out.write('0');
        out.write(m);
        out.write(bytesPerRow & 0xFF);
        out.write(bytesPerRow >> 8);
        out.write(h & 0xFF);
        out.write(h >> 8);
        byte[] row = new byte[bytesPerRow];
        for (int y = 0; y < h; y++) {
            java.util.Arrays.fill(row, (byte) 0);
            for (int x = 0; x < w; x++) {
                float old = grey[y * w + x];
                float now = old < 128 ? 0 : 255;
                if (now == 0) row[x / 8] |= (byte) (0x80 >> (x % 8));
                float error = old - now;
                if (x + 1 < w) grey[y * w + x + 1] += error * 7 / 16;
                if (y + 1 < h) {
                    if (x > 0) grey[(y + 1) * w + x - 1] += error * 3 / 16;
                    grey[(y + 1) * w + x] += error * 5 / 16;
                    if (x + 1 < w) grey[(y + 1) * w + x + 1] += error / 16;
                }
            }
            out.write(row, 0, bytesPerRow);
        }
        return out.toByteArray();
    }
}
