/*
 * Checks the wallet from two starting points. A signed-in customer sees the balance, redeems
 * recharge coupons and views the recharge and discount records. An unregistered user is sent
 * through registration and SMS verification and ends up on the wallet. The balance waits allow for
 * loading from the backend and check only the leading digits of the text.
 */
package com.dorrobex.taskty;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrobex.taskty.fragments.HomeFragment;
import com.dorrobex.taskty.fragments.MainWalletFragment;
import com.dorrobex.taskty.fragments.RegisterationFragment;
import com.dorrobex.taskty.fragments.WalletFragment;
import com.dorrobex.taskty.ui.CustomDialogRechargeCoupon;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WalletTest extends AppRun {

    /**
     * Looked up again on each call, so the waits always read the view currently shown.
     */
    private TextView balance() {
        return view(R.id.wallet_balance_txt);
    }


    /**
     * Reads only the rows the list has laid out as children, joined in List.toString form such as
     * "[A, B]".
     */
    private static String rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts.toString();
    }

    @Test
    public void knownCustomerSeesBalanceRechargesAndRecords() {
        signInKnownCustomer();
        launch();
        waitForScreen(HomeFragment.class);
        drawer(R.id.wallet);
        waitForScreen(MainWalletFragment.class);
        waitFor(() -> balance() != null && balance().getText().toString().startsWith("150"));

        // RECH100 adds 100 to the balance of 150, giving 250, and closes the dialog.
        Dialog ok = sendCoupon(R.id.add_recharge_coupon_btn, "RECH100");
        waitFor(() -> balance().getText().toString().startsWith("250"));
        assertFalse(ok.isShowing());

        // WELCOME50 is listed below as already recharged and NOSUCH is unknown, so each keeps its
        // dialog open with an error and is cancelled.
        for (String bad : new String[]{"WELCOME50", "NOSUCH"}) {
            Dialog dialog = sendCoupon(R.id.add_recharge_coupon_btn, bad);
            TextView error = dialog.findViewById(R.id.custom_dialog_error);
            waitFor(() -> error.getVisibility() == View.VISIBLE);
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.btn_cancel).performClick();
        }
        settle();
        // Both refused coupons leave the balance at 250.
        assertTrue(balance().getText().toString().startsWith("250"));

        TabLayout tabs = view(R.id.tabs);
        tabs.getTabAt(1).select();
        RecyclerView recharges = view(R.id.record_recharge_recycler);
        RecyclerView discounts = view(R.id.record_discount_recycler);
        waitFor(() -> recharges.getAdapter() != null && discounts.getAdapter() != null);
        assertEquals("[RECH100, WELCOME50]", rows(recharges, R.id.wallet_recharge_row_coupon));
        assertEquals("[TASK15, TASK50]", rows(discounts, R.id.wallet_record_row_coupon));
        // A percentage discount shows as "15%" and a fixed discount shows as an amount followed by
        // a currency mark.
        assertEquals("[15%, 50 ج ]", rows(discounts, R.id.wallet_record_row_discount));
    }

    @Test
    public void unregisteredUserRegistersOnTheWayToTheWallet() {
        launch();
        waitForScreen(HomeFragment.class);
        drawer(R.id.wallet);
        waitForScreen(RegisterationFragment.class);
        settle();
        ((EditText) view(R.id.name_edt_registeration)).setText("سارة محمود");
        ((EditText) view(R.id.phone_edt_registeration)).setText("01155556666");
        ((EditText) view(R.id.address_edt_registeration)).setText("شارع التحرير");
        click(R.id.next_btn_registeration);
        // The code can only be typed once an SMS was logged for this phone and the verification
        // field is visible.
        waitFor(() -> smsCode("01155556666") != null && view(R.id.verification_code_registeration).getVisibility() == View.VISIBLE);
        ((EditText) view(R.id.code_edt_registeration)).setText(smsCode("01155556666"));
        // A second click on the same button submits the code.
        click(R.id.next_btn_registeration);
        waitForScreen(WalletFragment.class);
        waitFor(() -> balance().getText().toString().startsWith("0"));
        // A newly registered user starts with a balance of 0, and verified is stored as 0.
        assertEquals(0, prefs().getInt("verified", -1));
    }
}
