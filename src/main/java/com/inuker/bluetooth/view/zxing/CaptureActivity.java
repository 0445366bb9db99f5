/*
 * Polls the camera for frames while the screen is in the foreground and tries to read a QR code
 * from each. A runnable posted on the inherited mHandler decodes one frame per run and reposts
 * itself every 200 ms until it reads a code; onResume starts this loop and onPause removes it. The
 * first text read is broadcast and the activity finishes.
 */
package com.inuker.bluetooth.view.zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.inuker.bluetooth.NEWBLE.BaseActivity;
import com.inuker.bluetooth.bulltron.R;

import java.util.EnumMap;
import java.util.Map;

import standin.CameraStandIn;

/**
 * 扫描二维码：每隔一段时间从相机取一帧，用 zxing 解码；读到内容后以广播 SCAN_QR（首页的分享绑定）和
 * SCAN_QR_4G（添加4G设备的设备ID）发出，附加字段 "scan" 为二维码文本，然后关闭页面。
 */
public class CaptureActivity extends BaseActivity {

    private static final String TAG = "CaptureActivity";
    /** Time between two frames taken from the camera. */
    private static final long FRAME_INTERVAL_MS = 200;

    private ImageView imgBack;

    private final Runnable decodeRunnable = new Runnable() {
        @Override
        public void run() {
            // A null frame is handled like an unreadable one and retried after the interval.
            Bitmap frame = CameraStandIn.getFrame();
            String text = frame == null ? null : decode(frame);
            if (text != null) {
                // The loop is not reposted after a read, so only one code is handled before the
                // activity finishes.
                handleDecode(text);
            } else {
                mHandler.postDelayed(this, FRAME_INTERVAL_MS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxl_capture);
        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.post(decodeRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(decodeRunnable);
    }

    /**
     * Reads a QR code from the frame; null when the frame holds none that can be read.
     */
    static String decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        // Holds one ARGB int per pixel; a 640 x 480 frame needs 307200 entries.
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER spends more time on each frame for a better chance of a read, and
        // CHARACTER_SET makes zxing read the code's bytes as UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void handleDecode(String text) {
        Log.e(TAG, "handleDecode: " + text);
        // setPackage limits both broadcasts to receivers in this app; both carry the same text
        // under "scan".
        sendBroadcast(new Intent("SCAN_QR").putExtra("scan", text).setPackage(getPackageName()));
        sendBroadcast(new Intent("SCAN_QR_4G").putExtra("scan", text).setPackage(getPackageName()));
        finish();
    }
}
