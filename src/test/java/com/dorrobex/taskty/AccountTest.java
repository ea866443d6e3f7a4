/*
 * Drives registration and code verification through the screens and counts the codes sent by
 * reading the backend's log. Each test launches the app and either opens registration from a
 * drawer item or relies on saved preferences. It then checks toasts, the verified flag and which
 * screen follows. One test puts BackendProxy in front of the backend to get empty and failing
 * replies, and the last stops the backend to check the offline message. The verified flag reads 1
 * while a code is pending and 0 once one is accepted.
 */
package com.dorrobex.taskty;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrobex.taskty.fragments.HomeFragment;
import com.dorrobex.taskty.fragments.ProfileFragment;
import com.dorrobex.taskty.fragments.WalletFragment;
import com.dorrobex.taskty.fragments.RegisterationFragment;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppRun {

    @Rule
    public final BackendProxy proxy = new BackendProxy();

    /**
     * Counts the backend's log lines for an SMS to this mobile, which is how many codes it has
     * sent there.
     */
    private long sent(String mobile) {
        return server.log().stream().filter(line -> line.startsWith("SMS to " + mobile)).count();
    }

    /** Taps a button that starts a background request and waits for its progress dialog to close. */
    private void tapAndWait(int id) {
        click(id);
        // The latest dialog is taken to be the progress dialog that the tap opened.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The drawer's item opens registration, and a registered user is then taken to that item's screen. */
    @Test
    public void registrationGoesOnToTheScreenItWasOpenedFor() {
        int[] items = {R.id.profile, R.id.wallet};
        Class<?>[] screens = {ProfileFragment.class, WalletFragment.class};
        launch();
        for (int i = 0; i < items.length; i++) {
            // Clearing preferences each round makes the user unregistered again, so the drawer
            // item opens registration instead of its own screen.
            prefs().edit().clear().commit();
            drawer(items[i]);
            RegisterationFragment registration = waitForScreen(RegisterationFragment.class);
            Spinner areas = view(R.id.area_spinner_registeration);
            // Waits until the area spinner is filled and the loading dialog is closed, so the
            // screen's loads are done before registration completes.
            waitFor(() -> areas.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
            // Stores a verified customer's data and calls the fragment's completion directly, with
            // no SMS round trip.
            signInKnownCustomer();
            registration.registeredUser();
            assertEquals("تم التسجيل بنجاح! شكرا لك", lastToast());
            waitForScreen(screens[i].asSubclass(Fragment.class));
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            settle();
        }
        waitFor(() -> ((TextView) view(R.id.wallet_balance_txt)).getText().toString().startsWith("150"));
    }

    @Test
    public void aWrongCodeIsRefusedAndTheSixthSendIsNotMade() {
        String mobile = "01187654321";
        launch();
        drawer(R.id.profile);
        requestCode(mobile);
        ((TextView) view(R.id.code_edt_registeration)).setText("0000");
        tapAndWait(R.id.next_btn_registeration);
        assertEquals("برجاء ادخال كود التفعيل الصحيح", lastToast());
        assertTrue(current() instanceof RegisterationFragment);
        assertEquals(1, prefs().getInt("verified", -1));

        // Each resend adds one send, taking the count from 2 up to 5.
        for (int i = 2; i <= 5; i++) {
            tapAndWait(R.id.resend_btn_registeration);
            assertEquals(i, sent(mobile));
        }
        // The sixth tap only settles instead of using tapAndWait. It must show the limit toast and
        // make no send, so the count stays at 5.
        click(R.id.resend_btn_registeration);
        settle();
        assertTrue(lastToast().startsWith("لقد تجاوزت الحد الاقصى لارسال كود التفعيل"));
        assertEquals(5, sent(mobile));
    }

    /** An empty code count is asked again with no dialog left up; a city with no areas sends no area. */
    @Test
    public void emptyRepliesLeaveNoDialogUpAndNoAreaOfAnotherCity() throws Exception {
        // The returned backend must replace server, since the log is read from the one now
        // serving.
        server = proxy.start(server);
        // Empty arrays answer the code count and the areas of city 3; the first is served while
        // registration opens.
        proxy.answer("/crm/CheckCodeCount/", 200, "[]");
        proxy.answer("/crm/GetAreaByCity/3", 200, "[]");
        launch();
        drawer(R.id.profile);
        waitForScreen(RegisterationFragment.class);
        proxy.answer("/crm/CheckCodeCount/", 500, ""); // unread, the count stays and cities load
        Spinner areas = view(R.id.area_spinner_registeration);
        waitFor(() -> areas.getAdapter() != null && areas.getAdapter().getCount() > 0);
        settle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        ((Spinner) view(R.id.city_spinner_registeration)).setSelection(2);
        settle();
        assertEquals(0, areas.getAdapter().getCount());
        ((EditText) view(R.id.name_edt_registeration)).setText("سارة محمود");
        ((EditText) view(R.id.phone_edt_registeration)).setText("01187654321");
        ((EditText) view(R.id.address_edt_registeration)).setText("شارع فؤاد");
        click(R.id.next_btn_registeration);
        waitFor(() -> view(R.id.verification_code_registeration).getVisibility() == View.VISIBLE);
        // The city is saved but no area is, rather than one left over from the first city's list.
        assertEquals("3", prefs().getString("CityId", null));
        assertNull(prefs().getString("AreaId", null));
    }

    @Test
    public void theVerificationBarActivatesWithTheCodeAndItsHelpCallsCustomerService() {
        String mobile = "01234567890";
        launch();
        drawer(R.id.wallet);
        requestCode(mobile);
        drawer(R.id.main);
        waitForScreen(HomeFragment.class);
        // The code was requested from the wallet item, so back on home the unverified user sees
        // one child in the bottom bar.
        LinearLayout bar = view(R.id.bottom_container);
        assertEquals(1, bar.getChildCount());

        click(R.id.bottom_help_message);
        Dialog help = ShadowDialog.getLatestDialog();
        ShadowActivity shadow = shadowOf(activity);
        help.findViewById(R.id.callCustomerServices).performClick();
        // The help dialog's call button asks for CALL_PHONE with request code 60005 and starts no
        // call until the permission is granted.
        assertEquals(60005, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadow.getLastRequestedPermission().requestedPermissions);
        assertNotEquals(Intent.ACTION_CALL, shadow.getNextStartedActivity().getAction());
        // The permission is granted and its result is handed to the activity by hand, after which
        // the call to customer service starts.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(60005, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0255501234", call.getDataString());
        help.findViewById(R.id.callCustomerServices).performClick();
        assertEquals("tel:0255501234", shadow.getNextStartedActivity().getDataString());
        help.findViewById(R.id.noThanks).performClick();
        assertFalse(help.isShowing());

        EditText code = view(R.id.bottom_edit_text);
        code.setText("1");
        tapAndWait(R.id.bottom_activate_button);
        assertEquals("برجاء ادخال كود التفعيل الصحيح", lastToast());
        assertEquals(1, bar.getChildCount());
        // The right code padded with spaces is accepted; the flag then turns to 0 and the bar
        // empties.
        code.setText(" " + smsCode(mobile) + " ");
        tapAndWait(R.id.bottom_activate_button);
        assertEquals("تم التسجيل بنجاح! شكرا لك", lastToast());
        assertEquals(0, prefs().getInt("verified", -1));
        assertEquals(0, bar.getChildCount());
    }

    @Test
    public void theVerificationBarSaysWhenTheCheckCannotBeMade() {
        signInKnownCustomer();
        prefs().edit().putInt("verified", 1).commit();
        launch();
        waitForScreen(HomeFragment.class);
        settle();
        // The backend stops only after home has settled, so only the activation request fails and
        // the flag stays at 1.
        server.stop();
        ((EditText) view(R.id.bottom_edit_text)).setText("1234");
        tapAndWait(R.id.bottom_activate_button);
        assertEquals("تاكد من اتصالك بالانترنت واعد المحاولة مرة اخرى", lastToast());
        assertEquals(1, prefs().getInt("verified", -1));
    }
}
