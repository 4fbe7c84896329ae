package io.unico.sdk.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import java.nio.ByteBuffer;

/**
 * {@code AcessoBioListener} provides helper functions for converting {@link Image} frames to bitmaps.
 */
public final class AcessoBioListener {

  /**
   * Converts a {@link ImageFormat#YUV_420_888} image to an ARGB_8888 {@link Bitmap} using RenderScript.
   *
   * @param context callers context
   * @param image the image resource
   * @return a {@link Bitmap} image
   */
  public static Bitmap toBitmap(Image image, Context context) {
    Bitmap bmp =
        Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
    int imageArea = image.getCropRect().width() * image.getCropRect().height();
    int arraySize = (imageArea * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888)) / 8;
    ByteBuffer artifactImg = ByteBuffer.allocateDirect(arraySize);
    artifactImg.rewind();
    // Pack the planes as NV21: luma followed by interleaved V/U
    copyPlanes(image, artifactImg.array(), imageArea);

    RenderScript rsScript = RenderScript.create(context);
    ScriptIntrinsicYuvToRGB rsYUV = ScriptIntrinsicYuvToRGB.create(rsScript, Element.U8_4(rsScript));
    Type.Builder yuvType = new Type.Builder(rsScript, Element.YUV(rsScript));
    yuvType.setYuvFormat(ImageFormat.NV21);
    Allocation in = Allocation.createSized(rsScript, yuvType.create().getElement(), artifactImg.array().length);
    Allocation out = Allocation.createFromBitmap(rsScript, bmp);
    in.copyFrom(artifactImg.array());
    rsYUV.setInput(in);
    rsYUV.forEach(out);
    out.copyTo(bmp);
    in.destroy();
    out.destroy();
    rsYUV.destroy();
    rsScript.destroy();
    return bmp;
  }

  /**
   * Return image planes as a byte array. This method only copies the crop rectangle of the image.
   * Chroma planes are interleaved.
   *
   * @param image input image
   * @param data byte array to which the image planes are stored
   * @param channelOffset size of the luma plane; chroma data starts at this offset
   */
  private static void copyPlanes(Image image, byte[] data, int channelOffset) {
    Rect dataCropRect = image.getCropRect(); // Use crop rect (can be smaller than image bounds)
    Image.Plane[] channels = image.getPlanes();
    for (int i = 0; i < channels.length; ++i) {
      Image.Plane channel = channels[i];
      int c = 0;
      int outputStride = 0;
      int outputOffset = 0;
      switch (i) {
        case 0:
          outputStride = 1; // Luma channel (Y)
          c = 0;
          break;
        case 1:
          outputStride = 2; // Colour difference (Cb)
          c = channelOffset + 1;
          break;
        case 2:
          outputStride = 2; // Colour difference (Cr)
          c = channelOffset;
          break;
      }
      outputOffset += c;
      ByteBuffer buffer = channel.getBuffer();
      int rowStride = channel.getRowStride();
      int pixelStride = channel.getPixelStride();
      Rect channelRect =
          (i == 0)
              ? dataCropRect
              : new Rect(
                  dataCropRect.left / 2,
                  dataCropRect.top / 2,
                  dataCropRect.right / 2,
                  dataCropRect.bottom / 2);
      int width = channelRect.width();
      int height = channelRect.height();
      int rowLength;
      byte[] rowData = new byte[channel.getRowStride()];
      if (pixelStride == 1 && outputStride == 1) {
        rowLength = width;
      } else {
        rowLength = (width - 1) * pixelStride + 1;
      }

      for (int row = 0; row < height; row++) {
        buffer.position(
            (row + channelRect.top) * rowStride + channelRect.left * pixelStride);
        if (pixelStride == 1 && outputStride == 1) {
          buffer.get(data, outputOffset, rowLength);
          outputOffset += rowLength;
        } else {
          buffer.get(rowData, 0, rowLength);
          for (int col = 0; col < width; col++) {
            data[outputOffset] = rowData[col * pixelStride];
            outputOffset += outputStride;
          }
        }
      }
    }
  }

}
