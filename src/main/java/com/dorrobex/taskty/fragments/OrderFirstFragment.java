/*
 * Collects a customer's contact details, city and area for a chosen service offer, confirms the
 * mobile number with a verification code when needed, and posts the order before handing off to
 * the next order step. onCreateView does all the wiring: it binds the views, fills them from the
 * "MyPrefs" shared preferences, loads cities with GetCities (whose selection triggers GetAreas),
 * and reads the code send count with CheckCodeCount. The next button runs a chain of checks that
 * either posts the order directly, validates a typed code with ValidateVerificationCode before
 * posting, or requests a new code. The resend link requests another code up to a limit. The inner
 * AsyncTasks and Retrofit callbacks all share the fragment's fields and one preferences editor, so
 * values such as cityId, areaId, code, mobile, count and codeCount must be set before the task or
 * call that reads them.
 */
package com.dorrobex.taskty.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dorrobex.taskty.R;
import com.dorrobex.taskty.activities.Categories;
import com.dorrobex.taskty.helper.ConnectionHandler;
import com.dorrobex.taskty.helper.TasketyConstants;
import com.dorrobex.taskty.models.AreaModel;
import com.dorrobex.taskty.models.CityModel;
import com.dorrobex.taskty.models.InProgressModel;
import com.dorrobex.taskty.models.PostOrderBody;
import com.dorrobex.taskty.models.PostOrderResponse;
import com.dorrobex.taskty.models.PostVerificationCodeBody;
import com.dorrobex.taskty.models.PostVerificationCodeResponse;
import com.dorrobex.taskty.models.TasksModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * All state lives in this one fragment. The fields below are written by view listeners, AsyncTask
 * onPostExecute methods and Retrofit callbacks, and read later by other ones, so the order in
 * which these run decides which values each request carries.
 */
public class OrderFirstFragment extends Fragment {
    /**
     * Inflated layout; init() and every later view lookup in the fragment's own layout go through
     * it.
     */
    private View rootView;
    TextView orderTitleTxt, orderPriceTxt;//Chosen offer data to show it here.
    EditText nameEdt, mobEdt, addressEdt, codeEdit,emailEdt;
    Button nextBtn;
    TextView resendBtn, name_belong, mail;
    /**
     * Container of the code field. Its visibility is the state that tells the next button whether
     * a code was already requested while this view exists.
     */
    LinearLayout verificationCode;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Private "MyPrefs" store holding the user id, profile fields, token, code id, verification
     * flag and saved spinner positions; the single editor below is shared by every handler.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Offer passed in the "taskModel" argument. Its title, price, service category id and id feed
     * the title view, the price view and each order body, so callers must always supply it.
     */
    TasksModel sentTaskModel;
    /**
     * Optional "priceLabel" argument; when it is null the price view uses a fixed suffix instead.
     */
    String price_label;
    String customerId;
    String fullName;
    String mobile;
    String telephone;
    String email;
    String address;
    /**
     * Verification code typed by the user. It is captured on each next-button click and read in
     * the background by ValidateVerificationCode.
     */
    String code;
    /**
     * Set to "1" on each next-button click, before any order or code body is built, and sent as
     * the api source field of those bodies.
     */
    String apiSource;
    String offerTitle;
    /**
     * Order id from the last successful postorder response, forwarded to OrderSecondFragment.
     */
    String orderId;
    /**
     * Server id of the requested verification code, mirrored from the "codeId" preference. A
     * non-empty value means a code was requested before: it switches the next button to the
     * counted branch, lets resend act, and forms the path used by CheckCodeCount.
     */
    String codeId;
    /**
     * View from the host activity's layout, not this fragment's.
     */
    TextView secondTextView;

    /**
     * Send count as text. CheckCodeCount fills it from the "CodeCount" field, where it may be the
     * literal "null". It is overwritten with the next count just before each code request, because
     * it is the last field of PostVerificationCodeBody.
     */
    String codeCount;


    /**
     * Backing list of the city spinner. MySpinnerAdapter reads and edits this list directly, and
     * GetCities refills it.
     */
    ArrayList<CityModel> cities = new ArrayList<>();
    Spinner citySpinner;
    String cityId;
    MySpinnerAdapter citySpinnerAdapter;
    int selectedCityPosition;
    String areaId;
    Spinner areaSpinner;
    MyAreaSpinnerAdapter areaSpinnerAdapter;
    int selectedAreaPosition;
    /**
     * Backing list of the area spinner. It is shared with MyAreaSpinnerAdapter and refilled by
     * GetAreas for the current cityId.
     */
    ArrayList<AreaModel> areas = new ArrayList<>();

    ArrayList<InProgressModel> response1 = null;
    /**
     * Numeric send count from CheckCodeCount. It stays 0 until that task parses a response, and it
     * is also 0 when the server sends null. The next button allows a request while it is below 2,
     * and resend falls back to it when codeCount is unset.
     */
    int count;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated first because init() and fonts() look up views on rootView.
        rootView = inflater.inflate(R.layout.activity_order_first, container, false);
        // Initialises the global image loader singleton with default settings, using this
        // fragment's context.
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getContext());
        ImageLoader.getInstance().init(config);

        // init() must run before fonts() and before any prefill below, because both use the view
        // fields that init() binds.
        init();
        fonts();

        // second_text is looked up on the activity, so the activity's layout must contain it; this
        // step hides it.
        secondTextView = getActivity().findViewById(R.id.second_text);
        secondTextView.setVisibility(View.GONE);

        //For FireBase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // For FaceBook
        AppEventsLogger logger = AppEventsLogger.newLogger(this.getActivity());
        // Logs a sign-up view event to Facebook here and to Firebase below, each with the offer
        // title as a parameter.
        logger.logEvent("viewSignUp");
        Bundle params = new Bundle();
        params.putString("title", offerTitle);
        mFirebaseAnalytics.logEvent("view_SignUp", params);


        // Logs an added-to-cart event with a fixed value of 80 in EGP, the offer title as the
        // description, and fixed content id and type strings.
        double valueToSum = 80;
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, offerTitle);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, "1");
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "offer");
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "EGP");
        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, valueToSum, parameters);

        sharedPreferences = getContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // An empty stored user id means there is no customer record yet. In that case the form
        // starts blank and the email fields stay visible.
        if (sharedPreferences.getString("user_id", "").equalsIgnoreCase("")) {
            customerId = "";
        } else {
            customerId = sharedPreferences.getString("user_id", "");
            // For a known customer the server profile is fetched in the background. When it
            // returns, CheckMobileUpdates overwrites the mobile field and the stored phone that
            // are set just below.
            CheckMobileUpdates check = new CheckMobileUpdates();
            check.execute(customerId);
            nameEdt.setText(sharedPreferences.getString("username", ""));
            mobEdt.setText(sharedPreferences.getString("phone", ""));
            emailEdt.setText(sharedPreferences.getString("email", ""));
            addressEdt.setText(sharedPreferences.getString("address", ""));
            // The stored city and area ids seed cityId and areaId. The spinner listeners replace
            // them as soon as GetCities and GetAreas select an item.
            cityId = sharedPreferences.getString("CityId","");
            areaId = sharedPreferences.getString("AreaId","");
            areaSpinner = rootView.findViewById(R.id.area_spinner);
            // Returning customers do not see the email field, but it keeps the stored value, so
            // the email pattern check in the next button still runs against that value.
            mail.setVisibility(View.GONE);
            name_belong.setVisibility(View.GONE);
            emailEdt.setVisibility(View.GONE);
            // The mobile field is locked and dimmed only when a phone is already stored; with no
            // phone stored the user can type one.
            if (sharedPreferences.getString("phone", "").equals("")) {
                mobEdt.setEnabled(true);
            } else {

                mobEdt.setEnabled(false);
                mobEdt.setBackgroundColor(getActivity().getResources().getColor(R.color.dimmed));
            }

        }
        Bundle extras = getArguments();

        if (extras != null) {
            // The model is read as a Serializable, so the caller's TasksModel must be put with
            // putSerializable under this key.
            sentTaskModel = (TasksModel) extras.getSerializable("taskModel");
            price_label = extras.getString("priceLabel");

        }

        //Showing chosen data
        orderTitleTxt.setText(
                sentTaskModel.getTitle()
        );
        // Without a label, the price is followed by a fixed currency word. With a label, for
        // example price 150 and label L, the text becomes "150  L".
        if (price_label == null) {
            orderPriceTxt.setText(sentTaskModel.getPrice()+"جنيه");
        } else {
            orderPriceTxt.setText(
                    sentTaskModel.getPrice()+"  "+ price_label

            );
        }
        // The adapters are created before the tasks that fill their lists; those tasks attach them
        // to the spinners only after parsing.
        citySpinnerAdapter = new MySpinnerAdapter();
        areaSpinnerAdapter = new MyAreaSpinnerAdapter();
        // GetCities runs asynchronously. The city listener below only reacts once the adapter is
        // attached, and that listener in turn loads the areas.
        GetCities getRequest = new GetCities();
        getRequest.execute();
        // codeId must be read from preferences before CheckCodeCount runs, because that task
        // builds its URL from this field.
        codeId=sharedPreferences.getString("codeId","");
        CheckCodeCount getCount = new CheckCodeCount();
        getCount.execute();

        // Selecting a city records its id, drops the saved area position when the city index
        // differs from the saved one, saves the new index and reloads the areas. Example: the
        // saved index is 2 and the user picks 4; selectedAreaPosition is removed, 4 is stored,
        // GetAreas fetches areas for the new cityId, and no saved area is restored afterwards.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position indexes the shared cities list directly, because the
                // adapter uses the position as the item id.
                cityId = cities.get(i).getId();
                if (i != sharedPreferences.getInt("selectedCityPosition",-1)) {
                    editor.remove("selectedAreaPosition");
                }
                editor.putInt("selectedCityPosition",i);
                editor.apply();
                GetAreas getAreas = new GetAreas();
                getAreas.execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // When nothing is selected, the first city's id is used.
                cityId = cities.get(0).getId();
            }
        });
        // Selecting an area only records its id and index; GetAreas uses the saved index to
        // restore the area after the next reload.
        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes areas directly, matching MyAreaSpinnerAdapter.
                areaId = areas.get(i).getId();
                editor.putInt("selectedAreaPosition",i);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                areaId = areas.get(0).getId();
            }
        });
        //Adding Functionality for clicks and listeners.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each click builds a fresh OkHttp client. Requests from this handler log full
                // request and response bodies and carry the bearer token.
                OkHttpClient.Builder httpClient =
                        new OkHttpClient.Builder();
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                httpClient.addInterceptor(logging);
                httpClient.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {

                        // The token is read from preferences inside intercept, so each request
                        // uses the token stored at the time it is sent, not the one stored at
                        // click time.
                        Request original = chain.request();

                        Request.Builder requestBuilder = original.newBuilder()
                                .header("Authorization", "Bearer " + sharedPreferences.getString("token", ""));

                        Request request = requestBuilder.build();

                        return chain.proceed(request);
                    }
                });

                //These EditTexts are holding the data that the user has typed.
                fullName = nameEdt.getText().toString();
                // The fields are captured from the form on every click, and later requests and
                // callbacks on this click read these snapshots.
                mobile = mobEdt.getText().toString();
                email = emailEdt.getText().toString();
                address = addressEdt.getText().toString();
                code = codeEdit.getText().toString();
                // customerId is re-read from preferences on every click, so an id stored by an
                // earlier code request is picked up here.
                customerId = sharedPreferences.getString("user_id", "");
                apiSource = "1";
                // The offer title is taken from the title view, so it equals the task title shown.
                // It is used in analytics and passed on to the next step.
                offerTitle = orderTitleTxt.getText().toString();


                // For FaceBook
                AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());

                // First check: name and address need at least 3 characters and the mobile at least
                // 11. For example, a 10-digit number stops here with a toast and nothing is sent.
                if (fullName.length() < 3 || mobile.length() < 11 || address.length() < 3) {
                    Toast toast = Toast.makeText(getContext(), "برجاء ادخال جميع البيانات بشكل صحيح", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    if (!(email.length() > 0) || (email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]+"))) {
                        // A visible code panel means a code was already requested, so an empty
                        // code field blocks the click.
                        if ((verificationCode.getVisibility() == View.VISIBLE) && (code.length() < 1)) {
                            codeEdit.setError("برجاء ادخال كود التفعيل");
                            codeEdit.setFocusable(true);
                        } else if((customerId.length() > 0) && (verificationCode.getVisibility() == View.GONE)&& (sharedPreferences.getInt("verified", -1) == 0)) {
                                // The dialog cannot be cancelled and is dismissed in each callback
                                // branch below.
                                final ProgressDialog pDialog = new ProgressDialog(getActivity());
                                pDialog.setMessage("انتظر من فضلك ...");
                                pDialog.setCancelable(false);
                                pDialog.show();

                                //For Retrofit
				Retrofit retrofit = new Retrofit.Builder()
					.baseUrl(TasketyConstants.cermBaseUrl)
					.addConverterFactory(GsonConverterFactory.create())
					.client(httpClient.build()).build();
                                // Retrofit turns POSTORDER into a client whose relative path
                                // postorder resolves against cermBaseUrl, with Gson writing the
                                // JSON body.
                                POSTORDER orderPost = retrofit.create(POSTORDER.class);

                                // For FaceBook
                                Bundle params1 = new Bundle();
                                // The same bundle goes to both Facebook and Firebase, under
                                // slightly different event names.
                                params1.putString("title", offerTitle);
                                logger.logEvent("chooseanAppointment", params1);
                                mFirebaseAnalytics.logEvent("choose_anAppointment", params1);

                            // The two branches differ only in the last PostOrderBody argument: it
                            // is empty when the typed mobile equals the stored phone, and holds
                            // the typed mobile otherwise.
                            if(mobEdt.getText().toString().equals(sharedPreferences.getString("phone", ""))){
                                // The body also carries the offer's category and id and the
                                // current Firebase instance token.
                                Call<PostOrderResponse> res = orderPost.postOrder("Taskty",
                                        new PostOrderBody(customerId, fullName, mobile, cityId, areaId, telephone, email, address, sentTaskModel.getServiceCategoryId(), sentTaskModel.getId(), FirebaseInstanceId.getInstance().getToken(), apiSource, "")
                                );
                                res.enqueue(new Callback<PostOrderResponse>() {
                                    @Override
                                    public void onResponse(Call<PostOrderResponse> call, retrofit2.Response<PostOrderResponse> response) {
                                        // A response counts as success only if it has a body with
                                        // a customer id. Anything else dismisses the dialog and
                                        // shows a retry toast.
                                        if (response.body() != null && response.body().getCustomerid() != null) {
                                            pDialog.dismiss();
                                            try {
                                                customerId = response.body().getCustomerid();
                                                orderId = response.body().getId();
                                                // The order id is always stored. Profile fields are
                                                // written only when no user id was stored before, so
                                                // an existing profile is not overwritten here.
                                                editor.putString("order_id", orderId);
                                                editor.apply();
                                                if (sharedPreferences.getString("user_id", "").equalsIgnoreCase("")) {
                                                    editor.putString("user_id", customerId);
                                                    editor.putString("username", nameEdt.getText().toString());
                                                    editor.putString("phone", mobEdt.getText().toString());
                                                    editor.putString("email", emailEdt.getText().toString());
                                                    editor.putString("address", addressEdt.getText().toString());
                                                    editor.putString("CityId", cityId);
                                                    editor.putString("RegisterationId", FirebaseInstanceId.getInstance().getToken());
                                                    editor.putString("AreaId", areaId);
                                                    editor.commit();
                                                }
                                                Bundle bundle = new Bundle();
                                                bundle.putString("order_id", orderId);
                                                bundle.putString("offer_title", offerTitle);

                                                bundle.putInt("categoryId",bundle.getInt("categoryId"));

                                                // Navigation goes through the host activity, which
                                                // must be a Categories instance. The next step
                                                // receives the order id and the offer title.
                                                Fragment fragment = new OrderSecondFragment();
                                                fragment.setArguments(bundle);
                                                ((Categories) getActivity()).setFragment(fragment);

                                                if (pDialog != null && pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                            } catch (Exception e) {
                                                // Any exception while saving or navigating only
                                                // closes the dialog, and the user stays on this
                                                // form.
                                                if (pDialog != null && pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                            }
                                        } else {
                                            pDialog.dismiss();
                                            Toast.makeText(getActivity(), "تاكد من اتصالك بالانترنت واعد المحاولة مرة اخرى", Toast.LENGTH_SHORT).show();
                                        }


                                    }

                                    @Override
                                    public void onFailure(Call<PostOrderResponse> call, Throwable t) {
                                        // A transport failure with no response at all shows a
                                        // toast and closes the dialog.
                                        Toast.makeText(getActivity(), "Check your connection", Toast.LENGTH_SHORT).show();
                                        pDialog.dismiss();
                                    }
                                });
                            }else{
                                    // The mobile was changed from the stored phone, so the typed
                                    // number also goes in the last field. The response handling is
                                    // the same as in the branch above.
                                    Call<PostOrderResponse> res = orderPost.postOrder("Taskty",
                                            new PostOrderBody(customerId, fullName, mobile, cityId, areaId, telephone, email, address, sentTaskModel.getServiceCategoryId(), sentTaskModel.getId(), FirebaseInstanceId.getInstance().getToken(), apiSource, mobEdt.getText().toString())
                                    );
                                    res.enqueue(new Callback<PostOrderResponse>() {
                                        @Override
                                        public void onResponse(Call<PostOrderResponse> call, retrofit2.Response<PostOrderResponse> response) {
                                            if (response.body() != null && response.body().getCustomerid() != null) {
                                                pDialog.dismiss();
                                                try {
                                                    customerId = response.body().getCustomerid();
                                                    orderId = response.body().getId();
                                                    editor.putString("order_id", orderId);
                                                    editor.apply();
                                                    if (sharedPreferences.getString("user_id", "").equalsIgnoreCase("")) {
                                                        editor.putString("user_id", customerId);
                                                        editor.putString("username", nameEdt.getText().toString());
                                                        editor.putString("phone", mobEdt.getText().toString());
                                                        editor.putString("email", emailEdt.getText().toString());
                                                        editor.putString("address", addressEdt.getText().toString());
                                                        editor.putString("CityId", cityId);
                                                        editor.putString("RegisterationId", FirebaseInstanceId.getInstance().getToken());
                                                        editor.putString("AreaId", areaId);
                                                        editor.commit();
                                                    }
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("order_id", orderId);
                                                    bundle.putString("offer_title", offerTitle);

                                                    bundle.putInt("categoryId",bundle.getInt("categoryId"));

                                                    Fragment fragment = new OrderSecondFragment();
                                                    fragment.setArguments(bundle);
                                                    ((Categories) getActivity()).setFragment(fragment);

                                                    if (pDialog != null && pDialog.isShowing()) {
                                                        pDialog.dismiss();
                                                    }
                                                } catch (Exception e) {
                                                    if (pDialog != null && pDialog.isShowing()) {
                                                        pDialog.dismiss();
                                                    }
                                                }
                                            } else {
                                                pDialog.dismiss();
                                                Toast.makeText(getActivity(), "تاكد من اتصالك بالانترنت واعد المحاولة مرة اخرى", Toast.LENGTH_SHORT).show();
                                            }


                                        }

                                        @Override
                                        public void onFailure(Call<PostOrderResponse> call, Throwable t) {
                                            Toast.makeText(getActivity(), "Check your connection", Toast.LENGTH_SHORT).show();
                                            pDialog.dismiss();
                                        }
                                    });
                                }

                        } else if ((code.length() > 0) && (verificationCode.getVisibility() == View.VISIBLE)) {
                            // A typed code with the panel shown goes to server validation. The
                            // analytics bundle carries an empty vCode value.
                            Bundle bundle = new Bundle();
                            bundle.putString("vCode", "");
                            logger.logEvent("checkVCode");
                            mFirebaseAnalytics.logEvent("validate_VerificationCode", bundle);
                            // ValidateVerificationCode reads the code and mobile fields captured
                            // above, so they must be assigned before execute is called.
                            ValidateVerificationCode validateCode = new ValidateVerificationCode();
                            validateCode.execute();
                        } else {
                            // Otherwise a new code is requested. A stored codeId means a code was
                            // requested before, so the send count is enforced.
                            codeId=sharedPreferences.getString("codeId","");
                            if(codeId.length() > 0){

                                // Next-button requests are allowed while count is below 2. For
                                // example, count 1 sends codeCount "2", and count 2 shows the
                                // limit toast. count changes only when CheckCodeCount parses a
                                // response, not when a code is sent.
                                if(count < 2) {
                                    codeCount = String.valueOf(count + 1);
                                    final ProgressDialog pDialog = new ProgressDialog(getActivity());
                                    pDialog.setMessage("انتظر من فضلك ...");
                                    pDialog.setCancelable(false);
                                    pDialog.show();

                                    Retrofit retrofit = new Retrofit.Builder()
                                            .baseUrl(TasketyConstants.cermBaseUrl)
                                            .addConverterFactory(GsonConverterFactory.create())
                                            .client(httpClient.build()).build();
                                    // The relative path CreateVerificationCode resolves against
                                    // the same base URL as the order calls.
                                    PostVerificationCode codePost = retrofit.create(PostVerificationCode.class);
                                    Call<PostVerificationCodeResponse> res2 = codePost.postVerificationCode("Taskty",
                                            new PostVerificationCodeBody(customerId, fullName, mobile, cityId, areaId, telephone, email, address, apiSource, codeCount)
                                    );
                                    Bundle bundle = new Bundle();
                                    bundle.putString("verification_code", "");
                                    logger.logEvent("requestVerificationCode", bundle);
                                    mFirebaseAnalytics.logEvent("request_VerificationCode", bundle);
                                    // The code panel is shown right away, before the request
                                    // returns.
                                    verificationCode.setVisibility(View.VISIBLE);
                                    res2.enqueue(new Callback<PostVerificationCodeResponse>() {
                                        @Override
                                        public void onResponse(Call<PostVerificationCodeResponse> call, retrofit2.Response<PostVerificationCodeResponse> response) {
                                            // When the body has a code id, a toast announces the
                                            // code. codeId and CodeCount are then stored only if
                                            // no codeId exists yet, so the first id received is
                                            // kept.
                                            if ((response.body() != null) && !(response.body().getCodeId() == null)) {
                                                Toast toast = Toast.makeText(getContext(), "تم ارسال كود التفعيل على رقم الموبيل الذى ادخلته", Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                try {
                                                    pDialog.dismiss();
                                                    if (sharedPreferences.getString("codeId", "").equalsIgnoreCase("")) {
                                                        editor.putString("codeId", response.body().getCodeId());
                                                        editor.putString("CodeCount", codeCount);
                                                        editor.commit();
                                                    }
                                                    if (pDialog != null && pDialog.isShowing()) {
                                                        pDialog.dismiss();
                                                    }

                                                    // The returned customer id and the typed profile are
                                                    // stored, and "verified" is set to 1, which keeps
                                                    // the direct order path closed until
                                                    // ValidateVerificationCode succeeds.
                                                    editor.putString("user_id", response.body().getCustomerid());
                                                    editor.putString("username", fullName);
                                                    editor.putString("phone", mobile);
                                                    editor.putString("email", email);
                                                    editor.putString("address", address);
                                                    editor.putString("CityId", cityId);
                                                    editor.putString("RegisterationId", FirebaseInstanceId.getInstance().getToken());
                                                    editor.putString("AreaId", areaId);
                                                    editor.putInt("verified", 1);
                                                    editor.commit();
                                                    Log.d("POSTVER", "hhhhh");

                                                } catch (Exception e) {
                                                    if (pDialog != null && pDialog.isShowing()) {
                                                        pDialog.dismiss();
                                                    }
                                                }
                                            } else {
                                                pDialog.dismiss();
                                                Toast.makeText(getActivity(), "تاكد من اتصالك بالانترنت واعد المحاولة مرة اخرى", Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<PostVerificationCodeResponse> call, Throwable t) {
                                            Toast.makeText(getActivity(), "تاكد من اتصالك باالانترنت واعد المحاولة مرة اخرى", Toast.LENGTH_SHORT).show();
                                            if (pDialog != null && pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                        }
                                    });
                                }else{
                                    // The limit is reached: the toast gives a contact number and
                                    // no request is made.
                                    Toast toast = Toast.makeText(getContext(), "لقد تجاوزت الحد الاقصى لارسال كود التفعيل يرجى الاتصال بنا على رقم 0200000000", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }else{

                                // First request with no stored codeId. No dialog is shown, and the
                                // count sent is count+1, which is "1" while count is still 0.
                                codeCount = String.valueOf(count + 1);
                                Retrofit retrofit;
                                retrofit = new Retrofit.Builder()
                                        .baseUrl(TasketyConstants.cermBaseUrl)
                                        .addConverterFactory(GsonConverterFactory.create())
                                        .client(httpClient.build()).build();
                                PostVerificationCode codePost = retrofit.create(PostVerificationCode.class);

                                Call<PostVerificationCodeResponse> res2 = codePost.postVerificationCode("Taskty",
                                        new PostVerificationCodeBody(customerId, fullName, mobile, cityId, areaId, telephone, email, address, apiSource,codeCount)
                                );
                                // This callback runs after the panel was already made visible just
                                // below the enqueue.
                                res2.enqueue(new Callback<PostVerificationCodeResponse>() {
                                    @Override
                                    public void onResponse(Call<PostVerificationCodeResponse> call, retrofit2.Response<PostVerificationCodeResponse> response) {
                                        // A missing body or code id hides the panel again, undoing
                                        // the visibility set after enqueue, and shows a retry
                                        // toast.
                                        if (response.body() == null || response.body().getCodeId() == null) {
                                            verificationCode.setVisibility(View.GONE);
                                            Toast.makeText(getActivity(), "تاكد من اتصالك بالانترنت واعد المحاولة مرة اخرى", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        try {
                                            // The first code id received is stored together with
                                            // its count. codeId is then re-read so that it matches
                                            // the stored value even when an id already existed.
                                            codeId = response.body().getCodeId();
                                            if(sharedPreferences.getString("codeId", "").equalsIgnoreCase("")) {
                                                editor.putString("codeId", codeId);
                                                editor.putString("CodeCount", codeCount);
                                                editor.commit();
                                            }
                                            // The returned customer id is stored as user_id. The
                                            // next click re-reads it into customerId, which the
                                            // direct order path needs.
                                            codeId=sharedPreferences.getString("codeId","");
                                            editor.putString("user_id", response.body().getCustomerid());
                                            editor.putString("username", fullName);
                                            editor.putString("phone", mobile);
                                            editor.putString("email", email);
                                            editor.putString("address", address);
                                            editor.putString("CityId", cityId);
                                            editor.putString("RegisterationId", FirebaseInstanceId.getInstance().getToken());
                                            editor.putString("AreaId", areaId);
                                            editor.putInt("verified", 1);
                                            editor.commit();
                                            Toast toast = Toast.makeText(getContext(), "تم ارسال كود التفعيل على رقم الموبيل الذى ادخلته", Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        } catch (Exception e) {

                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<PostVerificationCodeResponse> call, Throwable t) {
                                        Toast.makeText(getActivity(), "Check your connection", Toast.LENGTH_SHORT).show();
                                    }
                                });

                                // These lines run right after enqueue, before the response
                                // arrives, so the panel is visible while the request is pending.
                                Bundle bundle = new Bundle();
                                bundle.putString("verification_code", "");
                                logger.logEvent("requestVerificationCode", bundle);
                                mFirebaseAnalytics.logEvent("request_VerificationCode", bundle);
                                verificationCode.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // The email failed the pattern, so an error is shown on the email field
                        // and nothing is sent.
                        emailEdt.setError("الايميل غير صحيح");
                        emailEdt.setFocusable(true);
                    }
                }
            }
        });

        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend builds its own client, with the same bearer-token interceptor but without
                // body logging.
                OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

                httpClient.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {

                        Request original = chain.request();

                        Request.Builder requestBuilder = original.newBuilder()
                                .header("Authorization", "Bearer " + sharedPreferences.getString("token", ""));

                        Request request = requestBuilder.build();

                        return chain.proceed(request);
                    }
                });

                //For FaceBook
                AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());

                // Resend acts only when a code was requested before; with no stored codeId the
                // click does nothing.
                codeId=sharedPreferences.getString("codeId","");
                // The count prefers the text codeCount (the last value sent or fetched) and falls
                // back to count when codeCount is unset or the literal "null". For example,
                // codeCount "2" gives 2, and a null codeCount gives count.
                int currentCount= (codeCount == null || codeCount.equals("null")) ? count : Integer.parseInt(codeCount);

                if(codeId.length() > 0) {
                    // CheckCodeCount refreshes count and codeCount in the background. The check
                    // below uses the value computed before that task finishes.
                    CheckCodeCount getCount = new CheckCodeCount();
                    getCount.execute();
                    // Resend allows current counts 0 to 2. For example, codeCount "1" sends "2";
                    // the next click starts at 2 and sends "3"; the click after that starts at 3
                    // and shows the limit toast.
                    if(currentCount < 3) {
                        // codeCount is advanced before sending, so the next resend click starts
                        // from the new value even without a server refresh.
                        codeCount = String.valueOf(currentCount+1);
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl(TasketyConstants.cermBaseUrl)
                                .addConverterFactory(GsonConverterFactory.create())
                                .client(httpClient.build()).build();
                        PostVerificationCode codePost = retrofit.create(PostVerificationCode.class);

                        // The body reuses the fields captured on the last next-button click, so
                        // resend depends on next having been pressed in this view.
                        Call<PostVerificationCodeResponse> res2 = codePost.postVerificationCode("Taskty",
                                new PostVerificationCodeBody(customerId, fullName, mobile, cityId, areaId, telephone, email, address, apiSource, codeCount)
                        );
                        res2.enqueue(new Callback<PostVerificationCodeResponse>() {
                            @Override
                            public void onResponse(Call<PostVerificationCodeResponse> call, retrofit2.Response<PostVerificationCodeResponse> response) {
                                // When the body has a code id, the profile is stored and
                                // "verified" is set to 1. The code id is stored only if none
                                // exists yet.
                                if (!(response.body().getCodeId() == null)) {
                                    try {
                                        codeId = response.body().getCodeId();
                                        editor.putString("user_id", response.body().getCustomerid());
                                        editor.putString("username", fullName);
                                        editor.putString("phone", mobile);
                                        editor.putString("email", email);
                                        editor.putString("address", address);
                                        editor.putString("CityId", cityId);
                                        editor.putString("RegisterationId", FirebaseInstanceId.getInstance().getToken());
                                        editor.putString("AreaId", areaId);
                                        editor.putInt("verified", 1);
                                        editor.commit();
                                        if(sharedPreferences.getString("codeId", "").equalsIgnoreCase("")) {
                                            editor.putString("codeId", codeId);
                                            editor.commit();
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<PostVerificationCodeResponse> call, Throwable t) {
                                Toast.makeText(getActivity(), "Check your connection", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // The panel, the analytics events and the sent toast follow the enqueue
                        // immediately, without waiting for the response.
                        Bundle bundle = new Bundle();
                        bundle.putString("verification_code", "");
                        logger.logEvent("requestVerificationCode", bundle);
                        mFirebaseAnalytics.logEvent("request_VerificationCode", bundle);
                        verificationCode.setVisibility(View.VISIBLE);
                        Toast toast = Toast.makeText(getContext(), "تم ارسال كود التفعيل على رقم الموبيل الذى ادخلته", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else{
                        // The resend limit is reached, so no request is made.
                        Toast toast = Toast.makeText(getContext(), "لقد تجاوزت الحد الاقصى لارسال كود التفعيل يرجى الاتصال بنا على رقم 0200000000", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });


        return rootView;
    }

    //for CreateVerificationCode service
    private interface PostVerificationCode {
        /**
         * Retrofit service for CreateVerificationCode. The first argument is sent as the
         * cache_control header, and each caller passes "Taskty".
         */
        @POST("CreateVerificationCode")
        Call<PostVerificationCodeResponse> postVerificationCode(
                @retrofit2.http.Header("cache_control") String cacheControl,
                @Body PostVerificationCodeBody body);
    }

    //api to validate verification code
    private class ValidateVerificationCode extends AsyncTask<Void, Void, Void> {

        /**
         * Checks the typed code against the server for the typed mobile and, on success, posts the
         * order the same way as the direct path. codeResponse holds the raw text from
         * ConnectionHandler, and null is treated as failure.
         */
        String codeResponse;
        ConnectionHandler conn = new ConnectionHandler();

        @Override
        protected Void doInBackground(Void... voids) {
            // Both values are URI-encoded so that characters such as & or + in the input cannot
            // break the query string.
            String link = TasketyConstants.cermBaseUrl + "ValidateVerificationCode?code=" + Uri.encode(code) + "&mobile=" + Uri.encode(mobile);
            // This is a blocking call, which is why it runs in doInBackground rather than on the
            // UI thread.
            codeResponse = conn.createConnection(link, "GET");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The client is built on the UI thread after the check, and it is used only if the
            // check succeeded.
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

            httpClient.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {

                    Request original = chain.request();

                    Request.Builder requestBuilder = original.newBuilder()
                            .header("Authorization", "Bearer " + sharedPreferences.getString("token", ""));

                    Request request = requestBuilder.build();

                    return chain.proceed(request);
                }
            });


            // Success is any response text containing "Success". Otherwise a toast asks for the
            // correct code and nothing is posted.
            if (codeResponse != null && codeResponse.contains("Success")) {
                Retrofit retrofit = null;
                retrofit = new Retrofit.Builder()
                        .baseUrl(TasketyConstants.cermBaseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(httpClient.build()).build();
                // verified is set to 0 before posting, which opens the direct order path on later
                // clicks so that the user does not need another code.
                editor.putInt("verified", 0);
                editor.commit();
                POSTORDER orderPost = retrofit.create(POSTORDER.class);
                // The analytics instance is fetched again here with the fragment's current context
                // before the events are logged.
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());

                Bundle params1 = new Bundle();
                params1.putString("title", offerTitle);
                logger.logEvent("chooseanAppointment", params1);
                mFirebaseAnalytics.logEvent("choose_anAppointment", params1);

                // The dialog is created only after the check succeeds, so it covers only the order
                // request.
                final ProgressDialog pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage("انتظر من فضلك ...");
                pDialog.setCancelable(false);
                pDialog.show();

                // The order carries an empty last field, as in the unchanged-mobile branch of the
                // next button.
                Call<PostOrderResponse> res = orderPost.postOrder("Taskty",
                        new PostOrderBody(customerId, fullName, mobile, cityId, areaId, telephone, email, address, sentTaskModel.getServiceCategoryId(), sentTaskModel.getId(), FirebaseInstanceId.getInstance().getToken(), apiSource, "")
                );
                res.enqueue(new Callback<PostOrderResponse>() {
                    @Override
                    public void onResponse(Call<PostOrderResponse> call, retrofit2.Response<PostOrderResponse> response) {
                        if (response.body() != null && response.body().getCustomerid() != null) {
                            pDialog.dismiss();
                            try {
                                customerId = response.body().getCustomerid();
                                orderId = response.body().getId();
                                // As in the next-button paths, profile fields are written only
                                // when no user id was stored before.
                                if (sharedPreferences.getString("user_id", "").equalsIgnoreCase("")) {
                                    editor.putString("user_id", customerId);
                                    editor.putString("username", nameEdt.getText().toString());
                                    editor.putString("phone", mobEdt.getText().toString());
                                    editor.putString("email", emailEdt.getText().toString());
                                    editor.putString("address", addressEdt.getText().toString());
                                    editor.putString("CityId", cityId);
                                    editor.putString("RegisterationId", FirebaseInstanceId.getInstance().getToken());
                                    editor.putString("AreaId", areaId);
                                    editor.commit();
                                }
                                // Unlike the next-button paths, this path does not store order_id
                                // in preferences and does not pass the offer title to
                                // OrderSecondFragment.
                                Bundle bundle = new Bundle();
                                bundle.putString("order_id", orderId);
                                Fragment fragment = new OrderSecondFragment();
                                fragment.setArguments(bundle);
                                ((Categories) getActivity()).setFragment(fragment);

                                pDialog.dismiss();
                            } catch (Exception e) {
                                pDialog.dismiss();

                            }
                        } else {
                            pDialog.dismiss();
                            Toast.makeText(getActivity(), "تاكد من اتصالك بالانترنت واعد المحاولة مرة اخرى", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<PostOrderResponse> call, Throwable t) {
                        Toast.makeText(getActivity(), "Check your connection", Toast.LENGTH_SHORT).show();
                        pDialog.dismiss();
                    }
                });

            } else {
                Toast toast = Toast.makeText(getActivity(), "برجاء ادخال كود التفعيل الصحيح", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    //Adapter for the city spinner
    private class MySpinnerAdapter extends BaseAdapter {

        /**
         * Spinner adapter over the shared cities list. Its clear and add helpers edit that list
         * directly, and getItemId returns the position.
         */
        public void clear() {
            cities.clear();
        }

        public void addItem(CityModel model) {
            cities.add(model);
        }

        public void addItems(ArrayList<CityModel> listOfItems) {
            cities.addAll(listOfItems);
        }

        @Override
        public int getCount() {

            return cities.size();
        }

        @Override
        public Object getItem(int i) {

            return cities.get(i);
        }

        @Override
        public long getItemId(int i) {

            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each call inflates a new spin_txt row showing the city name. BaseAdapter's dropdown
            // view uses this same method.
            View v = getActivity().getLayoutInflater().inflate(R.layout.spinner_item_dropdown, viewGroup, false);
            TextView state_txt;
            state_txt = v.findViewById(R.id.spin_txt);
            state_txt.setText(cities.get(i).getCityName());


            return v;
        }
    }

    //Adapter for the area spinner
    private class MyAreaSpinnerAdapter extends BaseAdapter {

        /**
         * Same shape as the city adapter, but over the areas list and showing area names.
         */
        public void clear() {
            areas.clear();
        }

        public void addItem(AreaModel model) {
            areas.add(model);
        }

        public void addItems(List<AreaModel> listOfItems) {
            areas.addAll(listOfItems);
        }

        @Override
        public int getCount() {

            return areas.size();
        }

        @Override
        public Object getItem(int i) {

            return areas.get(i);
        }

        @Override
        public long getItemId(int i) {

            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row per call, filled with the area name at position i.
            View v = getActivity().getLayoutInflater().inflate(R.layout.spinner_item_dropdown, viewGroup, false);
            TextView state_txt;
            state_txt = v.findViewById(R.id.spin_txt);
            state_txt.setText(areas.get(i).getAreaName());

            return v;
        }
    }

    //For GetAreaByCity service
    private class GetAreas extends AsyncTask<Void, Void, Void> {

        /**
         * Loads the areas of the current cityId and attaches the area adapter. myresponse holds
         * the raw JSON text, and the dialog blocks the form while loading.
         */
        String myresponse;
        ConnectionHandler conn = new ConnectionHandler();
        ProgressDialog areaDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            areaDialog = new ProgressDialog(getActivity());
            areaDialog.setMessage("انتظر من فضلك ...");
            areaDialog.setCancelable(false);
            areaDialog.show();
            // Clearing before the fetch keeps areas of the previous city from staying in the list.
            areaSpinnerAdapter.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The city id is appended as a path segment, so cityId must be set by the city
            // listener before this task runs.
            String link = TasketyConstants.cermBaseUrl + "GetAreaByCity/" + cityId;

            myresponse = conn.createConnection(link, "GET");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (areaDialog != null || areaDialog.isShowing()) {
                areaDialog.dismiss();
            }
            // A null or "[]" response leaves the list empty. Otherwise each element's Id and
            // AreaName become an AreaModel. A malformed entry stops parsing but keeps the areas
            // read so far.
            if (myresponse != null && !myresponse.equalsIgnoreCase("[]")) {

                try {
                    JSONArray array = new JSONArray(myresponse);
                    areas.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = new JSONObject(array.get(i).toString());
                        AreaModel area = new AreaModel();
                        area.setId(obj.getString("Id"));
                        area.setAreaName(obj.getString("AreaName"));
                        areas.add(area);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Attaching the adapter redraws the spinner from the refilled list. The saved area
            // index is restored only if it still exists in preferences, and the city listener
            // removes it when the city changes.
            areaSpinner.setAdapter(areaSpinnerAdapter);
            if (sharedPreferences.getInt("selectedAreaPosition",-1) != -1) {
                areaSpinner.setSelection(sharedPreferences.getInt("selectedAreaPosition",-1));
            }

        }


    }

    //For GetCity services
    private class GetCities extends AsyncTask<Void, Void, Void> {

        /**
         * Loads all cities from City/GetAll into the shared list and attaches the city adapter,
         * restoring the saved city index.
         */
        String myresponse;
        ConnectionHandler conn = new ConnectionHandler();
        ProgressDialog cityDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cityDialog = new ProgressDialog(getActivity());
            cityDialog.setMessage("انتظر من فضلك ...");
            cityDialog.setCancelable(false);
            cityDialog.show();
            // Clearing before the fetch keeps a repeated run from appending duplicate cities.
            cities.clear();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            String link = TasketyConstants.cermBaseUrl + "City/GetAll";

            try {
                // Exceptions from the connection are caught here and leave myresponse null, which
                // onPostExecute treats as no data.
                myresponse = conn.createConnection(link, "GET");


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (cityDialog != null && cityDialog.isShowing()) {
                cityDialog.dismiss();
            }
            // Each element's Id and CityName become a CityModel. Null, "[]" or unparsable input
            // leaves the list empty or partial, and the adapter is attached either way.
            if (myresponse != null && !myresponse.equalsIgnoreCase("[]")) {
                try {
                    JSONArray cityArray = new JSONArray(myresponse);
                    for (int i = 0; i < cityArray.length(); i++) {
                        JSONObject obj = new JSONObject(cityArray.get(i).toString());
                        CityModel city = new CityModel();
                        city.setId(obj.getString("Id"));
                        city.setCityName(obj.getString("CityName"));
                        cities.add(city);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            citySpinner.setAdapter(citySpinnerAdapter);
            // The saved index, if any, becomes the selection, and the city listener then reports
            // it, which loads that city's areas.
            if (sharedPreferences.getInt("selectedCityPosition",-1) != -1) {
                citySpinner.setSelection(sharedPreferences.getInt("selectedCityPosition",-1));
            }

        }
    }

    /**
     * Binds the views from rootView. It must run before fonts() and before any listener or prefill
     * code touches these fields.
     */
    private void init() {
        orderTitleTxt = rootView.findViewById(R.id.task_order_title_txt);
        orderPriceTxt = rootView.findViewById(R.id.task_order_price_txt);
        citySpinner = rootView.findViewById(R.id.city_spinner);
        areaSpinner = rootView.findViewById(R.id.area_spinner);
        nameEdt = rootView.findViewById(R.id.name_edt);
        mobEdt = rootView.findViewById(R.id.phone_edt);
        addressEdt = rootView.findViewById(R.id.address_edt);
        nextBtn = rootView.findViewById(R.id.next_btn);
        resendBtn = rootView.findViewById(R.id.resend_btn);
        verificationCode = rootView.findViewById(R.id.verification_code);
        codeEdit = rootView.findViewById(R.id.code_edt);
        name_belong = rootView.findViewById(R.id.name_belong);
        mail = rootView.findViewById(R.id.mail);
        emailEdt = rootView.findViewById(R.id.email_edt);
    }


    /**
     * Hides the email label, the name hint and the email field when no phone is stored.
     */
    public void check_mail() {
        String phone = sharedPreferences.getString("phone", "");
        if((phone.equalsIgnoreCase(""))){
            mail.setVisibility(View.GONE);
            name_belong.setVisibility(View.GONE);
            emailEdt.setVisibility(View.GONE);
        }
    }
    /**
     * Fetches the customer profile by posting {"customerGuid": id} to CustomerProfile and syncs
     * the mobile number from it. The id arrives as the first argument to execute.
     */
    public class CheckMobileUpdates extends AsyncTask<String, Void, Void> {
        String myresponse;
        ConnectionHandler conn = new ConnectionHandler();

        @Override
        protected Void doInBackground(String... customerGuids) {
            // Only the first argument is used, so execute must be given at least one id.
            String customerGuid = customerGuids[0];

            String link = TasketyConstants.cermBaseUrl + "CustomerProfile";

            JSONObject postObj = new JSONObject();

            try {
                postObj.put("customerGuid", customerGuid);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            myresponse = conn.createConnection(postObj, link, "POST");
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The response is parsed as an array. Each element's Mobile replaces the mobile field
            // and the stored phone, so with several elements the last one wins. Parse errors only
            // print a stack trace.
            if (!(myresponse == null)) {
                JSONArray array = null;
                try {
                    array = new JSONArray(myresponse);

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = new JSONObject(array.get(i).toString());
                        mobEdt.setText(obj.getString("Mobile"));
                        editor.putString("phone",obj.getString("Mobile"));
                        editor.apply();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Retrofit service for postorder, used by the next button and by ValidateVerificationCode.
     * Each caller sets the cache_control header to "Taskty".
     */
    private interface POSTORDER {
        @POST("postorder")
        Call<PostOrderResponse> postOrder(
                @retrofit2.http.Header("cache_control") String cacheControl,
                @Body PostOrderBody body);
    }
    /**
     * Applies the bold font from the assets folder to the offer title. It relies on init() having
     * bound orderTitleTxt.
     */
    public void fonts() {
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bold.otf");
        orderTitleTxt.setTypeface(custom_font);
    }

    /**
     * Fetches the server's send count for codeId from CheckCodeCount/{codeId} and stores it in
     * codeCount and count, which the next button and resend read for their limits.
     */
    private class CheckCodeCount extends AsyncTask<Void,Void,Void>{

        String codeResponse;
        ConnectionHandler conn = new ConnectionHandler();
        @Override
        protected Void doInBackground(Void... voids) {

            // codeId is read when the request is built, so it must be loaded from preferences
            // before execute is called.
            String link = TasketyConstants.cermBaseUrl + "CheckCodeCount/"+codeId;
            codeResponse = conn.createConnection(link, "GET");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null or "[]" response leaves count and codeCount unchanged.
            if (codeResponse != null && !codeResponse.equalsIgnoreCase("[]")) {
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(codeResponse);
                    // For a JSON null, getString returns the text "null", which maps to count 0.
                    // Otherwise the text is parsed: for example, "2" gives count 2, which blocks
                    // further next-button requests (limit below 2) but still allows one resend.
                    codeCount = jsonObject.getString("CodeCount");
                    if(codeCount.equals("null")){
                        count = 0;
                    }else{
                        count=Integer.parseInt(codeCount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
