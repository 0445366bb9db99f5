package util;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The SOS light for alarms: the camera torch blinks S-O-S (··· ––– ···) over and over until it
 * is switched off. The blinking runs on the main thread's Handler.
 */
public class FlashlightUtil {

    private static final String TAG = "FlashlightUtil";

    /** One unit of the pattern, in ms: a dot is 1 unit, a dash 3. */
    private static final long UNIT = 200;
    /** Torch-on time of each of the nine signals of S-O-S. */
    private static final long[] ON_TIMES = {
            UNIT, UNIT, UNIT, 3 * UNIT, 3 * UNIT, 3 * UNIT, UNIT, UNIT, UNIT};
    /** Torch-off time after each signal: 1 unit inside a letter, 3 between letters, 7 after the word. */
    private static final long[] OFF_TIMES = {
            UNIT, UNIT, 3 * UNIT, UNIT, UNIT, 3 * UNIT, UNIT, UNIT, 7 * UNIT};

    private static FlashlightUtil instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private boolean mRunning;
    private int mStep;
    private boolean mTorchOn;

    private final Runnable mStepRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            if (!mTorchOn) {
                setTorch(true);
                mHandler.postDelayed(this, ON_TIMES[mStep]);
            } else {
                setTorch(false);
                long off = OFF_TIMES[mStep];
                mStep = (mStep + 1) % ON_TIMES.length;
                mHandler.postDelayed(this, off);
            }
        }
    };

    public static synchronized FlashlightUtil getInstance() {
        if (instance == null) {
            instance = new FlashlightUtil();
        }
        return instance;
    }

    /**
     * Starts the SOS blinking. The alarm timers call this on every tick; while the light is
     * already blinking a call does nothing, so the pattern is not restarted.
     */
    public void sosOn(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (mRunning) {
            return;
        }
        mRunning = true;
        mStep = 0;
        mTorchOn = false;
        mHandler.post(mStepRunnable);
    }

    /** Stops the blinking and turns the torch off; does nothing when the SOS light is not on. */
    public void sosOff() {
        boolean active = mRunning || mTorchOn;
        mRunning = false;
        mHandler.removeCallbacks(mStepRunnable);
        if (active) {
            setTorch(false);
        }
    }

    /** As {@link #sosOff()}; the context is used if the light was never started with one. */
    public void sosOff(Context context) {
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        sosOff();
    }

    /** Stops the SOS light at the end of an alarm; the same as {@link #sosOff(Context)}. */
    public void sosstop(Context context) {
        sosOff(context);
    }

    private void setTorch(boolean on) {
        mTorchOn = on;
        if (mContext == null) {
            return;
        }
        try {
            CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager == null) {
                return;
            }
            String cameraId = findFlashCamera(cameraManager);
            if (cameraId != null) {
                cameraManager.setTorchMode(cameraId, on);
            }
        } catch (Exception e) {
            // No camera, no flash, camera in use or no permission: the alarm goes on without light.
            Log.e(TAG, "setTorch(" + on + "): " + e);
        }
    }

    /** The first camera that reports a flash; if none says either way, the first camera. */
    private static String findFlashCamera(CameraManager cameraManager) throws Exception {
        String[] ids = cameraManager.getCameraIdList();
        String unknown = null;
        for (String id : ids) {
            Boolean flash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if (Boolean.TRUE.equals(flash)) {
                return id;
            }
            if (flash == null && unknown == null) {
                unknown = id;
            }
        }
        return unknown;
    }
}
