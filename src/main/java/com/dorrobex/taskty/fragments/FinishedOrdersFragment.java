/*
 * Loads the signed-in user's finished orders from a remote endpoint and shows them as a tappable
 * list. onCreateView reads the user id and phone from shared preferences and hides a view owned by
 * the host activity. onActivityCreated then starts retriveOrders with those two values. That task
 * POSTs them form-encoded (via getQuery) with a bearer token and hands the raw body to formatJson
 * on the UI thread. formatJson turns the body into InProgressModel objects in finishedArrayList,
 * binds FinishedOrderAdapter to it, and opens FinishedOrderFragment for the tapped order, so
 * parser, adapter and click handler all share that one list.
 */
package com.dorrobex.taskty.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import org.json.JSONObject;

public class FinishedOrdersFragment extends Fragment {

    /**
     * secondTextView lives in the host activity's layout, not in this fragment's view; tv_noData
     * is the fragment's empty-state label.
     */
    TextView secondTextView, tv_noData;
    ListView finishedListView;

    private View rootView;

    SharedPreferences sharedPreferences;
    String userId, userMobile;

    int[] imgs = {R.drawable.img1, R.drawable.img2, R.drawable.img3};
    /**
     * Filled only by formatJson; adapter rows and click positions index straight into it, so its
     * order is the display order.
     */
    ArrayList<InProgressModel> finishedArrayList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_finished_oreders, container, false);

        finishedListView = rootView.findViewById(R.id.finished_tasks_list);
        tv_noData = rootView.findViewById(R.id.tv_empty);
        // Missing keys come back as empty strings and are sent to the server unchanged; nothing
        // here checks that the user is signed in.
        sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("user_id", "");
        userMobile = sharedPreferences.getString("phone", "");

        // Looked up through the activity because the view sits outside rootView; if the activity
        // layout has no second_text this is null and the next line throws.
        secondTextView = getActivity().findViewById(R.id.second_text);
        secondTextView.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // userId and userMobile were set in onCreateView, which runs before this callback. The
        // argument order (id, then mobile) must match params[0] and params[1] in doInBackground.
        new retriveOrders().execute(userId, userMobile);
    }

    /**
     * Builds a URL-encoded form body, joining pairs with '&'; the first flag keeps a separator
     * from leading the string. For example ("customerGuid","a b") and ("Mobile","01") give
     * "customerGuid=a+b&Mobile=01", and an empty list gives an empty string.
     */
    private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params) {
            if (first) first = false;
            else result.append("&");

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * The row count is fixed when the adapter is constructed, so later changes to the list are not
     * reflected unless a new adapter is set.
     */
    private class FinishedOrderAdapter extends BaseAdapter {

        ArrayList<InProgressModel> progressList = new ArrayList<>();
        Context context;
        int count;

        /**
         * Takes a raw ArrayList; it stores the caller's list reference rather than a copy, so
         * getItem reads the shared list.
         */
        public FinishedOrderAdapter(Context context, ArrayList progressList, int count) {
            this.context = context;
            this.progressList = progressList;
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return progressList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh row on every call without reusing convertView, and fills it from the
         * model at the same position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.task_row, parent, false);

            ImageView imageView = view.findViewById(R.id.task_row_img);
            TextView finishedTaskTitle = view.findViewById(R.id.task_title_txt);
            TextView finishedTaskPrice = view.findViewById(R.id.task_price_txt);
            TextView tv_orderNum = view.findViewById(R.id.tv_orderNum);

            // A null id shows fixed placeholder text instead of the order line.
            if (progressList.get(position).getId() == null) {
                tv_orderNum.setText("غير محدد");
            } else {
                tv_orderNum.setText("order Id: " + progressList.get(position).getId());
            }
            // An empty image URL uses the bundled default drawable. Otherwise Picasso loads the
            // URL into the view asynchronously, and any exception thrown while starting that load
            // is swallowed, leaving the image as inflated.
            if (progressList.get(position).getOfferImage().equalsIgnoreCase("")) {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_image));
            } else {
                try {
                    Picasso.get().load(progressList.get(position).getOfferImage()).into(imageView);
                } catch (Exception e) {
                }
            }
            if (progressList.get(position).getOfferTitle() == null) {
                finishedTaskTitle.setText("غير محدد");
            } else {
                finishedTaskTitle.setText(progressList.get(position).getOfferTitle());
            }
            // A total of exactly 0 is treated as "no price" and shows placeholder text. Any other
            // value is shown as the double followed by a currency suffix, e.g. 150.0 shows as
            // "150.0 " plus the suffix.
            if (progressList.get(position).get_totalPrice() == 0) {
                finishedTaskPrice.setText("السعر غير محدد");
            } else {
                finishedTaskPrice.setText(progressList.get(position).get_totalPrice() + " جنيه ");
            }
            return view;
        }
    }

    /**
     * Inner (non-static) task, so it reads the fragment's sharedPreferences, getQuery, views and
     * list directly.
     */
    class retriveOrders extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String customerGuid = params[0];
            String mobile = params[1];
            HttpURLConnection con = null;
            try {
                URL url = new URL(TasketyConstants.cermBaseUrl + "OldOrders");
                con = (HttpURLConnection) (url.openConnection());
                // The token is read at request time; if it is absent the header is "Bearer " with
                // nothing after it.
                con.setRequestProperty("Authorization", "Bearer " + sharedPreferences.getString("token", ""));
                // Both connecting and reading give up after 30 seconds, which surfaces as an
                // exception and therefore a null result.
                con.setReadTimeout(30000);
                con.setConnectTimeout(30000);
                con.setRequestMethod("POST");
                con.setDoInput(true);
                // Output must be enabled before getOutputStream; writing the body already opens
                // the connection, so the later connect() call has no further effect.
                con.setDoOutput(true);

                //Create Send Data
                List<NameValuePair> formParams = new ArrayList<>();
                formParams.add(new NameValuePair("customerGuid", customerGuid));
                formParams.add(new NameValuePair("Mobile", mobile));

                //Connect to Rest API
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(formParams));
                writer.flush();
                writer.close();
                os.close();
                con.connect();

                //Receive the Response
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                br.close();

                return sb.toString();

            } catch (Exception e) {
                return null;
            } finally {
                // Runs on both the success and failure paths, so the connection is always
                // released.
                if (con != null) {
                    con.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String response) {
            // A null response changes nothing on screen: the list stays unbound and the
            // empty-state label is not shown.
            if (response != null) {
                try {
                    formatJson(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * Runs on the UI thread and expects the body to be a top-level JSON array. A non-array
         * body throws and is caught by onPostExecute before any adapter is set. getString throws
         * for any missing key, and the inner catch then drops that one order silently. A JSON null
         * becomes the text "null" rather than Java null, so the adapter's null checks do not apply
         * to it.
         */
        public void formatJson(String response) throws Exception {
            String _cancelled, _changeDate, _id, _orderNumber, _mobile, _telephone,
                    _customAddress, _cityId, _areaId, _areaName, _serviceCategoryId, _serviceOfferId,
                    _serviceProviderId, _checkingDate, _alternativeDate, _startDate, _endDate,
                    _orderStatusId, _orderSourceId, _orderChannelId, _transportationFees,
                    _feedbackDescription, _orderRating, _notes, _isBlackList, _fullName, _spMobile,
                    _offerTitle, _offerImage, _placeOfExecution, _orderDate, _orderTime, _paidAmount;
            double _totalPrice;

            JSONArray myJson = new JSONArray(response);
            // Only an empty array shows the empty-state label; if every element is dropped, the
            // list stays visible with zero rows.
            if (myJson.length() == 0) {
                finishedListView.setVisibility(View.GONE);
                tv_noData.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < myJson.length(); i++) {
                JSONObject currentJsonObject = myJson.getJSONObject(i);
                // Passed to every model without ever being filled, so each order carries an empty
                // picture list.
                ArrayList<String> picsList = new ArrayList<>();
                try {
                    _cancelled = currentJsonObject.getString("CustomerRequestCancel");
                    _changeDate = currentJsonObject.getString("CustomerRequestChangeDate");
                    _id = currentJsonObject.getString("Id");
                    _orderNumber = currentJsonObject.getString("OrderNumber");
                    _mobile = currentJsonObject.getString("Mobile");
                    _telephone = currentJsonObject.getString("Telephone");
                    _customAddress = currentJsonObject.getString("CustomAddress");
                    _cityId = currentJsonObject.getString("CityId");
                    _areaId = currentJsonObject.getString("AreaId");
                    _areaName = currentJsonObject.getString("Area");
                    _serviceCategoryId = currentJsonObject.getString("ServiceCategoryId");
                    _serviceOfferId = currentJsonObject.getString("ServiceOfferId");
                    _serviceProviderId = currentJsonObject.getString("ServiceProviderId");
                    _checkingDate = currentJsonObject.getString("CheckingDate");
                    _alternativeDate = currentJsonObject.getString("AlternativeDate");
                    _startDate = currentJsonObject.getString("StartDate");
                    _endDate = currentJsonObject.getString("EndDate");
                    _orderStatusId = currentJsonObject.getString("OrderStatusId");
                    _orderSourceId = currentJsonObject.getString("OrderSourceId");
                    _orderChannelId = currentJsonObject.getString("OrderChannelId");
                    // getDouble throws for a non-numeric TotalPrice, so such an order is skipped
                    // like one with a missing key.
                    _totalPrice = currentJsonObject.getDouble("TotalPrice");
                    _transportationFees = currentJsonObject.getString("TransportationFees");
                    _feedbackDescription = currentJsonObject.getString("FeedbackDescription");
                    _orderRating = currentJsonObject.getString("OrderRating");
                    _notes = currentJsonObject.getString("Notes");
                    _isBlackList = currentJsonObject.getString("IsBlackList");
                    _fullName = currentJsonObject.getString("FullName");
                    _spMobile = currentJsonObject.getString("SpMobile");
                    _offerTitle = currentJsonObject.getString("OfferTitle");
                    _offerImage = currentJsonObject.getString("OfferImage");
                    _placeOfExecution = currentJsonObject.getString("PlaceOfExecution");
                    _orderDate = currentJsonObject.getString("OrderDate");
                    _orderTime = currentJsonObject.getString("OrderTime");
                    _paidAmount = currentJsonObject.getString("PaidAmount");

                    finishedArrayList.add(
                            new InProgressModel(_cancelled, _changeDate, _id, _orderNumber, _mobile, _telephone,
                                    _customAddress, _cityId, _areaId, _areaName, _serviceCategoryId,
                                    _serviceOfferId, _serviceProviderId, _checkingDate, _alternativeDate, _startDate,
                                    _endDate, _orderStatusId, _orderSourceId, _orderChannelId, _totalPrice,
                                    _transportationFees, _feedbackDescription, _orderRating, _notes, _isBlackList, _fullName,
                                    _spMobile, _offerTitle, _offerImage, _placeOfExecution, _orderDate,
                                    _orderTime, picsList, _paidAmount));
                } catch (Exception e) {
                }
            }
            // Built after the loop, so the count equals the number of orders that parsed
            // successfully.
            FinishedOrderAdapter finishedOrderAdapter = new FinishedOrderAdapter(getActivity(), finishedArrayList,finishedArrayList.size());
            finishedListView.setAdapter(finishedOrderAdapter);
            // The position received here matches the adapter's, because both index
            // finishedArrayList.
            finishedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // The whole model travels in the bundle, which compiles only because
                    // InProgressModel is Serializable.
                    bundle.putSerializable("finishedOrders", finishedArrayList.get(position));

                    // The cast below assumes the host activity is Categories; any other host
                    // throws ClassCastException on tap.
                    Fragment passedFragment = new FinishedOrderFragment();
                    passedFragment.setArguments(bundle);

                    ((Categories) getActivity()).setFragment(passedFragment);
                }
            });
        }
    }
}
