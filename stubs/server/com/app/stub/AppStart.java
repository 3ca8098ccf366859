/*
 * Stand-in for the Android host: the README's start command. It runs the manifest's launcher
 * activity under Robolectric the way a device would (stub server on loopback with a few posts by
 * other users, a location saved by an earlier run, the location permission granted), prints the
 * rows that the first tab shows and saves a screenshot to target/start.png.
 */
package com.app.stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.app.pineapple.AppTestBase;
import com.app.pineapple.R;
import com.app.pineapple.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        String alice = otherUser("device-alice");
        String bob = otherUser("device-bob");
        post(alice, "楼下新开了一家菠萝包店，排队的人好多", LAT, LNG, false);
        post(bob, "今天的晚霞真好看", "39.9100", "116.4000", true);
        post(alice, "有人周末一起去爬山吗？", "39.9000", "116.4100", false);

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.view_pager).findViewById(R.id.list_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() - list.getFooterViewsCount() >= 3;
            }
        });
        System.out.println("First tab (" + activity.getString(R.string.app_name) + "):");
        for (String row : rows(list)) {
            System.out.println("  " + row);
        }

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
