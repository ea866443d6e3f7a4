package com.dorrobex.taskty;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.dorrobex.taskty.activities.Categories;
import com.dorrobex.taskty.fragments.RegisterationFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import host.AppHost;

/**
 * What every test shares: a fresh backend stand-in from its seed, the host booted, and ways to
 * drive the app as a user does and to wait for its background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    /** The seeded customer with orders, a wallet and a used recharge code. */
    static final String KNOWN_MOBILE = "01012345678";
    static final String KNOWN_GUID = "3f2b8c1e-7a4d-4e9b-b5c6-0d1e2f3a4b5c";

    protected BackendServer server;
    protected Categories activity;

    @Before
    public void startBackendAndHost() {
        BackendServer.startFromSystemProperty().stop();
        server = BackendServer.startFromSystemProperty();
        AppHost.boot();
    }

    /**
     * Lets the app's queued background tasks end within this test, and their results reach the
     * screen, so none of them answers into the next one. The app runs them one after another, so
     * a task queued last runs after them. A second round ends the tasks that those results start.
     */
    @After
    public void finishBackgroundWork() {
        for (int round = 0; round < 2; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            waitFor(() -> done.getCount() == 0);
            settle();
        }
    }

    /** Opens the app from its launcher with these extras (none for a plain start). */
    protected Categories launch(Intent intent) {
        activity = AppHost.launch(intent);
        return activity;
    }

    protected Categories launch() {
        return launch(new Intent());
    }

    protected void waitFor(BooleanSupplier condition) {
        AppHost.idleUntil(condition, 15000);
    }

    /** Lets the background work started so far finish and its results reach the screen. */
    protected void settle() {
        long end = System.currentTimeMillis() + 600;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Turns the device: the activity is made anew from its saved state, as a rotation does. */
    protected void rotate() {
        Categories before = activity;
        before.recreate();
        waitFor(() -> ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .stream().anyMatch(a -> a instanceof Categories && a != before));
        activity = (Categories) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .stream().filter(a -> a instanceof Categories).findFirst().get();
    }

    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected <T extends Fragment> T waitForScreen(Class<T> screen) {
        waitFor(() -> screen.isInstance(current()) && current().getView() != null);
        return screen.cast(current());
    }

    /** Taps a drawer item, as the user does through the navigation view. */
    protected void drawer(int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    protected <V extends View> V view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** Stores what a registered, verified customer's device holds after registration. */
    protected static void signInKnownCustomer() {
        prefs().edit().putString("user_id", KNOWN_GUID).putString("phone", KNOWN_MOBILE)
                .putString("username", "أحمد عبد الله").putString("address", "مدينة نصر")
                .putString("CityId", "1").putString("AreaId", "10").putInt("verified", 0).commit();
    }

    /** The last code the backend "sent by SMS" to this mobile, read from its log as a user would. */
    protected String smsCode(String mobile) {
        String code = null;
        Pattern line = Pattern.compile("SMS to " + mobile + ": \\D*(\\d+)");
        List<String> log = server.log();
        for (String entry : log) {
            Matcher m = line.matcher(entry);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills the registration screen's name, mobile and address, asks for a code, waits for its field. */
    protected void requestCode(String mobile) {
        waitForScreen(RegisterationFragment.class);
        Spinner areas = view(R.id.area_spinner_registeration);
        waitFor(() -> areas.getAdapter() != null && areas.getAdapter().getCount() > 0);
        settle();
        ((EditText) view(R.id.name_edt_registeration)).setText("سارة محمود");
        ((EditText) view(R.id.phone_edt_registeration)).setText(mobile);
        ((EditText) view(R.id.address_edt_registeration)).setText("12 شارع التحرير");
        click(R.id.next_btn_registeration);
        waitFor(() -> view(R.id.verification_code_registeration).getVisibility() == View.VISIBLE);
    }

    /** Taps row position of the list with this id, as a user tapping it does. */
    protected void tapRow(int listId, int position) {
        ListView list = view(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** Opens a coupon dialog with this button, sends the code and lets its reply arrive. */
    protected Dialog sendCoupon(int buttonId, String code) {
        click(buttonId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_promo)).setText(code);
        dialog.findViewById(R.id.btn_save).performClick();
        settle();
        return dialog;
    }
}
