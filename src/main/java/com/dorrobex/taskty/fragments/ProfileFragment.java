/*
 * Shows and edits a customer's profile: the fields are prefilled from the "MyPrefs" shared
 * preferences, the city and area spinners are filled from the server, and the save button posts
 * the edited profile and writes the server's reply back to those preferences. Loading runs as a
 * chain: GetCities fills the cities list and restores a selection, which fires the city listener,
 * which records the position and starts GetAreas for the chosen city. GetAreas then restores the
 * area selection the same way. CheckMobileUpdates refreshes the phone field from the server and
 * opens the progress dialog that the city and area tasks close. The two adapters read the cities
 * and areas lists directly, so the tasks and adapters share those lists, and the positions saved
 * in preferences carry the choice from one launch to the next.
 */
package com.dorrobex.taskty.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dorrobex.taskty.R;
import com.dorrobex.taskty.helper.ConnectionHandler;
import com.dorrobex.taskty.helper.TasketyConstants;
import com.dorrobex.taskty.models.AreaModel;
import com.dorrobex.taskty.models.CityModel;
import com.dorrobex.taskty.models.ProfileModel;
import com.dorrobex.taskty.ui.CustomTextView;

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

public class ProfileFragment extends Fragment {
    /**
     * cityId is set by the city listener and by the prefill, and GetAreas reads it to build its
     * URL; areaId is set the same way by the area listener and the prefill.
     */
    String cityId, areaId, email;
    /**
     * Shared with MySpinnerAdapter, which has no list of its own, so adding to or clearing this
     * list changes what the city spinner shows.
     */
    ArrayList<CityModel> cities = new ArrayList<>();
    ArrayList<AreaModel> areas = new ArrayList<>();
    Spinner citySpinner, areaSpinner;
    EditText nameEdt, mobEdt, emailEdt, addressEdt;
    Button saveBtn;
    /**
     * Created by CheckMobileUpdates and dismissed by whichever of GetCities or GetAreas finishes
     * while it is showing.
     */
    ProgressDialog pDialog;
    String userId;
    public static final String TAG = "ProfileFragment";

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    MySpinnerAdapter citySpinnerAdapter;
    MyAreaSpinnerAdapter areaSpinnerAdapter;
    public String Mobile;
    private View rootView;
    TextView secondTextView;
    int selectedCityPosition, selectedAreaPosition;
    TextView title;
    TextView changePhoneHint;
    CustomTextView tv_please_insertData;
     @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView must be set before init(), because init() looks up every view inside it.
        rootView = inflater.inflate(R.layout.activity_profile, container, false);
         // The title view belongs to the hosting activity, not to this layout, so it is looked up
         // through getActivity().
         title = getActivity().findViewById(R.id.fragment_title);
         title.setText("الملف الشخصى");
        init();
        sharedPreferences = getContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        selectedCityPosition = sharedPreferences.getInt("selectedCityPosition", 10);
        selectedAreaPosition = sharedPreferences.getInt("selectedAreaPosition", 10);
        // An empty user id skips the prefill below, yet it is still sent as the customer guid by
        // CheckMobileUpdates and by the save request.
        userId = sharedPreferences.getString("user_id", "");
        secondTextView = getActivity().findViewById(R.id.second_text);
        secondTextView.setVisibility(View.GONE);

        citySpinnerAdapter = new MySpinnerAdapter();
        areaSpinnerAdapter = new MyAreaSpinnerAdapter();
        // execute() runs onPreExecute at once on this thread, so cities is already empty on the
        // next line; the download and the adapter hookup happen later, after this method returns.
        new GetCities().execute();
        if(!sharedPreferences.getString("CityId","").equals("") && !sharedPreferences.getString("AreaId","").equals("")){
            citySpinner.setSelection(Integer.parseInt(sharedPreferences.getString("CityId","")));
            areaSpinner.setSelection(Integer.parseInt(sharedPreferences.getString("AreaId","")));
        }
        // get city areas from server, and show it to the spinner
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the same cities list the city adapter reads, so a position names
                // the same city in both.
                cityId = cities.get(position).getId();
                // An area position saved for another city does not apply to this one's areas.
                if (position != sharedPreferences.getInt("selectedCityPosition", -1)) {
                    editor.remove("selectedAreaPosition");
                }
                // This saved position is what GetCities restores on the next load and what
                // MySpinnerAdapter checks when drawing rows.
                editor.putInt("selectedCityPosition", position);
                editor.apply();
                // GetAreas reads cityId when its background step runs, so cityId must be set above
                // before this call.
                new GetAreas().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // This reads the first entry, so it needs a non-empty cities list.
                cityId = cities.get(0).getId();
            }
        });

        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                areaId = areas.get(position).getId();

                // Stored on each choice so the next GetAreas restores it, unless a city change has
                // removed it first.
                editor.putInt("selectedAreaPosition", position);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                areaId = areas.get(0).getId();
            }
        });
        // check the update on Mobile phone
        new CheckMobileUpdates().execute(userId, sharedPreferences.getString("phone", ""));
        // get profile data and show it to user
        editor = sharedPreferences.edit();
        if (!sharedPreferences.getString("user_id", "").equalsIgnoreCase("")) {
            nameEdt.setText(sharedPreferences.getString("username", ""));
            mobEdt.setText(sharedPreferences.getString("phone", ""));
            // A stored phone locks the field, dims it and shows the hint; with none stored, the
            // user can type one.
            if(!(sharedPreferences.getString("phone", "").equals("")))
            {
                changePhoneHint.setVisibility(View.VISIBLE);
                mobEdt.setEnabled(false);
                mobEdt.setBackgroundColor(getActivity().getResources().getColor(R.color.dimmed));
            }
            else
            {
                changePhoneHint.setVisibility(View.INVISIBLE);
                mobEdt.setEnabled(true);
            }

            emailEdt.setText(sharedPreferences.getString("email", ""));
            addressEdt.setText(sharedPreferences.getString("address", ""));
            // These are the ids from the server's last save reply, not spinner positions.
            cityId = sharedPreferences.getString("CityId", "");
            areaId = sharedPreferences.getString("AreaId", "");

            String city_id = sharedPreferences.getString("CityId", "");
            // Matching is by id, ignoring case; if several ids match, the last match is selected,
            // and with no match the selection stays as it was.
            for (int i = 0; i < cities.size(); i++) {
                if (city_id.equalsIgnoreCase(cities.get(i).getId())) {
                    citySpinner.setSelection(i);
                }
            }

            String area_id = sharedPreferences.getString("AreaId", "");
            for (int i = 0; i < areas.size(); i++) {
                if (area_id.equalsIgnoreCase(areas.get(i).getId())) {
                    areaSpinner.setSelection(i);
                }
            }
        }


        // profile data update
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = emailEdt.getText().toString();
                if (!(email.length() > 0) ||
                        email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]+")) {
                    // The email is stored locally before the request is sent, so it stays stored
                    // even if the request fails.
                    editor.putString("email", emailEdt.getText().toString());
                    editor.apply();
                    OkHttpClient.Builder okhttpClientBuilder = new OkHttpClient.Builder();
                    HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                    // BODY level logs the headers and full bodies of each request and response.
                    logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                    okhttpClientBuilder.addInterceptor(logging);
                    // The token is read from preferences on each request, so the value stored at
                    // send time is the one used.
                    okhttpClientBuilder.addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request originalRequest = chain.request();
                            Request.Builder requestBuilder = originalRequest.newBuilder()
                                    .header("Authorization", "Bearer " + sharedPreferences.getString("token", ""));
                            Request request = requestBuilder.build();
                            return chain.proceed(request);
                        }
                    });
                    // A new client and Retrofit instance are built on every valid tap of the save
                    // button.
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(TasketyConstants.cermBaseUrl)
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(okhttpClientBuilder.build())
                            .build();
                    // Retrofit builds the UpdateProfile implementation at run time from the
                    // interface's annotations.
                    UpdateProfile updateProfile = retrofit.create(UpdateProfile.class);
                    // City and area ids come from the spinners' selected items, not from the cityId
                    // and areaId fields. A spinner with nothing selected (an empty list) sends null.
                    updateProfile.body("Taskty", new UpdateBody(userId,nameEdt.getText().toString(),
                            mobEdt.getText().toString(),emailEdt.getText().toString(),addressEdt.getText().toString(),
                            citySpinner.getSelectedItem() == null ? null : ((CityModel) citySpinner.getSelectedItem()).getId(),
                            areaSpinner.getSelectedItem() == null ? null : ((AreaModel) areaSpinner.getSelectedItem()).getId(),
                            FirebaseInstanceId.getInstance().getToken())).enqueue(new Callback<ProfileModel>() {
                        @Override
                        public void onResponse(Call<ProfileModel> call, retrofit2.Response<ProfileModel> response) {
                            // Retrofit routes non-2xx replies to onResponse with a null body;
                            // those show no message and change no preferences.
                            if(response.body() != null){
                                editor.putString("username", response.body().getFullName());
                                editor.putString("phone", response.body().getMobile());
                                editor.putString("address", response.body().getAddress());
                                editor.putString("CityId", String.valueOf(response.body().getCityId()));
                                editor.putString("AreaId", String.valueOf(response.body().getAreaId()));
                                // commit writes synchronously, so the new values are stored before
                                // the success toast appears.
                                editor.commit();
                                Toast toast = Toast.makeText(getContext(), "تم التعديل بنجاح", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ProfileModel> call, Throwable t) {
                            // Called for network errors and for failures converting the reply into
                            // a ProfileModel.
                            Toast.makeText(getContext(), "تاكد من اتصالك بالانترنت واعد المحاولة مرة اخرى", Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    // Nothing is sent and no preference changes when the email fails the check.
                    emailEdt.setError("الايميل غير صحيح");
                    emailEdt.setFocusable(true);
                }

            }
        });
        return rootView;
    }

    void init() {
        // Every lookup needs rootView already inflated, which is why onCreateView calls this right
        // after inflating.
        citySpinner = rootView.findViewById(R.id.city_spinner);
        areaSpinner = rootView.findViewById(R.id.area_spinner);
        nameEdt = rootView.findViewById(R.id.name_edt);
        mobEdt = rootView.findViewById(R.id.phone_edt);
        emailEdt = rootView.findViewById(R.id.email_edt);
        addressEdt = rootView.findViewById(R.id.address_edt);
        saveBtn = rootView.findViewById(R.id.save_btn);
        changePhoneHint = rootView.findViewById(R.id.change_phone_hint);
        tv_please_insertData=rootView.findViewById(R.id.tv_please_insertData);
        tv_please_insertData.setVisibility(View.INVISIBLE);
    }

    /**
     * Posts to the "Put" path under the base URL with the body serialized by Gson, sending the
     * first argument as the cache_control header.
     */
    interface  UpdateProfile{
        @POST("Put")
        Call<ProfileModel> body(@Header("cache_control") String cacheControl, @Body UpdateBody body);

    }
    /**
     * Gson writes each field under its own name, so these names, capital letters included, become
     * the JSON keys the server receives.
     */
    class UpdateBody{
        public UpdateBody(String customerGuid, String fullName, String mobile, String email, String address, String cityId, String areaId, String registrationId) {
            this.customerGuid = customerGuid;
            FullName = fullName;
            Mobile = mobile;
            Email = email;
            Address = address;
            CityId = cityId;
            AreaId = areaId;
            RegistrationId = registrationId;
        }
        String customerGuid;
        String FullName ;
        String Mobile ;
        String Email ;
        String Address ;
        String CityId ;
        String AreaId ;
        String RegistrationId ;

    }
    /**
     * Async task class to get json by making HTTP call
     */
    private class GetCities extends AsyncTask<Void, Void, Void> {

        ConnectionHandler conn = new ConnectionHandler();
        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask runs on the
         * UI thread after doInBackground returns.
         */
        String myresponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is emptied before the request, so the spinner never shows old cities mixed
            // with new ones.
            cities.clear();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String url = TasketyConstants.cermBaseUrl + "City/GetAll";
            // The reply comes back as text; a null reply is handled in onPostExecute.
            myresponse = conn.createConnection(url, "GET");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An empty JSON array, or no reply at all, skips parsing. A malformed reply is logged
            // and leaves whatever entries were added before the failing element.
            if (myresponse != null && !myresponse.equalsIgnoreCase("[]")) {

                try {
                    JSONArray json = new JSONArray(myresponse);
                    for (int i = 0; i < json.length(); i++) {
                        // Each array element is turned into a string and parsed again as an object
                        // before its fields are read.
                        JSONObject obj = new JSONObject(json.get(i).toString());
                        CityModel cityModel = new CityModel();
                        cityModel.setId(obj.getString("Id"));
                        cityModel.setCityName(obj.getString("CityName"));
                        cities.add(cityModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The adapter is set after every reply, including none, in which case the spinner is
            // given an empty list.
            citySpinner.setAdapter(citySpinnerAdapter);
            // The stored position is restored, or with none saved (-1) the stored CityId's, and
            // that fires the city listener, which reloads the areas.
            if (sharedPreferences.getInt("selectedCityPosition", -1) != -1) {
                citySpinner.setSelection(sharedPreferences.getInt("selectedCityPosition", -1));
            } else {
                // For example, with cities having ids "3" and "5" and CityId "5", index 1 is
                // selected; an unknown or empty id selects index 0.
                citySpinner.setSelection(getCityItemIndexById(sharedPreferences.getString("CityId", "")));
            }
            // stop progress dialog
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class GetAreas extends AsyncTask<Void, Void, Void> {

        ConnectionHandler conn = new ConnectionHandler();
        String myresponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the shared areas list through the adapter before the new city's areas are
            // fetched.
            areaSpinnerAdapter.clear();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Uses cityId as it is when this background step runs, which is the id set by the city
            // listener that started this task.
            String url = TasketyConstants.cermBaseUrl + "GetAreaByCity/" + cityId;
            myresponse = conn.createConnection(url, "GET");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Same handling as GetCities: an empty array or no reply skips parsing, and a
            // malformed reply is logged.
            if (myresponse != null && !myresponse.equalsIgnoreCase("[]")) {

                try {
                    JSONArray json = new JSONArray(myresponse);
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject obj = new JSONObject(json.get(i).toString());
                        AreaModel areaModel = new AreaModel();
                        areaModel.setId(obj.getString("Id"));
                        areaModel.setAreaName(obj.getString("AreaName"));
                        areas.add(areaModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            areaSpinner.setAdapter(areaSpinnerAdapter);
            // After a city change the city listener has removed the saved area position, so this
            // falls back to the stored AreaId, or to the first area when that id is absent.
            if (sharedPreferences.getInt("selectedAreaPosition", -1) != -1) {
                areaSpinner.setSelection(sharedPreferences.getInt("selectedAreaPosition", -1));
            } else {
                areaSpinner.setSelection(getAreaItemIndexById(sharedPreferences.getString("AreaId", "")));
            }
            // stop progress dialog
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }

    // Create adapter and set data on it and set it to the Spinner
    private class MySpinnerAdapter extends BaseAdapter {
        public void clear() {
            cities.clear();
        }

        public void addItem(CityModel newItem) {
            cities.add(newItem);
        }

        public void addItems(ArrayList<CityModel> newItems) {
            cities.addAll(newItems);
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
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            // A fresh row is inflated on every call; the recycled view passed in is not reused.
            view = getActivity().getLayoutInflater().inflate(R.layout.spinner_item_dropdown, viewgroup, false);
            TextView txt = view.findViewById(R.id.spin_txt);
            // 10 is also the default for a missing key, so a saved position of exactly 10 is
            // handled the same as no saved position.
            if (sharedPreferences.getInt("selectedCityPosition", 10) != 10) {
                int savedCityPosition = sharedPreferences.getInt("selectedCityPosition", 10);
                // the saved position may lie outside the current list
                if (savedCityPosition >= 0 && savedCityPosition < cities.size()) {
                    txt.setText(cities.get(savedCityPosition).getCityName());
                }

            }
            // This runs last, so each row ends up showing the name of its own item i.
            txt.setText(cities.get(i).getCityName());
            return view;
        }
    }

    // Create adapter and set data on it and set it to the Spinner
    private class MyAreaSpinnerAdapter extends BaseAdapter {
        public void clear() {
            areas.clear();
        }

        public void addItem(AreaModel newItem) {
            areas.add(newItem);
        }

        public void addItems(List<AreaModel> newItems) {
            areas.addAll(newItems);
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
        public View getView(int i, View view, ViewGroup viewgroup) {
            // Inflates a fresh row each call, as the city adapter does.
            view = getActivity().getLayoutInflater().inflate(R.layout.spinner_item_dropdown, viewgroup, false);
            TextView txt = view.findViewById(R.id.spin_txt);
            if (sharedPreferences.getInt("selectedAreaPosition", 10) != 10) {
                int savedAreaPosition = sharedPreferences.getInt("selectedAreaPosition", 10);
                // the saved position may lie outside the current list
                if (savedAreaPosition >= 0 && savedAreaPosition < areas.size()) {
                    txt.setText(areas.get(savedAreaPosition).getAreaName());
                }

            }
            // Set after the saved-position text, so each row shows the name of its own item i.
            txt.setText(areas.get(i).getAreaName());

            return view;
        }
    }

    /**
     * Async task class to get json by making HTTP call
     */
    public class CheckMobileUpdates extends AsyncTask<String, Void, Void> {

        ConnectionHandler conn = new ConnectionHandler();
        String myresponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread and made non-cancelable, so it stays up until GetCities or
            // GetAreas dismisses it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("انتظر من فضلك ...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... keys) {
            // Arguments are read by position: the customer guid first, then the stored phone,
            // matching the execute call in onCreateView.
            String customerGuid = keys[0];
            String mobile = keys[1];

            String url = TasketyConstants.cermBaseUrl + "CustomerProfile";

            // Sends a body such as {"customerGuid": "...", "Mobile": "..."}; a failed put is only
            // logged, and the request still goes out.
            JSONObject obj = new JSONObject();
            try {
                obj.put("customerGuid", customerGuid);
                obj.put("Mobile", mobile);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            myresponse = conn.createConnection(obj, url, "POST");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The reply is read as a JSON array, and each element's Mobile overwrites the field,
            // so the last element wins; a reply that is not an array is logged and leaves the
            // field unchanged.
            if (myresponse != null) {
                try {
                    JSONArray json = new JSONArray(myresponse);
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject obj = new JSONObject(json.get(i).toString());
                        mobEdt.setText(obj.getString("Mobile"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

        }
    }

    /**
     * Linear scan comparing ids exactly; for example, ids ["3", "5"] with id "5" give 1. No match,
     * or an empty list, gives 0, so the first city is the fallback.
     */
    public int getCityItemIndexById(String id) {
        for (CityModel item : cities) {
            if (item.getId().toString().equals(id.toString()))
                return cities.indexOf(item);
        }
        return 0;
    }

    /**
     * Same lookup over areas: returns the first index whose id equals the given one exactly, or 0
     * when none does.
     */
    public int getAreaItemIndexById(String id) {
        for (AreaModel item : areas) {
            if (item.getId().toString().equals(id.toString())) {
                return areas.indexOf(item);
            }
        }
        return 0;
    }
}
