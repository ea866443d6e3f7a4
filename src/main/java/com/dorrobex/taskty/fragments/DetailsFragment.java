/*
 * Shows the details of one service offer inside a host activity and lets the user order it, share
 * it or pick items from its price list. onCreateView reads the arguments and may show a
 * notification dialog whose text comes from the activity's intent. It then fills the title, price,
 * unit and HTML description in one of three ways: from a passed model, from GetTaskDetails by
 * category, or from GetOfferDetails by offer id. Both fetches fill sentTasksModel in place, and
 * the order and share handlers later read that same model. RetrievePriceList fills static row
 * lists that showdialog turns into a multi-select list, with picks kept in static lists that
 * onResume empties. init() must run before fonts() and before any listener is set, since it
 * assigns the views they use.
 */
package com.dorrobex.taskty.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;
import com.dorrobex.taskty.R;
import com.dorrobex.taskty.activities.Categories;
import com.dorrobex.taskty.adapter.CustomList;
import com.dorrobex.taskty.helper.ConnectionHandler;
import com.dorrobex.taskty.helper.TasketyConstants;
import com.dorrobex.taskty.models.BannerDataModel;
import com.dorrobex.taskty.models.InProgressModel;
import com.dorrobex.taskty.models.TasksModel;
import com.dorrobex.taskty.ui.CustomTextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsFragment extends Fragment {
    private View rootView;
    TextView title;
    TextView task_details_title;
    TextView details_price, details_unit;
    Button order;
    ImageView share, CategoryImage;
    ConstraintLayout share_layout;
    TextView price;
    String Title;
    WebView webview;
    /**
     * Passed with encoding to every loadDataWithBaseURL call that shows the offer's HTML
     * description.
     */
    String mimeType = "text/html";
    String encoding = "UTF-8";
    /**
     * These two are kept so onDestroyView can cancel the fetch and close its dialog; each stays
     * null unless its branch in onCreateView starts it.
     */
    GetTaskDetails taskDetails;
    GetOfferDetails offerDetails;
    RelativeLayout priceList;
    ConstraintLayout price_list;
    /**
     * price_label is what the order button passes on; each fetch sets it to null in its background
     * step and sets it again on success.
     */
    String priceLabel, price_label;
    /**
     * Starts as a fresh model, is replaced by a tasksModel argument and is filled in place by
     * either fetch; the order and share handlers read whatever it holds when tapped.
     */
    TasksModel sentTasksModel;
    InProgressModel finishedModel;
    BannerDataModel sentModel;
    /**
     * pricelist 1 shows the price list and starts its fetch, while 0 shows the full-width image
     * instead.
     */
    int categoryId, pricelist;
    /**
     * Set to 1 whenever the arguments contain a "notify" key; GetOfferDetails then fills the
     * title, price and image itself.
     */
    public int notify = 0;
    /**
     * The three selection lists are static, so they outlive this instance; they grow and shrink
     * together, one entry per picked row, and onResume empties them.
     */
    public static ArrayList<Integer> checkedPositions = new ArrayList<>();
    public static ArrayList<String> checkedText = new ArrayList<>();
    public static ArrayList<Integer> checkedId = new ArrayList<>();
    ListView list;

    /**
     * Price list rows share one index across these four static lists; getPriceListFromJson appends
     * to them and init clears them.
     */
    public static ArrayList<String> list_id = new ArrayList<>();
    public static ArrayList<String> list_name = new ArrayList<>();
    public static ArrayList<String> list_from = new ArrayList<>();
    public static ArrayList<String> list_to = new ArrayList<>();
    public static final String TAG = DetailsFragment.class.getSimpleName();
    FirebaseAnalytics mFirebaseAnalytics;
    ConstraintLayout price_list_layout;
    TextView task_detail_price2;
    TextView secondTextView;

    public DetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_details, container, false);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getContext()));
        AppEventsLogger.activateApp(getContext());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        // This view comes from the host activity's layout, not this fragment's, so the host must
        // contain second_text or the next call throws.
        secondTextView=getActivity().findViewById(R.id.second_text);
        secondTextView.setVisibility(View.GONE);

        price_list_layout=rootView.findViewById(R.id.price_list_kayout);
        task_detail_price2=rootView.findViewById(R.id.task_detail_price2);
        FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
        // The push-notification open is logged only when the activity's intent carries an
        // "offerId" bundle extra, together with the intent's action.
        Intent intent = getActivity().getIntent();
 final Bundle data = intent.getBundleExtra("offerId");
 if (data != null ) {
     AppEventsLogger.newLogger(getActivity()).logPushNotificationOpen(data,intent.getAction());
 }
        // init assigns every view field used below, so fonts() or any listener set before it would
        // hit null fields.
        init();
        fonts();

        // This preferences object is reused in the offer-id branch, which writes offer_id and
        // service_id into it.
        SharedPreferences preferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        preferences.getString("service_id","");


        // Tapping opens the selection dialog over the static rows; if RetrievePriceList has not
        // returned yet the list is empty.
        price_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showdialog();
            }
        });
        sentTasksModel = new TasksModel();
            // Missing keys fall back to categoryId 1, pricelist 0 and an empty title.
            Bundle bundle = getArguments();
            if (bundle != null) {
                categoryId = bundle.getInt("categoryId", 1);
                pricelist = bundle.getInt("pricelist", 0);
                Title = bundle.getString("theTitle", "");
                // The arguments decide which dialog appears, but its body and code text are read
                // from the activity's intent, so the two must carry the same extras.
                if (bundle.getString("Code") != null && bundle.getString("offerId") != null) {
                    final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog_Mode);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.notification_custom_dialog);
                    TextView tv_notifictionbody = dialog.findViewById(R.id.tv_notifictionbody);
                    TextView tv_title = dialog.findViewById(R.id.tv_title);
                    Button btn_copy_code = dialog.findViewById(R.id.btn_copy_code);
                    TextView AllRight=dialog.findViewById(R.id.tv_allright);
                    tv_notifictionbody.setText(getActivity().getIntent().getStringExtra("body"));
                    tv_title.setVisibility(View.VISIBLE);
                    tv_title.setText(getActivity().getIntent().getStringExtra("Code"));
                    // Copying puts the intent's Code extra on the clipboard as plain text and
                    // shows a short toast.
                    btn_copy_code.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("label", getActivity().getIntent().getStringExtra("Code"));
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(getActivity(),"تم نسخ الكوبون",Toast.LENGTH_SHORT).show();
                        }
                    });
                    AllRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }  else if  (bundle.getString("Code")==null && bundle.getString("offerId") != null && bundle.getString("body")!= null) {
                    final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog_Mode);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.notification_custom_dialog);
                    TextView tv_notifictionbody = dialog.findViewById(R.id.tv_notifictionbody);
                    TextView tv_title = dialog.findViewById(R.id.tv_title);
                    Button btn_copy_code = dialog.findViewById(R.id.btn_copy_code);
                    TextView AllRight=dialog.findViewById(R.id.tv_allright);
                    tv_notifictionbody.setText(getActivity().getIntent().getStringExtra("body"));
                    btn_copy_code.setVisibility(View.INVISIBLE);
                    tv_title.setVisibility(View.INVISIBLE);
                     AllRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            // Only the key's presence counts, not its value.
            if (bundle.containsKey("notify")) {
                notify = 1;
            }
            // Stays null when no BannerModel was passed; the offer branch reads it when notify is
            // 0.
            sentModel = (BannerDataModel) bundle.getSerializable("BannerModel");
            // Both label fields start from the argument; a later fetch overwrites them.
            if (bundle.containsKey("priceLabel")) {
                priceLabel = bundle.getString("priceLabel");
                price_label = bundle.getString("priceLabel");
            }
            // A passed tasksModel replaces the fresh model and its image is loaded at once.
            if (bundle.containsKey("tasksModel")) {
                sentTasksModel = (TasksModel) bundle.getSerializable("tasksModel");
                Picasso.get().load(sentTasksModel.getImage()).into(CategoryImage);
            }
            }
            // title is the host activity's fragment_title view, found in init.
            title.setText(Title);

            // Values other than 0 and 1 leave both views as the layout has them. For 1 the fetch
            // id is chosen in order: the banner's category id, then the "category" string, then
            // categoryId; for example pricelist 1, no BannerModel and category "7" requests
            // GetPriceList/7.
            if (pricelist == 0) {
                priceList.setVisibility(View.GONE);
                CategoryImage.setVisibility(View.VISIBLE);
            } else if (pricelist == 1) {
                priceList.setVisibility(View.VISIBLE);
                CategoryImage.setVisibility(View.GONE);
                if (bundle.containsKey("BannerModel")) {
                    new RetrievePriceList().execute(sentModel.getCategory_id());
                } else if (bundle.containsKey("category")) {
                    new RetrievePriceList().execute(bundle.getString("category"));
                } else {
                    new RetrievePriceList().execute(String.valueOf(categoryId));
                }
            }
        // The Facebook event and the Firebase event both go out on every view creation; offerTitle
        // is set to an empty string just before it is logged.
        AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
        offerTitle = "";
        logger.logEvent("viewOfferDetails");
        Bundle logViewItem = new Bundle();
        logViewItem.putString("title", offerTitle);
        mFirebaseAnalytics.logEvent("view_OfferDetails", logViewItem);
        // getInt above defaults to 1, so this block is skipped only when there are no arguments
        // or they explicitly carry categoryId 0. Branches are tried in order: fetch by category, a
        // finished task, fetch by offer id, then the tasks model passed in.
        if (categoryId != 0) {
            // A categoryId key sends control to GetTaskDetails, which fetches by category and
            // fills the views when it returns.
            if (bundle.containsKey("categoryId")) {
                categoryId = bundle.getInt("categoryId", 1);
                taskDetails = new GetTaskDetails();
                taskDetails.execute();
            }     else if (bundle.getSerializable("finishedModel") != null) {

                // The title comes from finishedModel, but the description, price and unit come
                // from sentTasksModel, so this case needs a tasksModel argument as well.
                finishedModel = (InProgressModel) bundle.getSerializable("finishedModel");
                finishedModel.getNotes();
                task_details_title.setText(finishedModel.getOfferTitle());
                String appTestimonial = sentTasksModel.getAppTestimonial();
                webview.loadDataWithBaseURL("", appTestimonial, mimeType, encoding, "");
                details_price.setText(sentTasksModel.getPrice());

                    // The unit is shown only when the label text does not contain "null"; for
                    // example "null" gets the fixed fallback unit, while any other label is shown
                    // as it is.
                    if (!sentTasksModel.getPriceLabel().contains("null")) {
                        details_unit.setText(sentTasksModel.getPriceLabel());
                    } else {
                        details_unit.setText("جنيه");
                    }

            } else if (bundle.containsKey("offerId")) {
                // The offer id is saved to MyPrefs together with categoryId as service_id, for
                // example "1" when no categoryId was passed; apply writes in the background.
                offerId= bundle.getString("offerId");
                offerDetails = new GetOfferDetails();
                offerDetails.execute();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("offer_id",offerId);
                editor.putString("service_id",String.valueOf(categoryId));
                editor.apply();
                // With notify 0 the banner model fills the title, price and image at once, so the
                // arguments must carry BannerModel; with notify 1 GetOfferDetails fills them after
                // its fetch.
                if (notify == 0) {

                    task_details_title.setText(sentModel.getTitle());
                    details_price.setText(sentModel.getPrice());
                    Picasso.get().load(sentModel.getImage()).into(CategoryImage);
                }
            }
                else {
                 // Reached when the arguments carry none of categoryId, finishedModel or offerId;
                 // tasksModel is read again and fills every view directly.
                 sentTasksModel = (TasksModel) bundle.getSerializable("tasksModel");
                sentTasksModel.getDescription();
                String appTestimonial = sentTasksModel.getAppTestimonial();
                webview.loadDataWithBaseURL("", appTestimonial, mimeType, encoding, "");
                task_details_title.setText(sentTasksModel.getTitle());
                details_price.setText(sentTasksModel.getPrice());


                    if (!sentTasksModel.getPriceLabel().contains("null")) {
                        details_unit.setText(sentTasksModel.getPriceLabel());
                    } else {
                        details_unit.setText("جنيه");
                    }

            }
        }
        // The order handler passes the model as it stands at tap time, so tapping before a fetch
        // returns passes unfilled fields; the host activity must be Categories or the cast fails.
        order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppEventsLogger.newLogger(getActivity()).logEvent("startOrdering");
                Bundle logCartCheckoutItem = new Bundle();
                logCartCheckoutItem.putString("order_name", "");
                mFirebaseAnalytics.logEvent("start_Ordering", logCartCheckoutItem);
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("taskModel", sentTasksModel);
                bundle1.putString("priceLabel", price_label);
                Fragment orderFragment = new OrderFirstFragment();
                orderFragment.setArguments(bundle1);
                ((Categories) getActivity()).setFragment(orderFragment);
            }
        });

        // Sends the model's offer URL as plain text through the system chooser; the URL is
        // whatever the model holds at tap time.
        share_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url= sentTasksModel.getOfferUrl();
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,url);
                startActivity(Intent.createChooser(share, "Share offer with yor friends"));
            }
        });

        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The picks are cleared on every resume, so choices from an earlier visit do not show up
        // as checked; checkedId is emptied along with the other two.
        if(checkedPositions!=null && checkedText!=null){
            checkedPositions.clear();
            checkedText.clear();
            checkedId.clear();
        }
    }

    private void init() {
        task_details_title = rootView.findViewById(R.id.task_details_title);
        // Unlike the other views, the title is looked up in the host activity.
        title = getActivity().findViewById(R.id.fragment_title);
            CategoryImage = rootView.findViewById(R.id.CategoryImagefullWidth);
        details_price = rootView.findViewById(R.id.task_details_price);
        details_unit = rootView.findViewById(R.id.task_details_unit);
        priceList = rootView.findViewById(R.id.priceList);
        // price_list and price_list_layout are looked up from the same id, so both fields point at
        // one view; the click listener and the hide in getPriceListFromJson act on that one view.
        price_list = rootView.findViewById(R.id.price_list_kayout);
        order = rootView.findViewById(R.id.order);
        share = rootView.findViewById(R.id.share);
        share_layout=rootView.findViewById(R.id.share_layout);
        // price and task_detail_price2 also share one id, so the bold font set in fonts() goes on
        // the same text that getPriceListFromJson may hide.
        price = rootView.findViewById(R.id.task_detail_price2);
        webview = rootView.findViewById(R.id.offer_details);
        // JavaScript is turned on for the HTML description loaded into this view.
        webview.getSettings().setJavaScriptEnabled(true);
        // These four lists are static and getPriceListFromJson only appends to them, so they are
        // emptied here before a new fetch; otherwise rows from an earlier instance would repeat in
        // the dialog.
        if (!list_id.isEmpty()) {
            list_id.clear();
            list_name.clear();
            list_from.clear();
            list_to.clear();
        }
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String string) {
        // From API 24 the flag-taking overload is used in legacy mode; older versions fall back to
        // the deprecated single-argument call.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(string);
    }

    public void fonts() {
        // createFromAsset throws if fonts/bold.otf is missing from the assets; the face is applied
        // to the details title and to the second price text.
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bold.otf");
        task_details_title.setTypeface(type);
        price.setTypeface(type);
    }

    /**
     * offerId is set in the offer branch before GetOfferDetails runs and is read in its background
     * step.
     */
    String offerId,offerTitle;

    // create class AsyncTask
    private class GetTaskDetails extends AsyncTask<Void, Void, Void> {
        /**
         * Created in onPreExecute, so it is non-null once execute has been called; onDestroyView
         * relies on that.
         */
        ProgressDialog pDialog;
        String myresponse;
        /**
         * createConnection's result is treated as the response body, with null meaning the request
         * failed.
         */
        ConnectionHandler conn = new ConnectionHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("انتظر من فضلك ...");
            // A non-cancellable dialog blocks the screen until onPostExecute or onDestroyView
            // dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs off the main thread, so an order tap before the reply passes a null label.
            price_label = null;
            // For categoryId 5 the request goes to the base URL plus "GetServiceOffer/5".
            String url = TasketyConstants.baseUrl + "GetServiceOffer/" + categoryId;
            myresponse = conn.createConnection(url, "GET");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            JSONObject obj;
            // A failed request (null) is reported. A response of exactly "[]", in any case,
            // leaves every view as it was; only the progress dialog is closed.
            if (myresponse == null) {
                Toast.makeText(getActivity(), "connection failed please try again", Toast.LENGTH_LONG).show();
            } else if (!myresponse.equalsIgnoreCase("[]")) {
                try {
                    JSONArray array = new JSONArray(myresponse);
                    // Every element writes into the same model, so the last one wins; with three
                    // offers the third is shown.
                    for (int i = 0; i < array.length(); i++) {
                        price_label = null;
                        // getString throws for a missing key, which stops the loop with the model
                        // partly filled, and the view updates below still run.
                        obj = new JSONObject(array.get(i).toString());
                        sentTasksModel.setId(obj.getString("Id"));
                        sentTasksModel.setTitle(obj.getString("Title"));
                        sentTasksModel.setImage(obj.getString("Image"));
                        sentTasksModel.setPrice(obj.getString("Price"));
                        sentTasksModel.setPriceLabel(obj.getString("PriceLabel"));
                        sentTasksModel.setDescription(obj.getString("Description"));
                        sentTasksModel.setServiceCategoryId(obj.getString("ServiceCategoryId"));
                        sentTasksModel.setOfferUrl(obj.getString("OfferUrl"));
                        sentTasksModel.setAppTestimonial(obj.getString("AppTestimonial"));


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                    sentTasksModel.getDescription();
                    String appTestimonial = sentTasksModel.getAppTestimonial();
                    // org.json returns the text "null" for a JSON null, so both forms hide the
                    // image.
                    if (sentTasksModel.getImage() == null || sentTasksModel.getImage().equals("null")) {
                        CategoryImage.setVisibility(View.GONE);
                    } else {
                        Picasso.get().load(sentTasksModel.getImage()).into(CategoryImage);
                    }

                // The description shown is the AppTestimonial field, loaded as HTML with an empty
                // base URL.
                webview.loadDataWithBaseURL("", appTestimonial, mimeType, encoding, "");
                title.setText(Title);
                task_details_title.setText(sentTasksModel.getTitle());
                details_price.setText(sentTasksModel.getPrice());
                // The fetched label becomes what the order button passes on.
                price_label = sentTasksModel.getPriceLabel();

                    if (!sentTasksModel.getPriceLabel().contains("null")) {
                        details_unit.setText(sentTasksModel.getPriceLabel());
                    } else {
                        details_unit.setText("جنيه");
                    }

            }
            // Dismiss the progress dialog
            pDialog.dismiss();
        }
    }

    /**
     * Works like GetTaskDetails but fetches one offer by offerId, and only fills the title, price
     * and image itself when notify is 1.
     */
    private class GetOfferDetails extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;
        String myresponse;
        ConnectionHandler conn = new ConnectionHandler();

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
        protected Void doInBackground(Void... arg0) {
            price_label = null;
            // For offerId "12" the request goes to the base URL plus "GetServiceOfferById/12".
            String url = TasketyConstants.baseUrl + "GetServiceOfferById/" + offerId;
            myresponse = conn.createConnection(url, "GET");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            JSONObject obj;
            if (myresponse == null) {
                Toast.makeText(getActivity(), "connection failed please try again", Toast.LENGTH_LONG).show();
            } else if (!myresponse.equalsIgnoreCase("[]")) {
                try {
                    JSONArray array = new JSONArray(myresponse);
                    for (int i = 0; i < array.length(); i++) {
                        obj = new JSONObject(array.get(i).toString());
                        sentTasksModel.setId(obj.getString("Id"));
                        sentTasksModel.setTitle(obj.getString("Title"));
                        sentTasksModel.setImage(obj.getString("Image"));
                        sentTasksModel.setPrice(obj.getString("Price"));
                        sentTasksModel.setPriceLabel(obj.getString("PriceLabel"));
                        sentTasksModel.setDescription(obj.getString("Description"));
                        sentTasksModel.setServiceCategoryId(obj.getString("ServiceCategoryId"));
                        sentTasksModel.setOfferUrl(obj.getString("OfferUrl"));
                        sentTasksModel.setAppTestimonial(obj.getString("AppTestimonial"));
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With notify 1 nothing filled these views at creation, so the fetched values are
                // used.
                if(notify==1) {
                    task_details_title.setText(sentTasksModel.getTitle());
                    details_price.setText(sentTasksModel.getPrice());
                    Picasso.get().load(sentTasksModel.getImage()).into(CategoryImage);
                }
                sentTasksModel.getDescription();
                    String appTestimonial = sentTasksModel.getAppTestimonial();

                webview.loadDataWithBaseURL("", appTestimonial, mimeType, encoding, "");
                title.setText(Title);

                // The label comes from the banner model when one was passed, otherwise from the
                // fetched offer; both label fields get the same value.
                if (sentModel!=null){
                    priceLabel=sentModel.getPrice_label();
                    price_label=sentModel.getPrice_label();
                }else {
                    price_label = sentTasksModel.getPriceLabel();
                    priceLabel = sentTasksModel.getPriceLabel();
                }

                    // The same "contains null" rule as above picks between the label and the fixed
                    // fallback unit.
                    if (!priceLabel.contains("null")) {
                        details_unit.setText(priceLabel);
                    } else {
                        details_unit.setText("جنيه");
                    }
            }
            // Dismiss the progress dialog
            pDialog.dismiss();
        }
    }

    public void showdialog() {
        // A new dialog is built on each call; picks made in it go straight into the static
        // selection lists, so OK only needs to close it.
        final Dialog listdialog = new Dialog(getActivity(), R.style.Theme_Dialog_Mode);
        listdialog.setContentView(R.layout.list2);
        listdialog.setCancelable(true);
        listdialog.show();
        CustomTextView title=listdialog.findViewById(R.id.dialog_title);
        title.setText("اختر بنود الطلب");
        Button okButton =  listdialog.findViewById(R.id.dialogButtonOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listdialog.dismiss();
            }
        });
        list = listdialog.findViewById(R.id.listprice);
        // The adapter is given the static row lists themselves, so it shows whatever rows exist
        // when the dialog opens.
        final CustomList adapter = new CustomList(getActivity(), list_id, list_name, list_from, list_to);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Each tap toggles a row. For example, tapping 2 and then 0 gives positions [2,
                // 0]; tapping 2 again removes index 0 from all three lists and leaves [0].
                if (checkedPositions.contains(position)) {
                    // the three lists are filled together, so they share the same index
                    int index = checkedPositions.indexOf(position);
                    // index is an int, so this is the remove-at-index overload, not removal of the
                    // value from the Integer list.
                    checkedPositions.remove(index);
                    checkedText.remove(index);
                    checkedId.remove(index);
                } else {
                    checkedPositions.add(position);
                    checkedText.add(list_name.get(position));
                    // Integer.valueOf throws NumberFormatException if the row's Id is not a whole
                    // number.
                    checkedId.add(Integer.valueOf(list_id.get(position)));
                }
                // Redraws the rows after the selection lists change.
                adapter.notifyDataSetChanged();

            }
        });
     }

    /**
     * Fetches the price list for one id with a plain HttpURLConnection and, on success, appends
     * its rows to the static lists.
     */
    class RetrievePriceList extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // The single id given to execute, such as a category id as text.
            final String id = params[0];
            try {
                URL url = new URL(TasketyConstants.baseUrl + "GetPriceList/" + id);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // A newline is added after each line; the JSON parser ignores that
                        // whitespace.
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    return stringBuilder.toString();
                } finally {
                    // The finally block disconnects even when reading throws.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                // Any failure, including an error status, which makes getInputStream throw, gives
                // null, and onPostExecute then does nothing.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            // A null response leaves the price list and its views unchanged, with no message
            // shown.
            if (response != null) {
                try {
                    getPriceListFromJson(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        public void getPriceListFromJson(String response) throws JSONException {
            JSONArray jsonArray = new JSONArray(response);
            // An empty array hides the second price text and the price list view; a non-empty one
            // keeps them visible.
            if(jsonArray.length()==0){
                task_detail_price2.setVisibility(View.GONE);
                price_list_layout.setVisibility(View.GONE);
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Rows are appended in array order, so two entries grow each list by two; if
                // getString throws partway, the rows added before it remain.
                list_id.add(jsonObject.getString("Id"));
                list_name.add(jsonObject.getString("Name"));
                list_from.add(jsonObject.getString("PriceFrom"));
                list_to.add(jsonObject.getString("PriceTo"));

            }

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Turning the screen while this loads takes the dialog down with the view, and the late
        // reply is dropped instead of reaching the gone views and window.
        if (taskDetails != null) {
            // cancel makes AsyncTask call onCancelled instead of onPostExecute, so the result
            // never touches the destroyed views.
            taskDetails.cancel(true);
            taskDetails.pDialog.dismiss();
        }
        if (offerDetails != null) {
            offerDetails.cancel(true);
            offerDetails.pDialog.dismiss();
        }
    }
}
