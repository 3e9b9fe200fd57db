/*
 * Opens the launcher activity under Robolectric, draws its whole window into a bitmap, and saves
 * it as a PNG in the target folder.
 */
package app.com.nn.vdwt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric: launches the launcher activity and writes its screen to
 * target/screen.png (the README's start command runs this class alone).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ActivityController<DemoActivity_> controller = Robolectric.buildActivity(DemoActivity_.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View screen = controller.get().getWindow().getDecorView();
        // setup and idle have laid out the decor view, so its size is not zero;
        // Bitmap.createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // the target folder does not exist.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Launcher screen written to " + out.getAbsolutePath());
    }
}
