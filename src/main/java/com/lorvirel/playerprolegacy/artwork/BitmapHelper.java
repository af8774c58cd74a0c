/*
 * Decodes and composes artwork bitmaps. Every decode except the plain full-size one goes through
 * decodeSource, which takes bytes, a stream or a file and picks a power-of-two sample size so the
 * decoded image is not smaller than the target. It can then rescale the result to fit the target
 * box. Out-of-memory errors are logged and give null, and any Options passed in are changed in
 * place. tintOverlay builds one color matrix that moves hue, saturation and value from a base
 * colour to a target colour and draws with it.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

public final class BitmapHelper {

  /**
   * Returns a new ARGB_8888 bitmap the size of bg with fg drawn over it at the origin; parts of fg
   * past bg's bounds are clipped. With no fg, bg itself is returned.
   */
  public static Bitmap overlay(Bitmap bg, Bitmap fg) {
    if (fg != null) {
      Bitmap bmOverlay = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(),
          Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bmOverlay);
      canvas.drawBitmap(bg, 0, 0, null);
      canvas.drawBitmap(fg, 0, 0, null);
      return bmOverlay;
    }

    return bg;
  }

  public static Bitmap tint(Bitmap bitmap, Bitmap alpha, int baseColor,
      int targetColor) {
    // Tints the main bitmap and draws alpha on top untinted.
    return tintOverlay(bitmap, alpha, baseColor, targetColor, false);
  }

  /**
   * translucentShadows picks the layer that gets the tint. When false, bitmap is tinted and
   * overlay is drawn unchanged on top; when true, bitmap is drawn unchanged and overlay is tinted.
   * The result always has bitmap's size.
   */
  public static Bitmap tintOverlay(Bitmap bitmap, Bitmap overlay,
      int baseColor, int targetColor, boolean translucentShadows) {
    // Extract the colour components.
    float base_hsv[] = new float[3];
    Color.colorToHSV(baseColor, base_hsv);
    float target_hsv[] = new float[3];
    Color.colorToHSV(targetColor, target_hsv);

    // Hue should only shift along the shortest arc - i.e. -180 to 180 degrees
    // If we've exceeded this, swap polarity of the adjustment to shift in
    // the other direction.
    int hue_diff = (int) (target_hsv[0] + (360 - base_hsv[0])) % 360;
    // Worked example: base hue 30 and target 300 give (300 + 330) % 360 = 270, and 270 - 360 =
    // -90, a 90-degree turn the short way back.
    if (hue_diff > 180) {
      hue_diff -= 360;
    } else if (hue_diff < -180) {
      hue_diff += 360;
    }

    // Saturation and value shift are simple ratios.
    float sat_ratio = target_hsv[1] / base_hsv[1];
    // Both values scale the base toward the target; e.g. base value 0.5 and target 0.75 give 1.5,
    // so every channel is brightened by half.
    float val_ratio = target_hsv[2] / base_hsv[2];

    ColorMatrix filter_matrix = new ColorMatrix();

    // Adjust hue by using a 3D rotation about the grey axis.
    float angle = Math.min(180.0f, Math.max(-180.0f, hue_diff)) / 180.0f * (float) Math.PI; // RAD
    // A zero shift skips the rotation and leaves filter_matrix as the identity.
    if (angle != 0) {
      final float cosVal = (float) Math.cos(angle);
      final float sinVal = (float) Math.sin(angle);
      // Luminance weights of the grey axis; the rows below rotate RGB about that axis, so hue
      // turns by angle while lightness stays close to unchanged.
      final float lumR = 0.213f;
      final float lumG = 0.715f;
      final float lumB = 0.072f;
      float[] mat = new float[] { lumR + cosVal * (1 - lumR) + sinVal * (-lumR),
          lumG + cosVal * (-lumG) + sinVal * (-lumG),
          lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
          lumR + cosVal * (-lumR) + sinVal * (0.143f),
          lumG + cosVal * (1 - lumG) + sinVal * (0.140f),
          lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
          lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)),
          lumG + cosVal * (-lumG) + sinVal * (lumG),
          lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0, 0, 0, 0, 1, 0, 0,
          0, 0, 0, 1 };

      // postConcat applies each new matrix after the ones already added, so the order is hue, then
      // saturation, then value.
      filter_matrix.postConcat(new ColorMatrix(mat));
    }

    // Adjust saturation and brightness by scaling in the requested channels.
    ColorMatrix sat_matrix = new ColorMatrix();
    // A ratio of 1 leaves saturation as it is, and 0 makes the image grey.
    sat_matrix.setSaturation(sat_ratio);
    filter_matrix.postConcat(sat_matrix);

    ColorMatrix val_matrix = new ColorMatrix();
    // Alpha keeps a scale of 1 so transparency is untouched.
    val_matrix.setScale(val_ratio, val_ratio, val_ratio, 1);
    filter_matrix.postConcat(val_matrix);

    Bitmap tintedBitmap = Bitmap.createBitmap(bitmap.getWidth(),
        bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Paint alphaPaint = new Paint();
    alphaPaint.setColorFilter(new ColorMatrixColorFilter(filter_matrix));
    Canvas canvas = new Canvas(tintedBitmap);
    if (!translucentShadows) {
      canvas.drawBitmap(bitmap, 0, 0, alphaPaint);
    } else {
      canvas.drawBitmap(bitmap, 0, 0, null);
    }
    if (overlay != null) {
      if (!translucentShadows) {
        canvas.drawBitmap(overlay, 0, 0, null);
      } else {
        canvas.drawBitmap(overlay, 0, 0, alphaPaint);
      }
    }

    return tintedBitmap;
  }

  /**
   * Decodes at full size. Given options are reset first so earlier sampling or bounds-only
   * settings do not carry over; a sample size of 0 acts as 1. On out-of-memory the error is logged
   * and null is returned.
   */
  public static Bitmap decodeFile(File file, Options bitmapOptions) {
    Bitmap bitmap = null;
    try {
      if (bitmapOptions != null) {
        bitmapOptions.inSampleSize = 0;
        bitmapOptions.inJustDecodeBounds = false;
        bitmapOptions.inDither = true;
        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bitmapOptions);
      } else {
        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
      }
    } catch (OutOfMemoryError outofmemoryerror) {
      Log.e("BitmapHelper", "OOM readBitmapFromFile(..): width: ",
          outofmemoryerror);
    }

    return bitmap;
  }

  public static Bitmap decodeScaledFile(File file, int sourceWidth,
      int sourceHeight, int targetWidth, int targetHeight,
      Options bitmapOptions) {
    // Passes allowSkewing false, so any final rescale keeps the aspect ratio.
    return decodeFileExact(file, sourceWidth, sourceHeight, targetWidth,
        targetHeight, false, bitmapOptions);
  }

  public static Bitmap decodeFileExact(File file, int sourceWidth,
      int sourceHeight, int targetWidth, int targetHeight, boolean allowSkewing,
      Options bitmapOptions) {
    return decodeSource(null, null, file, sourceWidth, sourceHeight,
        targetWidth, targetHeight, allowSkewing, true, bitmapOptions);
  }

  public static Bitmap decodeStream(InputStream inputStream, int targetWidth,
      int targetHeight, Options options) {
    // A stream cannot be read twice for its bounds, so 480x480 is assumed as the source size; e.g.
    // a 120x120 target gives a sample size of 4.
    return decodeSource(null, inputStream, null, 480, 480, targetWidth,
        targetHeight, false, true, options);
  }

  public static Bitmap decodeBytes(byte abyte[], int sourceWidth,
      int sourceHeight, int targetWidth, int targetHeight,
      Options bitmapOptions) {
    return decodeSource(abyte, null, null, sourceWidth, sourceHeight,
        targetWidth, targetHeight, false, true, bitmapOptions);
  }

  public static Bitmap decodeBytesSimple(byte abyte[], int targetWidth,
      int targetHeight, boolean scaleIt) {
    // Source sizes of -1 make decodeSource read the bounds from the bytes first; with scaleIt
    // false the result is only subsampled, never rescaled.
    return decodeSource(abyte, null, null, -1, -1, targetWidth, targetHeight,
        false, scaleIt, null);
  }

  /**
   * If several sources are given, the file takes precedence, then the stream, then the bytes; the
   * bounds pass checks bytes before the stream.
   */
  private static Bitmap decodeSource(byte bytes[], InputStream inputStream,
      File file, int sourceWidth, int sourceHeight, int targetWidth,
      int targetHeight, boolean allowSkewing, boolean scaleIt,
      Options bitmapOptions) {
    String fileName = file == null ? null : file.getAbsolutePath();
    Bitmap bitmap = null;
    if (bitmapOptions != null) {
      bitmapOptions.inSampleSize = 0;
      bitmapOptions.inJustDecodeBounds = false;
      bitmapOptions.inDither = true;
    } else {
      bitmapOptions = new BitmapFactory.Options();
    }
    // A target of zero or less on either side asks for a full-size decode with no sampling or
    // scaling.
    if (targetWidth <= 0 || targetHeight <= 0) {
      try {
        if (fileName != null) {
          bitmap = BitmapFactory.decodeFile(fileName, bitmapOptions);
        } else if (inputStream != null) {
          bitmap = BitmapFactory.decodeStream(inputStream, null, bitmapOptions);
        } else if (bytes != null) {
          bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
              bitmapOptions);
        } else {
          throw new IllegalArgumentException("Source file is null");
        }
      } catch (OutOfMemoryError outofmemoryerror1) {
        Log.e("BitmapHelper", "OOM 1: width=" + sourceWidth + ",height="
            + sourceHeight, outofmemoryerror1);
      }
    } else {
      int sampleSize = -1;
      // With an unknown source size, a bounds-only pass fills outWidth and outHeight without
      // allocating pixels. Streams are rejected because that pass would consume them.
      if (sourceWidth == -1 || sourceHeight == -1) {
        bitmapOptions.inDither = false;
        bitmapOptions.inJustDecodeBounds = true;
        if (fileName != null) {
          BitmapFactory.decodeFile(fileName, bitmapOptions);
        } else if (bytes != null) {
          BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bitmapOptions);
        } else if (inputStream != null) {
          throw new IllegalArgumentException(
              "Width and height must be specified when decoding from inputstream");
        } else {
          throw new IllegalArgumentException("Source file is null");
        }
        sourceWidth = bitmapOptions.outWidth;
        sourceHeight = bitmapOptions.outHeight;
      }
      // A failed bounds pass leaves outWidth at -1, so nothing is decoded and null is returned.
      if (sourceWidth != -1 && sourceHeight != -1) {
        sampleSize = 1;
        int scaledWidth = sourceWidth;
        int scaledHeight = sourceHeight;
        // Halves while both halves still reach the target, so the decoded image never drops below
        // it. Worked example: 1000x800 toward 200x200 gives 500x400 (sample 2) and then 250x200
        // (sample 4), and 125x100 stops the loop, leaving sample 4 and an expected 250x200.
        for (int newWidth = sourceWidth >> 1, newHeight = sourceHeight >> 1; newWidth >= targetWidth
            && newHeight >= targetHeight; newWidth >>= 1) {
          sampleSize <<= 1;
          scaledHeight = newHeight;
          newHeight >>= 1;
          scaledWidth = newWidth;
        }

        bitmapOptions.inJustDecodeBounds = false;
        bitmapOptions.inSampleSize = sampleSize;
        // inDither also serves as a flag: it is true only when the sampled size already equals the
        // target, and the rescale step below checks it to skip scaling.
        if (scaledWidth == targetWidth && scaledHeight == targetHeight) {
          bitmapOptions.inDither = true;
        } else {
          bitmapOptions.inDither = false;
        }
        try {
          if (fileName != null) {
            bitmap = BitmapFactory.decodeFile(fileName, bitmapOptions);
          } else if (inputStream != null) {
            bitmap = BitmapFactory
                .decodeStream(inputStream, null, bitmapOptions);
          } else if (bytes != null) {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
                bitmapOptions);
          } else {
            throw new IllegalArgumentException("Source file is null");
          }
        } catch (OutOfMemoryError outofmemoryerror) {
          Log.e("BitmapHelper", "OOM 2: width=" + sourceWidth + ",height="
              + sourceHeight, outofmemoryerror);
        }
        if (bitmap != null && scaleIt && !bitmapOptions.inDither) {
          // outWidth and outHeight now hold the decoded, subsampled size.
          int newWidth = bitmapOptions.outWidth;
          int newHeight = bitmapOptions.outHeight;
          if (!allowSkewing) {
            float width_ratio = (float) targetWidth / (float) newWidth;
            float height_ratio = (float) targetHeight / (float) newHeight;
            // Fits inside the target while keeping the aspect ratio: 250x200 into 200x200 gives
            // ratios 0.8 and 1.0, so 0.8 is used and the result is 200x160.
            float ratio = Math.min(width_ratio, height_ratio);
            int fitWidth = (int) Math.floor(ratio * (float) newWidth);
            int fitHeight = (int) Math.floor(ratio * (float) newHeight);
            // An extreme aspect ratio can floor one side to 0, which createScaledBitmap rejects;
            // the decoded bitmap is freed and null is returned instead.
            if (fitWidth <= 0 || fitHeight <= 0) {
              bitmap.recycle();
              return null;
            }
            targetWidth = fitWidth;
            targetHeight = fitHeight;
          }
          Bitmap scaledBitmap = null;
          try {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth,
                targetHeight, true);
          } catch (OutOfMemoryError outofmemoryerror2) {
            Log.e("BitmapHelper", "OOM 3: width=" + newWidth + ",height="
                + newHeight, outofmemoryerror2);
          }
          // createScaledBitmap can return its input when the size already matches, and recycling
          // then would destroy the result. After an out-of-memory error scaledBitmap is null, so
          // the original is recycled and null is returned.
          if (scaledBitmap != bitmap) {
            bitmap.recycle();
          }
          bitmap = scaledBitmap;
        }
      }
    }
    return bitmap;
  }

  public static Bitmap decodeBytesScaled(byte abyte[], int sourceWidth,
      int sourceHeight, int targetWidth, int targetHeight,
      Options bitmapOptions) {
    // Same path as decodeBytes: rescales to fit the target, keeping the aspect ratio.
    return decodeSource(abyte, null, null, sourceWidth, sourceHeight,
        targetWidth, targetHeight, false, true, bitmapOptions);
  }
}
