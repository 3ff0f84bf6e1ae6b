package com.telnodex.mykey;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.drupal.DrupalServer;
import com.telnodex.stubs.directions.DirectionsServer;
import com.telnodex.stubs.hotel.HotelApiServer;
import com.telnodex.stubs.platform.PlatformApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command (not part of the test suite): starts the replacement hotel,
 * platform and Drupal APIs and Directions, launches the manifest's launcher in Robolectric as a user opens the app, prints the shown
 * modules and texts, and writes target/screen.png.
 * Run: mvn -q -B test -Dtest=ShowApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowApp {

    @Test
    public void show() throws IOException {
        HotelApiServer hotel = new HotelApiServer();
        hotel.start(8090);
        PlatformApiServer platform = new PlatformApiServer();
        platform.start(8089);
        DrupalServer drupal = new DrupalServer().start(8093);
        DirectionsServer directions = new DirectionsServer();
        directions.start(0);
        try {
            MyKeyActivity activity = AppHost.launch();
            View screen = activity.getWindow().getDecorView();
            System.out.println("Body module: " + activity.getBodyModuleId());
            System.out.println("Texts on screen: " + AppHost.texts(screen));
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/screen.png");
            AppHost.close();
        } finally {
            directions.stop();
            drupal.stop();
            platform.stop();
            hotel.stop();
        }
    }
}
