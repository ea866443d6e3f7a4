/*
 * Lets the user redeem a wallet recharge code. Save runs RechargeWallet, which posts the code with
 * the phone and user id from MyPrefs to CheckPromoCode off the main thread and then passes the
 * reply text to checkPromo. On success it closes the dialog, logs insertedWalletCode and notifies
 * the statically registered OnRechargeListener. Any other reply shows an error and logs
 * failedWalletCode.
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
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorrobex.taskty.R;
import com.dorrobex.taskty.helper.ConnectionHandler;
import com.dorrobex.taskty.helper.TasketyConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomDialogRechargeCoupon extends Dialog {

    public static final String TAG = CustomDialogRechargeCoupon.class.getSimpleName();
    /**
     * Set to 1 when a reply arrives and to 3 on a connection failure; it is static, so it holds
     * the last outcome across all instances.
     */
    public static int flag = 0;
    /**
     * Static, so one listener serves every instance and the latest setOnRechargeListener call
     * wins. It must be set before a code succeeds, because checkPromo calls it directly.
     */
    private static OnRechargeListener mOnRechargeListener;
    SharedPreferences pref;
    Button btn_save;
    Button btn_cancel;
    CustomEditText et_promo;
    CustomTextView error_msg;
    CustomTextView title;
    AppEventsLogger logger;
    FirebaseAnalytics mFirebaseAnalytics;
    Bundle bundle;

    public static void setOnRechargeListener(OnRechargeListener onRechargeListener) {
        mOnRechargeListener = onRechargeListener;
    }

    public CustomDialogRechargeCoupon(Activity context) {
        super(context);

        setContentView(R.layout.dialog_promo_code);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // init only finds views and sets click handlers; pref is assigned afterwards, before any
        // click can start the task that reads it.
        init();

        pref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        logger = AppEventsLogger.newLogger(getContext());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    }

    public void init() {
        title = findViewById(R.id.custom_dialog_title);
        error_msg = findViewById(R.id.custom_dialog_error);
        title.setText("اضف كوبون شحن");
        btn_save = findViewById(R.id.btn_save);
        btn_cancel = findViewById(R.id.btn_cancel);
        et_promo = findViewById(R.id.et_promo);
        btn_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The code is sent untrimmed, unlike in the discount dialog, while the tracking
                // title below is trimmed.
                new RechargeWallet().execute(et_promo.getText().toString());

            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
    }

    public class RechargeWallet extends AsyncTask<String, Void, String> {
        ConnectionHandler conn = new ConnectionHandler();
        ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... params) {
            String code = params[0];
            String url = TasketyConstants.cermBaseUrl + "CheckPromoCode";
            JSONObject obj = new JSONObject();
            try {
                obj.put("Code", code);
                obj.put("Mobile", pref.getString("phone", ""));
                obj.put("customerGuid", pref.getString("user_id", ""));
                // IsWallet marks a recharge check; unlike the discount request, it sends no
                // service, offer or order id.
                obj.put("IsWallet", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return conn.createConnection(obj, url, "POST");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Both branches dismiss the progress dialog and pass the raw text to checkPromo; they
            // differ only in the flag value.
            if (!result.contains("connection_error")) {
                flag = 1;
                pDialog.dismiss();
                checkPromo(result);
            } else {
                flag = 3;
                pDialog.dismiss();
                checkPromo(result);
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

    public void checkPromo(String result) {
        // The success branch runs only when the reply is exactly the JSON string literal "Code
        // Valid", quotes included, or is empty. A connection_error reply or any other text takes
        // the error branch.
        if (!result.equals("\"Code Valid\"") && !result.equals("")) {
            error_msg.setVisibility(View.VISIBLE);
            error_msg.setText("نأسف لم يتم تفعيل الكوبون. قد يكون الكوبون خاطئ, منتهي الصلاحيه او انك قد تعديت الحد الاقصي للمحفظه");

            //For Tracking
            bundle = new Bundle();
            bundle.putString("title", et_promo.getText().toString().trim());

            logger.logEvent("failedWalletCode", bundle);
            mFirebaseAnalytics.logEvent("failedWalletCode", bundle);

        } else {
            dismiss();
            error_msg.setVisibility(View.INVISIBLE);
            Toast.makeText(getContext(), " تم اضافة كوبون الشحن بنجاح ", Toast.LENGTH_SHORT).show();

            //For Tracking
            bundle = new Bundle();
            bundle.putString("title", et_promo.getText().toString().trim());

            logger.logEvent("insertedWalletCode", bundle);
            mFirebaseAnalytics.logEvent("insertedWalletCode", bundle);

            // Runs last, after the dialog is dismissed and the event is logged.
            mOnRechargeListener.onRecharged();
        }
    }

    public interface OnRechargeListener {
        void onRecharged();
    }
}
