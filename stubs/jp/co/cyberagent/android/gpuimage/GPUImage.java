/*
 * Stands in for GPUImage's GPUImage (jp.co.cyberagent.android:gpuimage), which renders through
 * OpenGL ES, missing on this host. It applies a GPUImageLookupFilter in plain Java with the
 * lookup shader's maths: the 512x512 lookup image is an 8x8 grid of 64x64 tiles, blue picks the
 * two tiles (mixed by its fraction), red and green the place inside a tile (sampled linearly);
 * the alpha stays, intensity 1.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private Bitmap image;
    private GPUImageLookupFilter filter;

    /**
     * The context is ignored here; the real GPUImage throws IllegalStateException when the device
     * lacks OpenGL ES 2.0.
     */
    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageLookupFilter filter) {
        this.filter = filter;
    }

    /**
     * A new bitmap of the image's size with the filter applied; the image itself is not changed.
     */
    public Bitmap getBitmapWithFilterApplied() {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] lut = new int[512 * 512];
        filter.lookup.getPixels(lut, 0, 512, 0, 0, 512, 512);
        float[] c1 = new float[3];
        float[] c2 = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float r = ((p >> 16) & 0xff) / 255f;
            float g = ((p >> 8) & 0xff) / 255f;
            float blue = (p & 0xff) / 255f * 63f;
            int tile1 = (int) Math.floor(blue);
            int tile2 = (int) Math.ceil(blue);
            sample(lut, tile1, r, g, c1);
            sample(lut, tile2, r, g, c2);
            float f = blue - tile1;
            pixels[i] = (p & 0xff000000)
                    | channel(c1[0] + (c2[0] - c1[0]) * f) << 16
                    | channel(c1[1] + (c2[1] - c1[1]) * f) << 8
                    | channel(c1[2] + (c2[2] - c1[2]) * f);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private static int channel(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    /**
     * The colour at (red, green) inside tile t, linearly between the four nearest texels.
     */
    private static void sample(int[] lut, int t, float r, float g, float[] out) {
        float x = (t % 8) * 64 + 63 * r;
        float y = (t / 8) * 64 + 63 * g;
        int x0 = (int) x, y0 = (int) y;
        int x1 = Math.min(x0 + 1, 511), y1 = Math.min(y0 + 1, 511);
        float fx = x - x0, fy = y - y0;
        for (int s = 0; s < 3; s++) {
            int shift = 16 - 8 * s;
            float top = ((lut[y0 * 512 + x0] >> shift) & 0xff) * (1 - fx) + ((lut[y0 * 512 + x1] >> shift) & 0xff) * fx;
            float bottom = ((lut[y1 * 512 + x0] >> shift) & 0xff) * (1 - fx) + ((lut[y1 * 512 + x1] >> shift) & 0xff) * fx;
            out[s] = top * (1 - fy) + bottom * fy;
        }
    }
}
