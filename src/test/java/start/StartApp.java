package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.BatteryStandIn;
import standin.BleBatteries;
import standin.ServerStandIn;
import standin.TestPhone;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): starts the app under Robolectric from the manifest's launcher
 * activity, follows the screens it opens, taps the texts given in -Dtaps=a,b,… one after another,
 * then prints the visible texts of the screen it reached and saves target/screen.png.
 * The phone is TestPhone's (location on, permissions granted), with Bluetooth on and two battery
 * stand-ins in range, and the server stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity current;
    private BleBatteries ble;

    @Test
    public void start() throws Exception {
        TestPhone.setUp();
        ServerStandIn server = ServerStandIn.start();
        ble = new BleBatteries();
        ble.add(new BatteryStandIn("DL-BAT01", "C4:00:00:00:00:01"));
        ble.add(new BatteryStandIn("DL-BAT02", "C4:00:00:00:00:02"));

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        current = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        follow();
        String taps = System.getProperty("taps", "");
        // An empty property would otherwise split into one empty string, and find could then tap a
        // clickable view whose text is empty.
        for (String text : taps.isEmpty() ? new String[0] : taps.split(",")) {
            View target = find(topView(), text.trim());
            // The run stops at the first text that cannot be found rather than tapping on from the
            // wrong screen.
            if (target == null) throw new AssertionError("nothing to tap reads \"" + text + "\"");
            System.out.println("tap: " + text);
            target.performClick();
            follow();
        }
        View top = topView();
        System.out.println("screen: " + current.getClass().getName());
        List<String> texts = new ArrayList<>();
        // With a dialog on top, the activity's texts are printed first and then the dialog's.
        // Without a dialog, top is the activity's window, which is printed only once.
        if (top != current.getWindow().getDecorView()) texts(current.getWindow().getDecorView(), texts);
        texts(top, texts);
        for (String t : texts) System.out.println("  " + t);
        screenshot(top);
        server.stop();
    }

    /** Lets delays pass and opens each activity that the current one starts, as Android would. */
    private void follow() throws Exception {
        // quiet counts rounds with no new activity from this app. Each such round sleeps 100 ms,
        // so follow returns after about 2 s without a start, and every new start resets the count.
        for (int quiet = 0; quiet < 20; ) {
            ble.advertise();
            shadowOf(Looper.getMainLooper()).idle();
            // Each call takes one started intent off the queue, so every start is handled once.
            // Intents without a component or for another package are dropped.
            Intent next = shadowOf(current).getNextStartedActivity();
            ActivityInfo info = next == null || next.getComponent() == null ? null
                    : app.getPackageManager().getActivityInfo(next.getComponent(), 0);
            if (info != null && info.packageName.equals(app.getPackageName())) {
                current = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), next).setup().get();
                quiet = 0;
            } else {
                Thread.sleep(100);
                quiet++;
            }
        }
    }

    private View topView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // The whole text must match exactly. The tap goes to the label or its nearest ancestor
        // with a click listener, so a label inside a clickable row taps the row. If none is
        // clickable, the search goes on through the children and then the siblings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) return v;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void screenshot(View view) throws Exception {
        // createBitmap rejects a width or height of zero, which a view that was never laid out
        // would have, so each side is at least 1.
        int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Areas the view leaves transparent come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        // The path is resolved against the working directory, and the target directory must
        // already exist or the stream fails to open.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath() + " (" + w + "x" + h + ")");
    }
}
