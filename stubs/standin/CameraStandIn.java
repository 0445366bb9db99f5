/*
 * Stand-in for the phone's camera (a device): it holds the frame the camera currently sees and
 * hands it to the QR scanner (view.zxing.CaptureActivity) when asked. A test or the start command
 * sets the frame, for example a QR code drawn with zxing through showQrCode; null means the camera
 * sees nothing that can be read.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public final class CameraStandIn {

    private static volatile Bitmap frame;

    private CameraStandIn() {
    }

    /** The frame the camera sees now, or null. */
    public static Bitmap getFrame() {
        return frame;
    }

    public static void setFrame(Bitmap bitmap) {
        frame = bitmap;
    }

    /** Points the camera at a QR code holding the text (black modules on white, 4-module margin). */
    public static void showQrCode(String text) {
        setFrame(qrBitmap(text, 240));
    }

    public static Bitmap qrBitmap(String text, int size) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        } catch (WriterException e) {
            throw new IllegalArgumentException("cannot encode as QR code: " + text, e);
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
