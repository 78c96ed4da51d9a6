/*
 * Stands in for GPUImage's GPUImageLookupFilter (jp.co.cyberagent.android:gpuimage), which draws
 * with OpenGL ES. Here it only holds the 512x512 lookup image; GPUImage applies it in plain Java.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Lacks setIntensity; intensity stays 1, the real filter's default.
 */
public class GPUImageLookupFilter {

    Bitmap lookup;

    public void setBitmap(Bitmap bitmap) {
        lookup = bitmap;
    }
}
