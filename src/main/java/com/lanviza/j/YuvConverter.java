package com.lanviza.j;

/**
 * Converts NV21 frames to packed ARGB ints using integer arithmetic only.
 */
public class YuvConverter {
    public static void nv21ToArgb(int[] result, byte[] yuv, int width, int height) {

        // Expects yuv in NV21 order: width*height Y bytes, then interleaved V,U pairs at half
        // vertical resolution; result needs at least width*height entries.
        int frameSize = width * height;
        // yPos walks the whole frame once, so it indexes both the Y bytes and result.
        int yPos = 0;
        for (int row = 0; row < height; row++) {
            int v = 0, u = 0;
            // Every two rows of Y share one row of interleaved V and U values
            int uvPos = (row >> 1) * width + frameSize;
            for (int col = 0; col < width; col++, yPos++) {
                // Get the Y value, stored in the first block of yuv image
                int y = (0xff & yuv[yPos]) - 16;
                // Y values below 16 clamp to black rather than going negative.
                if (y < 0)
                    y = 0;
                if ((col & 1) == 0) {
                    // Do the U and V at one time, since every 2 pixels have same U and V
                    v = (0xff & yuv[uvPos++]) - 128;
                    // NV21 stores V before U in each pair, so v is read first.
                    u = (0xff & yuv[uvPos++]) - 128;
                }
                // This is the integer implementation of YUV to RGB algorithm. It's
                // converting each YUV pixel to RGB by multiplying constant coefficient.
                int y1192 = 1192 * y;
                // Coefficients are scaled by 1024, so full-range channels reach 262143 (18 bits)
                // before clamping.
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);
                // Clamping keeps each channel in 0..262143 so the shifts below yield 0..255. For
                // example, y=235 gives 1192*219=261048, and 261048>>10=254.
                if (r < 0) {
                    r = 0;
                } else if (r > 262143) {
                    r = 262143;
                }
                if (g < 0) {
                    g = 0;
                } else if (g > 262143) {
                    g = 262143;
                }
                if (b < 0) {
                    b = 0;
                } else if (b > 262143) {
                    b = 262143;
                }
                // Use 32-bit ARGB Color Format to set pixel. LSB represents Blue and
                // MSB represents Alpha.
                result[yPos] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }

    }

}
