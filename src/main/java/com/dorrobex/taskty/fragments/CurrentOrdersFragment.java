/*
 * Lists the signed-in user's in-progress orders. onCreateView reads the user id and phone from the
 * "MyPrefs" preferences. onActivityCreated starts retriveOrders only when a user id is stored.
 * That task posts form-encoded CustomerGuid and Mobile with a bearer token from the same
 * preferences. formatJson turns each returned array entry into an InProgressModel appended to
 * currentOrders, then shows the list through MyAdabter. A tap opens CurrentOrderDetailsFragment
 * with the chosen order's fields and the whole list. onDestroyView cancels a running task and
 * closes its dialog.
 */
package com.dorrobex.taskty.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.dorrobex.taskty.R;
import com.dorrobex.taskty.activities.Categories;
import com.dorrobex.taskty.helper.NameValuePair;
import com.dorrobex.taskty.helper.TasketyConstants;
import com.dorrobex.taskty.models.InProgressModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class CurrentOrdersFragment extends Fragment {
    public static final String TAG = CurrentOrdersFragment.class.getSimpleName();
    ListView tasksList;
    TextView secondTextView, tv_noData;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;



    String userId,userMobile,phone_from_api;
    String mobile_pref;
    /**
     * Kept as a field so onDestroyView can cancel the running request.
     */
    retriveOrders orders;
    /**
     * Shared by formatJson, MyAdabter and the click listener, and passed whole to the details
     * screen.
     */
    ArrayList<InProgressModel> currentOrders =new ArrayList<>();
    public CurrentOrdersFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_current_orders, container, false);
        // Missing keys read as empty strings, so userId and userMobile are never null.
        sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        userId = sharedPreferences.getString("user_id", "");
        userMobile = sharedPreferences.getString("phone", "");
        tasksList = rootView.findViewById(R.id.current_tasks_list);
        secondTextView = getActivity().findViewById(R.id.second_text);
        secondTextView.setVisibility(View.GONE);
        tv_noData = rootView.findViewById(R.id.tv_empty);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty id means no stored user, so no request is made and only a toast appears.
        if ("".equals(userId)){
            Toast.makeText(getActivity(), "there is no current tasks yet", Toast.LENGTH_SHORT).show();
        } else {
            orders = new retriveOrders();
            // The order matters: doInBackground reads the id as args[0] and the mobile as args[1].
            orders.execute(userId,userMobile);
        }

    }

    class retriveOrders extends AsyncTask<String, String, String>{
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("انتظر من فضلك ...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... args) {
            String customerGuid = args[0];
            String mobile = args[1];


            try {
                URL url = new URL(TasketyConstants.cermBaseUrl + "InprogressOrders");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // Read on the background thread. With no stored token, the header is just "Bearer
                // ".
                String token = sharedPreferences.getString("token", "");

                conn.setRequestProperty("Authorization", "Bearer " + token);
                // Both the connect and read limits are 30 seconds; exceeding either throws, and
                // the catch below turns that into a null result.
                conn.setReadTimeout(30000 /* milliseconds */);
                conn.setConnectTimeout(30000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // getQuery turns this list into the request body, for example CustomerGuid "a b"
                // and Mobile "+20" become "CustomerGuid=a+b&Mobile=%2B20".
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                params.add(new NameValuePair("CustomerGuid", customerGuid));
                params.add(new NameValuePair("Mobile", mobile));

                try {
                    OutputStream outputStream = conn.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(
                            new OutputStreamWriter(outputStream, "UTF-8"));
                    bufferedWriter.write(getQuery(params));


                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();


                    // Writing the body already opened the connection, so this call has no further
                    // effect. The response is read by getInputStream below.
                    conn.connect();

                    // For an HTTP error status, getInputStream throws an IOException, which
                    // reaches the outer catch and yields null.
                    BufferedReader reader = new BufferedReader(new
                            InputStreamReader(conn.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    while ((line = reader.readLine()) != null) {
                        // A newline is appended after each line. The JSON parser treats it as
                        // whitespace.
                        sb.append(line).append("\n");
                    }
                    reader.close();

                    return sb.toString();

                } finally {
                    // Runs on both the return path and the exception path, so the connection is
                    // released either way.
                    conn.disconnect();
                }

            } catch (Exception e) {
                // Any failure, such as a bad URL, a timeout or an error status, ends as null with
                // no message to the user.
                return null;
            }

        }

        @Override
        protected void onPostExecute(String result) {
            // A null result only closes the dialog; the empty-data view is not shown in that case.
            if (result != null){
                try {
                    formatJson(result);
                    pDialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                }
            }else {
                pDialog.dismiss();
            }

        }
        /**
         * Appends to currentOrders instead of replacing it. If a key is missing, the exception stops
         * parsing before setAdapter, and earlier entries stay in currentOrders unshown.
         */
        public void formatJson(String json) throws JSONException {
            JSONArray ordersArray = new JSONArray(json);
            for (int i = 0; i < ordersArray.length(); i++) {
                JSONObject innerObject = ordersArray.getJSONObject(i);
                ArrayList<String> pics = new ArrayList<>();
                // Pictures must be present as an array; each entry is cast to String and collected
                // for the model.
                JSONArray  pictures= innerObject.getJSONArray("Pictures");
                for (int j=0 ; j< pictures.length();j++) {
                    if (pictures.length()> 0) {
                        pics.add((String) pictures.get(j));
                    }
                }
                // The user id comes from preferences, not the reply. getString turns non-string
                // values into text, so a numeric status of 35 arrives as "35", the form the row
                // adapter compares against.
                currentOrders.add(new InProgressModel(innerObject.getString("CustomerRequestCancel")
                        ,innerObject.getString("CustomerRequestChangeDate"),innerObject.getString("Id")
                        ,innerObject.getString("OrderNumber"),userId
                        ,innerObject.getString("Mobile"),innerObject.getString("Telephone")
                        ,innerObject.getString("CustomAddress"),innerObject.getString("CityId")
                        ,innerObject.getString("AreaId"),innerObject.getString("Area")
                        ,innerObject.getString("ServiceCategoryId"),innerObject.getString("ServiceOfferId")
                        ,innerObject.getString("ServiceProviderId"),innerObject.getString("CheckingDate")
                        ,innerObject.getString("AlternativeDate"),innerObject.getString("StartDate")
                        ,innerObject.getString("EndDate"),innerObject.getString("OrderStatusId")
                        ,innerObject.getString("OrderSourceId"),innerObject.getString("OrderChannelId")
                        ,innerObject.getString("TotalPrice"),innerObject.getString("TransportationFees")
                        ,innerObject.getString("FeedbackDescription"),innerObject.getString("OrderRating")
                        ,innerObject.getString("Notes"),innerObject.getString("IsBlackList")
                        ,innerObject.getString("FullName"),innerObject.getString("SpMobile")
                        ,innerObject.getString("OfferTitle"),innerObject.getString("OfferImage")
                        ,innerObject.getString("PlaceOfExecution"),innerObject.getString("OrderDate")
                        ,innerObject.getString("OrderTime"),innerObject.getString("DiscountPercent")
                        ,innerObject.getString("DiscountAmount"),pics));

            }

            // Only the empty case changes visibility. A non-empty list keeps whatever visibility
            // the layout gives, and the adapter is set in both cases.
            if (currentOrders.size() == 0){
                tv_noData.setVisibility(View.VISIBLE);
                tasksList.setVisibility(View.GONE);
            }
            // The list's own context, since the fragment may have left its activity by now.
            MyAdabter adapter = new MyAdabter(tasksList.getContext(), currentOrders);
            tasksList.setAdapter(adapter);
            tasksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // The position and the whole list are both passed, so the details screen can
                    // index the chosen order in the list it receives.
                    bundle.putInt("position", position);
                    bundle.putString("discount_percent", currentOrders.get(position).getDiscountPercentage());
                    bundle.putString("discount_amount", currentOrders.get(position).getDiscountAmount());
                    bundle.putString("id",currentOrders.get(position).getId());
                    bundle.putSerializable("response", currentOrders);
                    bundle.putSerializable("notes", currentOrders.get(position).getNotes());
                    bundle.putSerializable("customaddress", currentOrders.get(position).getAddress());
                    bundle.putSerializable("area", currentOrders.get(position).getArea());

                    Fragment fragment = new CurrentOrderDetailsFragment();
                    fragment.setArguments(bundle);
                    ((Categories) getActivity()).setFragment(fragment);
                }
            });
        }
    }
    /**
     * Joins the pairs as name=value with "&" between them, URL-encoding each part as UTF-8. An
     * empty list gives an empty string.
     */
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

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            // Both values come from preferences with empty defaults, so neither is null when they
            // reach URLEncoder.encode.
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Declared over String, but it is given the list of models as a raw ArrayList. getView reads
     * the models from progressList, which is the same list the base class counts.
     */
    public class MyAdabter extends ArrayAdapter<String> {
        Context context;
        ArrayList<InProgressModel> progressList;

        public MyAdabter(Context c, ArrayList progressList) {
            super(c, R.layout.inprogress_task_row, progressList);
            this.context = c;
            this.progressList = progressList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.inprogress_task_row, parent, false);
            ImageView img = row.findViewById(R.id.task_row_img);
            TextView task_title_txt = row.findViewById(R.id.task_title_txt);
            TextView task_price_txt = row.findViewById(R.id.task_price_txt);
            TextView txt_time = row.findViewById(R.id.task_time_text);
            TextView txt_date = row.findViewById(R.id.task_date_text);
            TextView txt_area = row.findViewById(R.id.row_area_txv);
            TextView txt_address = row.findViewById(R.id.row_address_txv);
            TextView txt_orderNum = row.findViewById(R.id.tv_orderNum);
            LinearLayout status = row.findViewById(R.id.status_label);

            // The label shows the order's Id, not its OrderNumber.
            txt_orderNum.setText("order Id: "+progressList.get(position).getId());
            // An empty image string shows the bundled default picture; any other value is loaded
            // by Picasso as an image address.
            if (progressList.get(position).getOfferImage().equals("")) {
                img.setImageResource(R.drawable.default_image);
            } else {
                Picasso.get().load(progressList.get(position).getOfferImage()).into(img);

            }
            // Blanks both values on the model itself when either is null. Since progressList is
            // the fragment's currentOrders, later reads of this item see the blanks.
            if (progressList.get(position).getOrderDate() == null ||
                    progressList.get(position).getOrderTime() == null) {
                progressList.get(position).setOrderTime("");
                progressList.get(position).setOrderDate("");
            }
            if (progressList.get(position).getTotalPrice() == null) {
                // A null total shows as zero in the same currency text used for real totals.
                task_price_txt.setText("0 جنيه");
            } else {
                task_price_txt.setText(progressList.get(position).getTotalPrice() + " جنيه ");
            }

            task_title_txt.setText(progressList.get(position).getOfferTitle());
            if (progressList.get(position).getAddress() != null) {
                txt_address.setText(progressList.get(position).getAddress());
            }
            if (progressList.get(position).getArea() != null) {
                txt_area.setText(progressList.get(position).getArea());
            }


            if (progressList.get(position).getCheckingDate() == null) {
                txt_date.setText("");
                txt_time.setText("");
            } else {
                // Splitting on "T" puts the part before it in the date field and the part after it
                // in the time field. With no "T", the whole value becomes the date and the time
                // field keeps the layout's text. More than one "T" also leaves the time field
                // unset.
                String dateAndTime = progressList.get(position).getCheckingDate().toString();
                String[] arrOfStrings = dateAndTime.split("T");
                txt_date.setText(arrOfStrings[0]);
                if (arrOfStrings.length == 2) {
                    txt_time.setText(arrOfStrings[1]);
                }
            }
            // The status label stays visible only when the status id is exactly the string "35";
            // every other value hides it.
            if (!progressList.get(position).getOrderStatusId().equals("35")) {
                status.setVisibility(View.GONE);
            }

            return row;
        }

    }


    private interface GetInprogressInterface {
        @POST("InprogressOrders")
        Call<ArrayList<InProgressModel>> getInprogress(@Body String customerGuid);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Turning the screen while this loads takes the dialog down with the view, and the late
        // reply is dropped instead of reaching the gone views and window.
        if (orders != null) {
            orders.cancel(true);
            // pDialog is assigned in onPreExecute, which runs inside execute, so it is always set
            // whenever orders is non-null.
            orders.pDialog.dismiss();
        }
    }
}
