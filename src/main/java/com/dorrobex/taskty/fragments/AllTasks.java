/*
 * Lists all offers. On view creation it logs a view event to Facebook and Firebase analytics and
 * starts GetTasks to fetch the offers JSON. Once the offers are parsed, MyAdabter shows them,
 * backed by the fragment's own tasksArrayList. Tapping a row logs the choice, saves the service
 * and offer IDs to "MyPrefs", and asks the Categories host to show a DetailsFragment carrying the
 * chosen TasksModel. The host must be a Categories activity whose layout contains fragment_title.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class AllTasks extends Fragment {

    private View rootView;
    ListView tasksList;
    /**
     * The adapter is built on this same list object, so rows that GetTasks appends appear once the
     * adapter is attached, and the click handler can index the list by row position.
     */
    ArrayList<TasksModel> tasksArrayList = new ArrayList<>();
    MyAdabter myAdapter;
    GetTasks getTasks;

    String priceLabel;

    TextView title;
    SharedPreferences pref;
    SharedPreferences.Editor edit;

    String Title;
    AppEventsLogger logger;
    FirebaseAnalytics mFirebaseAnalytics;
    String offerTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_tasks, container, false);
        title = getActivity().findViewById(R.id.fragment_title);
        title.setText("العروض");

        pref = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        edit = pref.edit();

        // The "theTitle" argument is only passed on to DetailsFragment; it stays null when no
        // arguments were given.
        Bundle bundle = getArguments();
        if (bundle != null) {
            Title = bundle.getString("theTitle");
        }

        logger = AppEventsLogger.newLogger(getActivity());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        Bundle param = new Bundle();
        param.putString("title", "");
        logger.logEvent("viewAllOffersList", param);
        mFirebaseAnalytics.logEvent("view_AllOffersList", param);

        // Universal Image Loader ignores init once it is already initialized, so the first
        // configuration applied in the process stays in force.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getContext()));

        tasksList = rootView.findViewById(R.id.tasks_list);
        // The adapter is attached only in onPostExecute, so the list stays empty until the offers
        // are parsed.
        myAdapter = new MyAdabter(getContext());

        getTasks = new GetTasks();
        getTasks.execute();

        tasksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                offerTitle = tasksArrayList.get(position).getTitle();
                Bundle offertitleAnalytics = new Bundle();
                offertitleAnalytics.putString("offer_title", offerTitle);
                logger.logEvent("selectOffer",offertitleAnalytics);
                mFirebaseAnalytics.logEvent("select_offer",offertitleAnalytics);

                Bundle bundle = new Bundle();
                bundle.putSerializable("tasksModel", tasksArrayList.get(position));
                bundle.putString("theTitle", Title);

                // A price label containing a dot marks an offer priced by list, and
                // DetailsFragment then also gets pricelist 1 and the category ID. A label without
                // a dot gets neither.
                if (tasksArrayList.get(position).getPriceLabel().contains(".")) {
                    bundle.putInt("pricelist", 1);
                    bundle.putString("category", tasksArrayList.get(position).getServiceCategoryId());
                }
                // apply() updates the in-memory preferences at once and writes to disk later, so
                // readers of "MyPrefs" see the new IDs immediately.
                edit.putString("service_id", tasksArrayList.get(position).getServiceCategoryId());
                edit.putString("offer_id", tasksArrayList.get(position).getId());
                edit.apply();
                bundle.putString("priceLabel", tasksArrayList.get(position).getPriceLabel());
                Fragment fragment = new DetailsFragment();
                fragment.setArguments(bundle);
                ((Categories)getActivity()).setFragment(fragment);
            }
        });


        return rootView;
    }

    /**
     * onPreExecute shows a dialog on the UI thread that the user cannot cancel. doInBackground
     * makes the GET request off that thread, and onPostExecute parses the reply and fills the list
     * back on the UI thread.
     */
    private class GetTasks extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;
        ConnectionHandler conn = new ConnectionHandler();
        String myresponse;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("انتظر من فضلك ...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String targetURL = TasketyConstants.baseUrl+ "GetAllOffers";
            myresponse = conn.createConnection(targetURL,"GET");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A failed request (null) is reported. A response of "[]" means no offers. Either way
            // the list gets no adapter, and the dialog is dismissed.
            if (myresponse == null) {
                Toast.makeText(getActivity(), "connection failed please try again", Toast.LENGTH_LONG).show();
            } else if(!myresponse.equalsIgnoreCase("[]")) {
                try {
                    JSONArray array = new JSONArray(myresponse);
                    // Every field is read with getString, which throws when a key is missing. The
                    // catch sits outside the loop, so parsing stops at the first bad element and
                    // earlier elements stay. With three offers where the second lacks "OfferUrl",
                    // only the first is listed.
                    for(int i = 0 ; i < array.length(); i++){
                        JSONObject object = new JSONObject(array.get(i).toString());
                        TasksModel model = new TasksModel();
                        model.setId(object.getString("Id"));
                        model.setTitle(object.getString("Title"));
                        model.setImage(object.getString("Image"));
                        model.setPriceLabel(object.getString("PriceLabel"));
                        model.setPrice(object.getString("Price"));
                        model.setDescription(object.getString("Description"));
                        model.setServiceCategoryId(object.getString("ServiceCategoryId"));
                        model.setAppTestimonial(object.getString("AppTestimonial"));
                        model.setOfferUrl(object.getString("OfferUrl"));
                        tasksArrayList.add(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter is attached after parsing, so it starts with the filled list. It is
                // attached even when parsing stopped part way.
                tasksList.setAdapter(myAdapter);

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
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View row = null;
            if (convertView == null) {
                row = layoutInflater.inflate(R.layout.task_row, parent, false);
            } else {
                row = convertView;
            }
            ImageView img = row.findViewById(R.id.task_row_img);
            TextView title = row.findViewById(R.id.task_title_txt);
            TextView price = row.findViewById(R.id.task_price_txt);

            ImageUtil.displayImage(img, tasksArrayList.get(position).getImage(), null);

            title.setText(tasksArrayList.get(position).getTitle());
            // priceLabel is a shared fragment field overwritten for each row drawn; the click
            // handler reads the label from the model instead.
            priceLabel = tasksArrayList.get(position).getPriceLabel();

            // org.json's getString turns a JSON null into the text "null", so such a label is
            // blanked: price "150" with label "null" shows "150". Any label that merely contains
            // "null" is blanked too.
            if(priceLabel.contains("null"))
                priceLabel="";

            // Price and label are joined with no separator, so the label must carry its own
            // spacing: "150" and " EGP" show "150 EGP".
            price.setText(tasksArrayList.get(position).getPrice() + priceLabel);

            return row;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Turning the screen while this loads takes the dialog down with the view, and the late
        // reply is dropped instead of reaching the gone views and window.
        getTasks.cancel(true);
        // Dismissing a dialog that is already dismissed does nothing, so after a finished load
        // this line has no effect.
        getTasks.pDialog.dismiss();
    }
}
