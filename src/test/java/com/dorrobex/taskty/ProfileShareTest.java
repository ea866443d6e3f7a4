/*
 * Drives the profile and share-coupon screens, each reached from the home drawer, and checks what
 * they show, what saving writes to preferences and requests, and what sharing starts. Each test
 * signs in or edits preferences first, then launches, opens a screen and waits for it before
 * touching views, because the screens fill in from backend answers. One test wraps the backend in
 * the proxy rule before launch so that a single area request can answer 500.
 */
package com.dorrobex.taskty;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrobex.taskty.fragments.HomeFragment;
import com.dorrobex.taskty.fragments.ProfileFragment;
import com.dorrobex.taskty.fragments.ShareCouponFragment;
import com.dorrobex.taskty.models.AreaModel;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileShareTest extends AppRun {

    @Rule
    public final BackendProxy proxy = new BackendProxy();

    /**
     * Reads the label inside the spinner's selected row view, so it gives the text the user sees
     * rather than the adapter item.
     */
    private String selected(int spinnerId) {
        Spinner spinner = view(spinnerId);
        return ((TextView) spinner.getSelectedView().findViewById(R.id.spin_txt)).getText().toString();
    }

    @Test
    public void profileShowsTheServersMobileSavesAndRefusesABadEmail() {
        signInKnownCustomer();
        prefs().edit().putString("phone", "01000000000").putString("email", "ahmed@example.com")
                .putString("CityId", "2").putString("AreaId", "21").commit();
        launch();
        waitForScreen(HomeFragment.class);
        drawer(R.id.profile);
        waitForScreen(ProfileFragment.class);
        EditText name = view(R.id.name_edt);
        EditText mobile = view(R.id.phone_edt);
        Spinner areas = view(R.id.area_spinner);
        // CustomerProfile answers with the mobile the server holds for this customer
        waitFor(() -> KNOWN_MOBILE.equals(mobile.getText().toString()) && areas.getAdapter() != null
                && areas.getAdapter().getCount() == 3 && "الدقي".equals(((AreaModel) areas.getItemAtPosition(0)).getAreaName()));
        // The name, city and area come from the signed-in customer; the stored phone is the only
        // value the server replaced.
        assertEquals("أحمد عبد الله", name.getText().toString());
        assertEquals("الجيزة", selected(R.id.city_spinner));
        assertEquals("المهندسين", selected(R.id.area_spinner));

        name.setText("أحمد علي");
        click(R.id.save_btn);
        waitFor(() -> "تم التعديل بنجاح".equals(lastToast()));
        // Saving writes the edited name and the server's mobile over the "01000000000" seeded
        // above, while AreaId 21 is kept.
        assertEquals("أحمد علي", prefs().getString("username", null));
        assertEquals(KNOWN_MOBILE, prefs().getString("phone", null));
        assertEquals("21", prefs().getString("AreaId", null));

        EditText email = view(R.id.email_edt);
        email.setText("ahmed@example");
        click(R.id.save_btn);
        // The bad email is refused on the screen, so settle only lets any pending work run before
        // the checks.
        settle();
        assertEquals("الايميل غير صحيح", String.valueOf(email.getError()));
        assertEquals("ahmed@example.com", prefs().getString("email", null));
        // A count of one means only the first save reached the server and the refused email sent
        // no update.
        assertEquals(1, Collections.frequency(server.log(), "POST /crm/Put"));
    }

    /** A customer with no phone stored can type one; a city whose areas fail to load saves with no area. */
    @Test
    public void profileWithNoPhoneStoredAndACityWithoutAreasSaves() throws Exception {
        // The proxy must wrap the server before sign-in and launch so that every request goes
        // through it.
        server = proxy.start(server);
        proxy.answer("/crm/GetAreaByCity/3", 500, "");
        signInKnownCustomer();
        // With no stored phone the mobile field stays editable, which is checked next.
        prefs().edit().remove("phone").commit();
        launch();
        waitForScreen(HomeFragment.class);
        drawer(R.id.profile);
        waitForScreen(ProfileFragment.class);
        assertTrue(((EditText) view(R.id.phone_edt)).isEnabled());
        Spinner areas = view(R.id.area_spinner);
        waitFor(() -> areas.getAdapter() != null && areas.getAdapter().getCount() == 3);
        ((Spinner) view(R.id.city_spinner)).setSelection(2);
        settle();
        // A failed area load leaves the area spinner empty, and the save below still succeeds with
        // no area.
        assertEquals(0, areas.getAdapter().getCount());
        ((EditText) view(R.id.email_edt)).setText("Ahmed.Ali@mail-2.Example.com");
        click(R.id.save_btn);
        waitFor(() -> "تم التعديل بنجاح".equals(lastToast()));
        assertEquals("3", prefs().getString("CityId", null));
        assertEquals("Ahmed.Ali@mail-2.Example.com", prefs().getString("email", null));
    }

    @Test
    public void shareCarriesTheReferralCodeAndIsOffWithoutACustomer() {
        signInKnownCustomer();
        launch();
        waitForScreen(HomeFragment.class);
        drawer(R.id.shareCoupon);
        waitForScreen(ShareCouponFragment.class);
        Button share = view(R.id.fragment_share_coupon_btn_share);
        // The share button shows the referral code once the customer's data has loaded.
        waitFor(() -> "TK3F2B8C".equals(share.getText().toString()));
        click(R.id.btn_share);
        // Sharing starts a chooser, and the actual send intent travels inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(" TK3F2B8C "));

        // Clearing preferences removes the signed-in customer before the screen is opened again.
        prefs().edit().clear().commit();
        drawer(R.id.shareCoupon);
        waitForScreen(ShareCouponFragment.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The clicks must wait until the loading dialog has closed.
        waitFor(() -> !loading.isShowing());
        click(R.id.fragment_share_coupon_btn_share);
        click(R.id.btn_share);
        // With no customer the share click starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
