/*
 * Small working replacement for TiffBitmapFactory (a native TIFF decoder not served by the
 * registry): decodes TIFF through the JDK's own javax.imageio TIFF reader (Java 9+) into an
 * android.graphics.Bitmap. Honours the Options the app sets: inJustDecodeBounds (only
 * outWidth/outHeight are set, null is returned), inDirectoryNumber (the page), inSampleSize
 * (every n-th pixel in both directions), inPreferredConfig (the Bitmap's config) and
 * inAvailableMemory (a decode whose pixels would need more bytes returns null).
 * A file that cannot be read as TIFF gives null.
 */
package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class TiffBitmapFactory {
    public enum ImageConfig {
        ARGB_8888(Bitmap.Config.ARGB_8888, 4),
        RGB_565(Bitmap.Config.RGB_565, 2);

        final Bitmap.Config bitmapConfig;
        final int bytesPerPixel;

        ImageConfig(Bitmap.Config bitmapConfig, int bytesPerPixel) {
            this.bitmapConfig = bitmapConfig;
            this.bytesPerPixel = bytesPerPixel;
        }
    }

    public static class Options {
        /** Only read the size into outWidth/outHeight; decodeFile then returns null. */
        public boolean inJustDecodeBounds = false;
        /** Keep every n-th pixel across and down (values below 1 count as 1). */
        public int inSampleSize = 1;
        /** The page (TIFF directory) to decode, from 0. */
        public int inDirectoryNumber = 0;
        public ImageConfig inPreferredConfig = ImageConfig.ARGB_8888;
        /** Most bytes the decoded pixels may take; 0 or less for no limit. */
        public long inAvailableMemory = 0;
        public int outWidth;
        public int outHeight;

        public Options() {
        }
    }

    private TiffBitmapFactory() {
    }

    public static Bitmap decodeFile(File file, Options options) {
        if (options == null) {
            options = new Options();
        }
        try (ImageInputStream input = ImageIO.createImageInputStream(file)) {
            if (input == null) {
                return null;
            }
            ImageReader reader = tiffReader(input);
            if (reader == null) {
                return null;
            }
            try {
                reader.setInput(input, false);
                int page = options.inDirectoryNumber;
                int sample = Math.max(1, options.inSampleSize);
                int width = (reader.getWidth(page) + sample - 1) / sample;
                int height = (reader.getHeight(page) + sample - 1) / sample;
                options.outWidth = width;
                options.outHeight = height;
                if (options.inJustDecodeBounds) {
                    return null;
                }
                ImageConfig config = options.inPreferredConfig != null ? options.inPreferredConfig : ImageConfig.ARGB_8888;
                if (options.inAvailableMemory > 0
                        && (long) width * height * config.bytesPerPixel > options.inAvailableMemory) {
                    return null;
                }

                ImageReadParam param = reader.getDefaultReadParam();
                param.setSourceSubsampling(sample, sample, 0, 0);
                BufferedImage image = reader.read(page, param);
                int w = image.getWidth();
                int h = image.getHeight();
                int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
                return Bitmap.createBitmap(argb, w, h, config.bitmapConfig);
            } finally {
                reader.dispose();
            }
        } catch (IOException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    private static ImageReader tiffReader(ImageInputStream input) throws IOException {
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("tiff");
        while (readers.hasNext()) {
            ImageReader reader = readers.next();
            if (reader.getOriginatingProvider().canDecodeInput(input)) {
                return reader;
            }
            reader.dispose();
        }
        return null;
    }
}
