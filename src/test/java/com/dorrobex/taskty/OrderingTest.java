/*
 * Follows an order from the offer details through step 1 (OrderFirstFragment) and step 2
 * (OrderSecondFragment) to FinishOrderFragment, then checks what the backend holds. Signed-in
 * customers pass step 1 through toStepTwo. newCustomerAtStepOne fills the form for a new mobile,
 * whose SMS code must then be entered, and smsCount counts the SMS lines logged for that mobile to
 * check the resend limit. Tests that need refused requests first route server through the
 * BackendProxy rule and make the chosen paths answer 500. backendOrder asks the backend for the
 * known customer's in-progress orders and returns the one whose Id equals the stored order_id.
 */
package com.dorrobex.taskty;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrobex.taskty.fragments.AllTasks;
import com.dorrobex.taskty.fragments.DetailsFragment;
import com.dorrobex.taskty.fragments.FinishOrderFragment;
import com.dorrobex.taskty.fragments.HomeFragment;
import com.dorrobex.taskty.fragments.OrderFirstFragment;
import com.dorrobex.taskty.fragments.OrderSecondFragment;
import com.dorrobex.taskty.fragments.Tasks;
import com.dorrobex.taskty.helper.ConnectionHandler;
import com.dorrobex.taskty.helper.TasketyConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ordering, steps 1 and 2, for a verified customer, with the discount coupon, to the finish screen. */
public class OrderingTest extends AppRun {

    /**
     * JUnit requires the rule to be public. It affects requests only in tests that replace server
     * with proxy.start(server).
     */
    @Rule
    public final BackendProxy proxy = new BackendProxy();

    @Test
    public void priceListItemsAndCouponGoWithTheOrderToTheFinishScreen() throws Exception {
        signInKnownCustomer();
        launch();
        // Plumbing has offers, so Tasks lists them before the details open.
        tapCategory(1); // plumbing: offers and a price list
        ListView offers = waitForScreen(Tasks.class).getView().findViewById(R.id.tasks_list);
        waitFor(() -> offers.getAdapter() != null);
        offers.performItemClick(null, 0, 0); // offer 201, its label has a "." so the price list shows
        waitForScreen(DetailsFragment.class);
        // All four price-list names must be loaded before the dialog is opened.
        waitFor(() -> DetailsFragment.list_name.size() == 4);
        click(R.id.price_list_kayout);
        Dialog items = ShadowDialog.getLatestDialog();
        ListView rows = items.findViewById(R.id.listprice);
        // Row 0 is picked by its checkbox and row 2 by a row click, and OK keeps both with the
        // order.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.checkbox).performClick();
        rows.performItemClick(null, 2, 2);
        items.findViewById(R.id.dialogButtonOK).performClick();
        click(R.id.order);

        toStepTwo();
        // Step 2's static adapter holds the two items picked in the dialog.
        assertEquals(2, OrderSecondFragment.listAdapter.getCount());
        assertEquals("إصلاح تسريب مياه", OrderSecondFragment.listAdapter.getItem(1));
        // when joins the date and time texts with a T, the form in which CheckingDate is compared
        // below.
        String when = pickDateAndTime();
        ((EditText) view(R.id.notes_edt)).setText("الدور الثالث");
        // TASK15 gives a 15 percent discount. Once it is accepted, its dialog closes and the
        // added-coupon row shows.
        Dialog coupon = sendCoupon(R.id.add_coupon_btn, "TASK15");
        waitFor(() -> !coupon.isShowing());
        assertEquals(View.VISIBLE, view(R.id.coupon_added_container).getVisibility());
        click(R.id.confirm_order_btn);

        waitForScreen(FinishOrderFragment.class);
        JSONObject order = backendOrder();
        // The finish message holds the order id after TK, e.g. TK1003 for order 1003.
        assertTrue(((TextView) view(R.id.finish_msg_text)).getText().toString().contains("TK" + order.getString("Id")));
        assertEquals("201", order.getString("ServiceOfferId"));
        assertEquals(when, order.getString("CheckingDate"));
        assertEquals("الدور الثالث", order.getString("Notes"));
        assertEquals("15", order.getString("DiscountPercent"));
        // 15 percent of 350 is 52.5, which leaves 297.5, compared with the backend's string form.
        assertEquals("297.5", order.getString("TotalPrice")); // (150 + 200) less 15%
        ListView random = view(R.id.finished_list);
        waitFor(() -> random.getAdapter() != null);
        // The finish screen lists three random offers.
        assertEquals(3, random.getAdapter().getCount());
        for (int i = 0; i < 3; i++) { // a null label (offer 102) shows the default unit
            View row = random.getAdapter().getView(i, null, random);
            // The regex needs digits followed by at least one character that is neither a digit
            // nor n, u or l, so a row reading 120null fails while 120 followed by a unit passes.
            assertTrue(((TextView) row.findViewById(R.id.task_price_txt)).getText().toString().matches("\\d+[^\\dnul]+"));
        }

        click(R.id.share_layout);
        // Share starts a chooser, and the see-all link opens AllTasks.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        click(R.id.see_all_txt);
        waitForScreen(AllTasks.class);
    }

    @Test
    public void unknownCouponIsRefusedAndNoDiscountGoesWithTheOrder() throws Exception {
        signInKnownCustomer();
        launch();
        // Pest control has neither offers nor a price list, so Order goes from its details
        // straight to step 1.
        pestControlDetails();
        click(R.id.order);
        toStepTwo();
        pickDateAndTime();
        Dialog coupon = sendCoupon(R.id.add_coupon_btn, "NOSUCH1");
        // A refused coupon keeps its dialog open with the error shown, and no coupon row appears.
        TextView error = coupon.findViewById(R.id.custom_dialog_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("نأسف لم يتم تفعيل الكوبون. قد يكون الكوبون خاطئ او منتهي الصلاحيه", error.getText().toString());
        assertEquals(View.INVISIBLE, view(R.id.coupon_added_container).getVisibility());
        coupon.findViewById(R.id.btn_cancel).performClick();
        click(R.id.confirm_order_btn);
        // Polls up to 1500 times at 10 ms, about 15 seconds, for the order post to be logged. If
        // it never is, the loop just ends.
        for (int i = 0; i < 1500 && !server.log().contains("POST /crm/postorderOrderDetails"); i++) {
            Thread.sleep(10); // the app's main thread waits too, so the reply is not yet taken in
        }
        // Inside the lock, the finish screen is awaited and rotated, and the loading dialog
        // captured before rotate() must not be showing after it.
        synchronized (server) { // the random offers come only after the device is turned
            waitForScreen(FinishOrderFragment.class);
            Dialog loading = ShadowDialog.getLatestDialog();
            rotate();
            assertFalse(loading.isShowing());
        }
        JSONObject order = backendOrder();
        // With the coupon refused, the order carries no discount fields, and its total is the
        // service's full 400.
        assertTrue(order.isNull("DiscountPercent") && order.isNull("DiscountAmount"));
        assertEquals("400", order.getString("TotalPrice"));
    }

    @Test
    public void aRefusedCodeDropsTheAmountCouponAcceptedBefore() {
        signInKnownCustomer();
        launch();
        pestControlDetails();
        click(R.id.order);
        toStepTwo();
        // TASK50 is stored as an amount coupon, with isAmount true. A later refused code hides the
        // coupon row and clears that flag.
        Dialog accepted = sendCoupon(R.id.add_coupon_btn, "TASK50");
        waitFor(() -> !accepted.isShowing());
        assertTrue(prefs().getBoolean("isAmount", false));
        sendCoupon(R.id.add_coupon_btn, "NOSUCH1");
        assertEquals(View.INVISIBLE, view(R.id.coupon_added_container).getVisibility());
        assertFalse(prefs().getBoolean("isAmount", false));
    }

    @Test
    public void newCustomerIsVerifiedByTheSmsCodeThenTheOrderIsPosted() {
        newCustomerAtStepOne();
        ((EditText) view(R.id.phone_edt)).setText("0109999888");
        click(R.id.next_btn);
        assertEquals("برجاء ادخال جميع البيانات بشكل صحيح", lastToast());
        ((EditText) view(R.id.phone_edt)).setText(NEW_MOBILE);
        ((EditText) view(R.id.email_edt)).setText("Sara.M@Mail.Example.com");
        click(R.id.next_btn);
        assertEquals(View.VISIBLE, view(R.id.verification_code).getVisibility());
        // verified reads 1 while a code is pending, and it must read 0 once the right code has
        // been accepted, as asserted below.
        waitFor(() -> smsCode(NEW_MOBILE) != null && prefs().getInt("verified", -1) == 1);
        ((EditText) view(R.id.code_edt)).setText("0000");
        click(R.id.next_btn);
        waitFor(() -> "برجاء ادخال كود التفعيل الصحيح".equals(lastToast()));
        ((EditText) view(R.id.code_edt)).setText(smsCode(NEW_MOBILE));
        click(R.id.next_btn);
        waitForScreen(OrderSecondFragment.class);
        assertEquals(0, prefs().getInt("verified", -1));
        // contains on the log list matches whole lines, so this finds the order post itself and
        // not the order-details post.
        assertTrue(server.log().contains("POST /crm/postorder"));
        assertEquals("Sara.M@Mail.Example.com", prefs().getString("email", null));
    }

    /** A resend before any code sends nothing; the first send, then resends until the limit; past it the resend sends nothing. */
    @Test
    public void verificationCodeSendsStopAtTheLimit() {
        newCustomerAtStepOne();
        // Before any code exists, resend sends nothing.
        click(R.id.resend_btn);
        settle();
        assertEquals(0, smsCount());
        click(R.id.next_btn);
        // codeId is stored once the first code has been created.
        waitFor(() -> prefs().getString("codeId", "").length() > 0);
        String exceeded = "لقد تجاوزت الحد الاقصى لارسال كود التفعيل يرجى الاتصال بنا على رقم 0200000000";
        // Up to six resends, stopping at the first one that shows the limit toast.
        for (int resends = 0; resends < 6 && !exceeded.equals(lastToast()); resends++) {
            click(R.id.resend_btn);
            settle();
        }
        assertEquals(exceeded, lastToast());
        long sent = smsCount();
        // The exact limit is not fixed here: between three and five codes in all must have been
        // sent.
        assertTrue("codes sent: " + sent, sent >= 3 && sent <= 5);

        // Past the limit, a resend shows the same toast again and sends nothing.
        click(R.id.resend_btn);
        settle();
        assertEquals(exceeded, lastToast());
        assertEquals(sent, smsCount());
    }

    /**
     * The toast that each refused request in these tests must show.
     */
    private static final String FAILED = "تاكد من اتصالك بالانترنت واعد المحاولة مرة اخرى";

    /** A stored customer with no phone can type one; without cities or a code count, an order the server refuses is reported. */
    @Test
    public void stepOneOpensWithoutCitiesAndReportsARefusedOrder() throws Exception {
        // proxy.start wraps the running server, and each answer below makes its path reply 500
        // with an empty body.
        server = proxy.start(server);
        proxy.answer("/crm/City/GetAll", 500, "");
        proxy.answer("/crm/CheckCodeCount/", 500, "");
        proxy.answer("/crm/postorder", 500, "");
        signInKnownCustomer();
        // Removing phone leaves a stored customer without a number, so the mobile field stays
        // editable.
        prefs().edit().remove("phone").commit();
        launch();
        pestControlDetails();
        click(R.id.order);
        waitForScreen(OrderFirstFragment.class);
        EditText mobile = view(R.id.phone_edt);
        assertTrue(mobile.isEnabled());
        // The field is awaited until it holds KNOWN_MOBILE before Next is tapped.
        waitFor(() -> KNOWN_MOBILE.equals(mobile.getText().toString()));
        settle();
        // With postorder failing, Next must close its progress dialog, show FAILED and stay on
        // step 1.
        click(R.id.next_btn);
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(FAILED, lastToast());
        assertTrue(current() instanceof OrderFirstFragment);
    }

    @Test
    public void codeRequestsTheServerRefusesAreReportedAndCloseTheDialog() throws Exception {
        server = proxy.start(server);
        // Only code creation fails here: the first Next reports FAILED and leaves the code field
        // hidden.
        proxy.answer("/crm/CreateVerificationCode", 500, "");
        newCustomerAtStepOne();
        click(R.id.next_btn); // the first code
        settle();
        assertEquals(FAILED, lastToast());
        assertEquals(View.GONE, view(R.id.verification_code).getVisibility());
        prefs().edit().putString("codeId", "501").commit(); // one asked for on an earlier visit
        // With a codeId stored, Next must also report FAILED and leave no dialog showing.
        click(R.id.next_btn);
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(FAILED, lastToast());
    }

    private static final String NEW_MOBILE = "01099998888";

    private long smsCount() {
        // Counts only the SMS lines sent to NEW_MOBILE.
        return server.log().stream().filter(l -> l.startsWith("SMS to " + NEW_MOBILE)).count();
    }

    /** A new customer on step 1 for the pest-control service, the form filled in. */
    private void newCustomerAtStepOne() {
        launch();
        pestControlDetails();
        click(R.id.order);
        waitForScreen(OrderFirstFragment.class);
        // The area spinner's adapter is awaited before the form is filled.
        waitFor(() -> ((Spinner) view(R.id.area_spinner)).getAdapter() != null);
        ((EditText) view(R.id.name_edt)).setText("سارة محمود");
        ((EditText) view(R.id.phone_edt)).setText(NEW_MOBILE);
        ((EditText) view(R.id.address_edt)).setText("شارع التحرير");
    }

    /** The category with neither offers nor a price list: its service's details, once loaded. */
    private void pestControlDetails() {
        tapCategory(4);
        waitForScreen(DetailsFragment.class);
        waitFor(() -> "مكافحة الحشرات".contentEquals(((TextView) view(R.id.task_details_title)).getText()));
    }

    /**
     * Positions are home grid cells, e.g. 1 for plumbing and 4 for pest control.
     */
    private void tapCategory(int position) {
        waitForScreen(HomeFragment.class);
        GridView grid = view(R.id.gv);
        waitFor(() -> grid.getAdapter() != null);
        grid.performItemClick(null, position, 0);
    }

    /** Step 1 as the stored, verified customer: the form is filled from the device, so Next posts the order. */
    private void toStepTwo() {
        waitForScreen(OrderFirstFragment.class);
        waitFor(() -> ((Spinner) view(R.id.area_spinner)).getAdapter() != null);
        click(R.id.next_btn);
        waitForScreen(OrderSecondFragment.class);
    }

    /** Picks today in the date dialog and 14:30 in the time dialog; returns them as the order holds them. */
    private String pickDateAndTime() {
        click(R.id.order_date_txt);
        // The cast fails if the latest dialog is not a DatePickerDialog. OK is pressed without
        // changing the dialog's initial date.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(R.id.order_time_txt);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets 14:30 before OK, so the dialog's listener receives that time.
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !date.isShowing() && !time.isShowing());
        // Reads both fields after the dialogs have closed, so it returns the texts the app wrote
        // into them.
        return ((TextView) view(R.id.order_date_txt)).getText() + "T" + ((TextView) view(R.id.order_time_txt)).getText();
    }


    /** The order step 1 posted, as the backend now lists it among the known customer's orders in progress. */
    private JSONObject backendOrder() throws Exception {
        // Posts customerGuid for the known customer to the InprogressOrders path under the app's
        // CRM base URL, through the app's own ConnectionHandler.
        String json = new ConnectionHandler().createConnection(new JSONObject().put("customerGuid", KNOWN_GUID),
                TasketyConstants.cermBaseUrl + "InprogressOrders", "POST");
        JSONArray orders = new JSONArray(json);
        for (int i = 0; i < orders.length(); i++) {
            // getString throws if an order has no Id, and an order_id that matches no order ends
            // in the AssertionError below.
            if (orders.getJSONObject(i).getString("Id").equals(prefs().getString("order_id", ""))) {
                return orders.getJSONObject(i);
            }
        }
        throw new AssertionError("the backend has no order " + prefs().getString("order_id", ""));
    }
}
