/*
 * Renders each screen of the student's start-up path and writes it as a PNG, using Robolectric's
 * native graphics at a fixed 360 by 640 dp, mdpi size. The test moves on by taking the intent the
 * previous activity started and building that activity itself, as the system would. The shots
 * counter numbers the files in the order they are saved.
 */
package com.melderio.example.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melderio.example.R;
import com.melderio.example.SplashScreenV2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app as a person starts it (README, "Running the app"): the launcher with the backend
 * replacement running, then every activity it starts, signing in as the seed student on the way.
 * Each screen reached is saved as target/screenshots/NN-Activity.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ScreenshotTour extends StartTest {

    /**
     * Counts the files saved in one test. It is incremented before use, so the first file is
     * numbered 01.
     */
    private int shots;

    @Test
    public void fromTheLauncherToTheStudentHome() throws IOException {
        Activity screen = Robolectric.buildActivity(SplashScreenV2.class).setup().get();
        save(screen, "");
        pass(3000);
        screen = next();                                   // the login screen
        save(screen, "");
        ((EditText) screen.findViewById(R.id.txtMobileNumber)).setText(STUDENT);
        screen.findViewById(R.id.btnContinue).performClick();
        View password = screen.findViewById(R.id.flPassword);
        await(() -> password.getVisibility() == View.VISIBLE);
        save(screen, "-password");
        ((EditText) screen.findViewById(R.id.txtPassword)).setText("234567");
        screen.findViewById(R.id.btnContinue).performClick();
        Activity dashboard = next();                       // the student's dashboard and home
        TextView name = dashboard.findViewById(R.id.txtName);
        // The greeting is filled once the profile has loaded, so the shot waits for non-empty
        // text.
        await(() -> name != null && name.getText().length() > 0);
        save(dashboard, "");
    }

    /** Launches the activity the app started last, as the system would. */
    private static Activity next() {
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] intent = new Intent[1];
        await(() -> (intent[0] = started()) != null);
        return Robolectric.buildActivity(activityClass(intent[0]), intent[0]).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The started intent names its target by class name. A name with no matching class
            // fails the test with an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void save(Activity activity, String suffix) throws IOException {
        pass(100);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. The pass just before gives layout and
        // pending work time to settle first.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the third shot, of LoginActivityV2 with suffix -password, becomes
        // target/screenshots/03-LoginActivityV2-password.png.
        File out = new File(String.format("target/screenshots/%02d-%s%s.png", ++shots,
                activity.getClass().getSimpleName(), suffix));
        // mkdirs creates target/screenshots on the first shot and does nothing once it exists.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // compress returns false when it cannot write the PNG, which fails the test. The
            // quality of 100 has no effect on the lossless PNG format.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
    }
}
