package com.pelvavex.photosuit.color;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * The editor's colour adjustments as colour-matrix filters. Each takes the bar value around its
 * neutral point (0, or 255 for temperature), where the filter changes nothing.
 */
public class ColorFilterHelper {

    /**
     * -100..100: adds up to 100 to (or takes it from) each channel.
     */
    public static ColorFilter adjustBrightness(int value) {
        // The fifth column is an offset added to each channel on the 0..255 scale, and alpha is
        // left alone. e.g. value 40 turns a red of 100 into 140.
        return new ColorMatrixColorFilter(new float[]{
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0});
    }

    /**
     * -100..100: scales the channels around mid grey, from flat grey to twice the contrast.
     */
    public static ColorFilter adjustContrast(float value) {
        // e.g. -100 gives scale 0 (flat grey), 0 gives 1 (no change), 100 gives 2.
        float scale = (value + 100) / 100f;
        // Keeps 128 fixed at any scale: 128 * scale + (1 - scale) * 128 = 128.
        float translate = (1 - scale) * 128;
        return new ColorMatrixColorFilter(new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0});
    }

    /**
     * -100..100: from grey to twice the saturation.
     */
    public static ColorFilter adjustSaturation(int value) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 is grey, 1 is unchanged and 2 is doubled.
        matrix.setSaturation((value + 100) / 100f);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * -100..100: one stop darker to one stop lighter (channels times 0.5 .. 2).
     */
    public static ColorFilter adjustExposure(float value) {
        // e.g. -100 gives 0.5, 0 gives 1 and 100 gives 2.
        float scale = (float) Math.pow(2, value / 100f);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(scale, scale, scale, 1);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * -100..100: turns the hue by -180..180 degrees, keeping the luminance.
     */
    public static ColorFilter adjustHue(float value) {
        // Multiplying by 1.8 maps -100..100 onto -180..180 degrees; e.g. 50 turns the hue 90
        // degrees.
        double angle = Math.toRadians(value * 1.8f);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        // The weights add up to 1, so each row's colour coefficients also sum to 1 at every angle,
        // and greys stay grey.
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return new ColorMatrixColorFilter(new float[]{
                lr + cos * (1 - lr) + sin * (-lr), lg + cos * (-lg) + sin * (-lg), lb + cos * (-lb) + sin * (1 - lb), 0, 0,
                lr + cos * (-lr) + sin * (0.143f), lg + cos * (1 - lg) + sin * (0.140f), lb + cos * (-lb) + sin * (-0.283f), 0, 0,
                lr + cos * (-lr) + sin * (-(1 - lr)), lg + cos * (-lg) + sin * (lg), lb + cos * (1 - lb) + sin * (lb), 0, 0,
                0, 0, 0, 1, 0});
    }

    /**
     * 0..510 with 255 neutral: above it warmer (more red, less blue), below it cooler.
     */
    public static ColorFilter adjustTemperature(int progress) {
        // e.g. 510 gives +50 red and -50 blue, 0 gives -50 red and +50 blue, and 255 gives 0.
        float warm = (progress - 255) / 255f * 50;
        return new ColorMatrixColorFilter(new float[]{
                1, 0, 0, 0, warm,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, -warm,
                0, 0, 0, 1, 0});
    }
}
