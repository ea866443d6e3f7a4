/*
 * Holds the endpoint URL strings for two hosts and runs Retrofit calls asynchronously, optionally
 * behind a spinner dialog, passing results to a ResponseListener. performNormalRequest can open
 * the dialog and then enqueues the call through a RetrofitManager callback. The dialog is closed
 * on either outcome. On failure it offers a retry prompt or a toast, then reports the failure.
 * Dismissing the dialog cancels the call it was opened for.
 */
package com.dorrobex.taskty.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.dorrobex.taskty.R;
import com.dorrobex.taskty.dialog.DialogManager;
import com.dorrobex.taskty.models.TasksModel;

import retrofit2.Call;
import retrofit2.http.GET;

public class APIManager {

    /**
     * The GET path is the full ServiceCategory_GetAll string, so the absolute URL in the constant
     * is what gets requested.
     */
    public interface APIsInterface {
        @GET(ServiceCategory_GetAll)
        Call<TasksModel> getAllTasks();
    }

    /**
     * failed receives true for a network failure and false for a server-side one, matching the
     * message chosen in performNormalRequest.
     */
    public interface ResponseListener<M> {
        void done(M response);

        void failed(boolean isNetWorkError);
    }

    /**
     * Appended as text to the offer paths, so GetServiceOffer ends in "GetServiceOffer/0".
     */
    public static final int TAG_ID = 0;


    public static final String cermBaseUrl = "https://crm-api.example/";
    public static final String baseUrl = "https://portal-api.example/";
    /**
     * Appended as the literal text "id", so GetValidateVerificationCode ends in
     * "ValidateVerificationCode/id", and CheckCustomerByMob and GetCustomerProfile are both the
     * CRM base URL plus "id".
     */
    public static final String _ID = "id";
    public static final String ServiceCategory_GetAll = baseUrl + "ServiceCategory/GetAll";
    public static final String GetAllOffers = baseUrl + "GetAllOffers";
    public static final String GetServiceOffer = baseUrl + "GetServiceOffer/" + TAG_ID+"";
    public static final String GetServiceOfferById = baseUrl + "GetServiceOfferById/" + TAG_ID+"";
    public static final String RandomOffers = baseUrl + "RandomOffers";
    public static final String GetSliderImage = baseUrl + "GetSliderImage";
    public static final String GetValidateVerificationCode = cermBaseUrl + "ValidateVerificationCode/" + _ID;
    public static final String CreateVerificationCode = cermBaseUrl + "CreateVerificationCode";
    public static final String CheckCodeCount = cermBaseUrl + "CheckCodeCount/" + _ID;
    public static final String PostCustomer = cermBaseUrl + "PostCustomer";
    public static final String CheckCustomerByMob = cermBaseUrl + _ID;
    public static final String GetCustomerProfile = cermBaseUrl + _ID;
    public static final String UpdateProfile = cermBaseUrl + "";
    public static final String City_GetAll = cermBaseUrl + "City/GetAll";
    public static final String GetAreaByCityId = cermBaseUrl + "GetAreaByCity/" + _ID;
    public static final String PostOrder = cermBaseUrl + "postorder";
    public static final String PostOrderDetails = cermBaseUrl + "postorderOrderDetails";
    public static final String InProgressOrders = cermBaseUrl + "InprogressOrders/" + _ID;
    public static final String OldOrders = cermBaseUrl + "OldOrders/" + _ID;
    public static final String PostFeedback = cermBaseUrl + "PostFeedback";
    public static final String RequestChangeDate = cermBaseUrl + "RequestChangeDate";
    public static final String RequestCancel = cermBaseUrl + "RequestCancel";



    /**
     * The dialog cannot be closed by touching outside it. Any dismissal, whether by the user or by
     * closeLoadingDialog, runs the listener that cancels the call.
     */
    private static ProgressDialog showLoadingDialog(Context context, Call call) {

        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.msg_loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        progressDialog.setOnDismissListener(dialog -> {
            try {
                call.cancel();
            } catch (Exception ignored) {

            }
        });
        return progressDialog;
    }

    /**
     * Exceptions from dismiss are swallowed, so closing a dialog that is no longer attached does
     * not crash the callback.
     */
    private static void closeLoadingDialog(ProgressDialog progressDialog) {
        try {

            progressDialog.dismiss();
        } catch (Exception ignored) {

        }
    }

    /**
     * With showLoading false the dialog reference stays null, and each close step checks
     * showLoading before using it.
     */
    private static void performNormalRequest(Context context, final Call call, final boolean showLoading, final ResponseListener responseListener) {
        //progress dialog
        final ProgressDialog tempProgressDialog = !showLoading ? null : showLoadingDialog(context, call);

        //listener
        call.enqueue(new RetrofitManager.APICallBack() {
            @Override
            public void onSuccess(final Object response) {
                new Gson().toJson(response);

                if (showLoading) {

                    closeLoadingDialog(tempProgressDialog);
                }
                try {
                    responseListener.done(response);


                } catch (Exception e) {
                    try {

                        responseListener.done(response);
                    } catch (Exception ignored) {
                    }

                }
            }


            @Override
            public void onFailed(boolean isNetWorkError) {
                if (showLoading) {
                    closeLoadingDialog(tempProgressDialog);


                }
                // Picks the message from the failure kind: connection advice for network errors,
                // server advice otherwise.
                String message = isNetWorkError ? context.getString(R.string.msg_check_connection) : context.getString(R.string.msg_check_server);


                // A retry dialog needs an Activity. Any other Context gets only a toast with the
                // same message.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;

                    if (activity != null) {
                        // Retry starts a fresh request on call.clone(), because a Retrofit Call
                        // can be executed only once. It reuses the same listener and loading
                        // setting.
                        DialogManager.showConfirmDialog(activity,
                                message,
                                activity.getString(R.string.label_retry),
                                context.getString(R.string.label_cancel),
                                () -> performNormalRequest(context, call.clone(), showLoading, responseListener),
                                () -> {

                                });
                    }


                } else {
                    DialogManager.showToast(context, message);

                }


                // Runs at once, without waiting for the dialog choice, so a listener can get
                // failed and later done if the user retries.
                responseListener.failed(isNetWorkError);


            }
        });

    }


}
