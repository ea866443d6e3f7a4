/*
 * Shows the stored customer's discount promo codes in a list. onCreateView sets up the views and,
 * when a user id is stored, starts discountList, which posts the stored phone and user id behind a
 * modal progress dialog. Its reply goes to getDiscountData on the main thread, which builds
 * DiscountModel rows into mDiscountData, attaches mAdapter_discount and switches between the list
 * and the empty-state text. onDestroyView cancels the request and closes its dialog if the view
 * goes first.
 */
package com.dorrobex.taskty.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrobex.taskty.R;
import com.dorrobex.taskty.adapter.RecyclerAdapter;
import com.dorrobex.taskty.helper.ConnectionHandler;
import com.dorrobex.taskty.helper.TasketyConstants;
import com.dorrobex.taskty.models.DiscountModel;
import com.dorrobex.taskty.models.RechargeModel;
import com.dorrobex.taskty.viewholder.WalletRecordViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordsFragment extends Fragment {

    public static final String TAG = RecordsFragment.class.getSimpleName();
    View mView;
    SharedPreferences pref;
    RecyclerView recycler_recharge, recycler_discount;
    RecyclerAdapter mAdapter_recharge, mAdapter_discount;
    List<RechargeModel> mRechargeData;
    List<DiscountModel> mDiscountData;
    DiscountModel dis_model;
    RechargeModel ch_model;
    TextView tv_empty_2;
    /**
     * Stays null when no user id is stored, because the request is then never started;
     * onDestroyView checks for that.
     */
    discountList discounts;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.record_fragment,container,false);
        pref = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        tv_empty_2 = mView.findViewById(R.id.empty_view_2);
        recycler_recharge = mView.findViewById(R.id.record_recharge_recycler);
        recycler_discount = mView.findViewById(R.id.record_discount_recycler);
        LinearLayoutManager rechargeLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        LinearLayoutManager discountLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recycler_recharge.setLayoutManager(rechargeLayoutManager);
        recycler_discount.setLayoutManager(discountLayoutManager);
        mRechargeData = new ArrayList<>();
        mDiscountData = new ArrayList<>();
        // With no stored user id (the lookup defaults to an empty string) the request is skipped,
        // so the discount recycler never gets an adapter.
        if (!pref.getString("user_id","").equalsIgnoreCase("")){
            discounts = new discountList();
            // execute runs onPreExecute right away, but onPostExecute is posted to the main thread
            // and so runs only after this method returns, by which time mAdapter_discount below
            // has been assigned.
            discounts.execute();
        }

        /**********Adapter Discount***********/
        mAdapter_discount = new RecyclerAdapter(mDiscountData, R.layout.wallet_record_row, WalletRecordViewHolder.class, new RecyclerAdapter.AdapterInterface<DiscountModel, WalletRecordViewHolder>() {
            @Override
            public void fillData(DiscountModel discountModel, WalletRecordViewHolder holder) {
                holder.getCoupon().setText(discountModel.getCode());
                holder.getExpire_date().setText(discountModel.getExpiryDate());
                holder.getTimes_used().setText(discountModel.getName());
                // A percentage string longer than one character is shown as it is; otherwise the
                // fixed amount is shown with the suffix. For example, percentage "15" shows 15,
                // while percentage "0" with amount "50" shows "50 ج ".
                if (discountModel.getDiscountPercentage().length() > 1) {
                    holder.getDiscount().setText(discountModel.getDiscountPercentage());
                }else {
                    holder.getDiscount().setText(discountModel.getAmount() + " ج ");
                }
                // Rows alternate shading: positions 0, 2 and 4 get white, and positions 1, 3 and 5
                // get off-white.
                if (holder.getPosition() % 2 == 0) {
                    holder.getWallet_record_row_container().setBackgroundResource(R.color.white);
                } else {
                    holder.getWallet_record_row_container().setBackgroundResource(R.color.offwhite);
                }
            }
        });
        return mView;
    }
    public class discountList extends AsyncTask<Void, Void, String> {
        ProgressDialog pDialog;
        ConnectionHandler conn = new ConnectionHandler();

        @Override
        protected String doInBackground(Void... params) {
            String uri = TasketyConstants.cermBaseUrl + "CustomerDiscountPromoCodes";
            JSONObject jsonObject = new JSONObject();
            try {
                // Both values come from the same preferences file read in onCreateView, and a
                // missing key sends an empty string.
                jsonObject.put("Mobile", pref.getString("phone", "").toString());
                jsonObject.put("customerGuid", pref.getString("user_id", "").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return conn.createConnection(jsonObject, uri, "POST");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A reply is treated as failed whenever it contains the text connection_error. The
            // dialog is closed in both branches, and on failure the list views are left as they
            // were.
            if (!s.contains("connection_error")) {
                try {
                    getDiscountData(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pDialog.dismiss();
            } else {
                pDialog.dismiss();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage("انتظر من فضلك ...");
            // Non-cancelable, so the back button cannot close the dialog while the request runs.
            pDialog.setCancelable(false);
            pDialog.show();
        }
    }

    /**
     * Expects a JSON array of objects, each with Code, Name, DiscountPercentage, ExpiryDate and
     * Amount. A missing key or a non-array reply throws JSONException, which stops the loop, keeps
     * the rows added so far and skips the visibility switch below. Rows are appended to the list,
     * never replacing it.
     */
    public void getDiscountData(String myresponse) throws JSONException {
        JSONArray jsonArray = new JSONArray(myresponse);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            String Code = json.getString("Code");
            String Name = json.getString("Name");
            String DiscountPercentage = json.getString("DiscountPercentage");
            String ExpiryDate = json.getString("ExpiryDate");
            String Amount = json.getString("Amount");
            dis_model = new DiscountModel(Code,Name,DiscountPercentage,ExpiryDate,Amount);
            mDiscountData.add(dis_model);
            // Because the adapter is attached and notified inside the loop, the list appears from
            // the first entry on; an empty array never attaches it.
            recycler_discount.setAdapter(mAdapter_discount);
            mAdapter_discount.notifyDataSetChanged();
        }
        // An empty array such as "[]" shows the empty-state text and hides the list.
        if (mDiscountData.size() > 0) {
            tv_empty_2.setVisibility(View.GONE);
            recycler_discount.setVisibility(View.VISIBLE);
        } else {
            tv_empty_2.setVisibility(View.VISIBLE);
            recycler_discount.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Turning the screen while this loads takes the dialog down with the view, and the late
        // reply is dropped instead of reaching the gone views and window.
        if (discounts != null) {
            discounts.cancel(true);
            discounts.pDialog.dismiss();
        }
    }
}
