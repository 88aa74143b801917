package torvizo.elssen.kr.torvizo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.Sensor;
import stubs.WebServer;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the job tests. */
final class Jobs {
    private Jobs() {
    }

    /** The phone, with the app installed and signed as on a device, and the web server stand-in running. */
    static WebServer start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature("0123456789abcdef")};
        return WebServer.start();
    }

    /** MainActivity opened on the sensor, as DeviceScan opens it, with its service bound. */
    static ActivityController<MainActivity> main(Sensor sensor) {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.onBind(null));
        Intent intent = new Intent(app, MainActivity.class).putExtra("address", sensor.device.getAddress());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** MainActivity connected to the sensor, its first readings and settings in. */
    static MainActivity connected(Sensor sensor) {
        MainActivity main = main(sensor).get();
        after(8000);
        return main;
    }

    static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** The resource a view's background was made from. */
    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Draws the next frame of the activity's window, which also moves on what scrolls or slides in it. */
    static void frame(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()),
                Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
        after(10);
    }

    /** Runs the main looper until the condition holds; background work (network) gets real time. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on. */
    static void after(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
