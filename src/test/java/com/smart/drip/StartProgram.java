package com.smart.drip;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.drip.standin.ControllerStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The program's start, as the README runs it: the stand-ins from stubs/ on this machine, the app's
 * addresses pointed at them (drip.server), SignIn opened by Robolectric's activity controller; it
 * saves target/screenshots/signin.png and prints the texts on the screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram extends AppTestBase {

    @Test
    public void start() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(0).start();
        System.out.println("Server stand-in: " + SERVER.getBaseUrl() + ", controller stand-in: "
                + controller.getHost() + ":" + controller.getPort());
        // visible() attaches the window, so the decor view is laid out and can be drawn for the
        // screenshot.
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().visible().get();
        ScreenshotTest.save(signIn, "signin");
        System.out.println("Screenshot: " + new File("target/screenshots/signin.png").getAbsolutePath());
        View root = signIn.getWindow().getDecorView();
        printTexts(root);
        controller.stop();
    }

    /**
     * Depth-first walk that prints each visible TextView's text, or its hint when the text is
     * empty. An invisible or gone view prunes its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // String.valueOf on a null hint gives the string "null", which the next check filters
            // out.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!"null".equals(shown)) {
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + shown);
            }
        }
        // Buttons and edit fields are TextView subclasses, so they print too; a group prints its
        // own text, if any, before its children.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
