package util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.inuker.bluetooth.base.DemoApplication;
import com.inuker.bluetooth.bulltron.R;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Small checks and text helpers shared by the screens.
 */
public class Utils {

    /** The serial number register block is 12 registers, 24 bytes. */
    private static final int SN_MAX_LENGTH = 24;

    /**
     * True when the serial number read from the battery (registers 0x57-0x62, trailing 00 bytes
     * removed) is one the app can report under: after trimming it is not empty, at most 24
     * characters, and only ASCII letters, digits, '-' or '_'. A battery that was never given a
     * serial reads as all 00 (empty) or all FF (not ASCII), and both fail.
     */
    public static boolean SNCodeCheck(String snCode) {
        if (snCode == null) {
            return false;
        }
        String sn = snCode.trim();
        if (sn.isEmpty() || sn.length() > SN_MAX_LENGTH) {
            return false;
        }
        for (int i = 0; i < sn.length(); i++) {
            char c = sn.charAt(i);
            boolean ok = (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                    || c == '-' || c == '_';
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when an activity of class cls is the one the user sees. When context is that activity,
     * its own lifecycle answers (resumed means on top); otherwise the top activity of the app's
     * task is asked of the ActivityManager.
     */
    public static boolean isActivityTop(Class<?> cls, Context context) {
        if (cls == null || context == null) {
            return false;
        }
        if (cls.isInstance(context) && context instanceof Activity && context instanceof LifecycleOwner) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }
            return ((LifecycleOwner) context).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        return top != null && cls.getName().equals(top.getClassName());
    }

    /** Length in bytes of the text as the device receives it (UTF-8), e.g. "ab" 2, "电池" 6. */
    public static int stringToByte(String text) {
        if (text == null) {
            return 0;
        }
        return text.getBytes(StandardCharsets.UTF_8).length;
    }

    /**
     * The fault ID of a history record, given as the record's hex byte, shown as a decimal
     * number, e.g. "0A" gives "10" (the same number the history upload sends as ErrCode).
     * Text that is not hex is returned as it is.
     */
    public static String getHistoryID(String hexId) {
        if (hexId == null) {
            return "";
        }
        try {
            return String.valueOf(Integer.parseInt(hexId.trim(), 16));
        } catch (NumberFormatException e) {
            return hexId;
        }
    }

    /**
     * The action of a history record: 1 = the fault arose (R.string.changsheng), 0 = it cleared
     * (R.string.xiaoshi); any other value is shown as its number.
     */
    public static String getResult(int produceOrVanish) {
        if (produceOrVanish == 1) {
            return DemoApplication.getInstance().getString(R.string.changsheng);
        } else if (produceOrVanish == 0) {
            return DemoApplication.getInstance().getString(R.string.xiaoshi);
        }
        return String.valueOf(produceOrVanish);
    }
}
