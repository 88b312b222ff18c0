// Stand-in for mylhyl Android-Zxing (com.mylhyl.zxing.scanner.encode): draws a QR code with zxing core.
package com.mylhyl.zxing.scanner.encode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class QREncode {

    private final Builder mBuilder;

    private QREncode(Builder builder) {
        mBuilder = builder;
    }

    /** The code as a square bitmap in the builder's colour on white, or null when the contents cannot be encoded. */
    public Bitmap encodeAsBitmap() {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, mBuilder.margin);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(mBuilder.contents, BarcodeFormat.QR_CODE, mBuilder.size, mBuilder.size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? mBuilder.color : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static class Builder {

        private int color = Color.BLACK;
        private int margin = 4;
        private int size;
        private String contents;
        private ParsedResultType parsedResultType = ParsedResultType.TEXT;

        /** The code is sized to 7/8 of the shorter side of the screen. */
        public Builder(Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            size = Math.min(metrics.widthPixels, metrics.heightPixels) * 7 / 8;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        /** Only text-like contents are supported: they are encoded exactly as given. */
        public Builder setParsedResultType(ParsedResultType parsedResultType) {
            this.parsedResultType = parsedResultType;
            return this;
        }

        public Builder setContents(String contents) {
            this.contents = contents;
            return this;
        }

        /** Quiet zone around the code, in modules. */
        public Builder setMargin(int margin) {
            this.margin = margin;
            return this;
        }

        public QREncode build() {
            if (parsedResultType != ParsedResultType.TEXT && parsedResultType != ParsedResultType.URI) {
                throw new IllegalArgumentException("Unsupported content type " + parsedResultType);
            }
            return new QREncode(this);
        }
    }
}
