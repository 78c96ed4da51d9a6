package com.android.views;

import android.graphics.Bitmap;

import java.util.Arrays;

public class BitmapTrimmer {
    // crops the fully transparent rows and columns around the content
    public static Bitmap trim(Bitmap source){
        int imageHeight = source.getHeight();
        int imageWidth = source.getWidth();

        int rowStart =0;
        int rowEnd=imageHeight;
        int colStart=0;
        int colEnd=imageWidth;

        int [] rowPix = new int[imageWidth];
        int [] blankPix = new int[imageWidth];
        Arrays.fill(blankPix, 0);
        boolean foundUpper = false;
        // A pixel counts as blank only when its whole ARGB value is 0, not just its alpha.
        for(int y=0; y < imageHeight && !foundUpper; y++) {
            source.getPixels(rowPix, 0, imageWidth, 0, y, imageWidth, 1);
            if (!Arrays.equals(blankPix, rowPix)) {
                foundUpper = true;
                rowStart = y;
            }

        }

        boolean foundBottom = false;
        // Stops above rowStart; when no content row lies below it, the content is that one row
        // (or there is none, and a single blank pixel is kept).
        for(int y=imageHeight-1; y > rowStart && !foundBottom; y--) {
            source.getPixels(rowPix, 0, imageWidth, 0, y, imageWidth, 1);
            if (!Arrays.equals(blankPix, rowPix)) {
                foundBottom = true;
                rowEnd = y;
            }

        }
        if (!foundBottom) rowEnd = rowStart;

        // Columns are checked only across the found row range, inclusive of both ends.
        int [] pixCol = new int[rowEnd-rowStart +1];
        int [] blankCol = new int[rowEnd-rowStart +1];
        Arrays.fill(blankCol, 0);
        boolean foundLeft=false;
        for(int x=0; x < imageWidth && !foundLeft; x++) {
            source.getPixels(pixCol, 0, 1, x, rowStart, 1, rowEnd - rowStart + 1);
            if (!Arrays.equals(blankCol, pixCol)) {
                foundLeft = true;
                colStart = x;
            }

        }

        boolean foundRight=false;
        Arrays.fill(blankCol, 0);
        for(int x=imageWidth-1; x > colStart && !foundRight; x--) {
            source.getPixels(pixCol, 0, 1, x, rowStart, 1, rowEnd - rowStart + 1);
            if (!Arrays.equals(blankCol, pixCol)) {
                foundRight = true;
                colEnd = x;
            }

        }
        if (!foundRight) colEnd = colStart;

        // The end row and column are inclusive bounds.
        return Bitmap.createBitmap(source, colStart, rowStart,colEnd-colStart+1, rowEnd-rowStart+1);
    }
}
