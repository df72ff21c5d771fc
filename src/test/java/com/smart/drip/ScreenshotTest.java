/*
 * Renders the sign-in screen and the dashboards of users of types 1, 2 and 3 to PNG files under
 * target/screenshots, on a 360×640 dp xhdpi display with native graphics so real pixels are drawn.
 * layOut sizes the window's decor view to the display, and save draws that view into a bitmap and
 * writes it out. Before the type-1 picture, the test gives that user a controller with a zone and
 * a latest message on the server, then waits until the dashboard shows it.
 */
package com.smart.drip;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Pictures of the start (SignIn) and of Dashboard for user types 1, 2 and 3 (J1, J8, J10, J11). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenshotTest extends AppTestBase {

    /** Measures and lays out the screen at the display's size, as a device would. */
    static View layOut(Activity a) {
        View decor = a.getWindow().getDecorView();
        int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY specs force the decor to the full display size. Without measure and layout the
        // view stays 0×0, and Bitmap.createBitmap refuses a zero width or height.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        return decor;
    }

    static void save(Activity a, String name) throws Exception {
        View decor = layOut(a);
        int w = decor.getWidth(), h = decor.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        // Creates target/screenshots on first use. The result of mkdirs is not checked, so a
        // folder that cannot be made shows up as the FileOutputStream throwing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Checks only that bytes were written; the picture itself is not compared with anything.
        assertTrue(file.length() > 0);
    }

    @Test
    public void startAndDashboardOfEachUserType() throws Exception {
        save(Robolectric.buildActivity(SignIn.class).setup().get(), "signin");
        String mobile = newMobile();
        String userId = register(mobile, "secret1", 1);
        int product = SERVER.addDevice("TC" + mobile, "ctrl", "Controllers", "SD-1", "2020-01-01", 0);
        int controller = api("POST", "controller", "{\"userId\":" + userId + ",\"productId\":" + product
                + ",\"deviceName\":\"Pump house\",\"simNumber\":\"9876543210\",\"countryCode\":\"91\"}")
                .getJSONObject("data").getInt("userDeviceId");
        SERVER.setControllerStatus(controller, "zoneNo", "Zone 2");
        SERVER.setControllerStatus(controller, "ctrlLatestMsg", "Motor stopped: dry run");
        Dashboard customer = signIn(mobile, "secret1");
        // Keeps the type-1 picture from being taken before the device list shows the controller
        // named when it was added.
        idleUntil(() -> shows(customer.getWindow().getDecorView(), "Pump house"));
        save(customer, "dashboard-type1");
        save(newUserSignedIn(2), "dashboard-type2");
        save(newUserSignedIn(3), "dashboard-type3");
    }
}
