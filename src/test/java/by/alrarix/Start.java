package by.alrarix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Start: runs the app in its host here. It starts the station server, launches the activity
 * that the manifest names MAIN/LAUNCHER, lets it load, prints what the screen shows and saves a
 * picture of it as target/start.png. Run by name: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.startServer();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        final long until = System.currentTimeMillis() + 5000;
        Host.waitFor(() -> System.currentTimeMillis() > until);

        View screen = activity.getWindow().getDecorView();
        System.out.println("=== " + launcher.getSimpleName() + " ===");
        for (String text : Host.texts(screen)) {
            System.out.println(text);
        }
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("=== picture: " + file.getAbsolutePath() + " ===");
    }
}
