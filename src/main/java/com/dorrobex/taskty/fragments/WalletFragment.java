/*
 * Wallet screen. onCreateView builds the view and starts GetBalance, which posts the customer's
 * phone and id on a background thread and writes the balance on the main thread. The recharge
 * button registers this fragment as the dialog's static listener before showing the dialog, so
 * that onRecharged can run GetBalance again.
 */
package com.dorrobex.taskty.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrobex.taskty.R;
import com.dorrobex.taskty.helper.ConnectionHandler;
import com.dorrobex.taskty.helper.TasketyConstants;
import com.dorrobex.taskty.ui.CustomDialogRechargeCoupon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The wallet tab: the customer's balance from the server, and the recharge-coupon dialog, after
 * whose success the balance is loaded again.
 */
public class WalletFragment extends Fragment implements CustomDialogRechargeCoupon.OnRechargeListener {

    TextView balanceText;
    SharedPreferences pref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallet_fragment, container, false);
        pref = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        balanceText = view.findViewById(R.id.wallet_balance_txt);
        view.findViewById(R.id.add_recharge_coupon_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before show, so the dialog reports a recharge to this instance and not to an
                // earlier one.
                CustomDialogRechargeCoupon.setOnRechargeListener(WalletFragment.this);
                new CustomDialogRechargeCoupon(getActivity()).show();
            }
        });
        new GetBalance().execute();
        return view;
    }

    @Override
    public void onRecharged() {
        // A new task each time, since an AsyncTask can run only once.
        new GetBalance().execute();
    }

    private class GetBalance extends AsyncTask<Void, Void, String> {
        /**
         * Its JSON form returns "connection_error" on failure, which the JSON parse in
         * onPostExecute rejects.
         */
        ConnectionHandler conn = new ConnectionHandler();

        @Override
        protected String doInBackground(Void... voids) {
            JSONObject body = new JSONObject();
            try {
                body.put("Mobile", pref.getString("phone", ""));
                body.put("customerGuid", pref.getString("user_id", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs the blocking request off the main thread, with the endpoint name appended to
            // cermBaseUrl.
            return conn.createConnection(body, TasketyConstants.cermBaseUrl + "CustomerWalletBalance", "POST");
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Example: {"Balance":"50"} shows "50 جنيه".
                balanceText.setText(new JSONObject(result).getString("Balance") + " جنيه");
            } catch (JSONException e) {
                // connection_error, or an answer without a balance: the last one shown stays
                e.printStackTrace();
            }
        }
    }
}
