/*
 * AsyncTask run from the records screen. onPreExecute shows a modal progress dialog, and
 * doInBackground posts the customer's phone and id to CustomerWalletPromoCodes. onPostExecute
 * closes the dialog, parses the JSON array into RechargeModel rows and binds them with
 * RecyclerAdapter. Nothing is bound when the request failed or when the recycler is not in the
 * activity's current layout.
 */
package com.dorrobex.taskty.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrobex.taskty.R;
import com.dorrobex.taskty.adapter.RecyclerAdapter;
import com.dorrobex.taskty.models.RechargeModel;
import com.dorrobex.taskty.viewholder.WalletRechargeViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the recharge codes the customer redeemed into the wallet records tab
 * (record_recharge_recycler of RecordsFragment), one row each: code, amount and expiry.
 */
public class RechargeWalletList extends AsyncTask<Void, Void, String> {

    /**
     * Used on the main thread for the dialog and the recycler lookup; the task holds it until it
     * finishes.
     */
    Activity activity;
    SharedPreferences pref;
    ProgressDialog pDialog;

    public RechargeWalletList(Activity activity) {
        this.activity = activity;
        pref = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    @Override
    protected void onPreExecute() {
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage("انتظر من فضلك ...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected String doInBackground(Void... voids) {
        JSONObject body = new JSONObject();
        try {
            body.put("Mobile", pref.getString("phone", ""));
            body.put("customerGuid", pref.getString("user_id", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ConnectionHandler().createConnection(body, TasketyConstants.cermBaseUrl + "CustomerWalletPromoCodes", "POST");
    }

    @Override
    protected void onPostExecute(String result) {
        // Dismissed first, so every outcome below closes it.
        pDialog.dismiss();
        RecyclerView recycler = activity.findViewById(R.id.record_recharge_recycler);
        // The failure text from ConnectionHandler is matched with contains, so any answer that
        // contains it also counts as a failure.
        if (recycler == null || result.contains(ConnectionHandler.CONNECTION_ERROR)) {
            return;
        }
        List<RechargeModel> records = new ArrayList<>();
        try {
            // A parse error stops the loop but keeps the rows read before it, and those are still
            // shown.
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // RechargeModel takes expiry, amount, then code, the reverse of the order the row
                // shows them in.
                records.add(new RechargeModel(json.getString("ExpiryDate"), json.getString("WalletPromoAmount"), json.getString("Code")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recycler.setAdapter(new RecyclerAdapter<>(records, R.layout.wallet_recharge_row, WalletRechargeViewHolder.class,
                new RecyclerAdapter.AdapterInterface<RechargeModel, WalletRechargeViewHolder>() {
                    @Override
                    public void fillData(RechargeModel model, WalletRechargeViewHolder holder) {
                        // Rows alternate by adapter position: row 0 is white, row 1 offwhite, row
                        // 2 white again.
                        holder.getCoupon().setText(model.getCode());
                        holder.getAccount().setText(model.getWalletPromoAmount() + " ج ");
                        holder.getDate().setText(model.getExpiryDate());
                        // the same alternating rows as the discount records
                        holder.getWallet_recharge_row_contain().setBackgroundResource(
                                holder.getAdapterPosition() % 2 == 0 ? R.color.white : R.color.offwhite);
                    }
                }));
    }
}
