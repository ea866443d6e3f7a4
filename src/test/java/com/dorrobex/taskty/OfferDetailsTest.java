/*
 * Checks offer details reached three ways: from a home grid category, from a home banner slide and
 * from a row of the all-offers list. The first test also works the price-list dialog, whose
 * selection is kept in DetailsFragment's static checkedId and checkedText lists. It also checks
 * the share button, whose chooser intent carries the offer's link. The second test checks that an
 * offer with a JSON null price label shows its price with no label text and with the default unit.
 * The helpers read their results from views, from the next started intent and from the server log.
 */
package com.dorrobex.taskty;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorrobex.taskty.fragments.AllTasks;
import com.dorrobex.taskty.fragments.DetailsFragment;
import com.dorrobex.taskty.fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offer details: by category from the home grid, by offer id from a banner, from an offers row; the price-list dialog; share. */
public class OfferDetailsTest extends AppRun {

    @Test
    public void detailsByCategoryWithPriceListThenByBannerOffer() {
        launch();
        waitForScreen(HomeFragment.class);
        GridView grid = view(R.id.gv);
        waitFor(() -> grid.getAdapter() != null);
        // Position 2 is the third grid cell. performItemClick is given no view, only the position
        // and id.
        grid.performItemClick(null, 2, 0); // electricity: a price list, no offers
        waitForScreen(DetailsFragment.class);
        // The title and all three price-list names must be loaded before the dialog is opened.
        waitFor(() -> "خدمات الكهرباء".contentEquals(title()) && DetailsFragment.list_name.size() == 3);
        assertEquals("ج.م / حسب المعاينة", ((TextView) view(R.id.task_details_unit)).getText().toString());

        click(R.id.price_list_kayout);
        Dialog items = ShadowDialog.getLatestDialog();
        ListView rows = items.findViewById(R.id.listprice);
        // getView builds a row for position 0 outside any layout pass, so its checkbox can be
        // clicked directly.
        View row0 = rows.getAdapter().getView(0, null, rows);
        // Checking the first row's box adds id 21, and unchecking it empties both static lists
        // again.
        row0.findViewById(R.id.checkbox).performClick();
        assertEquals(Arrays.asList(21), DetailsFragment.checkedId);
        row0.findViewById(R.id.checkbox).performClick();
        assertTrue(DetailsFragment.checkedText.isEmpty() && DetailsFragment.checkedId.isEmpty());
        // Row clicks toggle too: row 1 on, row 2 on, row 1 off, leaving only row 2's name and id
        // 23 selected.
        rows.performItemClick(null, 1, 1);
        rows.performItemClick(null, 2, 2);
        rows.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("تأسيس كهرباء غرفة"), DetailsFragment.checkedText);
        assertEquals(Arrays.asList(23), DetailsFragment.checkedId);
        View row1 = rows.getAdapter().getView(1, null, rows);
        assertEquals(false, ((CheckBox) row1.findViewById(R.id.checkbox)).isChecked());
        // The asserted text includes the exact spacing around the colon.
        assertEquals("50 جنيه  :  0 جنيه", ((TextView) row1.findViewById(R.id.textprice)).getText().toString());
        assertTrue(((CheckBox) rows.getAdapter().getView(2, null, rows).findViewById(R.id.checkbox)).isChecked());
        items.findViewById(R.id.dialogButtonOK).performClick();
        // Share from the category's details links to offer 301.
        assertEquals("https://www.taskty.example/offers/301", sharedText());

        // banners counts the offer-by-id requests before going back, so the wait below sees only
        // those that the home banners make.
        long banners = offerLoads();
        activity.onBackPressed();
        waitForScreen(HomeFragment.class);
        ViewPager pager = view(R.id.vp);
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        // The first slide's page, as the pager's adapter makes it for position 0.
        View page = (View) pager.getAdapter().instantiateItem(pager, 0);
        // Waiting on the count rather than on the adapter means each slide's offer has been
        // requested before the tap.
        waitFor(() -> offerLoads() == banners + 3); // one per slide
        settle();
        // Tapping the first slide's image opens its offer, 101, which has no price list.
        page.findViewById(R.id.pager_img).performClick();
        waitForScreen(DetailsFragment.class);
        assertEquals("تنظيف شقة كاملة", title());
        assertEquals(View.GONE, view(R.id.priceList).getVisibility());
        waitFor(() -> "جنيه".contentEquals(((TextView) view(R.id.task_details_unit)).getText()));
        assertEquals("https://www.taskty.example/offers/101", sharedText());
    }

    /** Offer 102's PriceLabel is JSON null, which org.json reads as the text "null". */
    @Test
    public void nullPriceLabelIsNotShownAsText() {
        launch();
        waitForScreen(HomeFragment.class);
        drawer(R.id.offers);
        ListView offers = waitForScreen(AllTasks.class).getView().findViewById(R.id.tasks_list);
        waitFor(() -> offers.getAdapter() != null);
        // Row 1 is offer 102, whose price shows with no label, while row 2's label follows
        // straight after its number.
        assertEquals("120", priceText(offers, 1));
        assertEquals("150ج.م / حسب المعاينة", priceText(offers, 2));
        offers.performItemClick(null, 1, 1);
        waitForScreen(DetailsFragment.class);
        assertEquals("تنظيف السجاد والموكيت", title().toString());
        // On the details screen, offer 102 keeps its bare price, falls back to the default unit
        // and has no price list.
        assertEquals("120", ((TextView) view(R.id.task_details_price)).getText().toString());
        assertEquals("جنيه", ((TextView) view(R.id.task_details_unit)).getText().toString());
        assertEquals(View.GONE, view(R.id.priceList).getVisibility());
    }

    private static String priceText(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.task_price_txt)).getText().toString();
    }

    private long offerLoads() {
        // Uses contains rather than equality, so a request for any offer id is counted.
        return server.log().stream().filter(l -> l.contains("GetServiceOfferById/")).count();
    }

    private CharSequence title() {
        return ((TextView) view(R.id.task_details_title)).getText();
    }

    /** Taps share and returns the text the chooser offers to share. */
    private String sharedText() {
        click(R.id.share_layout);
        // getNextStartedActivity takes the recorded intent off the queue, so each share tap is
        // paired with exactly one read.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The text to share is in the inner intent carried as EXTRA_INTENT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }
}
