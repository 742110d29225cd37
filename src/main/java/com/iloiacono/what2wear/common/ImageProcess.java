/*
 * Cuts a region out of an image using a boundary color. Two bitmaps are layered into one, then
 * pixels are copied outward from its center into an output bitmap of the requested size, centered
 * on the output's middle. Each row is scanned left and right from the center column until a pixel
 * with RGB 234,157,33 is met, and the vertical scan stops at the first row whose center pixel has
 * that color. The two methods differ in what they write at and beyond the boundary. Both recycle
 * their inputs and the merged copy.
 */
package main.java.com.iloiacono.what2wear.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class ImageProcess {

    /**
     * Pixels at or beyond the boundary in a row become transparent. Once the center column meets
     * the boundary, every remaining output row on that side is cleared as well.
     */
    public static Bitmap cropImage(Bitmap currentImage, Bitmap newImage, int finalWidth, int finalHeight) {

        // Merge the two images
        Bitmap mutableBitmap = Bitmap.createBitmap(currentImage.getWidth(), currentImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawBitmap(currentImage, 0, 0, null);
        canvas.drawBitmap(newImage, 0, 0, null);
        // Keeps a reference to the caller's bitmap so it can still be recycled at the end after
        // currentImage is rebound to the merged copy.
        Bitmap originalImage = currentImage;
        currentImage = mutableBitmap;

        Bitmap bitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        int i, j, z, k;
        int pixel;
        // The merged center maps to the output center. With a 60x40 merged image and a 100x80
        // output, startX=30, startY=20, originalX=50 and originalY=40, so merged (z,i) lands at
        // output (z+20,i+20), and output columns 0-19 and 80-99 are never written.
        int startY = currentImage.getHeight() / 2;
        int startX = currentImage.getWidth() / 2;
        int originalY = bitmap.getHeight() / 2;
        int originalX = bitmap.getWidth() / 2;
        // Once a flag is set in a row, every further pixel in that direction is cleared, whatever
        // its color. For example, scanning left through A, B, boundary, C gives A, B, transparent,
        // transparent.
        boolean leftBlack = false, rightBlack = false;

        // Up & Left & Right
        for (i = startY, j = originalY; i >= 0 ; i--, j--) {

            leftBlack = false;
            // Both passes start at the center column, so that column is written twice with the
            // same value. Each pass stops at whichever edge it reaches first, the merged image's
            // or the output's.
            for (z = startX, k = originalX; z >= 0 && k >= 0; z--, k--) {
                int c = currentImage.getPixel(z, i);

                // Only red, green and blue are compared, so a pixel with these channel values
                // matches at any alpha.
                if (Color.red(c) == 234 && Color.green(c) == 157 && Color.blue(c) == 33) {
                    bitmap.setPixel(k, j, Color.TRANSPARENT);
                    leftBlack = true;

                } else if (leftBlack) bitmap.setPixel(k, j, Color.TRANSPARENT);
                else bitmap.setPixel(k, j, c);

            }

            rightBlack = false;
            for (z = startX, k = originalX; z < currentImage.getWidth() && k < bitmap.getWidth(); z++, k++) {
                int c = currentImage.getPixel(z, i);

                if (Color.red(c) == 234 && Color.green(c) == 157 && Color.blue(c) == 33) {
                    bitmap.setPixel(k, j, Color.TRANSPARENT);
                    rightBlack = true;

                } else if (rightBlack) bitmap.setPixel(k, j, Color.TRANSPARENT);
                else bitmap.setPixel(k, j, c);

            }

            // A boundary pixel in the center column ends the upward pass: the row just written and
            // every output row above it are made transparent.
            pixel = currentImage.getPixel(startX, i);
            if (Color.red(pixel) == 234 && Color.green(pixel) == 157 && Color.blue(pixel) == 33) {

                for (; j >= 0; j--) {

                    for (k = 0; k < bitmap.getWidth(); k++)
                        bitmap.setPixel(k, j, Color.TRANSPARENT);

                }

                break;
            }
        }

        // Down & Left & Right
        for (i = startY, j = originalY; i < currentImage.getHeight() ; i++, j++) {

            leftBlack = false;
            for (z = startX, k = originalX; z >= 0 && k >= 0; z--, k--) {
                int c = currentImage.getPixel(z, i);

                if (Color.red(c) == 234 && Color.green(c) == 157 && Color.blue(c) == 33) {
                    bitmap.setPixel(k, j, Color.TRANSPARENT);
                    leftBlack = true;

                } else if (leftBlack) bitmap.setPixel(k, j, Color.TRANSPARENT);
                else bitmap.setPixel(k, j, c);

            }

            rightBlack = false;
            for (z = startX, k = originalX; z < currentImage.getWidth() && k < bitmap.getWidth(); z++, k++) {
                int c = currentImage.getPixel(z, i);

                if (Color.red(c) == 234 && Color.green(c) == 157 && Color.blue(c) == 33) {
                    bitmap.setPixel(k, j, Color.TRANSPARENT);
                    rightBlack = true;

                } else if (rightBlack) bitmap.setPixel(k, j, Color.TRANSPARENT);
                else bitmap.setPixel(k, j, c);

            }

            pixel = currentImage.getPixel(startX, i);
            if (Color.red(pixel) == 234 && Color.green(pixel) == 157 && Color.blue(pixel) == 33) {

                for ( ; j < bitmap.getHeight(); j++) {

                    for (k = 0; k < bitmap.getWidth(); k++)
                        bitmap.setPixel(k, j, Color.TRANSPARENT);

                }

                break;
            }
        }

        // All three bitmaps are recycled, so callers must not read or draw currentImage or
        // newImage after this returns; only the returned bitmap stays usable.
        originalImage.recycle();
        newImage.recycle();
        mutableBitmap.recycle();
        return bitmap;
    }

    /**
     * Each scan stops at the first boundary pixel without writing it, so output pixels at and
     * beyond the boundary keep the values the output bitmap was created with. A boundary in the
     * center column also ends the vertical pass without clearing the remaining rows.
     */
    public static Bitmap cropImageVer2(Bitmap currentImage, Bitmap newImage, int finalWidth, int finalHeight) {

        // Merge the two images
        Bitmap mutableBitmap = Bitmap.createBitmap(currentImage.getWidth(), currentImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawBitmap(currentImage, 0, 0, null);
        canvas.drawBitmap(newImage, 0, 0, null);
        Bitmap originalImage = currentImage;
        currentImage = mutableBitmap;

        Bitmap bitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        int i, j, z, k;
        int pixel;
        int startY = currentImage.getHeight() / 2;
        int startX = currentImage.getWidth() / 2;
        int originalY = bitmap.getHeight() / 2;
        int originalX = bitmap.getWidth() / 2;

        // Up & Left & Right
        for (i = startY, j = originalY; i >= 0; i--, j--) {

            for (z = startX, k = originalX; z >= 0 && k >= 0; z--, k--) {
                int c = currentImage.getPixel(z, i);

                // The break leaves only this horizontal pass, so the rightward pass and the
                // following rows still run.
                if (Color.red(c) == 234 && Color.green(c) == 157 && Color.blue(c) == 33)
                    break;
                else bitmap.setPixel(k, j, c);
            }

            for (z = startX, k = originalX; z < currentImage.getWidth() && k < bitmap.getWidth(); z++, k++) {
                int c = currentImage.getPixel(z, i);

                if (Color.red(c) == 234 && Color.green(c) == 157 && Color.blue(c) == 33)
                    break;
                else bitmap.setPixel(k, j, c);

            }

            // When this row's center pixel is the boundary, both horizontal passes broke at once
            // and wrote nothing, so the last row copied is the one below.
            pixel = currentImage.getPixel(startX, i);
            if (Color.red(pixel) == 234 && Color.green(pixel) == 157 && Color.blue(pixel) == 33) {
                break;
            }
        }

        // Down & Left & Right
        for (i = startY, j = originalY; i < currentImage.getHeight(); i++, j++) {

            for (z = startX, k = originalX; z >= 0 && k >= 0; z--, k--) {
                int c = currentImage.getPixel(z, i);

                if (Color.red(c) == 234 && Color.green(c) == 157 && Color.blue(c) == 33)
                    break;
                else bitmap.setPixel(k, j, c);

            }

            for (z = startX, k = originalX; z < currentImage.getWidth() && k < bitmap.getWidth(); z++, k++) {
                int c = currentImage.getPixel(z, i);

                if (Color.red(c) == 234 && Color.green(c) == 157 && Color.blue(c) == 33)
                    break;
                else bitmap.setPixel(k, j, c);

            }

            pixel = currentImage.getPixel(startX, i);
            if (Color.red(pixel) == 234 && Color.green(pixel) == 157 && Color.blue(pixel) == 33) {
                break;
            }
        }

        originalImage.recycle();
        newImage.recycle();
        mutableBitmap.recycle();
        return bitmap;
    }

}
