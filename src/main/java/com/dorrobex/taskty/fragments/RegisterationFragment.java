/*
 * Runs a two-step sign-up: the user fills in the form, the register button asks the server for a
 * verification code, and a second press sends back the code the user typed in. On start the
 * fragment fills the form from stored preferences. It then chains three background requests on the
 * UI thread's completion callbacks: CheckCodeCount, then GetCities, then GetAreas. These load how
 * many codes were already sent, the city list and the areas of the chosen city. The string fields
 * are a snapshot of the form taken in checkData, and the tasks read them when they build requests
 * and write them to preferences. One shared progress dialog, the count of codes sent and the
 * visibility of the code field tie the steps together.
 */
package com.dorrobex.taskty.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dorrobex.taskty.R;
import com.dorrobex.taskty.activities.Categories;
import com.dorrobex.taskty.helper.ConnectionHandler;
import com.dorrobex.taskty.helper.NameValuePair;
import com.dorrobex.taskty.helper.TasketyConstants;
import com.dorrobex.taskty.models.AreaModel;
import com.dorrobex.taskty.models.CityModel;
import com.dorrobex.taskty.ui.CustomEditText;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every AsyncTask below is an inner class, so they all read and write these same fields instead of
 * passing values to each other.
 */
public class RegisterationFragment extends Fragment {
    private View rootView;
    private EditText name, mobile, email, address;
    private Button register;
    /**
     * Both spinner adapters read these two lists directly and keep no copy of their own, so
     * clearing or filling a list changes what the spinner shows once its adapter is set.
     */
    ArrayList<CityModel> cities = new ArrayList<CityModel>();
    ArrayList<AreaModel> areas = new ArrayList<AreaModel>();
    private Spinner city_spin, area_spin;
    /**
     * The visibility of this layout marks the step: GONE means no code has been requested yet,
     * VISIBLE means a code was sent and the register button now validates it.
     */
    private LinearLayout VerificationCodeLayout;
    private TextView resend;
    CustomEditText codeEditText;
    /**
     * Only codeCount gets an initial value, the text "0". The other strings stay null until
     * checkData, init (codeId, from the preferences) or a server reply sets them.
     */
    String emailaddress,fullName, Mobile, Email, Address, cityId, areaId,CustomerId,apiSource,codeId,codeCount = String.valueOf(0);
    /**
     * A single dialog field shared by the tasks: each task that opens a dialog replaces it, and a
     * later task dismisses whichever one is current. For example, the dialog opened by
     * CheckCodeCount is closed by GetAreas at the end of the chain.
     */
    ProgressDialog pDialog;
    SharedPreferences sharedPreferences;
    MySpinnerAdapter citySpinnerAdapter;
    MyAreaSpinnerAdapter areaSpinnerAdapter;
    FirebaseAnalytics mFirebaseAnalytics;
    SharedPreferences.Editor editor;
    AppEventsLogger logger;
    TextView title;
    /**
     * Number of codes already requested. CheckCodeCount loads it from the server and each
     * successful CreateVerificationCode adds one; CreateVerification allows a request only while
     * it is below 5.
     */
    int count = 0;
    /**
     * Taken from the fragment arguments; registeredUser uses it to choose the screen opened after
     * sign-up.
     */
    String from_where =  null;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.registeriation_fragment, null);
        // The title view belongs to the host activity's layout, not to this fragment's view.
        title = getActivity().findViewById(R.id.fragment_title);
        title.setText("التسجيل");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        Bundle bundle = new Bundle();
        bundle.putString("title", "Registeration");
        mFirebaseAnalytics.logEvent("reg_view_SignUp", bundle);

        logger = AppEventsLogger.newLogger(getActivity());
        logger.logEvent("reg_viewSignUp");
        Bundle args = getArguments();
        if (args !=null){
            from_where = args.getString("from_where",null);
        }
        // init has to run before the listeners are attached, because it is what finds the register
        // and resend views.
        init();
        // Starts the load chain; the cities, and after them the areas, are requested only when
        // this check completes.
        new CheckCodeCount().execute();
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkData("create");
            }
        });
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkData("resend");
            }
        });
        return rootView;
    }


    /**
     * The form passes when name and address are non-empty after trimming and the mobile text is
     * exactly 11 characters after trimming, so a 10-character number shows the error toast. Email
     * is not checked here; CreateVerificationCode filters it.
     */
    private void checkData(String from) {
        if (name.getText().toString().trim().length() != 0 && mobile.getText().toString().trim().length() == 11 && address.getText().toString().trim().length() != 0
                ) {
            // With the code field visible, a press validates the code, and an empty code does
            // nothing with no message. With the field hidden, the press takes a snapshot of the
            // form and requests a code.
            if (from.contains("create")){
                if (VerificationCodeLayout.getVisibility() == View.VISIBLE){
                    if (codeEditText.getText().toString().trim() != null && !codeEditText.getText().toString().trim().equals("")){
                        new ValidateVerificationCode().execute();
                    }
                }else if (VerificationCodeLayout.getVisibility() == View.GONE){
                    if (sharedPreferences.getString("user_id", "").equalsIgnoreCase("")) {
                        CustomerId = "";
                    } else {
                        CustomerId = sharedPreferences.getString("user_id", "");
                    }
                    fullName = name.getText().toString();
                    Mobile = mobile.getText().toString();
                    Email = email.getText().toString();
                    Address = address.getText().toString();
                    // Sent to the server as the ApiSource form value.
                    apiSource = "1";
                    CreateVerification();
                }
            }
            // Resend does not look at the code field's visibility, so it takes a new snapshot and
            // requests a code at either step, limited only by the count check.
            if (from.contains("resend")){
                if (sharedPreferences.getString("user_id", "").equalsIgnoreCase("")) {
                    CustomerId = "";
                } else {
                    CustomerId = sharedPreferences.getString("user_id", "");
                }
                fullName = name.getText().toString();
                Mobile = mobile.getText().toString();
                Email = email.getText().toString();
                Address = address.getText().toString();
                apiSource = "1";
                CreateVerification();
            }
        } else {
            Toast toast = Toast.makeText(getContext(), "برجاء ادخال جميع البيانات بشكل صحيح", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Enforces the request limit. For example, with count at 4 the request goes out; if it
     * succeeds count becomes 5, and the next press shows the limit toast and sends nothing.
     */
    private void CreateVerification() {
        if (count < 5){
            new CreateVerificationCode().execute();
        }else {
            Toast toast = Toast.makeText(getContext(), "لقد تجاوزت الحد الاقصى لارسال كود التفعيل يرجى الاتصال بنا على رقم 0200000000", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private void init() {
        sharedPreferences = getContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // The code id saved by an earlier request, or null when none was stored; CheckCodeCount
        // puts it in its URL.
        codeId = sharedPreferences.getString("codeId", null);
        name = rootView.findViewById(R.id.name_edt_registeration);
        // These values were stored when a code was last requested, so returning to this screen
        // shows the details entered before.
        name.setText(sharedPreferences.getString("username",""));
        mobile = rootView.findViewById(R.id.phone_edt_registeration);
        mobile.setText(sharedPreferences.getString("phone",""));
        email = rootView.findViewById(R.id.email_edt_registeration);
        email.setText(sharedPreferences.getString("email",""));
        address = rootView.findViewById(R.id.address_edt_registeration);
        address.setText(sharedPreferences.getString("address",""));
        register = rootView.findViewById(R.id.next_btn_registeration);
        city_spin = rootView.findViewById(R.id.city_spinner_registeration);
        area_spin = rootView.findViewById(R.id.area_spinner_registeration);
        VerificationCodeLayout = rootView.findViewById(R.id.verification_code_registeration);
        resend = rootView.findViewById(R.id.resend_btn_registeration);
        citySpinnerAdapter = new MySpinnerAdapter();
        areaSpinnerAdapter = new MyAreaSpinnerAdapter();
        codeEditText = rootView.findViewById(R.id.code_edt_registeration);
        // Each city selection stores the city's id and loads that city's areas. onNothingSelected
        // reads index 0, so it needs a non-empty city list.
        city_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                cityId = cities.get(i).getId();
                new GetAreas().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
               cityId = cities.get(0).getId();
            }
        });
        // The area id sent with the code request comes only from this listener, or is cleared by
        // GetAreas when a city has no areas.
        area_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                areaId = areas.get(i).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                areaId = areas.get(0).getId();
            }
        });
    }



    /**
     * Linear search by id text. It returns 0 when nothing matches, so an unknown id selects the
     * first city. It is called only with a non-null id.
     */
    public int getCityItemIndexById(String id) {
        for (CityModel city : cities) {
            if (city.getId().toString().equals(id.toString()))
                return cities.indexOf(city);
        }
        return 0;
    }

    /**
     * Same search over areas: with no match the first area is selected.
     */
    public int getAreaItemIndexById(String id) {
        for (AreaModel area : areas) {
            if (area.getId().toString().equals(id.toString()))
                return areas.indexOf(area);
        }
        return 0;
    }

    /**
     * A view over the outer cities list rather than a store of its own; its clear and add methods
     * change the shared list directly.
     */
    private class MySpinnerAdapter extends BaseAdapter {

        public void clear() {
            cities.clear();

        }

        public void addItem(CityModel city) {
            cities.add(city);
        }

        public void addItems(ArrayList<CityModel> cityList) {
            cities.addAll(cityList);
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
            // The position doubles as the item id, since the models' ids are strings.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, and the recycled view passed in is not reused.
            view = getActivity().getLayoutInflater().inflate(
                    R.layout.spinner_item_dropdown, viewGroup, false);
            TextView txt = view.findViewById(R.id.spin_txt);
            txt.setText(cities.get(i).getCityName());
            return view;
        }
    }

    /**
     * Same design as the city adapter, over the shared areas list.
     */
    private class MyAreaSpinnerAdapter extends BaseAdapter {

        public void clear() {
            areas.clear();
        }

        public void addItem(AreaModel area) {
            areas.add(area);
        }

        public void addItems(List<AreaModel> areaList) {
            areas.addAll(areaList);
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
            view = getActivity().getLayoutInflater().inflate(
                    R.layout.spinner_item_dropdown, viewGroup, false);
            TextView txt = view.findViewById(R.id.spin_txt);
            txt.setText(areas.get(i).getAreaName());
            return view;
        }
    }

    private class GetCities extends AsyncTask<Void, Void, Void> {
        ConnectionHandler conn = new ConnectionHandler();
        String myresponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing before the request keeps a repeated load from adding the cities a second
            // time.
            cities.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            final String url = TasketyConstants.cermBaseUrl + "City/GetAll";
            myresponse = conn.createConnection(url, "GET");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A literal "[]" reply starts another GetCities, and areas are loaded only once a
            // non-empty city list arrives. When no reply could be read, the dialog closes.
            if (myresponse == null) {
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
            } else if (!myresponse.equalsIgnoreCase("[]")) {
                try {
                    // A JSONException stops the loop, keeping the cities parsed so far; the
                    // adapter is still set and areas are still requested.
                    JSONArray jsonArray = new JSONArray(myresponse);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        final String jsonDataStr = jsonArray.get(i).toString();
                        JSONObject jsonObject = new JSONObject(jsonDataStr);
                        CityModel cityModel = new CityModel();
                        cityModel.setId(jsonObject.getString("Id"));
                        cityModel.setCityName(jsonObject.getString("CityName"));
                        cities.add(cityModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                city_spin.setAdapter(citySpinnerAdapter);

                // cityId is set only by a selection in this fragment, so this restores the earlier
                // choice when the list is loaded again.
                if (cityId != null) {
                    city_spin.setSelection(getCityItemIndexById(cityId));
                }
                new GetAreas().execute();
            }else {
                // empty list: ask again
                new GetCities().execute();

            }
        }
    }

    private class GetAreas extends AsyncTask<Void, Void, Void> {

        ConnectionHandler conn = new ConnectionHandler();
        String myresponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // cityId is read when the request runs, so the areas fetched are those of the city
            // selected at that moment.
            final String url = TasketyConstants.cermBaseUrl + "GetAreaByCity/" + cityId;
            myresponse = conn.createConnection(url, "GET");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // This dismissal normally closes the dialog that CheckCodeCount opened at the start of
            // the chain.
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
            // The list is emptied on every reply, so a "[]" reply (a city without areas) leaves
            // neither the areas nor the area id of the city chosen before.
            areas.clear();
            if (myresponse != null && !myresponse.equalsIgnoreCase("[]")) {
                try {
                    JSONArray jsonArray = new JSONArray(myresponse);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        final String jsonDataStr = jsonArray.get(i).toString();
                        final JSONObject jsonObject = new JSONObject(jsonDataStr);
                        AreaModel areaModel = new AreaModel();
                        areaModel.setId(jsonObject.getString("Id"));
                        areaModel.setAreaName(jsonObject.getString("AreaName"));
                        areas.add(areaModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                areaId = null;
            }

            // Setting the adapter again makes the spinner redraw from the list that was just
            // refilled.
            area_spin.setAdapter(areaSpinnerAdapter);

            // When the earlier area id is in the new list, it stays selected; otherwise index 0 is
            // selected.
            if (areaId != null) {
                area_spin.setSelection(getAreaItemIndexById(areaId));
            }
        }
    }

    // Builds a URL-encoded form body from the given pairs.
    private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params)
        {
            if (first)
                first = false;
            else
                result.append("&");

            // A pair with an empty or null name or value is skipped, but its separator has already
            // been added. For example, a=1, Telephone="" and b=2 give "a=1&&b=2", and a null Email
            // drops out of the body entirely.
            if (pair.getName() == null || pair.getName().equals("") || pair.getValue() == null || pair.getValue().equals(""))
                continue;
            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    private class CreateVerificationCode extends AsyncTask<Void, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The register button stays disabled while the request runs and is enabled again at
            // the end of onPostExecute, on both success and failure.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("انتظر من فضلك ...");
            pDialog.setCancelable(false);
            pDialog.show();
            register.setEnabled(false);
            Bundle params = new Bundle();
            params.putString("verification_code", "");
            logger.logEvent("reg_requestVerificationCode",params);
            mFirebaseAnalytics.logEvent("reg_request_VerificationCode", params);

        }
        protected String doInBackground(Void... arg0) {
            String url = TasketyConstants.cermBaseUrl+"CreateVerificationCode";
            StringBuilder result = new StringBuilder();
            if (Email.length() != 0){
                if (!Email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]+")) {
                    emailaddress = "";
                } else {
                    emailaddress = Email;
                }
            }else {
                emailaddress = "";
            }
            HttpURLConnection urlConnection = null;
            try {
                URL obj = new URL(url);
                urlConnection = (HttpURLConnection) obj.openConnection();
                // Sends the stored token as a bearer header; with no token stored, the header ends
                // right after "Bearer ".
                urlConnection.setRequestProperty("Authorization", "Bearer " + sharedPreferences.getString("token",""));
                // Connect and read each time out after 5 seconds; a timeout is an IOException and
                // ends up in the null-result branch.
                urlConnection.setReadTimeout(5000);
                urlConnection.setConnectTimeout(5000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // Telephone is always empty and so is never sent; CodeCount carries the current
                // count so the server receives the number of codes sent before.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new NameValuePair("customerId",CustomerId));
                params.add(new NameValuePair("CustomerFullName",fullName));
                params.add(new NameValuePair("Mobile",Mobile));
                params.add(new NameValuePair("CityId",cityId));
                params.add(new NameValuePair("AreaId",areaId));
                params.add(new NameValuePair("Telephone",""));
                params.add(new NameValuePair("Email", emailaddress));
                params.add(new NameValuePair("Address", Address));
                params.add(new NameValuePair("ApiSource", apiSource));
                params.add(new NameValuePair("CodeCount", codeCount));

                // Opening the output stream already connects and sends the request, so the later
                // connect call has nothing left to do.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(params));
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();
                // For HttpURLConnection, getInputStream throws an IOException on an HTTP error
                // status, so an error reply also leads to a null result. Lines are joined with
                // newlines.
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                    result.append(inputStr).append("\n");
                streamReader.close();

            }catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            // After a failure nothing has been read, and null goes back, so onPostExecute shows the
            // connection message.
            return result.length() == 0 ? null : result.toString();
        }
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
            if (result != null) {
                try {
                    // The reply must contain codeId and customerGuid. If either is missing, the
                    // JSONException skips every step below: no count increase, no saved data, the
                    // code field stays hidden and no toast is shown.
                    JSONObject obj = new JSONObject(result);
                    codeId = obj.getString("codeId");
                    CustomerId = obj.getString("customerGuid");
                    // codeCount follows count, so the next request reports the new total; for
                    // example, 2 becomes 3 and "3" is sent next time.
                    count = count+1;
                    codeCount = String.valueOf(count);
                    // Stored only when no code id is saved yet, so the preferences keep the first
                    // code id while the field holds the newest one.
                    if (sharedPreferences.getString("codeId","").equalsIgnoreCase("")){
                        editor.putString("codeId",codeId);
                        editor.putString("CodeCount",codeCount);
                        editor.commit();
                    }
                    // Showing the code field switches the register button to its validation step.
                    if (VerificationCodeLayout.getVisibility() == View.GONE){
                        VerificationCodeLayout.setVisibility(View.VISIBLE);
                    }
                    editor.putString("user_id", CustomerId);
                    editor.putString("username", fullName);
                    editor.putString("phone", Mobile);
                    editor.putString("email", emailaddress);
                    editor.putString("address", Address);
                    editor.putString("CityId",cityId);
                    editor.putString("RegisterationId", FirebaseInstanceId.getInstance().getToken());
                    editor.putString("AreaId",areaId);
                    // The stored "verified" flag is set to 1 here and to 0 after a successful
                    // validation.
                    editor.putInt("verified",1);
                    editor.commit();
                    Toast toast = Toast.makeText(getContext(), "تم ارسال كود التفعيل على رقم الموبيل الذى ادخلته", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                // A null result means no reply was read, whether from a connection failure or an
                // HTTP error status.
                Toast.makeText(getActivity(), "تاكد من اتصالك بالانترنت واعد المحاولة مرة اخرى", Toast.LENGTH_SHORT).show();
            }
            register.setEnabled(true);
        }
    }

    private class ValidateVerificationCode extends AsyncTask<Void, Void, Void> {

        ConnectionHandler conn = new ConnectionHandler();
        String codeResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("انتظر من فضلك ...");
            pDialog.setCancelable(false);
            pDialog.show();
            Bundle params = new Bundle();
            params.putString("vCode", "");
            logger.logEvent("reg_checkVCode");
            mFirebaseAnalytics.logEvent("reg_validate_VerificationCode", params);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The code and mobile number are URI-encoded into the query. Mobile is the snapshot
            // from the last code request, not the current text of the field.
            final String url = TasketyConstants.cermBaseUrl + "ValidateVerificationCode?code="+ Uri.encode(codeEditText.getText().toString().trim()) +"&mobile=" + Uri.encode(Mobile);
            codeResponse = conn.createConnection(url, "GET");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
            // Any reply that contains "Success" anywhere counts as accepted; a null or other reply
            // shows the wrong-code toast and leaves the form as it is.
            if (codeResponse != null && codeResponse.contains("Success")){
                editor.putString("user_id", CustomerId);
                editor.putString("username", fullName);
                editor.putString("phone", Mobile);
                editor.putString("email", emailaddress);
                editor.putString("address", Address);
                editor.putString("CityId",cityId);
                editor.putString("RegisterationId", FirebaseInstanceId.getInstance().getToken());
                editor.putString("AreaId",areaId);
                // The profile is written again with the same snapshot as at the code request,
                // before leaving the screen.
                editor.putInt("verified",0);
                editor.commit();
                registeredUser();


            }else {
                Toast.makeText(getActivity(), "برجاء ادخال كود التفعيل الصحيح", Toast.LENGTH_LONG).show();
            }

        }

    }
    private class CheckCodeCount extends AsyncTask<Void, Void, Void> {

        ConnectionHandler conn = new ConnectionHandler();
        String codeResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This dialog stays up through GetCities and is closed in GetAreas, or in GetCities
            // when no city reply could be read.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("انتظر من فضلك ...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // codeId is the one stored by an earlier code request. With none stored, the path ends
            // with the text "null".
            final String url = TasketyConstants.cermBaseUrl + "CheckCodeCount/"+ codeId;
            codeResponse = conn.createConnection(url, "GET");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (codeResponse == null) {
                // The count could not be read: it stays as it was, and cities load as usual.
                new GetCities().execute();
            } else if (!codeResponse.equalsIgnoreCase("[]")) {
                try {
                    JSONObject obj = new JSONObject(codeResponse);
                    // A JSON null reads back as the text "null" and is treated as zero. For
                    // example, "3" sets count to 3, which leaves two more requests before the
                    // limit of 5.
                    codeCount = obj.getString("CodeCount");
                    if (codeCount.equals("null")){
                        count = 0;
                    }else {
                        count = Integer.parseInt(codeCount);
                    }
                    // Stores the server's count, which may differ from the value that
                    // CreateVerificationCode saved earlier.
                    editor.putString("CodeCount",codeCount);
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new GetCities().execute();
            }else {
                // A "[]" reply closes this check's dialog and starts another check, and cities are
                // not loaded until a non-empty reply arrives.
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
                new CheckCodeCount().execute();
            }

        }

    }

    /**
     * Clears the host container and then opens a screen chosen by a substring of from_where, with
     * home as the default. The host activity must be Categories for the casts to work.
     */
    public void registeredUser() {
        Toast.makeText(getActivity(), "تم التسجيل بنجاح! شكرا لك", Toast.LENGTH_LONG).show();
        ((FrameLayout) getActivity().findViewById(R.id.container)).removeAllViews();
        if (from_where != null && from_where.contains("profile")){
            ((Categories) getActivity()).setFragment(new ProfileFragment());
        }else if (from_where != null && from_where.contains("wallet")){
            ((Categories) getActivity()).setFragment(new WalletFragment());
        }else if (from_where != null && from_where.contains("orders")){
            ((Categories) getActivity()).openMyOrders();
        }else{
            ((Categories) getActivity()).setFragment(new HomeFragment());
        }
    }
}
