/*
 * Shows one in-progress order. onCreateView reads the list and position from the arguments and
 * fills title, image, date and time, price, discount, address, notes, status and pictures. It then
 * either hides the provider panel or starts getAssignedSpData. That request runs asynchronously
 * through Retrofit, and its callback writes the provider's name, national id and photo into views
 * that onCreateView found, so those fields must be set before the call starts. A failed request or
 * an answer without a body hides the panel instead.
 */
package com.dorrobex.taskty.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.dorrobex.taskty.R;
import com.dorrobex.taskty.helper.TasketyConstants;
import com.dorrobex.taskty.models.InProgressModel;
import com.dorrobex.taskty.models.SPProfileInfo;
import com.squareup.picasso.Picasso;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * One order in progress, chosen from CurrentOrdersFragment, which passes the whole list under
 * "response" and the chosen row under "position". The assigned provider, when there is one, is
 * fetched from the server.
 */
public class CurrentOrderDetailsFragment extends Fragment {

    /**
     * The assigned service provider's profile, also used by FinishedOrderFragment.
     */
    public interface IGetAssignedSpData {
        @GET("GetAssignedSpData/{serviceProviderId}")
        Call<SPProfileInfo> getAssignedSpData(@Path("serviceProviderId") String serviceProviderId);
    }

    private View rootView;
    InProgressModel order;
    ConstraintLayout layout_SPInfoContainer;
    TextView tv_SPName, tv_SPNationalId;
    ImageView img_SPProfilePicture;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_current_order_details, container, false);
        // The host activity's second_text view is hidden while this screen is shown; the lookup is
        // on the activity, not on rootView.
        getActivity().findViewById(R.id.second_text).setVisibility(View.GONE);
        Bundle args = getArguments();
        // The list must be an ArrayList of InProgressModel as the caller put it; the cast is
        // unchecked.
        ArrayList<InProgressModel> orders = (ArrayList<InProgressModel>) args.getSerializable("response");
        // position must be a valid index into the "response" list; the order is kept in a field
        // for the provider lookup.
        order = orders.get(args.getInt("position"));

        ((TextView) rootView.findViewById(R.id.tv_orderNum)).setText("order Id: " + args.getString("id"));
        ((TextView) rootView.findViewById(R.id.task_title_txt)).setText(order.getOfferTitle());
        // An empty image address skips loading, so the layout's own image stays.
        if (!order.getOfferImage().equals("")) {
            Picasso.get().load(order.getOfferImage()).into((ImageView) rootView.findViewById(R.id.task_progress_img));
        }
        // CheckingDate holds the date and the time joined by "T".
        String[] date = String.valueOf(order.getCheckingDate()).split("T");
        ((TextView) rootView.findViewById(R.id.task_date_text)).setText(date[0]);
        ((TextView) rootView.findViewById(R.id.task_time_text)).setText(date.length == 2 ? date[1] : "");
        ((TextView) rootView.findViewById(R.id.task_price_text)).setText(order.getTotalPrice() + " جنيه");
        ((TextView) rootView.findViewById(R.id.task_discount_txt)).setText(discount(
                args.getString("discount_percent"), args.getString("discount_amount")));
        ((TextView) rootView.findViewById(R.id.row_address_txv)).setText(textOf(args.getSerializable("customaddress")));
        ((TextView) rootView.findViewById(R.id.row_area_txv)).setText(textOf(args.getSerializable("area")));
        ((TextView) rootView.findViewById(R.id.order_details_txt)).setText(textOf(args.getSerializable("notes")));
        ((TextView) rootView.findViewById(R.id.status_msg)).setText(
                "35".equals(order.getOrderStatusId()) ? "تم تعيين الفني" : "قيد المراجعة");
        // Adds one thumbnail per picture; an empty list adds none.
        showPictures(order.getPictures());

        layout_SPInfoContainer = rootView.findViewById(R.id.layout_SPInfoContainer);
        tv_SPName = rootView.findViewById(R.id.tv_SPName);
        tv_SPNationalId = rootView.findViewById(R.id.tv_SPNationalID);
        img_SPProfilePicture = rootView.findViewById(R.id.img_SPProfileImage);
        // org.json turns a JSON null into the text "null": such an order has no provider yet.
        String providerId = order.getServiceProviderId();
        // Checks a real null and the empty text as well as the text "null" before deciding there
        // is no provider.
        if (providerId == null || providerId.equals("null") || providerId.equals("")) {
            layout_SPInfoContainer.setVisibility(View.GONE);
        } else {
            // Runs after the four provider views are found, since the callback writes to them.
            getAssignedSpData(providerId);
        }
        return rootView;
    }

    /**
     * A percentage wins over an amount; "null", "0" or nothing means no discount.
     */
    static String discount(String percent, String amount) {
        // Example: percent "10" gives "خصم 10%"; percent "0" with amount "25" falls through to the
        // amount and gives "خصم 25 جنيه"; both unset gives the no-discount text.
        if (isSet(percent)) {
            return "خصم " + percent + "%";
        } else if (isSet(amount)) {
            return "خصم " + amount + " جنيه";
        }
        return "لا يوجد خصم";
    }

    private static boolean isSet(String value) {
        // "0" counts as unset as well, so a zero discount never shows as one.
        return value != null && !value.equals("null") && !value.equals("") && !value.equals("0");
    }

    private static String textOf(Object value) {
        // Arguments may hold any Serializable; a null or the text "null" shows as blank, and
        // anything else goes through toString.
        return value == null || "null".equals(value) ? "" : value.toString();
    }

    /**
     * One thumbnail a picture; tapping one opens them all full screen from that picture.
     */
    private void showPictures(final ArrayList<String> pictures) {
        LinearLayout container = rootView.findViewById(R.id.order_pictures);
        // 72 density-independent pixels converted to screen pixels: at density 2.0 each thumbnail
        // is 144 by 144.
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pictures.size(); i++) {
            // Final copy of the index for the click listener, so each thumbnail opens the viewer
            // at its own picture.
            final int position = i;
            ImageView thumb = new ImageView(getContext());
            thumb.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.get().load(pictures.get(i)).into(thumb);
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ImageViewer.Builder<>(getActivity(), pictures).setStartPosition(position).show();
                }
            });
            container.addView(thumb);
        }
    }

    private void getAssignedSpData(String serviceProviderId) {
        // A new Retrofit client for each request, on cermBaseUrl, with Gson turning the JSON into
        // SPProfileInfo.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(TasketyConstants.cermBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        retrofit.create(IGetAssignedSpData.class).getAssignedSpData(serviceProviderId)
                .enqueue(new Callback<SPProfileInfo>() {
                    @Override
                    public void onResponse(Call<SPProfileInfo> call, Response<SPProfileInfo> response) {
                        // error responses carry no body
                        if (response.body() == null) {
                            layout_SPInfoContainer.setVisibility(View.GONE);
                            return;
                        }
                        tv_SPName.setText(response.body().getSPFullName());
                        tv_SPNationalId.setText(response.body().getSPNationalId());
                        // The profile drawable shows until the photo loads.
                        Picasso.get().load(response.body().getSPProfilePicture())
                                .placeholder(R.drawable.profile)
                                .into(img_SPProfilePicture);
                    }

                    @Override
                    public void onFailure(Call<SPProfileInfo> call, Throwable t) {
                        // The provider panel is hidden when the request fails, just as when the
                        // answer has no body.
                        layout_SPInfoContainer.setVisibility(View.GONE);
                    }
                });
    }
}
