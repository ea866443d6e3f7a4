package host;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorrobex.taskty.R;
import com.dorrobex.taskty.activities.Categories;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import backend.BackendServer;

/**
 * The app's start on this host (README): the backend stand-in comes up, the app is launched from
 * Splash, and once Categories shows home with the backend's categories and banners it prints what
 * the screen shows and saves a PNG of the window (system property screenshot, by default
 * target/home.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        BackendServer server = BackendServer.startFromSystemProperty();
        System.out.println("Backend stand-in at " + server.baseUrl());
        AppHost.boot();
        Categories activity = AppHost.launch(new Intent());
        GridView grid = activity.findViewById(R.id.gv);
        ViewPager banners = activity.findViewById(R.id.vp);
        AppHost.idleUntil(() -> grid.getAdapter() != null && banners.getAdapter() != null
                && banners.getAdapter().getCount() > 0, 30000);
        // Let the images arrive; a slow one is left as it is.
        try {
            AppHost.idleUntil(() -> imagesShown(grid) && imagesShown(banners), 10000);
        } catch (AssertionError slow) {
            System.out.println("(some images were still loading)");
        }

        View window = activity.getWindow().getDecorView();
        System.out.println("The screen shows:");
        print(window, "  ");
        System.out.println("  " + banners.getAdapter().getCount() + " banners, " + grid.getAdapter().getCount() + " categories");

        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        String file = System.getProperty("screenshot", "target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved the window to " + file);
    }

    private static boolean imagesShown(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() == null) {
                return false;
            }
            if (child instanceof ViewGroup && !imagesShown((ViewGroup) child)) {
                return false;
            }
        }
        return true;
    }

    /** Every shown text on the screen, in the order of the view tree. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
