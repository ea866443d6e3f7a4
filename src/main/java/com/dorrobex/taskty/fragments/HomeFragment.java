/*
 * Shows the home screen: a grid of service categories and an auto-advancing banner slider, both
 * filled from JSON that AsyncTasks fetch over HTTP, started from onCreateView. GetAllCategories
 * fills categoryArrayList and then attaches MyGridAdapter. GetBanner fills bannerArrayList and
 * starts one getBannersData request per banner, which collects offer details into bannerOffers; it
 * then attaches CustomPagerAdapter and starts autoPlay. Tapping a category or a loaded slide logs
 * analytics events, may store ids in the "MyPrefs" preferences, and asks the Categories activity
 * to show a Tasks or DetailsFragment. Both adapters read the fragment's lists directly, so the
 * tasks, adapters and click handlers share those lists as common state.
 */
package com.dorrobex.taskty.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dorrobex.taskty.R;
import com.dorrobex.taskty.activities.Categories;
import com.dorrobex.taskty.helper.ConnectionHandler;
import com.dorrobex.taskty.helper.ExpandableHightGridView;
import com.dorrobex.taskty.helper.ImageUtil;
import com.dorrobex.taskty.helper.TasketyConstants;
import com.dorrobex.taskty.models.BannerDataModel;
import com.dorrobex.taskty.models.BannerModel;
import com.dorrobex.taskty.models.CategoriesModel;
import com.dorrobex.taskty.ui.HeightWrappingViewPager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    public static final String TAG = "HomeFragment";
    CustomPagerAdapter customPagerAdapter;
    /**
     * Filled only by GetAllCategories and read by MyGridAdapter and the grid click handler, which
     * both index it by grid position, so its order is the order of the response array.
     */
    ArrayList<CategoriesModel> categoryArrayList = new ArrayList<>();
    /**
     * Offer details loaded by getBannersData; null until a banner response parses, and its order
     * need not match bannerArrayList.
     */
    ArrayList<BannerDataModel> bannerOffers;
    /**
     * Created in GetAllCategories.onPreExecute, filled by GetBanner and counted by
     * CustomPagerAdapter.
     */
    ArrayList<BannerModel> bannerArrayList;

    HeightWrappingViewPager pager;
    ExpandableHightGridView gridView;
    TextView categoryText;
    private View rootView;
    /**
     * Each dialog is created in its task's onPreExecute, which execute runs on the calling thread
     * before returning, so both exist once onCreateView has returned.
     */
    ProgressDialog pDialog, GetAllCategories_pDialog;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    TextView title;
    MyGridAdapter myGridAdapter;
    String categoryName;
    /**
     * Number of completed autoPlay steps; taken modulo the page count to pick the next slide.
     */
    int currentCount = 0;
    FirebaseAnalytics mFirebaseAnalytics;
    String sliderOfferId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_fragment, container, false);

        //******************Adding Firebase Analytic*************************************
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
        Bundle params = new Bundle();
        params.putString("app_open", "app_open");

        mFirebaseAnalytics.logEvent("app_open", params);
        //******************Adding Firebase Analytic*************************************


        title = getActivity().findViewById(R.id.fragment_title);
        // Clears the activity's shared title view, which the wallet and order history fragments
        // set to their own titles.
        title.setText("");


        // The same "MyPrefs" store receives service_id, and sometimes offer_id, when a category is
        // tapped.
        pref = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        editor = pref.edit();


        // categoriesView must run before pagerView: GetAllCategories.onPreExecute creates
        // bannerArrayList, which GetBanner appends to and CustomPagerAdapter counts.
        categoriesView();
        pagerView();

        String token = FirebaseInstanceId.getInstance().getToken();


        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any dialog a running task still shows; the task's own later dismiss call then has
        // no further effect.
        pDialog.dismiss();
        GetAllCategories_pDialog.dismiss();
    }

    public void pagerView() {

        // Built before any data arrives; getCount reads bannerArrayList on each call, so pages
        // appear once GetBanner has filled the list and attached the adapter.
        customPagerAdapter = new CustomPagerAdapter(getActivity());

        pager = rootView.findViewById(R.id.vp);
        // Drops offer details from an earlier run; GetBanner assigns a fresh list anyway once a
        // new response parses.
        if(bannerOffers != null)
            bannerOffers.clear();
        new GetBanner().execute();

    }

    public void categoriesView() {

        //get  grid view from layout file
        gridView = rootView.findViewById(R.id.gv);
        gridView.setExpanded(true);
        //instance of our custom adapter
        myGridAdapter = new MyGridAdapter();

        //load the categories; the adapter is set once they arrive
        new GetAllCategories().execute();

        // The handler indexes categoryArrayList by the tapped position, which lines up because
        // MyGridAdapter renders that same list in order.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //*****************************Creating Facebook Analytics*****************
                AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
                // The four conditions cover every combination of HasOffers and HasPriceList, so
                // exactly one branch runs. Any category with offers opens Tasks, with or without a
                // price list; the other two open DetailsFragment with pricelist 1 or 0.
                if (categoryArrayList.get(position).isHasOffer() && !categoryArrayList.get(position).isHasPriceList()) {

                    categoryName = categoryArrayList.get(position).getName();
                    // logging for facebook
                    Bundle parameters = new Bundle();
                    parameters.putString("service_name", categoryName);
                    logger.logEvent("selectService", parameters);
                    //Setting logging for firebase
                    mFirebaseAnalytics.logEvent("select_service", parameters);

                    Bundle bundle = new Bundle();
                    bundle.putInt("categoryId", categoryArrayList.get(position).getCategoryId());
                    bundle.putSerializable("theTitle", categoryArrayList.get(position).getName());
                    // The empty-string concatenation stores the id as text, e.g. id 7 becomes "7".
                    editor.putString("service_id", "" + categoryArrayList.get(position).getCategoryId());
                    editor.apply();
                    Fragment fragmentObject = new Tasks();
                    fragmentObject.setArguments(bundle);
                    ((Categories) getActivity()).setFragment(fragmentObject);
                } else if (categoryArrayList.get(position).isHasOffer() && categoryArrayList.get(position).isHasPriceList()) {
                    /*
                     * HAVE BOTH PRICE LIST AND OFFERS
                     */
                    categoryName = categoryArrayList.get(position).getName();
                    Bundle parameters = new Bundle();
                    parameters.putString("service_name", categoryName);
                    logger.logEvent("selectService", parameters);
                    //Setting logging for firebase
                    mFirebaseAnalytics.logEvent("select_service", parameters);
                    Bundle bundle = new Bundle();
                    bundle.putInt("categoryId", categoryArrayList.get(position).getCategoryId());
                    bundle.putSerializable("theTitle", categoryArrayList.get(position).getName());
                    editor.putString("service_id", "" + categoryArrayList.get(position).getCategoryId());
                    editor.apply();
                    Fragment fragmentObject = new Tasks();
                    fragmentObject.setArguments(bundle);
                    ((Categories) getActivity()).setFragment(fragmentObject);
                }
                else if (categoryArrayList.get(position).isHasPriceList() && !categoryArrayList.get(position).isHasOffer()) {
                    categoryName = categoryArrayList.get(position).getName();
                    // logging for facebook
                    Bundle parameters = new Bundle();
                    parameters.putString("service_name", categoryName);
                    logger.logEvent("selectService", parameters);
                    //Setting logging for firebase
                    mFirebaseAnalytics.logEvent("select_service", parameters);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("categoryId", categoryArrayList.get(position).getCategoryId());
                    bundle.putInt("pricelist", 1);
                    bundle.putString("theTitle", categoryArrayList.get(position).getName());
                    editor.putString("service_id", "" + categoryArrayList.get(position).getCategoryId());
                    // Branches that go straight to DetailsFragment clear offer_id, so no value
                    // left from an earlier selection stays in MyPrefs.
                    editor.putString("offer_id", "");
                    editor.apply();

                    Fragment fragmentObject = new DetailsFragment();
                    fragmentObject.setArguments(bundle);
                    ((Categories) getActivity()).setFragment(fragmentObject);
                } else if (!categoryArrayList.get(position).isHasPriceList() && !categoryArrayList.get(position).isHasOffer()) {
                    categoryName = categoryArrayList.get(position).getName();

                    // logging for facebook
                    Bundle parameters = new Bundle();
                    parameters.putString("service_name", categoryName);
                    logger.logEvent("selectService", parameters);
                    //Setting logging for firebase
                    mFirebaseAnalytics.logEvent("select_service", parameters);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("categoryId", categoryArrayList.get(position).getCategoryId());
                    bundle.putInt("pricelist", 0);
                    bundle.putSerializable("theTitle", categoryArrayList.get(position).getName());
                    editor.putString("service_id", "" + categoryArrayList.get(position).getCategoryId());
                    editor.putString("offer_id", "");
                    editor.apply();
                    Fragment fragmentObject = new DetailsFragment();
                    fragmentObject.setArguments(bundle);
                    ((Categories) getActivity()).setFragment(fragmentObject);
                }
            }
        });


    }

    /**
     * Loads all categories and binds the grid; it appends to categoryArrayList rather than
     * replacing its contents.
     */
    public class GetAllCategories extends AsyncTask<Void, Void, Void> {

        ConnectionHandler conn;
        String myresponse;
        String url;

        public GetAllCategories() {
            conn = new ConnectionHandler();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GetAllCategories_pDialog = new ProgressDialog(getActivity());
            GetAllCategories_pDialog.setMessage("انتظر من فضلك ...");
            GetAllCategories_pDialog.setCancelable(false);
            GetAllCategories_pDialog.show();
            // onPreExecute runs on the main thread inside execute(), so this list exists before
            // pagerView even calls GetBanner's execute.
            bannerArrayList = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            url = "ServiceCategory/GetAll";
            url = TasketyConstants.baseUrl + url;
            // onPostExecute treats a null result as a failed connection.
            myresponse = conn.createConnection(url, "GET");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Three outcomes: null shows a toast, "[]" leaves the grid without an adapter, and
            // anything else is parsed and bound.
            if (myresponse == null) {
                Toast.makeText(getActivity(), "connection failed please try again", Toast.LENGTH_LONG).show();
            } else if (!myresponse.equalsIgnoreCase("[]")) {
                try {
                    JSONArray jsonArray = new JSONArray(myresponse);
                    JSONObject jObject;

                    for (int i = 0; i < jsonArray.length(); i++) {

                        // Each element is turned back into text and reparsed as its own object.
                        jObject = new JSONObject(jsonArray.get(i).toString());

                        CategoriesModel category = new CategoriesModel();
                        // A missing or mistyped field makes these getters throw JSONException,
                        // which ends the loop but keeps the categories already added: if the
                        // second of three objects lacks HasPriceList, the grid shows one category.
                        category.setCategoryId(jObject.getInt("Id"));
                        category.setName(jObject.getString("Name"));
                        category.setPhoto(jObject.getString("Image"));
                        category.setHasOffer(jObject.getBoolean("HasOffers"));
                        category.setHasPriceList(jObject.getBoolean("HasPriceList"));
                        categoryArrayList.add(category);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Attached even after a parse error, showing whatever was added before it.
                gridView.setAdapter(myGridAdapter);
            }
            // Reached on every path, including the failed-connection toast.
            GetAllCategories_pDialog.dismiss();

        }
    }

    /**
     * Loads the slider banners, starts the offer-detail requests, then attaches the pager and
     * starts auto-sliding whether or not any banner arrived.
     */
    private class GetBanner extends AsyncTask<Void, Void, Void> {

        ConnectionHandler conn;
        String myresponse;
        String url;

        public GetBanner() {

            conn = new ConnectionHandler();
        }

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

            url = "GetSliderImage";
            url = TasketyConstants.baseUrl + url;

            myresponse = conn.createConnection(url, "GET");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            // A failed request (null) or "[]" means no banners. The pager still gets its adapter,
            // with zero pages.
            if (myresponse != null && !myresponse.equalsIgnoreCase("[]")) {
                try {
                    JSONArray jsonArray = new JSONArray(myresponse);
                    JSONObject jObject;
                    // Offer details are appended to this list in the order their requests finish;
                    // a failed request adds nothing.
                    bannerOffers = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jObject = new JSONObject(jsonArray.get(i).toString());
                        BannerModel banner = new BannerModel();
                        banner.setId(jObject.getInt("Id"));
                        banner.setServiceOfferId(jObject.getString("ServiceOfferId"));
                        banner.setSlideImage(jObject.getString("SlideImage"));
                        banner.setSlideTitle(jObject.getString("SlideTitle"));
                        bannerArrayList.add(banner);

                        // One detail request per banner, started as it is parsed; their results
                        // arrive after this method returns, so the slider is attached before any
                        // offer detail is known.
                        new getBannersData().execute(jObject.getString("ServiceOfferId"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Pages come from bannerArrayList, so a parse error midway still shows the banners
            // read before it.
            pager.setAdapter(customPagerAdapter);
            pager.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            autoPlay(pager);
            pDialog.dismiss();

        }
    }


    /**
     * Builds one page per entry of bannerArrayList, inflating a fresh view for each and removing
     * it in destroyItem.
     */
    public class CustomPagerAdapter extends PagerAdapter {


        Context context;

        public CustomPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {

            return bannerArrayList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own root view, which must be a ConstraintLayout for this
            // cast and the one in destroyItem.
            return view == ((ConstraintLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.pager_item, container, false);

            // position indexes bannerArrayList directly; the click handler below captures the same
            // position.
            ImageUtil.displayImage((ImageView) view.findViewById(R.id.pager_img), bannerArrayList.get(position).getSlideImage(), null);

            view.findViewById(R.id.pager_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // log slider clicks for Firebase and Facebook analytics
                    if (!bannerOffers.isEmpty()) {
                        //for facebook Analytics
                        AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity()
                                .getApplicationContext());

                        Bundle params = new Bundle();

                        sliderOfferId = bannerArrayList.get(position).getServiceOfferId();
                        // bannerOffers holds only the offers whose request succeeded, so the slide's
                        // offer is found by its id, not by the slide's position.
                        BannerDataModel offer = null;
                        // The loop does not stop at a match, so if several loaded offers share an
                        // id, the last one wins.
                        for (BannerDataModel loaded : bannerOffers) {
                            if (loaded.getId().equals(sliderOfferId)) {
                                offer = loaded;
                            }
                        }
                        // getString turns a JSON null into the text "null". Such slides, and
                        // slides whose offer did not load, log nothing and do not navigate.
                        if (!"null".equals(sliderOfferId) && offer != null) {
                            params.putString("slider_OfferId", sliderOfferId);
                            logger.logEvent("clickSlider", params);
                            mFirebaseAnalytics.logEvent("click_slider", params);

                            Bundle bundle = new Bundle();
                            // A price label containing a dot selects pricelist 1: "150.5" gives 1,
                            // "150" gives 0.
                            if (offer.getPrice_label().contains(".")) {
                                bundle.putInt("pricelist", 1);
                            } else {
                                bundle.putInt("pricelist", 0);
                            }

                            bundle.putSerializable("theTitle", offer.getTitle());
                            bundle.putSerializable("BannerModel", offer);
                            bundle.putString("offerId", sliderOfferId);
                            Fragment fragmentObject = new DetailsFragment();
                            fragmentObject.setArguments(bundle);
                            ((Categories) getActivity()).setFragment(fragmentObject);
                        }
                    }
                }
            });

            // The page is added to the container before being returned, as PagerAdapter requires
            // of instantiateItem.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ConstraintLayout) object);
        }
    }

    /**
     * Renders categoryArrayList as grid cells; getItem returns null and getItemId returns 0, so
     * callers must work from the position, as the grid click handler does.
     */
    public class MyGridAdapter extends BaseAdapter {
        Context context;
        ImageView iv;

        public MyGridAdapter() {
            // Reads rootView, so the adapter can only be constructed after onCreateView has
            // inflated it.
            context = rootView.getContext();
        }

        @Override
        public int getCount() {
            return categoryArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // get  rows  views
            View viewGrid = inflater.inflate(R.layout.grid_item, viewGroup, false);

            iv = viewGrid.findViewById(R.id.category_img);
            // iv and categoryText are fields but only ever hold the views of the most recently
            // built cell.
            categoryText = viewGrid.findViewById(R.id.category_text);
            categoryText.setText(categoryArrayList.get(position).getName());

            ImageUtil.displayImage(iv, categoryArrayList.get(position).getPhoto(), null);
            return viewGrid;
        }
    }

    /**
     * Fetches one service offer by id and appends its fields to bannerOffers on the main thread.
     */
    class getBannersData extends AsyncTask<String, String, String> {

        String result = "";


        /**
         * Reads the whole body line by line, appending a newline after each line. Any exception
         * yields null; HttpURLConnection.getInputStream throws on error status codes, so a 404
         * ends the same way.
         */
        protected String doInBackground(String... values) {


            String offerId = values[0];

            HttpURLConnection urlConnection = null;
            try {
                // offerId is appended as given: a banner whose ServiceOfferId was JSON null
                // requests "GetServiceOfferById/null".
                URL urlObj = new URL(TasketyConstants.baseUrl + "GetServiceOfferById/" + offerId);
                urlConnection = (HttpURLConnection) urlObj
                        .openConnection();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                reader.close();

                result = sb.toString();

                return result;

            } catch (Exception e) {

                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

        }

        protected void onPostExecute(String Content) {

            // A null body means the request failed and nothing is added, which is why bannerOffers
            // can hold fewer entries than there are banners.
            if (Content != null) {
                try {
                    getDetailsFromJson(Content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Expects an array and uses only its first element; an empty array makes get(0) throw, and
         * onPostExecute catches that.
         */
        public void getDetailsFromJson(String Content) throws JSONException {

            JSONArray jsonArray = new JSONArray(Content);
            JSONObject jObject;

            jObject = new JSONObject(jsonArray.get(0).toString());
            // Runs on the main thread, the same thread as the slide click handler that searches
            // this list.
            bannerOffers.add(new BannerDataModel(jObject.getString("Id"),
                    jObject.getString("ServiceCategoryId"),
                    jObject.getString("Image"),
                    jObject.getString("Price"),
                    jObject.getString("PriceLabel"),
                    jObject.getString("Title")
            ));

        }
    }

    /**
     * Returns the grid's column count. From Honeycomb on it asks the grid; before that it divides
     * the grid width by the first child's measured width, e.g. 720 / 240 = 3, and returns -1 when
     * there are no children or the width is zero.
     */
    private int getNumColumnsCompat() {
        int columns = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            columns = getNumColumnsCompat11();
        } else  {
            int childWidth = 0;
            int childCount = gridView.getChildCount();
            if(childCount > 0) {
                childWidth = gridView.getChildAt(0).getMeasuredWidth();
            }
            if(childWidth > 0) {
                columns = gridView.getWidth() / childWidth;
            }
            return columns <= 0 ? -1 : columns;
        }
        return columns;
    }

    private int getNumColumnsCompat11() {
        return gridView.getNumColumns();
    }

    /*
     * Auto sliding here
     */
    private void autoPlay(final HeightWrappingViewPager pager) {
        // Each tick schedules the next only while the adapter has pages; with zero pages, or once
        // anything throws, the chain stops and nothing here restarts it.
        pager.postDelayed(new Runnable() {
            public void run() {

                try {
                    if (customPagerAdapter != null)
                        if (pager.getAdapter().getCount() > 0) {
                            // With 3 slides, currentCount 0, 1, 2, 3 shows pages 0, 1, 2, 0; the
                            // first tick selects page 0, which is already showing.
                            final int page = currentCount % customPagerAdapter.getCount();
                            pager.setCurrentItem(page);
                            HomeFragment.this.autoPlay(pager);
                            currentCount++;
                        }
                } catch (Exception ex) {

                }

            }
        }, 4000);
    }

}
