package com.torvotro.dc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.torvotro.dc.activity.LoginActivity;
import com.torvotro.dc.activity.SplashActivity;
import com.torvotro.dc.guide.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app from its launcher against the stand-in server, follows the screens it
 * opens (signing in and passing the guide when -Dusername and -Dpassword are given), prints the screen it ends on and
 * saves a picture of it to -Dscreenshot (target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void run() throws Exception {
        Classroom.start();
        Activity activity = Classroom.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // Without -Dusername the run stops on whatever screen needs input, such as the login.
        String username = System.getProperty("username");
        // Ends once no new screen opens within nextStarted's wait.
        for (Intent next; (next = nextStarted()) != null; ) {
            activity = Classroom.launch(next);
            if (activity instanceof LoginActivity && username != null) {
                ((EditText) activity.findViewById(R.id.edt_username)).setText(username);
                ((EditText) activity.findViewById(R.id.edt_password)).setText(System.getProperty("password", ""));
                activity.findViewById(R.id.btn_login).performClick();
            } else if (activity instanceof GuideActivity && username != null) {
                activity.findViewById(R.id.btn_done).performClick();
            }
        }
        System.out.println("On screen: " + activity.getClass().getSimpleName());
        View view = activity.getWindow().getDecorView();
        // The decor view is sized by the w360dp-h640dp qualifiers; native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        String file = System.getProperty("screenshot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
        Classroom.server.stop();
    }

    /**
     * The screen the app opens next, once the web answers it waits for have come.
     */
    private static Intent nextStarted() throws Exception {
        // Up to 100 rounds of idling the main looper and sleeping 20 ms, about two seconds of
        // waiting, before giving up with null.
        for (int i = 0; i < 100; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null)
                return next;
            Thread.sleep(20);
        }
        return null;
    }
}
