/*
 * Drives the my-orders screens against the backend: registering from the drawer, the in-progress
 * and previous tabs, the details of current and finished orders, reordering, and rotating while
 * orders load. Each test reaches OrderHistoryFragment through waitForMyOrders. It counts the
 * logged POST /crm/CustomerProfile requests before the drawer item is opened and then waits for
 * one more, so a check left from an earlier visit cannot satisfy it. rowOf finds an order by its
 * id in the chosen list, so taps do not depend on row positions. assertViewerShows checks the
 * latest dialog's pager and dismisses it.
 */
package com.dorrobex.taskty;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrobex.taskty.fragments.CurrentOrderDetailsFragment;
import com.dorrobex.taskty.fragments.DetailsFragment;
import com.dorrobex.taskty.fragments.FinishedOrderFragment;
import com.dorrobex.taskty.fragments.HomeFragment;
import com.dorrobex.taskty.fragments.OrderHistoryFragment;
import com.dorrobex.taskty.models.InProgressModel;
import com.google.android.material.tabs.TabLayout;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyOrdersTest extends AppRun {

    /**
     * Casts the view to TextView, so a view of any other kind makes this throw ClassCastException.
     */
    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Waits until this list in the shown order history holds its rows, then gives the row of that order. */
    private int rowOf(int listId, String orderId) {
        // view(listId) is checked for null before its adapter, because the list may not be on
        // screen yet when the wait starts.
        waitFor(() -> view(listId) != null && ((ListView) view(listId)).getAdapter() != null);
        ListView list = view(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // equals is called on the argument, so a row whose id is null is skipped rather than
            // throwing; asking for an id no row has, e.g. 1003 when only 1001 and 1002 are listed,
            // ends in the AssertionError below.
            if (orderId.equals(((InProgressModel) list.getAdapter().getItem(i)).getId())) {
                return i;
            }
        }
        throw new AssertionError("order " + orderId + " is not listed");
    }

    private long profileChecks() {
        // Counts only exact matches of the whole log line.
        return server.log().stream().filter("POST /crm/CustomerProfile"::equals).count();
    }

    private long orderLoads() {
        return server.log().stream().filter("POST /crm/InprogressOrders"::equals).count();
    }

    /** My orders as it stands once the profile check that openMyOrders starts has come back. */
    private void waitForMyOrders(long checksBefore) {
        // checksBefore must be read before the drawer item is tapped. Passing 0, as the
        // registration test does, assumes no profile check has been logged yet.
        waitFor(() -> profileChecks() > checksBefore);
        settle();
        waitForScreen(OrderHistoryFragment.class);
    }

    /** The ImageViewer stand-in is up with this many pictures, from this one. */
    private static void assertViewerShows(int pictures, int start) {
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        // The first child of the dialog's content view is taken to be its ViewPager, so the cast
        // fails if the viewer is laid out otherwise.
        ViewPager pager = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        // E.g. tapping the second of two order pictures expects pictures 2 and start 1.
        assertEquals(pictures, pager.getAdapter().getCount());
        assertEquals(start, pager.getCurrentItem());
        // Dismissing the viewer leaves no dialog showing for later checks that use
        // getLatestDialog.
        viewer.dismiss();
    }

    private void previousOrdersTab() {
        ((TabLayout) view(R.id.tabLayout)).getTabAt(1).select();
        settle();
        assertEquals(1, ((ViewPager) view(R.id.pager)).getCurrentItem());
    }

    @Test
    public void newUserRegistersFromMyOrdersAndOpensAnInProgressOrder() {
        launch();
        // No customer is stored here, so opening my orders goes through registration with the SMS
        // code for the known mobile.
        drawer(R.id.my_orders);
        requestCode(KNOWN_MOBILE);
        ((TextView) view(R.id.code_edt_registeration)).setText(smsCode(KNOWN_MOBILE));
        click(R.id.next_btn_registeration);
        waitForMyOrders(0);
        // The stored user_id must be the backend's GUID for that mobile.
        assertEquals(KNOWN_GUID, prefs().getString("user_id", ""));

        tapRow(R.id.current_tasks_list, rowOf(R.id.current_tasks_list, "1001"));
        waitForScreen(CurrentOrderDetailsFragment.class);
        assertEquals("order Id: 1001", text(R.id.tv_orderNum));
        assertEquals("تنظيف شقة كاملة", text(R.id.task_title_txt));
        assertEquals("2026-12-20", text(R.id.task_date_text));
        assertEquals("10:30", text(R.id.task_time_text));
        assertEquals("450 جنيه", text(R.id.task_price_text));
        assertEquals("لا يوجد خصم", text(R.id.task_discount_txt));
        assertEquals("15 شارع عباس العقاد، الدور الثالث", text(R.id.row_address_txv));
        assertEquals("مدينة نصر", text(R.id.row_area_txv));
        assertEquals("برجاء الاتصال قبل الحضور بنصف ساعة", text(R.id.order_details_txt));
        assertEquals("تم تعيين الفني", text(R.id.status_msg));
        waitFor(() -> text(R.id.tv_SPName).length() > 0);
        assertEquals("محمود سعيد عبد الرحمن", text(R.id.tv_SPName));
        assertEquals("28503120101234", text(R.id.tv_SPNationalID));

        LinearLayout pictures = view(R.id.order_pictures);
        assertEquals(2, pictures.getChildCount());
        // Clicking the picture at index 1 should open the viewer on page 1 of 2.
        pictures.getChildAt(1).performClick();
        assertViewerShows(2, 1);

        activity.onBackPressed();
        waitForScreen(OrderHistoryFragment.class);
        tapRow(R.id.current_tasks_list, rowOf(R.id.current_tasks_list, "1002"));
        waitForScreen(CurrentOrderDetailsFragment.class);
        assertEquals("order Id: 1002", text(R.id.tv_orderNum));
        assertEquals("قيد المراجعة", text(R.id.status_msg));
        // Order 1002 has no notes and no assigned provider, so its notes text is empty and the
        // provider block is hidden.
        assertEquals("", text(R.id.order_details_txt));
        assertEquals(View.GONE, view(R.id.layout_SPInfoContainer).getVisibility());
    }

    @Test
    public void bothTabsListTheCustomersOrdersOrSayThereAreNone() {
        // A stored customer with verified 0 whose GUID has no orders, so both tabs must hide their
        // list and show their empty message.
        prefs().edit().putString("user_id", "0c9d8e7f-1111-2222-3333-444455556666")
                .putString("phone", "01198765432").putInt("verified", 0).commit();
        launch();
        long checks = profileChecks();
        drawer(R.id.my_orders);
        waitForMyOrders(checks);
        // view(R.id.tv_empty) finds the in-progress page's message. The previous tab's own
        // tv_empty is reached through the finished list's parent below, because both pages use the
        // same id.
        waitFor(() -> view(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.current_tasks_list).getVisibility());
        previousOrdersTab();
        waitFor(() -> view(R.id.finished_tasks_list).getVisibility() == View.GONE);
        View finishedPage = (View) view(R.id.finished_tasks_list).getParent();
        assertEquals(View.VISIBLE, finishedPage.findViewById(R.id.tv_empty).getVisibility());

        signInKnownCustomer();
        checks = profileChecks();
        drawer(R.id.my_orders);
        waitForMyOrders(checks);
        // rowOf is called here only to wait until the list is filled and holds order 1001; the row
        // index it returns is not used.
        rowOf(R.id.current_tasks_list, "1001");
        assertEquals(2, ((ListView) view(R.id.current_tasks_list)).getAdapter().getCount());
        assertEquals(View.GONE, view(R.id.tv_empty).getVisibility());
        previousOrdersTab();
        rowOf(R.id.finished_tasks_list, "990");
        assertEquals(3, ((ListView) view(R.id.finished_tasks_list)).getAdapter().getCount());
    }

    @Test
    public void turningTheDeviceWhileOrdersLoadOrAfterLeavingThemKeepsTheAppRunning() {
        signInKnownCustomer();
        launch();
        waitFor(() -> server.log().contains("GET /portal/GetServiceOfferById/null"));
        settle();
        // The in-progress list must exist before rotate(), so the rotation happens while its
        // request is still pending.
        synchronized (server) { // the backend answers only after the turn
            drawer(R.id.my_orders);
            waitFor(() -> view(R.id.current_tasks_list) != null);
            rotate();
        }
        // Once the monitor is released the held replies arrive. Nothing is asserted about them;
        // this part passes only if the app keeps running.
        finishBackgroundWork();
        settle();

        long checks = profileChecks();
        drawer(R.id.my_orders);
        waitForMyOrders(checks);
        drawer(R.id.main);
        waitForScreen(HomeFragment.class);
        // loads is read after home is back, so any order load caused by the rotation shows up as a
        // difference.
        long loads = orderLoads();
        rotate(); // my orders' pages left with it, so they neither reload nor hide home's link
        waitForScreen(HomeFragment.class);
        settle();
        assertEquals(loads, orderLoads());
        // second_text is home's link, which must still be visible after the rotation.
        assertEquals(View.VISIBLE, view(R.id.second_text).getVisibility());
    }

    @Test
    public void finishedOrdersShowTheirStatusAndProviderAndCanBeOrderedAgain() {
        signInKnownCustomer();
        launch();
        long checks = profileChecks();
        drawer(R.id.my_orders);
        waitForMyOrders(checks);
        previousOrdersTab();
        tapRow(R.id.finished_tasks_list, rowOf(R.id.finished_tasks_list, "990"));
        waitForScreen(FinishedOrderFragment.class);
        TextView status = view(R.id.status_msg);
        assertEquals("تم التنفيذ", status.getText().toString());
        // The status background must be a ColorDrawable, and its colour is compared as an ARGB
        // int.
        assertEquals(Color.parseColor("#259e1f"), ((ColorDrawable) status.getBackground()).getColor());
        assertEquals("300جنيها", text(R.id.task_PaidAmount));
        // A finished order hides the provider's national ID, which the current-order screen shows.
        assertEquals(View.GONE, view(R.id.tv_SPNationalID).getVisibility());
        waitFor(() -> text(R.id.tv_SPName).length() > 0);
        assertEquals("كريم حسن إبراهيم", text(R.id.tv_SPName));
        // The provider photo opens the viewer with a single picture at index 0.
        click(R.id.img_SPProfileImage);
        assertViewerShows(1, 0);

        activity.onBackPressed();
        waitForScreen(OrderHistoryFragment.class);
        // previousOrdersTab is repeated after back, before the finished list is searched again.
        previousOrdersTab();
        tapRow(R.id.finished_tasks_list, rowOf(R.id.finished_tasks_list, "992"));
        waitForScreen(FinishedOrderFragment.class);
        assertEquals("ملغى", text(R.id.status_msg));
        assertEquals(View.GONE, view(R.id.layout_SPInfoContainer).getVisibility());
        // Cancelled order 992 shows neither the provider block nor the custom-details label.
        assertEquals(View.GONE, view(R.id.custom_order_details_lbl).getVisibility());

        // Reorder opens DetailsFragment with the order's category, 1 here, in its arguments, and
        // the wait checks that the details title has loaded.
        click(R.id.reorder_btn);
        DetailsFragment details = waitForScreen(DetailsFragment.class);
        assertEquals(1, details.getArguments().getInt("categoryId"));
        waitFor(() -> text(R.id.task_details_title).length() > 0);
    }
}
