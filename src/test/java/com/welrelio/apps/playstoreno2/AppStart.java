package com.welrelio.apps.playstoreno2;

import static com.welrelio.apps.playstoreno2.TestSupport.follow;
import static com.welrelio.apps.playstoreno2.TestSupport.idleFor;
import static com.welrelio.apps.playstoreno2.TestSupport.launch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.welrelio.apps.playstoreno2.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: `mvn -B test -Dtest=AppStart`. Starts the backend stand-in (TestPlayStoreApplication),
 * launches the launcher activity as the phone would, grants the permissions it asks for, runs until
 * the home screen is up, prints what it shows and writes target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity home = follow(launch(), MainActivity.class);
        TestSupport.idleUntil(() -> home.findViewById(R.id.tv_main_notice).getVisibility() == View.VISIBLE, 10000); // its notice is in
        for (int i = 0; i < 50; i++) idleFor(100);
        View screen = home.getWindow().getDecorView();
        System.out.println("Server: " + System.getProperty("playstoreno2.server"));
        System.out.println("Home screen shows: " + TestSupport.texts(screen));
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
