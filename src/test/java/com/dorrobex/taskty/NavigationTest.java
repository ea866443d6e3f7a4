/*
 * Checks drawer navigation and the back button. loaded() treats a screen as done loading once the
 * server log has not grown for more than 400 ms and the latest dialog is absent or closed. open()
 * taps a drawer item, waits for the expected fragment and then calls loaded(). Profile, wallet and
 * orders must open RegisterationFragment, tagged with where the tap came from, when nothing is
 * stored or verified is 1, and their own screens otherwise. Back from each drawer screen, from
 * Tasks, from DetailsFragment and from registration returns home, while back from CategoryFragment
 * or from home finishes the activity.
 */
package com.dorrobex.taskty;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrobex.taskty.fragments.AboutUsFragment;
import com.dorrobex.taskty.fragments.AllTasks;
import com.dorrobex.taskty.fragments.CategoryFragment;
import com.dorrobex.taskty.fragments.ContactUsFragment;
import com.dorrobex.taskty.fragments.DetailsFragment;
import com.dorrobex.taskty.fragments.HomeFragment;
import com.dorrobex.taskty.fragments.MainWalletFragment;
import com.dorrobex.taskty.fragments.OrderHistoryFragment;
import com.dorrobex.taskty.fragments.ProfileFragment;
import com.dorrobex.taskty.fragments.RegisterationFragment;
import com.dorrobex.taskty.fragments.ShareCouponFragment;
import com.dorrobex.taskty.fragments.Tasks;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NavigationTest extends AppRun {

    /** Waits until the screen's loading is over: no progress dialog up and the backend asked nothing for a while. */
    private void loaded() {
        // Single-element arrays keep the last log size seen and when it changed, because the
        // lambda can only capture effectively final locals. The -1 makes the first poll record the
        // current size and start the clock.
        int[] requests = {-1};
        long[] since = {0};
        waitFor(() -> {
            int n = server.log().size();
            if (n != requests[0]) {
                requests[0] = n;
                since[0] = System.currentTimeMillis();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // E.g. if the size last changed at t=1000 ms, the wait succeeds from t=1401 on,
            // provided no dialog is showing; any new request restarts the 400 ms window.
            return System.currentTimeMillis() - since[0] > 400 && (dialog == null || !dialog.isShowing());
        });
    }

    private <T extends Fragment> T open(int item, Class<T> screen) {
        drawer(item);
        T shown = waitForScreen(screen);
        loaded();
        return shown;
    }

    @Test
    public void accountItemsOpenRegistrationUnlessTheUserIsStoredAndVerified() {
        // Parallel arrays: index i pairs a drawer item with the from_where tag it passes to
        // registration and the screen it opens once a customer is signed in.
        int[] items = {R.id.profile, R.id.wallet, R.id.my_orders};
        String[] from = {"profile", "wallet", "orders"};
        Class<?>[] screens = {ProfileFragment.class, MainWalletFragment.class, OrderHistoryFragment.class};
        launch();
        for (int i = 0; i < items.length; i++) {
            // Clearing the preferences removes the stored customer, so the item must route to
            // registration.
            prefs().edit().clear().commit();
            RegisterationFragment reg = open(items[i], RegisterationFragment.class);
            assertEquals(from[i], reg.getArguments().getString("from_where"));

            signInKnownCustomer();
            open(items[i], screens[i].asSubclass(Fragment.class));

            // With verified set to 1, the same item goes to registration again.
            prefs().edit().putInt("verified", 1).commit();
            reg = open(items[i], RegisterationFragment.class);
            assertEquals(from[i], reg.getArguments().getString("from_where"));
        }
    }

    @Test
    public void backGoesHomeFromScreensToOrderHistoryFromOrdersAndClosesFromHome() {
        signInKnownCustomer();
        launch();
        waitForScreen(HomeFragment.class);
        loaded();
        int[] items = {R.id.offers, R.id.profile, R.id.contact_us, R.id.wallet, R.id.shareCoupon,
                R.id.my_orders, R.id.about_us};
        Class<?>[] screens = {AllTasks.class, ProfileFragment.class, ContactUsFragment.class,
                MainWalletFragment.class, ShareCouponFragment.class, OrderHistoryFragment.class, AboutUsFragment.class};
        for (int i = 0; i < items.length; i++) {
            open(items[i], screens[i].asSubclass(Fragment.class));
            // Back from each screen must return home, where the all-offers link is visible with
            // its label.
            activity.onBackPressed();
            waitForScreen(HomeFragment.class);
            TextView link = view(R.id.second_text);
            assertEquals(View.VISIBLE, link.getVisibility());
            assertEquals("مشاهدة كل العروض", link.getText().toString());
            loaded();
        }
        Bundle category = new Bundle();
        category.putInt("categoryId", 2);
        // Tasks and DetailsFragment are not opened from the drawer, so they are set directly with
        // categoryId 2, and each must also lead back home.
        for (Fragment screen : new Fragment[]{new Tasks(), new DetailsFragment()}) {
            screen.setArguments(category);
            activity.setFragment(screen);
            waitForScreen(screen.getClass());
            loaded();
            activity.onBackPressed();
            waitForScreen(HomeFragment.class);
            loaded();
        }
        // With the preferences cleared, profile opens registration, and back from there also
        // returns home.
        prefs().edit().clear().commit();
        open(R.id.profile, RegisterationFragment.class);
        activity.onBackPressed();
        waitForScreen(HomeFragment.class);
        loaded();

        activity.setFragment(new CategoryFragment());
        waitForScreen(CategoryFragment.class);
        loaded();
        // CategoryFragment does not go back home; back from it finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A fresh launch lands on home, and back from there also finishes the activity.
        launch();
        waitForScreen(HomeFragment.class);
        loaded();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
