/*
 * Loads the customer's referral code and lets them share it. onCreateView sets the host activity's
 * title, prepares Facebook and Firebase loggers and starts GetShareCoupon. That task posts the
 * stored phone and user id and, on success, keeps the quote-stripped code in code_share and shows
 * it on btn_share. Either button calls shareIntent, which opens a share chooser whose text
 * contains the code; onActivityResult then logs the chosen target to both analytics services as
 * shareApp.
 */
package com.dorrobex.taskty.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorrobex.taskty.R;
import com.dorrobex.taskty.helper.ConnectionHandler;
import com.dorrobex.taskty.helper.TasketyConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareCouponFragment extends Fragment {

    View mView;
    SharedPreferences.Editor edit;
    SharedPreferences pref;
    TextView tv_coupon;
    Button btn_share, btn_share2;
    AppEventsLogger logger;
    FirebaseAnalytics mFirebaseAnalytics;
    Bundle bundle;
    /**
     * Null until GetShareCoupon succeeds; shareIntent reads it when it builds the message.
     */
    String code_share;
    TextView title;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_share_coupon, container, false);
        // The title view is part of the host activity's layout, not this fragment's, so the host
        // must contain fragment_title.
        title = getActivity().findViewById(R.id.fragment_title);
        title.setText("شير واكسب");
        // Initialize Facebook Logger
        logger = AppEventsLogger.newLogger(getActivity());

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        pref = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        edit = pref.edit();
        // The buttons are looked up after execute, which works because onPostExecute runs on the
        // main thread only after this method returns.
        new GetShareCoupon().execute();
        tv_coupon = mView.findViewById(R.id.fragment_share_coupon_tv_coupon);
        btn_share = mView.findViewById(R.id.fragment_share_coupon_btn_share);
        btn_share2 = mView.findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareIntent();
            }
        });
        btn_share2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareIntent();
            }
        });
        return mView;
    }

    public void shareIntent() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "حمل تطبيق تاسكتي لخدمات النظافه والصيانه واحصل علي 50 جنيه خصم علي اول اوردر. اطلب الاوردر ثم ادخل الكود  " + code_share + "  في المحفظه لتحصل علي الخصم. " +
                "حمل التطبيق من هنا https://app-link.example/appref");
        sendIntent.setType("text/plain");
        // onActivityResult checks for request code 1 to recognise this chooser's result.
        startActivityForResult(Intent.createChooser(sendIntent, "share"), 1);//Getting result after intent
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (data != null) {
                // flattenToShortString gives the chosen component in short package/class form,
                // which becomes the event's title parameter.
                String shareType = data.getComponent().flattenToShortString();//share Type (Whats up or email ......)
                // The returned intent is offered again through a second chooser before the event
                // is logged.
                startActivity(Intent.createChooser(data, "share"));//open share dialog
                // log shareApp event
                bundle = new Bundle();
                bundle.putString("title", shareType);
                logger.logEvent("shareApp", bundle);//facebook
                mFirebaseAnalytics.logEvent("shareApp", bundle);//firebase
            }
        }
    }

    public class GetShareCoupon extends AsyncTask<Void, Void, String> {
        ProgressDialog pDialog;
        ConnectionHandler conn = new ConnectionHandler();

        @Override
        protected String doInBackground(Void... params) {
            String uri = TasketyConstants.cermBaseUrl + "CustomerReferralCode";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Mobile", pref.getString("phone", ""));
                jsonObject.put("customerGuid", pref.getString("user_id", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return conn.createConnection(jsonObject, uri, "POST");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!s.contains("connection_error")) {
                // Stripping every double quote turns a quoted reply such as "AB12" into the bare
                // code AB12. The same stripped text is stored for sharing and shown on the button.
                code_share = s.replace("\"", "");
                pDialog.dismiss();
                btn_share.setText(s.replace("\"", ""));
            } else {
                pDialog.dismiss();
                // With no code to share, both buttons lose their click handlers, so tapping them
                // does nothing.
                btn_share.setOnClickListener(null);
                btn_share2.setOnClickListener(null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage("انتظر من فضلك ...");
            // The modal, non-cancelable dialog keeps the buttons from being tapped until the reply
            // arrives.
            pDialog.setCancelable(false);
            pDialog.show();
        }
    }

}
