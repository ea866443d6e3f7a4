/*
 * Lists the offers of one service category and opens the chosen offer's details. onCreateView
 * reads categoryId and the title from the fragment arguments, sets the host's header, logs a view
 * event and starts GetTasks. GetTasks fetches the category's offers over GET behind a progress
 * dialog and parses them into tasksArrayList, the list that MyAdabter renders. Tapping a row logs
 * a selection, stores the offer and service ids in preferences and has the host Categories
 * activity show DetailsFragment; tapping the header image returns to HomeFragment instead.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dorrobex.taskty.R;
import com.dorrobex.taskty.activities.Categories;
import com.dorrobex.taskty.helper.ConnectionHandler;
import com.dorrobex.taskty.helper.ImageUtil;
import com.dorrobex.taskty.helper.TasketyConstants;
import com.dorrobex.taskty.models.TasksModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tasks extends Fragment {
    private View rootView;
    ImageView titleImage;
    TextView titleButton;
    FirebaseAnalytics mFirebaseAnalytics;

    ListView tasksList;
    int categoryId;
    /**
     * Shared by the parser in GetTasks, by MyAdabter (built over this same list) and by the click
     * handler, which indexes it by row position.
     */
    ArrayList<TasksModel> tasksArrayList = new ArrayList<TasksModel>();
    MyAdabter myAdapter;
    GetTasks getTasks;
    TextView title;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_tasks, container, false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        // Sets the image loader's global configuration from defaults each time the view is
        // created.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
        pref = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        editor = pref.edit();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // A missing categoryId key falls back to 1. With no arguments at all, categoryId keeps
            // its previous value, which is 0 on a new fragment.
            categoryId = bundle.getInt("categoryId", 1);
            Title = bundle.getString("theTitle");
        }

        title = getActivity().findViewById(R.id.fragment_title);
        title.setText("العروض");

        titleButton = getActivity().findViewById(R.id.second_text);
        titleButton.setVisibility(View.GONE);
        titleImage = getActivity().findViewById(R.id.title_image);
        titleImage.setVisibility(View.VISIBLE);
        // Tapping the header image clears the activity's container, shows HomeFragment through the
        // host and restores the header's text button in place of the image. The cast requires the
        // host to be Categories.
        titleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameLayout frameLayout = getActivity().findViewById(R.id.container);
                frameLayout.removeAllViews();
                Categories categories = (Categories) getActivity();
                categories.setFragment(new HomeFragment());
                titleButton.setVisibility(View.VISIBLE);
                titleButton.setText("مشاهدة كل العروض");
                titleImage.setVisibility(View.GONE);
            }
        });
        // Initialize Facebook Logger
        AppEventsLogger AE_logger = AppEventsLogger.newLogger(getActivity());

        // Create the parameters Bundle.
        Bundle params = new Bundle();
        // ofTitle is only set in the item click handler below, so this event carries the title of
        // the offer last tapped in this instance, if there is one.
        params.putString("title", ofTitle);

        AE_logger.logEvent("viewOffersList");
        mFirebaseAnalytics.logEvent("view_offersList", params);


        tasksList = rootView.findViewById(R.id.tasks_list);
        // The adapter is created now but attached to the list only after a reply other than "[]"
        // is parsed.
        myAdapter = new MyAdabter(getContext());

        getTasks = new GetTasks();
        getTasks.execute();

        tasksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Initialize Facebook Logger
                AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());

                // position can index tasksArrayList directly because the list view shows an
                // adapter backed by that same list.
                ofTitle = tasksArrayList.get(position).getTitle();
                // Create the parameters Bundle.
                Bundle params = new Bundle();
                params.putString("title", ofTitle);

                // log selectPackage event
                mFirebaseAnalytics.logEvent("select_ofPackage", params);

                logger.logEvent("selectOffer", params);

                Bundle args = new Bundle();
                args.putString("theTitle", Title);
                args.putSerializable("tasksModel", tasksArrayList.get(position));
                // A price label containing a dot, such as "a.b", also passes pricelist 1 and the
                // offer's category id to DetailsFragment; a label without one, such as "ab", sends
                // only the label.
                if (tasksArrayList.get(position).getPriceLabel().contains(".")){
                    args.putInt("pricelist", 1);
                    args.putString("category", tasksArrayList.get(position).getServiceCategoryId());
                }
                args.putString("priceLabel", tasksArrayList.get(position).getPriceLabel());
                // These overwrite the ids left by the parsing loop, so preferences point at the
                // tapped offer before the details screen opens. apply saves them in memory at once
                // and to disk in the background.
                editor.putString("service_id", tasksArrayList.get(position).getServiceCategoryId());
                editor.putString("offer_id", tasksArrayList.get(position).getId());
                editor.apply();
                Fragment fragment = new DetailsFragment();
                fragment.setArguments(args);
                Categories categories = (Categories) getActivity();
                categories.setFragment(fragment);
            }
        });


        return rootView;
    }

    private class GetTasks extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;
        /**
         * Carries the raw reply from doInBackground to onPostExecute, because the task's result
         * type is Void.
         */
        String myresponse;
        ConnectionHandler conn = new ConnectionHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());

            pDialog.setMessage("انتظر من فضلك ...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The category id is added as a path segment, so categoryId 3 gives GetServiceOffer/3.
            String url = TasketyConstants.baseUrl + "GetServiceOffer/" + categoryId;
            myresponse = conn.createConnection(url, "GET");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A failed request (null) is reported. An exact "[]" reply skips parsing and leaves the
            // adapter unset. Any other text goes to the parser, and a JSONException is logged.
            if (myresponse == null) {
                Toast.makeText(getActivity(), "connection failed please try again", Toast.LENGTH_LONG).show();
            } else if (!myresponse.equalsIgnoreCase("[]")) {

                JSONArray jsonArray;
                JSONObject jsonObject;
                try {
                    jsonArray = new JSONArray(myresponse);


                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element is re-parsed from its text form. getString throws if any of
                        // the nine keys is missing, which ends the loop and keeps the offers added
                        // before it.
                        jsonObject = new JSONObject(jsonArray.get(i).toString());

                        TasksModel tasksModel = new TasksModel();
                        tasksModel.setId(jsonObject.getString("Id"));
                        tasksModel.setTitle(jsonObject.getString("Title"));
                        tasksModel.setImage(jsonObject.getString("Image"));
                        tasksModel.setPrice(jsonObject.getString("Price"));
                        tasksModel.setPriceLabel(jsonObject.getString("PriceLabel"));
                        tasksModel.setDescription(jsonObject.getString("Description"));
                        tasksModel.setServiceCategoryId(jsonObject.getString("ServiceCategoryId"));
                        tasksModel.setOfferUrl(jsonObject.getString("OfferUrl"));
                        tasksModel.setAppTestimonial(jsonObject.getString("AppTestimonial"));

                        tasksArrayList.add(tasksModel);
                        // Written once per offer, so after the loop the stored offer_id and
                        // service_id belong to the last offer in the reply.
                        SharedPreferences pref = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("offer_id", jsonObject.getString("Id"));
                        editor.putString("service_id", jsonObject.getString("ServiceCategoryId"));
                        editor.apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Attached after the loop, so all parsed offers show at once, even when parsing
                // stopped part way.
                tasksList.setAdapter(myAdapter);
            }
            pDialog.dismiss();
        }
    }


    /**
     * Renders tasksArrayList with the task_row layout; ArrayAdapter takes its count from that
     * list.
     */
    public class MyAdabter extends ArrayAdapter<TasksModel> {
        Context context;

        public MyAdabter(Context context) {
            super(context, R.layout.task_row, tasksArrayList);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, and convertView is not reused.
            View tasksRow = layoutInflater.inflate(R.layout.task_row, parent, false);
            ImageView task_row_img;
            TextView task_title_txt, task_price_txt;
            task_row_img = tasksRow.findViewById(R.id.task_row_img);
            task_title_txt = tasksRow.findViewById(R.id.task_title_txt);
            task_price_txt = tasksRow.findViewById(R.id.task_price_txt);
            ImageUtil.displayImage(task_row_img, tasksArrayList.get(position).getImage(), null);
            task_title_txt.setText(tasksArrayList.get(position).getTitle());
            // Writes into the fragment field, so that field holds the label of the row drawn last.
            priceLabel = tasksArrayList.get(position).getPriceLabel();
            // Price and label are joined with no separator, so "150" and "X" give "150X".
            task_price_txt.setText(tasksArrayList.get(position).getPrice() + priceLabel);

            return tasksRow;
        }
    }

    String ofTitle;
    /**
     * The title taken from the arguments, passed on to DetailsFragment as theTitle.
     */
    String Title;
    String priceLabel;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Turning the screen while this loads takes the dialog down with the view, and the late
        // reply is dropped instead of reaching the gone views and window.
        getTasks.cancel(true);
        getTasks.pDialog.dismiss();
    }
}
