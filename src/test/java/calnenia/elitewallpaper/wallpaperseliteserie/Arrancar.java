package calnenia.elitewallpaper.wallpaperseliteserie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric stands in for the Android host. Starts the activity that the package
 * manager resolves for this package's launcher intent, lets the splash delay pass, and saves what
 * the window shows as target/arranque.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arrancar {

    @Test
    public void arrancar() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher entry in the manifest decides which activity starts. If the package has no
        // launcher entry, the intent is null and the next line throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        // 1600 ms outlasts the splash delay, which SplashTest shows has ended by 1500 ms. A
        // shorter wait would capture the screen before its button appears.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1600));

        View pantalla = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the window must already be laid out,
        // which setup() does.
        Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(imagen));
        // This path is relative to the working directory. FileOutputStream does not create
        // folders, so target must already exist.
        File salida = new File("target/arranque.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(salida)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + salida);
    }
}
