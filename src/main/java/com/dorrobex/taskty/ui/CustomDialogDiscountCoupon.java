/*
 * Lets the user enter a discount coupon for the current order and checks it with the server. The
 * save button reads the user, service, offer and order ids from the MyPrefs store and runs
 * DiscountWallet. DiscountWallet posts them to CheckPromoCode off the main thread and passes the
 * reply to checkPromo. A valid percentage or amount reply is written back to MyPrefs, and the
 * coupon hint views that OrderSecondFragment holds statically are updated. A connection failure
 * clears both coupon flags, and a percentage success or a connection failure is also logged to
 * both analytics services.
 */
package com.dorrobex.taskty.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorrobex.taskty.R;
import com.dorrobex.taskty.fragments.OrderSecondFragment;
import com.dorrobex.taskty.helper.ConnectionHandler;
import com.dorrobex.taskty.helper.TasketyConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomDialogDiscountCoupon extends Dialog {

    public static final String TAG = CustomDialogDiscountCoupon.class.getSimpleName();
    public static boolean flag = false;
    Button btn_save;
    Button btn_cancel;
    CustomTextView custom_dialog_title;
    CustomTextView error_msg;
    SharedPreferences pref;
    SharedPreferences.Editor edit;
    CustomEditText et_promo;
    String order_id;
    AppEventsLogger logger;
    FirebaseAnalytics mFirebaseAnalytics;
    Bundle bundle;

    public CustomDialogDiscountCoupon(Activity context) {
        super(context);

        setContentView(R.layout.dialog_promo_code);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The click handler reads its ids from this store when it is clicked, not here, so values
        // saved after the dialog opens are still used.
        pref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        edit = pref.edit();
        init();

        logger = AppEventsLogger.newLogger(getContext());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

    }

    public void init() {
        btn_save = findViewById(R.id.btn_save);
        btn_cancel = findViewById(R.id.btn_cancel);
        et_promo = findViewById(R.id.et_promo);
        custom_dialog_title = findViewById(R.id.custom_dialog_title);
        error_msg = findViewById(R.id.custom_dialog_error);

        custom_dialog_title.setText("أضف كوبون خصم");
        btn_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String code = et_promo.getText().toString().trim();
                String phone = pref.getString("phone", "");
                String userId = pref.getString("user_id", "");
                // Kept in a field so that checkPromo can store it as discount_order_id next to the
                // accepted coupon.
                order_id = pref.getString("order_id", "");
                String serviceId = pref.getString("FCMServiceId", "");
                String offerId = pref.getString("offer_id", "");
                // Argument order matters: DiscountWallet reads the params by position, from 0 for
                // the code through 5 for the order id, and puts each one under its JSON key.
                new DiscountWallet().execute(code, phone, userId, serviceId, offerId, order_id);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
    }

    public class DiscountWallet extends AsyncTask<String, Void, String> {
        ConnectionHandler conn = new ConnectionHandler();
        ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... params) {
            String url = TasketyConstants.cermBaseUrl + "CheckPromoCode";
            JSONObject obj = new JSONObject();
            try {
                obj.put("Code", params[0]);
                obj.put("Mobile", params[1]);
                obj.put("customerGuid", params[2]);
                obj.put("ServiceId", params[3]);
                obj.put("OfferId", params[4]);
                obj.put("OrderId", params[5]);
                // IsDiscount marks this as an order coupon check; the recharge dialog posts to the
                // same endpoint with IsWallet instead.
                obj.put("IsDiscount", true);

                Log.d("PROMO", obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reply text goes to onPostExecute on the main thread, and checkPromo treats any
            // reply containing connection_error as a failed request.
            return conn.createConnection(obj, url, "POST");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog shown in onPreExecute is dismissed before the reply is handled,
            // so it also closes when parsing fails.
            pDialog.dismiss();
            try {
                checkPromo(result);
            } catch (JSONException e) {
                e.printStackTrace();
                // Reached when the reply is not valid JSON or lacks discountType or a field the
                // chosen branch reads. The dialog stays open with the error text, and the coupon
                // prefs keep their earlier values.
                error_msg.setVisibility(View.VISIBLE);
                error_msg.setText("نأسف لم يتم تفعيل الكوبون. قد يكون الكوبون خاطئ او منتهي الصلاحيه");
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage("انتظر من فضلك ...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

    }

    /**
     * The JSON path runs only when the text has no connection_error marker. A discountType other
     * than Percentage or Amount matches no branch, so nothing changes and the dialog stays open.
     * Any JSONException goes to the caller.
     */
    public void checkPromo(String result) throws JSONException {
        if (!result.contains("connection_error")) {
            JSONObject obj = new JSONObject(result);
            // A percentage coupon sets isDiscount. An amount coupon sets isAmount, and a failure
            // clears both.
            if (obj.getString("discountType").equals("Percentage")) {
                edit.putBoolean("isDiscount", true);
                edit.apply();
                error_msg.setVisibility(View.INVISIBLE);
                edit.putString("CouponPercentage", obj.getString("DiscountPercent"));
                edit.putString("discount_order_id", order_id);
                edit.apply();
                dismiss();
                Toast.makeText(getContext(), " تم اضافة كوبون الخصم بنجاح ", Toast.LENGTH_SHORT).show();
                // These are static views of OrderSecondFragment, so that fragment must have
                // created them before a coupon succeeds.
                OrderSecondFragment.coupon_added_container.setVisibility(View.VISIBLE);
                OrderSecondFragment.tvCouponAddedHint.setText("تم اضافة كوبون الخصم بنجاح");

                //For Tracking
                bundle = new Bundle();
                // The tracked title is the typed code, trimmed, and it is read from the field
                // again after the dialog is dismissed.
                bundle.putString("title", et_promo.getText().toString().trim());

                logger.logEvent("insertedDiscountCode", bundle);
                mFirebaseAnalytics.logEvent("insertedDiscountCode", bundle);

            } else if (obj.getString("discountType").equals("Amount")) {
                edit.putBoolean("isAmount", true);
                edit.apply();
                error_msg.setVisibility(View.INVISIBLE);
                edit.putString("discountAmount", obj.getString("amount"));
                edit.putString("_discountAmountMinValue", obj.getString("_discountAmountMinValue"));
                edit.putString("discount_order_id", order_id);
                edit.apply();
                dismiss();
                OrderSecondFragment.coupon_added_container.setVisibility(View.VISIBLE);
                String amount = obj.getString("amount") + "جنيه";
                String discountAmountMinValue = obj.getString("_discountAmountMinValue");
                // For example, an amount of 50 and a _discountAmountMinValue of 200 give a hint
                // that shows 50 followed by the currency word, then 200 as the minimum order
                // total.
                OrderSecondFragment.tvCouponAddedHint.setText("كود خصم" + amount + " الكود يسرى على الاوردرات الاكثر من " + discountAmountMinValue + " جنية ولا يسرى على المعاينة");
            }

        } else {

            // Only a connection failure lands here. The hint is hidden and both coupon flags are
            // reset, so neither coupon kind stays flagged as active.
            OrderSecondFragment.coupon_added_container.setVisibility(View.INVISIBLE);
            edit.putBoolean("isDiscount", false);
            edit.putBoolean("isAmount", false);
            edit.apply();
            error_msg.setVisibility(View.VISIBLE);
            error_msg.setText("نأسف لم يتم تفعيل الكوبون. قد يكون الكوبون خاطئ او منتهي الصلاحيه");

            //For Tracking
            bundle = new Bundle();
            bundle.putString("title", et_promo.getText().toString().trim());

            logger.logEvent("failedDiscountCode", bundle);
            mFirebaseAnalytics.logEvent("failedDiscountCode", bundle);
        }
    }

}
