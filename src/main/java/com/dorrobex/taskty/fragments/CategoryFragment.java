/*
 * Shows service categories in a grid, loaded from a web service each time the view is created.
 * onCreateView starts GetAllCategories, whose background step fetches the raw response through
 * ConnectionHandler. Its onPostExecute then parses each JSON entry into a CategoriesModel, appends
 * it to categoryArrayList and attaches MyGridAdapter, which reads that same list by position.
 * Tapping a cell opens Tasks when the category has offers and DetailsFragment otherwise. Both get
 * the category id under "categoryId" and are shown through the hosting Categories activity.
 */
package com.dorrobex.taskty.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorrobex.taskty.R;
import com.dorrobex.taskty.activities.Categories;
import com.dorrobex.taskty.helper.ConnectionHandler;
import com.dorrobex.taskty.helper.ImageUtil;
import com.dorrobex.taskty.helper.TasketyConstants;
import com.dorrobex.taskty.models.CategoriesModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {
    TextView categoryText;
    MyGridAdapter myGridAdapter;
    GridView gridView;
    /**
     * Shared by the loading task, which appends to it, and by the adapter and click listener,
     * which read it by position. It is never cleared, so a repeated load adds to what is already
     * there.
     */
    ArrayList<CategoriesModel> categoryArrayList = new ArrayList<CategoriesModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);

        gridView = rootView.findViewById(R.id.gv);
        // Built now but set on the grid only after a non-empty response is parsed, so a failed or
        // "[]" response leaves the grid with no adapter at all.
        myGridAdapter =  new MyGridAdapter();

        new GetAllCategories().execute();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions match indices in this list because the adapter's getCount is this
                // list's size.
                if(categoryArrayList.get(position).isHasOffer()){
                    Bundle bundle = new Bundle();
                    bundle.putInt("categoryId", categoryArrayList.get(position).getCategoryId());
                    Tasks tasks = new Tasks();
                    tasks.setArguments(bundle);
                    ((Categories) getActivity()).setFragment(tasks);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("categoryId", categoryArrayList.get(position).getCategoryId());
                    DetailsFragment detailsFragment = new DetailsFragment();
                    detailsFragment.setArguments(bundle);
                    ((Categories) getActivity()).setFragment(detailsFragment);

                }
            }
        });
        return rootView;
    }

    public class MyGridAdapter extends BaseAdapter {
        /**
         * Read when the adapter is constructed inside onCreateView, while the fragment is
         * attached, so the activity is available here.
         */
        Context context = getActivity();
        ImageView iv;
        @Override
        public int getCount() {
            return categoryArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // Nothing reads items through the adapter; the click listener goes to
            // categoryArrayList directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View grid;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            grid = inflater.inflate(R.layout.grid_item, parent, false);
            iv = grid.findViewById(R.id.category_img);
            categoryText = grid.findViewById(R.id.category_text);
            categoryText.setText(categoryArrayList.get(position).getName());
            ImageUtil.displayImage(iv,categoryArrayList.get(position).getPhoto(),null);
            return grid;
        }
    }

    private class GetAllCategories extends AsyncTask<Void, Void, Void> {
        ConnectionHandler conn = new ConnectionHandler();
        String myresponse;
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("انتظر من فضلك ...");
            // The user cannot dismiss the dialog, so it stays up until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String serviceUrl = TasketyConstants.baseUrl + "ServiceCategory/GetAll";
            // Runs off the main thread; the reply is kept in a field for onPostExecute to read on
            // the main thread.
            myresponse = conn.createConnection(serviceUrl, "GET");
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Three outcomes: null shows a failure toast, "[]" in any letter case adds nothing,
            // and anything else is parsed and the adapter is set.
            if(myresponse == null){
                Toast.makeText(getActivity(),"connection failed please try again", Toast.LENGTH_LONG).show();
            }  else if (myresponse.equalsIgnoreCase("[]")) {
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(myresponse);
                    // Every element needs Id, Name, Image and HasOffers. A missing key throws and
                    // ends the loop, but the entries already added stay and the adapter is still
                    // set. For three entries where the second lacks Name, the grid shows one cell.
                    for(int i=0; i<jsonArray.length(); i++) {
                        // Each element is turned back into text and parsed again, so an element
                        // that is not a JSON object throws here.
                        JSONObject obj = new JSONObject (jsonArray.get(i).toString());
                        CategoriesModel categoriesModel = new CategoriesModel();
                        categoriesModel.setCategoryId(obj.getInt("Id"));
                        categoriesModel.setName(obj.getString("Name"));
                        categoriesModel.setPhoto(obj.getString("Image"));
                        categoriesModel.setHasOffer(obj.getBoolean("HasOffers"));
                        categoryArrayList.add(categoriesModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                gridView.setAdapter(myGridAdapter);
            }
            // Reached in all three branches, so the dialog is always closed.
            pDialog.dismiss();
        }
    }
}
