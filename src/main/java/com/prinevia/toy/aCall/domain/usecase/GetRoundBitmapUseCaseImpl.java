/*
 * Copies the centred square into a new ARGB_8888 bitmap and tests each pixel's centre against a
 * circle of radius size/2; the input bitmap is only read.
 */
package com.prinevia.toy.aCall.domain.usecase;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Cuts the middle square of a picture and clears every pixel outside its inscribed circle.
 */
public class GetRoundBitmapUseCaseImpl {
  public Bitmap convert(Bitmap bitmap) {
    int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
    int[] pixels = new int[size * size];
    bitmap.getPixels(pixels, 0, size, (bitmap.getWidth() - size) / 2,
        (bitmap.getHeight() - size) / 2, size, size);
    float r = size / 2f;
    for (int y = 0; y < size; y++) {
      for (int x = 0; x < size; x++) {
        float dx = x + 0.5f - r;
        float dy = y + 0.5f - r;
        // Example: a 6x4 input gives size 4 and r 2; pixel (0,0) has dx = dy = -1.5, so 4.5 > 4
        // and it clears, while (2,0) sums to 2.5 and stays.
        if (dx * dx + dy * dy > r * r) {
          pixels[y * size + x] = Color.TRANSPARENT;
        }
      }
    }
    return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
  }
}
