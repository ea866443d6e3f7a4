/*
 * Second step of an order. onCreateView stores the order id in "MyPrefs", lists the checked items,
 * and wires the date, time, coupon and confirm buttons. Confirm calls postOrderDetails only after
 * both a date and a time are picked. That method collects the ids from DetailsFragment.checkedId,
 * the appointment, the notes and any coupon accepted for this order, posts them, and on an answer
 * with a body replaces the screen with FinishOrderFragment. The coupon dialog and CustomList reach
 * this screen through its static fields, which each new view replaces.
 */
package com.dorrobex.taskty.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorrobex.taskty.R;
import com.dorrobex.taskty.activities.Categories;
import com.dorrobex.taskty.helper.TasketyConstants;
import com.dorrobex.taskty.ui.CustomDialogDiscountCoupon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Second ordering step, for the order that OrderFirstFragment posted ("order_id"). It shows the
 * price-list items checked in DetailsFragment, takes the appointment and notes, offers the
 * discount-coupon dialog, and sends the order's details.
 */
public class OrderSecondFragment extends Fragment {

    /**
     * Static, so that CustomList refreshes the checked items and CustomDialogDiscountCoupon shows
     * an accepted coupon.
     */
    public static BaseAdapter listAdapter;
    /**
     * Shown or filled by the coupon dialog once a coupon is accepted.
     */
    public static View coupon_added_container;
    public static TextView tvCouponAddedHint;

    /**
     * Posted in the body and passed on to FinishOrderFragment.
     */
    String orderId;
    /**
     * Each stays null until its picker sets it, and confirm refuses to post until both are set.
     */
    String date, time;
    TextView dateTxt, timeTxt;
    EditText notesEdt;
    SharedPreferences pref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_order_second, container, false);
        pref = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        Bundle args = getArguments();
        orderId = args.getString("order_id");
        // The coupon dialog reads the order from here, whichever path posted it.
        pref.edit().putString("order_id", orderId).apply();

        ((TextView) view.findViewById(R.id.order_offer_title_txt)).setText(args.getString("offer_title", ""));
        // Backed by DetailsFragment.checkedText itself, so changes to that list appear once
        // listAdapter is notified.
        listAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_dropdown, R.id.spin_txt, DetailsFragment.checkedText);
        ((ListView) view.findViewById(R.id.order_items_list)).setAdapter(listAdapter);
        coupon_added_container = view.findViewById(R.id.coupon_added_container);
        tvCouponAddedHint = view.findViewById(R.id.tv_coupon_added_hint);
        notesEdt = view.findViewById(R.id.notes_edt);
        dateTxt = view.findViewById(R.id.order_date_txt);
        timeTxt = view.findViewById(R.id.order_time_txt);

        // Taken when the view is built, so it is both the picker's starting day and the earliest
        // day it allows.
        final Calendar now = Calendar.getInstance();
        dateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog picker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
                        // DatePicker months count from 0, hence month + 1, so month 0 and day 5
                        // become "-01-05"; Locale.US keeps ASCII digits whatever the device
                        // language is.
                        date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
                        dateTxt.setText(date);
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                picker.getDatePicker().setMinDate(now.getTimeInMillis());
                picker.show();
            }
        });
        timeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens at 10:00 on a 24-hour clock, set by the last three constructor arguments.
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(android.widget.TimePicker view, int hour, int minute) {
                        // Example on the 24-hour clock: hour 9 and minute 5 give "09:05".
                        time = String.format(Locale.US, "%02d:%02d", hour, minute);
                        timeTxt.setText(time);
                    }
                }, 10, 0, true).show();
            }
        });
        view.findViewById(R.id.add_coupon_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomDialogDiscountCoupon(getActivity()).show();
            }
        });
        view.findViewById(R.id.confirm_order_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (date == null || time == null) {
                    Toast.makeText(getActivity(), "برجاء اختيار موعد الزيارة", Toast.LENGTH_LONG).show();
                } else {
                    postOrderDetails();
                }
            }
        });
        return view;
    }

    private interface POSTORDERDETAILS {
        @POST("postorderOrderDetails")
        Call<String> postOrderDetails(@Body OrderDetailsBody body);
    }

    /**
     * Gson writes these field names as the JSON keys.
     */
    static class OrderDetailsBody {
        String OrderId;
        String customerGuid;
        ArrayList<Integer> PriceListIds;
        String CheckingDate;
        String Notes;
        /**
         * Both discount fields stay null unless a coupon applies; Gson leaves null fields out by
         * default, so the body then carries no discount keys.
         */
        String DiscountPercent;
        String DiscountAmount;
    }

    private void postOrderDetails() {
        OrderDetailsBody body = new OrderDetailsBody();
        body.OrderId = orderId;
        // The customer id stored under user_id, or an empty string when none is stored.
        body.customerGuid = pref.getString("user_id", "");
        body.PriceListIds = DetailsFragment.checkedId;
        // The same "T"-joined form that CurrentOrderDetailsFragment splits: the yyyy-MM-dd date, a
        // T, then a time such as 09:05.
        body.CheckingDate = date + "T" + time;
        body.Notes = notesEdt.getText().toString();
        // A coupon counts only when the dialog accepted it for this order.
        if (orderId.equals(pref.getString("discount_order_id", ""))) {
            // isDiscount is checked first, so a percentage wins when both flags are set, as in
            // CurrentOrderDetailsFragment's discount.
            if (pref.getBoolean("isDiscount", false)) {
                body.DiscountPercent = pref.getString("CouponPercentage", null);
            } else if (pref.getBoolean("isAmount", false)) {
                body.DiscountAmount = pref.getString("discountAmount", null);
            }
        }
        // Not cancelable, so the user cannot leave or submit again before a callback dismisses it.
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("انتظر من فضلك ...");
        pDialog.setCancelable(false);
        pDialog.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(TasketyConstants.cermBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        retrofit.create(POSTORDERDETAILS.class).postOrderDetails(body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                // An error status gives no body, so any non-2xx answer ends here once the dialog
                // is closed.
                if (response.body() == null) {
                    Toast.makeText(getActivity(), "Check your connection", Toast.LENGTH_SHORT).show();
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("order_id", orderId);
                // The server's text answer is handed to the next screen.
                bundle.putString("finish_msg", response.body());
                // The host activity is cast to Categories to swap the screen, so this fragment
                // works only inside it.
                Fragment fragment = new FinishOrderFragment();
                fragment.setArguments(bundle);
                ((Categories) getActivity()).setFragment(fragment);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                Toast.makeText(getActivity(), "Check your connection", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
