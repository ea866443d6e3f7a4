/*
 * Shows one past order passed in the arguments as an InProgressModel under finishedOrders: title,
 * date and time, prices, notes, a status banner picked by status id, and the offer image. When the
 * order has a service provider id, it also requests that provider's profile through Retrofit and
 * fills the name, national id and picture when the reply arrives. init must run right after
 * inflation because every later step uses the views it finds. sharedPreferences must be set before
 * the request, since its interceptor reads the token. The reorder button opens DetailsFragment
 * with the order's category id.
 */
package com.dorrobex.taskty.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.stfalcon.frescoimageviewer.ImageViewer;
import com.dorrobex.taskty.R;
import com.dorrobex.taskty.activities.Categories;
import com.dorrobex.taskty.helper.TasketyConstants;
import com.dorrobex.taskty.models.InProgressModel;
import com.dorrobex.taskty.models.SPProfileInfo;
import com.dorrobex.taskty.models.TasksModel;
import com.dorrobex.taskty.ui.CustomTextView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class FinishedOrderFragment extends Fragment {

    Button reorderBtn;
    ImageView taskImage,img_SPProfilePicture;
    TextView taskTitle, taskDateTxt, taskTimeTxt, taskPriceTxt, taskDetailsTxt;
    CustomTextView statusmsg, custom_order_details_lbl, task_PaidAmount;
    TextView tv_orderNum, tv_SPName, tv_SPNationalId;
    TextView secondTextView;
    private View rootView;
    TasksModel finishedTask;

    InProgressModel inProgressModel;
    /**
     * Copied from the model before the status checks; the starting empty string matches none of
     * them.
     */
    String orderStatusId = "";

    ConstraintLayout layout_SPInfoContainer;

    SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_finished_orders_details, container, false);
        init();
        // Holds the token under the key token, read each time a request passes the auth
        // interceptor.
        sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        finishedTask = new TasksModel();
        secondTextView = getActivity().findViewById(R.id.second_text);
        secondTextView.setVisibility(View.GONE);

        //get the finished order sent with the arguments//
        Bundle args = this.getArguments();
        if (args != null) {
            inProgressModel = (InProgressModel) args.getSerializable("finishedOrders");

            // Only orders with an assigned provider trigger the network request; otherwise the
            // provider views keep what the layout gives them.
            if (inProgressModel.getServiceProviderId() != null) {
                createGetAssignedSpDataRequest(inProgressModel.getServiceProviderId());
            }

        }

        tv_orderNum.setText("order Id: " + inProgressModel.getId());
        taskTitle.setText(inProgressModel.getOfferTitle());
        // Expects the date and time joined by "T". For example, "d T t" gives date[0] = "d" and
        // date[1] = "t". A value without "T" yields one element, and date[1] throws.
        String[] date = inProgressModel.getCheckingDate().toString().split("T");
        taskDateTxt.setText(date[0]);
        taskTimeTxt.setText(date[1]);
        // Both amounts get a fixed currency suffix appended with no space.
        taskPriceTxt.setText(inProgressModel.get_totalPrice() + "جنيها");
        task_PaidAmount.setText(inProgressModel.getPaidAmount() + "جنيها");
        // trim makes notes of null with surrounding spaces count as empty too; in that case the
        // text is cleared and its label hidden.
        if (!inProgressModel.getNotes().trim().equals("null")) {
            taskDetailsTxt.setText(inProgressModel.getNotes());
        } else if (inProgressModel.getNotes().trim().equals("null")) {
            taskDetailsTxt.setText("");
            custom_order_details_lbl.setVisibility(View.GONE);
        }

        orderStatusId = inProgressModel.getOrderStatusId();

        // Ids are compared as strings and the first matching branch wins, so 29 and 1037 never
        // reach the third branch, which in effect handles only 1036. Any other id leaves the
        // status view as the layout sets it.
        if (orderStatusId.equals("29") || orderStatusId.equals("1037")) {
            statusmsg.setBackgroundColor(Color.parseColor("#259e1f"));
            statusmsg.setText("تم التنفيذ");
            statusmsg.setTextColor(Color.parseColor("#FFFFFF"));
            tv_SPNationalId.setVisibility(View.GONE);
        } else if (orderStatusId.equals("31")) {
            statusmsg.setBackgroundColor(Color.parseColor("#ed4e2a"));
            statusmsg.setText("ملغى");
            statusmsg.setTextColor(Color.parseColor("#FFFFFF"));
            // For this status the whole provider block is hidden, though the provider request may
            // still fill its views behind the scenes.
            layout_SPInfoContainer.setVisibility(View.GONE);
        } else if (orderStatusId.equals("29") || orderStatusId.equals("1037") || orderStatusId.equals("1036")) {
            statusmsg.setBackgroundColor(Color.parseColor("#259e1f"));
            statusmsg.setText("تم انهاء الاوردر بنجاح");
            statusmsg.setTextColor(Color.parseColor("#FFFFFF"));
            tv_SPNationalId.setVisibility(View.GONE);
        }



        Picasso.get().load(inProgressModel.getOfferImage()).into(taskImage);
        reorderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle param = new Bundle();
                // parseInt throws NumberFormatException when the category id is not a whole
                // number; here DetailsFragment gets only categoryId, not a task as from the offers
                // list.
                param.putInt("categoryId", Integer.parseInt(inProgressModel.getServiceCategoryId()));
                DetailsFragment detailsFragment = new DetailsFragment();
                detailsFragment.setArguments(param);
                ((Categories) getActivity()).setFragment(detailsFragment);
            }
        });

        return rootView;
    }

    private void init() {
        reorderBtn = rootView.findViewById(R.id.reorder_btn);
        taskImage = rootView.findViewById(R.id.task_progress_img);
        taskTitle = rootView.findViewById(R.id.task_title_txt);
        taskDateTxt = rootView.findViewById(R.id.task_date_text);
        taskTimeTxt = rootView.findViewById(R.id.task_time_text);
        taskPriceTxt = rootView.findViewById(R.id.task_price_text);
        taskDetailsTxt = rootView.findViewById(R.id.order_details_txt);
        statusmsg = rootView.findViewById(R.id.status_msg);
        custom_order_details_lbl = rootView.findViewById(R.id.custom_order_details_lbl);
        task_PaidAmount = rootView.findViewById(R.id.task_PaidAmount);
        tv_orderNum = rootView.findViewById(R.id.tv_orderNum);
        layout_SPInfoContainer = rootView.findViewById(R.id.layout_SPInfoContainer);

        tv_SPName = rootView.findViewById(R.id.tv_SPName);
        tv_SPNationalId = rootView.findViewById(R.id.tv_SPNationalID);
        img_SPProfilePicture = rootView.findViewById(R.id.img_SPProfileImage);
    }

    private interface GetFinishedInterface {
        @GET
        Call<ArrayList<InProgressModel>> getFinished(@Url String url);
    }

    /**
     * Builds a new OkHttp client and Retrofit instance on each call, adds logging and an
     * interceptor that attaches the stored token, then calls the provider endpoint declared on
     * CurrentOrderDetailsFragment.IGetAssignedSpData asynchronously.
     */
    private void createGetAssignedSpDataRequest(String serviceProviderId) {
        OkHttpClient.Builder okhttpClientBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs the headers and bodies of each request and reply.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        okhttpClientBuilder.addInterceptor(interceptor);

        // Interceptors run in the order added, so the logger above sees the request before this
        // one adds the Authorization header.
        okhttpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // header replaces any Authorization value already on the request instead of adding
                // a second one.
                Request.Builder requestBuilder = original.newBuilder()
                        .header("Authorization", "Bearer " + sharedPreferences.getString("token",""));

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        OkHttpClient client = okhttpClientBuilder.build();
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(TasketyConstants.cermBaseUrl)
                .addConverterFactory(GsonConverterFactory.create()).
                        client(client);

        Retrofit retrofit = builder.build();

        CurrentOrderDetailsFragment.IGetAssignedSpData iGetAssignedSpData =
                retrofit.create(CurrentOrderDetailsFragment.IGetAssignedSpData.class);

        Call<SPProfileInfo> call = iGetAssignedSpData.getAssignedSpData(serviceProviderId);

        // enqueue runs the call off the main thread; Retrofit on Android delivers callbacks on the
        // main thread, so views can be set here directly.
        call.enqueue(new Callback<SPProfileInfo>() {
            @Override
            public void onResponse(Call<SPProfileInfo> call, retrofit2.Response<SPProfileInfo> response) {
                // error responses carry no body
                if (response.body() == null) {
                    return;
                }
                tv_SPName.setText(response.body().getSPFullName());
                tv_SPNationalId.setText(response.body().getSPNationalId());
                Picasso.get().load(response.body().getSPProfilePicture())
                        .placeholder(R.drawable.profile)
                        .into(img_SPProfilePicture);

                // The viewer listener is set only after a reply with a body, so before that
                // tapping the picture opens nothing.
                img_SPProfilePicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList<String> pictures = new ArrayList<>();
                        // The body is read again when tapped; the list holds the single picture,
                        // shown from position 0.
                        pictures.add( response.body().getSPProfilePicture() );
                        new ImageViewer.Builder<>(getActivity(), pictures)
                                .setStartPosition(0)
                                .show();
                    }
                });

            }

            // Failures leave the provider views as they were and report nothing to the user.
            @Override
            public void onFailure(Call<SPProfileInfo> call, Throwable t) {

            }
        });
    }
}
