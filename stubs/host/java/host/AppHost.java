package host;

import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.dorrobex.taskty.activities.Categories;
import com.dorrobex.taskty.activities.Splash;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Stand-in for the Android device that hosts the app, here Robolectric: it does what a device does
 * and Robolectric leaves out, then launches the app from its launcher the way a device does. The
 * device runs the manifest's content providers before the app; Retrofit, recognising Android,
 * delivers its callbacks on the main looper; a Spinner's setSelection tells its listener once,
 * after layout, not also at once; and, with no Google Play services on this device, the
 * advertising-id service can't be bound (Robolectric would accept the bind and never connect, and
 * the Facebook SDK waits for it on the AsyncTask pool for good). Used by the start command
 * (StartApp) and by the tests.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Call once before the app starts, before Retrofit is first used.
     */
    public static void boot() {
        // Retrofit picks its Android platform, with main-thread callbacks, from this property.
        System.setProperty("java.vm.name", "Dalvik");
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        try {
            ProviderInfo[] providers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                        provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts Splash with the given intent's extras, as the launcher or a tapped notification does,
     * follows it to the Categories it opens, and brings that up.
     */
    public static Categories launch(Intent intent) {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class, intent).setup();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        return Robolectric.buildActivity(Categories.class, next).setup().get();
    }

    /**
     * Runs the main looper, while the app's background work goes on, until the condition holds.
     */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not reach the expected state in " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
