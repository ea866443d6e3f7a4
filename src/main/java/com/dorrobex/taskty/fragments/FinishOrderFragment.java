/*
 * Shows the closing screen after an order: the finish message from the arguments, a list of offers
 * loaded in the background, and buttons to share the app or see every offer. onCreateView wires
 * the views and listeners, then starts GetRandomTasks. That task's onPostExecute fills
 * tasksArrayList and attaches MyAdabter to the list. The adapter is built over that same
 * tasksArrayList, so rows and click positions index one shared collection. onDestroyView cancels
 * the task and closes its dialog, so it relies on onCreateView having created the task.
 */
package com.dorrobex.taskty.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorrobex.taskty.R;
import com.dorrobex.taskty.activities.Categories;
import com.dorrobex.taskty.helper.ConnectionHandler;
import com.dorrobex.taskty.helper.ImageUtil;
import com.dorrobex.taskty.helper.TasketyConstants;
import com.dorrobex.taskty.models.TasksModel;
import com.dorrobex.taskty.ui.CustomTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinishOrderFragment extends Fragment {

    /**
     * Backing list of offers, handed by reference to MyAdabter's super constructor and read by
     * index in the row click handler and getView; it is filled only in
     * GetRandomTasks.onPostExecute.
     */
    ArrayList<TasksModel> tasksArrayList = new ArrayList<>();
    /**
     * Both are set only when arguments exist; without them they stay null and the message view is
     * given a null text.
     */
    String order_id, FinishMsg;
    MyAdabter myAdapter;
    /**
     * Scratch value rewritten for every row in MyAdabter.getView; it holds no per-item state
     * between calls.
     */
    String priceLabel;
    ListView taskList;
    TextView secondTextView;
    CustomTextView finishMsgTextView;
    ConstraintLayout share_layout;
    TextView seeAll;
    String offerTitle;
    FirebaseAnalytics mFirebaseAnalytics;
    GetRandomTasks getRandomTasks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_finish_order, container, false);
        // The second text view belongs to the hosting activity's layout, not this fragment's, so
        // it is looked up through getActivity() and hidden while this screen shows.
        secondTextView = getActivity().findViewById(R.id.second_text);
        finishMsgTextView = view.findViewById(R.id.finish_msg_text);
        secondTextView.setVisibility(View.GONE);

        // here we will receive arguments from the previous fragments which is id and finishMessage
        Bundle args = getArguments();
        if (args != null) {
            order_id = args.getString("order_id");
            FinishMsg = args.getString("finish_msg");
        }
        // set finishMsg to the finishMessageText
        finishMsgTextView.setText(FinishMsg);

        share_layout = view.findViewById(R.id.share_layout);
        taskList = view.findViewById(R.id.finished_list);
        // Created now but attached to the list only after the offers parse, so the list stays
        // empty until the reply arrives.
        myAdapter = new MyAdabter(getContext());
        seeAll = view.findViewById(R.id.see_all_txt);

        // share the offer
        share_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plain-text ACTION_SEND wrapped in a chooser, so the user picks which app shares
                // the text.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "url for the app on play store");
                startActivity(Intent.createChooser(shareIntent, "Share offer with yor friends"));
            }
        });

        seeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Start Facebook Analytics//
                AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(getActivity());
                Bundle businessEventParameters = new Bundle();
                businessEventParameters.putString("all_Offers", "allOffers");
                appEventsLogger.logEvent("selectOffer", businessEventParameters);

                // Swaps screens through the host's setFragment, which needs the host to be a
                // Categories activity; any other host makes the cast throw.
                AllTasks allTasks = new AllTasks();
                ((Categories) getActivity()).setFragment(allTasks);
            }
        });

        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //Start Facebook Analytics//
                AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(getActivity());
                // position indexes tasksArrayList directly, which lines up with the rows because
                // the adapter is backed by that same list.
                offerTitle = tasksArrayList.get(position).getTitle();
                Bundle businessEventParameters = new Bundle();
                businessEventParameters.putString("offer_title", offerTitle);
                appEventsLogger.logEvent("selectOffer", businessEventParameters);

                Bundle param = new Bundle();
                // The whole TasksModel goes to DetailsFragment as a Serializable under the key
                // tasksModel.
                param.putSerializable("tasksModel", tasksArrayList.get(position));
                DetailsFragment detailsFragment = new DetailsFragment();
                detailsFragment.setArguments(param);
                ((Categories) getActivity()).setFragment(detailsFragment);
            }
        });
        /// to get random offers
        getRandomTasks = new GetRandomTasks();
        // A new task object is made for each view because an AsyncTask instance can execute only
        // once.
        getRandomTasks.execute();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving or turning the screen while the offers load takes their dialog down with the
        // view, and the late reply is dropped instead of reaching the gone views and window.
        getRandomTasks.cancel(true);
        getRandomTasks.pDialog.dismiss();
    }

    /// async task to make calls to api in background to get random offers
    private class GetRandomTasks extends AsyncTask<Void, Void, Void> {

        ConnectionHandler conn = new ConnectionHandler();
        String myresponse;
        /**
         * Created in onPreExecute, which execute() runs on the calling thread before returning, so
         * onDestroyView finds it set.
         */
        ProgressDialog pDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("انتظر من فضلك ...");
            // Not cancelable by the user, so it stays up until onPostExecute or onDestroyView
            // dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; the raw body, or null on failure, is kept in myresponse
            // for onPostExecute to parse on the main thread.
            String url = TasketyConstants.baseUrl + "RandomOffers";
            myresponse = conn.createConnection(url, "GET");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A failed request (null) is reported. A response of exactly "[]" skips parsing and
            // never attaches the adapter. The dialog is still dismissed.
            if (myresponse == null) {
                Toast.makeText(getActivity(), "connection failed please try again", Toast.LENGTH_LONG).show();
            } else if (!myresponse.equalsIgnoreCase("[]")) {
                try {
                    // getting response and fill it to our array of tasks
                    JSONArray tasksJsonArray = new JSONArray(myresponse);
                    for (int i = 0; i < tasksJsonArray.length(); i++) {
                        // Each element is turned to text and parsed again as an object; getString
                        // throws JSONException when a key is missing, which stops the loop at that
                        // element.
                        JSONObject jsonObject = new JSONObject(tasksJsonArray.get(i).toString());
                        TasksModel newTask = new TasksModel();
                        newTask.setId(jsonObject.getString("Id"));
                        newTask.setTitle(jsonObject.getString("Title"));
                        newTask.setImage(jsonObject.getString("Image"));
                        newTask.setPrice(jsonObject.getString("Price"));
                        // Any PriceLabel containing the text null, including a JSON null that
                        // getString turns into text, is replaced by a fixed currency label.
                        if (jsonObject.getString("PriceLabel").contains("null"))
                            newTask.setPriceLabel("جنيه");
                        else
                            newTask.setPriceLabel(jsonObject.getString("PriceLabel"));
                        newTask.setDescription(jsonObject.getString("Description"));
                        newTask.setServiceCategoryId(jsonObject.getString("ServiceCategoryId"));
                        newTask.setAppTestimonial(jsonObject.getString("AppTestimonial"));
                        newTask.setOfferUrl(jsonObject.getString("OfferUrl"));
                        tasksArrayList.add(newTask);
                    }

                } catch (JSONException e) {
                    // A parse error keeps the rows already added before it, and the adapter is
                    // still attached below, so a partial list can show.
                    e.printStackTrace();
                }
                // set the list of tasks to the list of offers
                taskList.setAdapter(myAdapter);
            }
            pDialog.dismiss();
        }
    }

    public class MyAdabter extends ArrayAdapter<TasksModel> {
        Context context;

        public MyAdabter(Context context) {
            super(context, R.layout.task_row, tasksArrayList);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call inflates a fresh row and ignores convertView, so no row views are reused
            // while scrolling.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.task_row, parent, false);
            ImageView taskImg = row.findViewById(R.id.task_row_img);
            TextView taskTitle = row.findViewById(R.id.task_title_txt);
            TextView priceTxt = row.findViewById(R.id.task_price_txt);

            ImageUtil.displayImage(taskImg, tasksArrayList.get(position).getImage(), null);
            taskTitle.setText(tasksArrayList.get(position).getTitle());
            priceLabel = tasksArrayList.get(position).getPriceLabel();
            // A label that contains null is blanked so the price shows alone.
            if (priceLabel.contains("null"))
                priceLabel = "";
            // Price and label are joined with no space; for example price 50 with label L shows as
            // 50L.
            priceTxt.setText(tasksArrayList.get(position).getPrice() + priceLabel);
            return row;
        }
    }
}
