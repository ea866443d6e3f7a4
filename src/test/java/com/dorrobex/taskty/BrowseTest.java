/*
 * Checks where taps lead from home, the category grid and the offer lists, and that screens opened
 * offline report the failure. Taps go through list item clicks and drawer items. Each step waits
 * for the next screen and its loaded title or rows, since data arrives in the background. Category
 * flags decide the target: offers open the offer list, anything else opens details, and the price
 * list shows only where the category or offer marks one.
 */
package com.dorrobex.taskty;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorrobex.taskty.fragments.AllTasks;
import com.dorrobex.taskty.fragments.CategoryFragment;
import com.dorrobex.taskty.fragments.DetailsFragment;
import com.dorrobex.taskty.fragments.HomeFragment;
import com.dorrobex.taskty.fragments.Tasks;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class BrowseTest extends AppRun {

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Waits until the list or grid with this id has its rows, then taps one as a user does. */
    private void tapRow(int listId, int count, int position) {
        // Waits for the exact row count so a tap never lands on a half-filled list. The click
        // passes no row view and id 0, so it relies on the listener reading only the position.
        AbsListView list = view(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        list.performItemClick(null, position, 0);
    }

    private void waitForTitle(String title) {
        waitForScreen(DetailsFragment.class);
        // The details screen can appear before its offer loads, so the title is what marks it
        // ready.
        waitFor(() -> title.equals(text(R.id.task_details_title)));
    }

    private void backHome() {
        activity.onBackPressed();
        waitForScreen(HomeFragment.class);
    }

    /** Opens the app and waits until home has its three banners and each banner's offer. */
    private ViewPager homeWithItsBanners() {
        launch();
        waitForScreen(HomeFragment.class);
        ViewPager banners = view(R.id.vp);
        // A slide whose offer id is the text "null" still triggers a lookup for it, so the wait
        // needs that lookup in the log as well as three slides.
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 3
                && server.log().contains("GET /portal/GetServiceOfferById/null"));
        settle();
        return banners;
    }

    @Test
    public void homeBannerAndCategoryTapsOpenTheirScreens() {
        ViewPager banners = homeWithItsBanners();
        // the second slide, offer 201, whose label marks a price list
        banners.getChildAt(1).findViewById(R.id.pager_img).performClick();
        waitForTitle("كشف وصيانة سباكة");
        assertEquals(View.VISIBLE, view(R.id.priceList).getVisibility());

        backHome();
        tapRow(R.id.gv, 6, 0); // category 1: offers only
        waitForScreen(Tasks.class);
        tapRow(R.id.tasks_list, 2, 1);
        waitForTitle("تنظيف السجاد والموكيت");
        assertEquals("جنيه", text(R.id.task_details_unit)); // offer 102 has no price label

        backHome();
        tapRow(R.id.gv, 6, 2); // category 3: a price list, no offers
        waitForTitle("خدمات الكهرباء");
        assertEquals(View.VISIBLE, view(R.id.priceList).getVisibility());

        backHome();
        tapRow(R.id.gv, 6, 4); // category 5: neither
        waitForTitle("مكافحة الحشرات");
        assertEquals(View.GONE, view(R.id.priceList).getVisibility());
    }

    /** Waits for this screen to report its failed request and close its progress dialog. */
    private void waitForFailure(Class<? extends Fragment> screen) {
        // The toast count is taken first, so only a toast shown after this point ends the wait.
        int toasts = ShadowToast.shownToastCount();
        waitForScreen(screen);
        waitFor(() -> ShadowToast.shownToastCount() > toasts && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("connection failed please try again", lastToast());
    }

    @Test
    public void screensOpenedOfflineSayTheConnectionFailed() {
        ViewPager banners = homeWithItsBanners();
        // Stopping the backend after home has loaded makes the banner tap the first request to
        // fail.
        server.stop();
        banners.getChildAt(0).findViewById(R.id.pager_img).performClick();
        waitForFailure(DetailsFragment.class);
        activity.onBackPressed(); // home's banners fail too
        waitForFailure(HomeFragment.class);
        // A failed reload leaves the banner pager with no slides.
        assertEquals(0, ((ViewPager) view(R.id.vp)).getAdapter().getCount());
        click(R.id.second_text);
        waitForFailure(AllTasks.class);
    }

    @Test
    public void allOffersOpenFromTheTitleLinkAndTheDrawer() {
        launch();
        waitForScreen(HomeFragment.class);
        click(R.id.second_text);
        waitForScreen(AllTasks.class);
        // The all-offers screen hides the title link and shows the title image instead.
        assertEquals(View.GONE, view(R.id.second_text).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.title_image).getVisibility());
        tapRow(R.id.tasks_list, 8, 4);
        waitForTitle("غسيل وصيانة تكييف");

        // The drawer's offers item opens the same list of eight.
        drawer(R.id.offers);
        waitForScreen(AllTasks.class);
        tapRow(R.id.tasks_list, 8, 7);
        waitForTitle("فك وتركيب الأثاث");
    }

    @Test
    public void categoryGridSetIntoCategoriesOpensTasksOrDetails() {
        launch();
        waitForScreen(HomeFragment.class);
        // The grid is set straight into the activity, with no home around it, and must route taps
        // the same way.
        activity.setFragment(new CategoryFragment());
        waitForScreen(CategoryFragment.class);
        tapRow(R.id.gv, 6, 3); // category 4: offers
        waitForScreen(Tasks.class);
        tapRow(R.id.tasks_list, 2, 1);
        waitForTitle("شحن فريون التكييف");

        activity.setFragment(new CategoryFragment());
        waitForScreen(CategoryFragment.class);
        tapRow(R.id.gv, 6, 2); // category 3: no offers
        waitForTitle("خدمات الكهرباء");
    }
}
