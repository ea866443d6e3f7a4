/*
 * Hosts the app's screens as fragments swapped into one container, and routes between them from
 * launch intent extras, a right-edge navigation drawer, a header link and image, and Back. Every
 * switch goes through setFragment, which also shows or hides a verification-code bar from the
 * stored "verified" flag before it replaces the container's fragment. The "MyPrefs" shared
 * preferences are the common state: onCreate reads the phone and user name, the drawer checks
 * "user_id" and "verified" before opening account screens, and the two background tasks write back
 * into them. ValidateVerificationCode sends the typed code and, on a reply containing "Success",
 * writes verified as 0 and removes the bar; CheckMobileUpdates refreshes the stored phone before
 * order history is shown again. sharedPreferences must be loaded before the first setFragment
 * call, because setFragment reads the flag at once.
 */
package com.dorrobex.taskty.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.eggheadgames.siren.ISirenListener;
import com.eggheadgames.siren.Siren;
import com.eggheadgames.siren.SirenAlertType;
import com.eggheadgames.siren.SirenSupportedLocales;
import com.eggheadgames.siren.SirenVersionCheckType;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dorrobex.taskty.R;
import com.dorrobex.taskty.fragments.AboutUsFragment;
import com.dorrobex.taskty.fragments.AllTasks;
import com.dorrobex.taskty.fragments.CategoryFragment;
import com.dorrobex.taskty.fragments.ContactUsFragment;
import com.dorrobex.taskty.fragments.CurrentOrderDetailsFragment;
import com.dorrobex.taskty.fragments.CurrentOrdersFragment;
import com.dorrobex.taskty.fragments.DetailsFragment;
import com.dorrobex.taskty.fragments.FinishOrderFragment;
import com.dorrobex.taskty.fragments.FinishedOrderFragment;
import com.dorrobex.taskty.fragments.FinishedOrdersFragment;
import com.dorrobex.taskty.fragments.HomeFragment;
import com.dorrobex.taskty.fragments.MainWalletFragment;
import com.dorrobex.taskty.fragments.OrderFirstFragment;
import com.dorrobex.taskty.fragments.OrderHistoryFragment;
import com.dorrobex.taskty.fragments.OrderSecondFragment;
import com.dorrobex.taskty.fragments.ProfileFragment;
import com.dorrobex.taskty.fragments.RegisterationFragment;
import com.dorrobex.taskty.fragments.ShareCouponFragment;
import com.dorrobex.taskty.fragments.Tasks;
import com.dorrobex.taskty.helper.ConnectionHandler;
import com.dorrobex.taskty.helper.TasketyConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Categories extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static final String TAG = "Categories";
    public TextView title;
    /**
     * Found late in onCreate; the toolbar click, the drawer menu handler and openMyOrders use it
     * to open or close the right-edge drawer.
     */
    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;
    /**
     * Header link that shows the all-offers text on the home screen or a separator elsewhere;
     * imageInTitle is shown in its place when the link is hidden, and the two click handlers swap
     * them.
     */
    TextView secondTextView;
    ImageView imageInTitle;
    boolean isMainFragment = false;
    /**
     * Both are found and inflated again on every setFragment call; ValidateVerificationCode uses
     * bottomContainer to take the bar away after a code is accepted.
     */
    LinearLayout bottomContainer;
    ConstraintLayout bottom_layout;
    /**
     * Opened on the "MyPrefs" file in onCreate; the profile and orders menu branches reopen the
     * same file, so both references always point at one store.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Progress dialog of ValidateVerificationCode; onDestroy dismisses it if it is still showing,
     * so it does not outlive the activity window.
     */
    ProgressDialog pDialog;

    public int act_offerId;
    public int act_categoryId;
    /**
     * Read once in onCreate with an empty-string default; mobileNumber goes into the
     * CheckMobileUpdates request, so a phone saved later is not seen here until the activity is
     * created again.
     */
    String mobileNumber, userName;

    int back = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These views must be found before any setFragment call below, because setFragment writes
        // secondTextView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        title = findViewById(R.id.fragment_title);
        secondTextView = findViewById(R.id.second_text);
        imageInTitle = findViewById(R.id.title_image);


        //Check for new version and show Dialog (Mandatory or Optional)
        checkCurrentAppVersion();

        // Reports an app activation to the Facebook SDK's event logger, separately from the
        // Firebase event logged just after.
        AppEventsLogger.activateApp(getApplication());

        //Initialize Shared Preference
        sharedPreferences = getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        //Add Firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplication().getApplicationContext());
        // Logs an "app_open" Firebase event with a single parameter of the same name and value.
        Bundle bundle = new Bundle();
        bundle.putString("app_open", "app_open");
        mFirebaseAnalytics.logEvent("app_open", bundle);

        mobileNumber = sharedPreferences.getString("phone","");
        userName = sharedPreferences.getString("username","");


        // The launch intent picks the first screen, checked in order: a title without offerId
        // shows a notification dialog over an empty container; an offerId with a Code opens
        // DetailsFragment with the coupon; an offerId alone opens DetailsFragment without it;
        // otherwise a categoryId opens Tasks, and anything else opens HomeFragment. An intent
        // carrying both title and offerId falls through to the offerId cases.
        Intent intent = getIntent();
        if ((intent.getStringExtra("title") != null) && (intent.getStringExtra("offerId") == null)){
            // Themed dialog without a title bar, built on the notification layout; its text comes
            // from the "body" and "Code" extras.
            final Dialog notificationDialog = new Dialog(Categories.this, R.style.Theme_Dialog_Mode);
            notificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            notificationDialog.setContentView(R.layout.notification_custom_dialog);

            TextView tv_notificationBody = notificationDialog.findViewById(R.id.tv_notifictionbody);
            TextView tv_title = notificationDialog.findViewById(R.id.tv_title);
            Button btn_code = notificationDialog.findViewById(R.id.btn_copy_code);
            TextView tv_allright = notificationDialog.findViewById(R.id.tv_allright);

            tv_notificationBody.setText(getIntent().getStringExtra("body"));
            btn_code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // Copies the "Code" extra as plain text; the button is made invisible below
                    // when there is no code, so a tap only reaches here when one was sent.
                    ClipData clip = ClipData.newPlainText("label", getIntent().getStringExtra("Code"));
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(Categories.this, "تم نسخ الكوبون", Toast.LENGTH_SHORT).show();
                }
            });

            // In this branch no fragment is set before the dialog, so this button, and Back or a
            // tap outside that cancels the dialog, load HomeFragment into the container.
            tv_allright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    notificationDialog.dismiss();
                    setFragment(new HomeFragment());

                }
            });
            notificationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    setFragment(new HomeFragment());
                }
            });

            // With no coupon code the button and code title are made INVISIBLE, not GONE, so they
            // still keep their space in the dialog layout.
            if (getIntent().getStringExtra("Code") == null){
                btn_code.setVisibility(View.INVISIBLE);
                tv_title.setVisibility(View.INVISIBLE);
            } else {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(getIntent().getStringExtra("Code"));
            }
            notificationDialog.show();
        } else if ((intent.getStringExtra("offerId") != null) && (intent.getStringExtra("Code")) != null) {
            Bundle bundle1 = new Bundle();
            bundle1.putString("offerId", getIntent().getStringExtra("offerId"));
            bundle1.putString("theTitle", getIntent().getStringExtra("theTitle"));
            bundle1.putString("Code", getIntent().getStringExtra("Code"));
            bundle1.putString("body", getIntent().getStringExtra("body"));
            bundle1.putString("FCMServiceId", getIntent().getStringExtra("FCMServiceId"));
            // FCMServiceId is both passed in the arguments and saved in preferences; commit writes
            // it synchronously before the fragment is created.
            editor.putString("FCMServiceId", getIntent().getStringExtra("FCMServiceId"));
            editor.commit();
            // Both offer cases pass notify as 1; the offer-without-code case below also leaves out
            // Code and FCMServiceId.
            bundle1.putInt("notify", 1);
            Fragment f = new DetailsFragment();
            f.setArguments(bundle1);
            setFragment(f);
        } else if ((intent.getStringExtra("offerId") != null) && (intent.getStringExtra("Code") == null)){
            Bundle bundle2 = new Bundle();
            bundle2.putString("offerId", getIntent().getStringExtra("offerId"));
            bundle2.putString("theTitle", getIntent().getStringExtra("theTitle"));
            bundle2.putString("body", getIntent().getStringExtra("body"));
            bundle2.putInt("notify", 1);
            Fragment fragment = new DetailsFragment();
            fragment.setArguments(bundle2);
            setFragment(fragment);
        } else {
            // -1 is the "no category" sentinel, so a category id of -1 cannot be opened this way.
            // When the key is present, the default of 0 on the next read is never used; for
            // example categoryId 7 opens Tasks with categoryId 7.
            if (intent.getIntExtra("categoryId", -1) != -1) {
                Bundle categoryBundle = new Bundle();
                categoryBundle.putInt("categoryId", intent.getIntExtra("categoryId", 0));
                Fragment fragment = new Tasks();
                fragment.setArguments(categoryBundle);
                setFragment(fragment);
            } else {
                setFragment(new HomeFragment());
            }
        }

        // Initialises the image loader singleton with its default configuration for the
        // application context.
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getApplicationContext());
        ImageLoader.getInstance().init(config);


        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setLeft(8);
        setSupportActionBar(toolbar);

        // setDisplayOptions with a single flag clears all the other display options, so only the
        // custom cab_layout view is shown, with no title or home icon.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.cab_layout);
        // Starting header state: the image is hidden and the link shows the all-offers text.
        imageInTitle.setVisibility(View.GONE);
        secondTextView.setText("مشاهدة كل العروض");
        secondTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The link clears the container's views, opens AllTasks and swaps the link for the
                // header image, which leads back home.
                FrameLayout frameLayout = findViewById(R.id.container);
                frameLayout.removeAllViews();

                setFragment(new AllTasks());
                secondTextView.setVisibility(View.GONE);
                imageInTitle.setVisibility(View.VISIBLE);
                isMainFragment = false;

            }
        });
        imageInTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reverse of the link handler: back to HomeFragment, image hidden, link
                // restored with the all-offers text.
                FrameLayout frameLayout = findViewById(R.id.container);
                frameLayout.removeAllViews();
                setFragment(new HomeFragment());
                imageInTitle.setVisibility(View.GONE);
                secondTextView.setVisibility(View.VISIBLE);
                secondTextView.setText("مشاهدة كل العروض");
                isMainFragment = true;
            }
        });

        // setLayoutDirection exists from API 17; on lower levels the toolbar keeps its default
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // For JellyBean MR1 (API 17)
            toolbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        drawer = findViewById(R.id.drawer_layout);
        // The toggle is built with the toolbar, but its navigation click is replaced just below;
        // it is still used as the drawer listener and to sync the toolbar icon.
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The drawer is opened from the right edge, the same side that onBackPressed and
                // the menu handler close.
                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                }
            }
        });


        drawer.setDrawerListener(toggle);
        // Syncs the toggle's icon with the drawer's current open or closed state after the
        // listener is attached.
        toggle.syncState();


        NavigationView navigationView = findViewById(R.id.nav_view);
        // Menu taps in the drawer come back to onNavigationItemSelected in this activity.
        navigationView.setNavigationItemSelectedListener(this);

    }


    /**
     * Asks Siren to fetch the version data at AppVersionUrl now; a major update gets a forced
     * Arabic dialog, minor and patch updates an optional one. It runs before preferences are
     * loaded, since it needs only the application context.
     */
    private void checkCurrentAppVersion(){
        Siren siren = Siren.getInstance(getApplicationContext());
        siren.setSirenListener(sirenListener);

        siren.setMajorUpdateAlertType(SirenAlertType.FORCE);
        siren.setMinorUpdateAlertType(SirenAlertType.OPTION);
        siren.setPatchUpdateAlertType(SirenAlertType.OPTION);

        siren.setLanguageLocalization(SirenSupportedLocales.AR);

        siren.checkVersion(Categories.this, SirenVersionCheckType.IMMEDIATELY, TasketyConstants.AppVersionUrl);

    }



    /**
     * Field initialisers run when the activity object is constructed, so the listener exists
     * before onCreate hands it to Siren. Only onError does anything, printing the stack trace;
     * every other callback is empty.
     */
    ISirenListener  sirenListener = new ISirenListener() {
        @Override
        public void onDetectNewVersionWithoutAlert(String message) {


        }

        @Override
        public void onLaunchGooglePlay() {
        }

        @Override
        public void onSkipVersion() {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
        }

        @Override
        public void onShowUpdateDialog() {
        }
    };


    /**
     * Back first closes an open drawer. Otherwise it is decided by the fragment now in the
     * container. Home and category screens close the activity. Single-order screens go back to
     * order history. Every other listed screen goes back to home and restores the all-offers
     * link. A fragment type not listed here makes Back do nothing.
     */
    @Override
    public void onBackPressed() {
        // Local lookup of the same drawer view that the field holds.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);

        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
            return;
        }
        // Home and category screens finish without calling super, so Back never pops the
        // back-stack entries that setFragment records.
        if (currentFragment instanceof HomeFragment) {
            finish();
        } else if (currentFragment instanceof CategoryFragment) {
            finish();
        } else if (currentFragment instanceof MainWalletFragment) {

            // Each return-home branch clears the container's views, loads HomeFragment, restores
            // the header link through OffersButton and empties the title.
            FrameLayout frameLayout = findViewById(R.id.container);
            frameLayout.removeAllViews();
            setFragment(new HomeFragment());
            OffersButton();
            title.setText("");

        } else if (currentFragment instanceof ContactUsFragment) {
            FrameLayout frameLayout = findViewById(R.id.container);
            frameLayout.removeAllViews();

            setFragment(new HomeFragment());
            OffersButton();
            title.setText("");

        } else if (currentFragment instanceof AboutUsFragment) {

            FrameLayout frameLayout = findViewById(R.id.container);
            frameLayout.removeAllViews();
            setFragment(new HomeFragment());
            OffersButton();
            title.setText("");

        } else if (currentFragment instanceof CurrentOrderDetailsFragment) {

            // A single current or finished order goes back to the order list; the header link is
            // hidden and the title set to the orders heading.
            FrameLayout frameLayout = findViewById(R.id.container);
            frameLayout.removeAllViews();

            setFragment(new OrderHistoryFragment());
            secondTextView.setVisibility(View.GONE);
            title.setText("طلباتى");

        } else if (currentFragment instanceof CurrentOrdersFragment) {
            FrameLayout frameLayout = findViewById(R.id.container);
            frameLayout.removeAllViews();
            setFragment(new HomeFragment());
            OffersButton();
            title.setText("");

        } else if (currentFragment instanceof DetailsFragment) {
            FrameLayout frameLayout = findViewById(R.id.container);
            frameLayout.removeAllViews();
            setFragment(new HomeFragment());
            OffersButton();
            title.setText("");

        } else if (currentFragment instanceof FinishedOrderFragment) {

            FrameLayout frameLayout = findViewById(R.id.container);
            frameLayout.removeAllViews();

            setFragment(new OrderHistoryFragment());
            secondTextView.setVisibility(View.GONE);
            title.setText("طلباتى");

        } else if (currentFragment instanceof FinishedOrdersFragment) {

            FrameLayout frameLayout = findViewById(R.id.container);
            frameLayout.removeAllViews();
            setFragment(new HomeFragment());
            OffersButton();
            title.setText("");

        } else if (currentFragment instanceof FinishOrderFragment) {
            FrameLayout frameLayout = findViewById(R.id.container);
            frameLayout.removeAllViews();
            setFragment(new HomeFragment());
            OffersButton();
            title.setText("");


        } else if (currentFragment instanceof OrderFirstFragment) {
            FrameLayout frameLayout = findViewById(R.id.container);
            frameLayout.removeAllViews();
            setFragment(new HomeFragment());
            OffersButton();
            title.setText("");

        } else if (currentFragment instanceof OrderSecondFragment) {
            FrameLayout frameLayout = findViewById(R.id.container);
            frameLayout.removeAllViews();
            setFragment(new HomeFragment());
            OffersButton();
            title.setText("");

        } else if (currentFragment instanceof OrderHistoryFragment) {
            FrameLayout frameLayout = findViewById(R.id.container);
            frameLayout.removeAllViews();
            setFragment(new HomeFragment());
            OffersButton();
            title.setText("");

        } else if (currentFragment instanceof ProfileFragment) {
            FrameLayout frameLayout = findViewById(R.id.container);
            frameLayout.removeAllViews();
            setFragment(new HomeFragment());
            OffersButton();
            title.setText("");

        } else if (currentFragment instanceof Tasks) {

            FrameLayout frameLayout = findViewById(R.id.container);
            frameLayout.removeAllViews();
            setFragment(new HomeFragment());
            OffersButton();
            title.setText("");

        } else if (currentFragment instanceof AllTasks) {

            FrameLayout frameLayout = findViewById(R.id.container);
            frameLayout.removeAllViews();
            setFragment(new HomeFragment());
            OffersButton();
            title.setText("");

        } else if (currentFragment instanceof ShareCouponFragment) {

            FrameLayout frameLayout = findViewById(R.id.container);
            frameLayout.removeAllViews();
            setFragment(new HomeFragment());
            OffersButton();
            title.setText("");

        } else if (currentFragment instanceof RegisterationFragment) {
            FrameLayout frameLayout = findViewById(R.id.container);
            frameLayout.removeAllViews();
            setFragment(new HomeFragment());
            OffersButton();
            title.setText("");
        }

    }

    /**
     * Puts the header back in its home state: image hidden, link visible with the all-offers text.
     * It leaves isMainFragment as it is.
     */
    public void OffersButton() {
        imageInTitle.setVisibility(View.GONE);
        secondTextView.setVisibility(View.VISIBLE);
        secondTextView.setText("مشاهدة كل العروض");
    }

    /**
     * Each menu item clears the container's views and loads its screen; profile, wallet and orders
     * first check the stored login state. The main and offers items do the same as the header
     * image and link handlers.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The drawer is closed before the screen switch, in every branch that opens a screen.
        if (id == R.id.main) {
            drawer.closeDrawer(Gravity.RIGHT);
            FrameLayout frameLayout = findViewById(R.id.container);
            frameLayout.removeAllViews();
            setFragment(new HomeFragment());
            secondTextView.setText("مشاهدة كل العروض");
            secondTextView.setVisibility(View.VISIBLE);
            imageInTitle.setVisibility(View.GONE);


        } else if (id == R.id.offers) {
            drawer.closeDrawer(Gravity.RIGHT);
            FrameLayout frameLayout = findViewById(R.id.container);
            frameLayout.removeAllViews();
            setFragment(new AllTasks());
            imageInTitle.setVisibility(View.VISIBLE);
            secondTextView.setVisibility(View.GONE);


        } else if (id == R.id.profile) {

            // Case by case: an empty user_id opens RegisterationFragment with from_where
            // "profile"; with a user_id stored, only a verified value of 0 opens ProfileFragment;
            // 1 or a missing value (-1) opens RegisterationFragment again.
            sharedPreferences = getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            if (sharedPreferences.getString("user_id", "").equalsIgnoreCase("")) {
                FrameLayout frameLayout = findViewById(R.id.container);
                frameLayout.removeAllViews();
                Bundle bundle = new Bundle();
                bundle.putString("from_where", "profile");
                Fragment fragment = new RegisterationFragment();
                fragment.setArguments(bundle);
                setFragment(fragment);
                drawer.closeDrawer(Gravity.RIGHT);
            } else if (sharedPreferences.getString("user_id", "") == "" || sharedPreferences.getInt("verified", -1) == 0) {

                FrameLayout frameLayout = findViewById(R.id.container);
                frameLayout.removeAllViews();
                setFragment(new ProfileFragment());
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                FrameLayout frameLayout = findViewById(R.id.container);
                frameLayout.removeAllViews();
                Bundle bundle = new Bundle();
                bundle.putString("from_where", "profile");
                Fragment fragment = new RegisterationFragment();
                fragment.setArguments(bundle);
                setFragment(fragment);
                drawer.closeDrawer(Gravity.RIGHT);
            }


        } else if (id == R.id.contact_us) {

            FrameLayout frameLayout = findViewById(R.id.container);
            frameLayout.removeAllViews();

            setFragment(new ContactUsFragment());
            drawer.closeDrawer(Gravity.RIGHT);


        } else if (id == R.id.wallet) {
            // Same checks as profile, with from_where "wallet", and verified 0 opening
            // MainWalletFragment; this branch reads the preferences already held instead of
            // reopening them.
            if (sharedPreferences.getString("user_id", "").equalsIgnoreCase("")) {
                FrameLayout frameLayout = findViewById(R.id.container);
                frameLayout.removeAllViews();
                Bundle bundle = new Bundle();
                bundle.putString("from_where", "wallet");
                Fragment fragment = new RegisterationFragment();
                fragment.setArguments(bundle);
                setFragment(fragment);
                drawer.closeDrawer(Gravity.RIGHT);
            } else if (sharedPreferences.getString("user_id", "") == "" || sharedPreferences.getInt("verified", -1) == 0) {
                FrameLayout frameLayout = findViewById(R.id.container);
                frameLayout.removeAllViews();
                setFragment(new MainWalletFragment());
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                FrameLayout frameLayout = findViewById(R.id.container);
                frameLayout.removeAllViews();
                Bundle bundle = new Bundle();
                bundle.putString("from_where", "wallet");
                Fragment fragment = new RegisterationFragment();
                fragment.setArguments(bundle);
                setFragment(fragment);
                drawer.closeDrawer(Gravity.RIGHT);
            }

        } else if (id == R.id.shareCoupon) {
            // Share coupon, contact and about screens open without any login check.
            FrameLayout frameLayout = findViewById(R.id.container);
            frameLayout.removeAllViews();

            setFragment(new ShareCouponFragment());
            drawer.closeDrawer(Gravity.RIGHT);


        } else if (id == R.id.my_orders) {


            sharedPreferences = getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();

            // Same checks again with from_where "orders"; verified 0 goes through openMyOrders,
            // which also refreshes the stored phone.
            if (sharedPreferences.getString("user_id", "").equalsIgnoreCase("")) {
                FrameLayout frameLayout = findViewById(R.id.container);
                frameLayout.removeAllViews();
                Bundle bundle = new Bundle();
                bundle.putString("from_where", "orders");
                Fragment fragment = new RegisterationFragment();
                fragment.setArguments(bundle);
                setFragment(fragment);
                drawer.closeDrawer(Gravity.RIGHT);
            } else if (sharedPreferences.getString("user_id", "") == "" || sharedPreferences.getInt("verified", -1) == 0) {
                openMyOrders();

            } else {
                FrameLayout frameLayout = findViewById(R.id.container);
                frameLayout.removeAllViews();
                Bundle bundle = new Bundle();
                bundle.putString("from_where", "orders");
                Fragment fragment = new RegisterationFragment();
                fragment.setArguments(bundle);
                setFragment(fragment);
                drawer.closeDrawer(Gravity.RIGHT);
            }

        } else if (id == R.id.about_us) {

            FrameLayout frameLayout = findViewById(R.id.container);
            frameLayout.removeAllViews();

            setFragment(new AboutUsFragment());
            drawer.closeDrawer(Gravity.RIGHT);


        }

        // A start-edge drawer is closed too if open; the right-edge one was closed in the branches
        // above. Item ids that match no branch change nothing but still return true.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        // Returning true marks the tapped item as selected in the navigation view.
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 60005 is the request code passed by the help dialog's call button in setFragment.
        switch (requestCode) {
            case 60005: {
                // If request is cancelled, the result arrays are empty.
                //noinspection MissingPermission
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    try {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:0255501234"));
                        startActivity(intent);
                    } catch (SecurityException securityException) {
                        securityException.printStackTrace();
                    }

                }
                return;
            }
        }
    }

    /**
     * Shows or hides the verification bar from the "verified" flag, then replaces the container's
     * fragment. Callers rely on it to set the header link text for non-home screens.
     */
    public void setFragment(Fragment fragment) {

        // A missing flag reads as -1, which matches neither branch, so the bar and padding are
        // left as they are.
        int verified = sharedPreferences.getInt("verified", -1);
        final FrameLayout frameLayout = findViewById(R.id.container);
        bottomContainer = findViewById(R.id.bottom_container);
        // Inflated against bottomContainer for its layout parameters but not attached (false); it
        // is added below only when the container is empty.
        bottom_layout = (ConstraintLayout)
                LayoutInflater.from(this).inflate(R.layout.verification_code_bottom_layout, bottomContainer, false);

        if (verified == 1) {
            // Adding only to an empty container keeps repeated setFragment calls from stacking
            // bars.
            if (bottomContainer.getChildCount() == 0) {
                bottomContainer.addView(bottom_layout);
                Resources r = getResources();
                // Converts 60dp to pixels for the screen density, so content above the bar is not
                // hidden. At density 0.875 this gives 52.5, and adding .5 before the int cast
                // rounds it to 53 instead of truncating to 52.
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, r.getDisplayMetrics());
                frameLayout.setPadding(0, 0, 0, (int) (px +.5f));
                frameLayout.invalidate();
            }
            // The help and activate listeners are set again on each call, on the bar held in
            // bottom_layout.
            final EditText code_edit = bottom_layout.findViewById(R.id.bottom_edit_text);
            Button help_message = bottom_layout.findViewById(R.id.bottom_help_message);
            Button activate_button = bottom_layout.findViewById(R.id.bottom_activate_button);


            help_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog help_dialog = new Dialog(Categories.this, R.style.Theme_Dialog_Mode);
                    help_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    help_dialog.setContentView(R.layout.verification_code_help_dialog);
                    // The help dialog can be closed with Back or a tap outside, as well as with
                    // its "no thanks" button.
                    help_dialog.setCancelable(true);
                    help_dialog.show();

                    Button callCustomerServices = help_dialog.findViewById(R.id.callCustomerServices);
                    Button noThanks = help_dialog.findViewById(R.id.noThanks);

                    callCustomerServices.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Without CALL_PHONE the call waits for onRequestPermissionsResult
                            // with code 60005, which places the same call once the permission is
                            // granted.
                            if (ActivityCompat.checkSelfPermission(Categories.this,
                                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                // Request call permission
                                ActivityCompat.requestPermissions(Categories.this,
                                        new String[]{Manifest.permission.CALL_PHONE},
                                        60005);
                            } else {
                                //noinspection MissingPermission
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:0255501234"));
                                startActivity(intent);
                            }
                        }
                    });

                    noThanks.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            help_dialog.dismiss();

                        }
                    });

                }
            });


            activate_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The trimmed text is sent as typed; an empty field is still sent to the
                    // server.
                    new ValidateVerificationCode().execute(code_edit.getText().toString().trim());
                }
            });


        } else if (verified == 0) {

            // A verified value of 0 removes the bar and its padding, so the content fills the
            // screen again.
            if (bottomContainer.getChildCount() > 0) {
                bottomContainer.removeAllViews();
            }

            frameLayout.setPadding(0, 0, 0, 0);
            frameLayout.invalidate();
        }


        // Non-home screens put a separator in the header link; HomeFragment keeps the text its
        // caller set, which callers set back to the all-offers text.
        if (!(fragment instanceof HomeFragment)) {
            secondTextView.setText("  >  ");
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment is in the container. The transaction is recorded on
        // the back stack, but onBackPressed never pops it.
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack(null);
        // Allows the commit even after the activity state is saved, for example when called from a
        // task's onPostExecute; such a change may be lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();

    }


    /**
     * Takes the code as its one argument, keeps the raw server reply in codeResponse and returns
     * nothing; all UI work happens in onPostExecute.
     */
    private class ValidateVerificationCode extends AsyncTask<String, Void, Void> {
        String codeResponse;
        ConnectionHandler conn = new ConnectionHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the activity field rather than a local so onDestroy can dismiss it; a
            // second run started meanwhile replaces the reference.
            pDialog = new ProgressDialog(Categories.this);
            pDialog.setMessage("انتظر من فضلك ...");
            pDialog.setCancelable(false);
            pDialog.show();
            Bundle bundle = new Bundle();
            bundle.putString("vCode", "");
            // The attempt is logged to both Facebook and Firebase analytics before the request
            // starts.
            AppEventsLogger.newLogger(Categories.this).logEvent("bottomBar_checkVCode");
            mFirebaseAnalytics.logEvent("bottomBar_validate_Verification", bundle);
        }

        @Override
        protected Void doInBackground(String... strings) {

            // The code is typed by the user, so it is encoded before going into the query string
            String code;
            try {
                // URL-encodes the code, for example "12 34" becomes "12+34"; if UTF-8 were
                // unsupported the raw text would be sent.
                code = URLEncoder.encode(strings[0], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                code = strings[0];
            }
            // The stored phone is appended as it is, without encoding.
            String myurl = TasketyConstants.cermBaseUrl +
                    "ValidateVerificationCode?code=" + code + "&mobile=" + sharedPreferences.getString("phone", null);
            codeResponse = conn.createConnection(myurl, "GET");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Checked before dismissing because onDestroy may already have closed the dialog.
            if(pDialog != null && pDialog.isShowing()){
                pDialog.dismiss();
            }

            // The match is on a substring, so any response text containing "Success" counts as
            // valid. A failed request gives null.
            if (codeResponse == null) {
                Toast.makeText(Categories.this, "تاكد من اتصالك بالانترنت واعد المحاولة مرة اخرى", Toast.LENGTH_SHORT).show();
            } else if (codeResponse.contains("Success")) {
                // Writes each profile field back with its own current value; a key that is missing
                // reads as null, and putString with null removes it. The FCM token is stored as
                // RegisterationId.
                editor.putString("user_id", sharedPreferences.getString("user_id", null));
                editor.putString("username", sharedPreferences.getString("username", null));
                editor.putString("phone", sharedPreferences.getString("phone", null));
                editor.putString("email", sharedPreferences.getString("email", null));
                editor.putString("address", sharedPreferences.getString("address", null));
                editor.putString("CityId", sharedPreferences.getString("CityId", null));
                editor.putString("RegisterationId", FirebaseInstanceId.getInstance().getToken());
                editor.putString("AreaId", sharedPreferences.getString("AreaId", null));
                // 0 makes the next setFragment call remove the bar instead of showing it.
                editor.putInt("verified", 0);
                editor.commit();


                // bottomContainer is null only if setFragment never ran. The bar is removed at
                // once, without switching the fragment.
                if (bottomContainer != null) {
                    bottomContainer.removeAllViews();
                    FrameLayout frameLayout = findViewById(R.id.container);
                    frameLayout.setPadding(0, 0, 0, 0);
                    frameLayout.invalidate();
                }


                // The bar's code field was just removed, so the window's own view gives the token.
                View view = getWindow().getDecorView();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                Toast.makeText(Categories.this, "تم التسجيل بنجاح! شكرا لك", Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(Categories.this, "برجاء ادخال كود التفعيل الصحيح", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows order history at once, then starts CheckMobileUpdates with the stored user_id sent as
     * CustomerGuid, which shows history again once the reply arrives.
     */
    public void openMyOrders() {
        FrameLayout frameLayout = findViewById(R.id.container);
        frameLayout.removeAllViews();

        setFragment(new OrderHistoryFragment());
        secondTextView.setText("  >  ");
        drawer.closeDrawer(Gravity.RIGHT);

        String userId = sharedPreferences.getString("user_id","");
        new CheckMobileUpdates().execute(userId);

    }

    /**
     * Has its own pDialog field, separate from the activity's, so onDestroy does not dismiss this
     * one.
     */
    public class CheckMobileUpdates extends AsyncTask<String, Void, Void> {
        ConnectionHandler conn = new ConnectionHandler();
        String myresponse;
        ProgressDialog pDialog;

        @Override
        protected Void doInBackground(String... strings) {
            String CustomerGuid = strings[0];
            String myurl = TasketyConstants.cermBaseUrl + "CustomerProfile";
            // The request body is a JSON object with CustomerGuid and Mobile; Mobile is the phone
            // read in onCreate.
            JSONObject object = new JSONObject();
            try {
                object.put("CustomerGuid", CustomerGuid);
                object.put("Mobile", mobileNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Uses the JSON overload of createConnection for the POST; a null result skips all
            // work in onPostExecute.
            myresponse = conn.createConnection(object, myurl, "POST");
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Categories.this);
            pDialog.setMessage("انتظر من فضلك ...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Created in onPreExecute, so it is not null when this runs.
            pDialog.dismiss();
            if (myresponse != null){
                try {
                    // Expects a JSON array. Each element stores its Mobile, commits and reloads
                    // OrderHistoryFragment: with two elements the phone is written twice, the last
                    // one wins, and history is replaced twice. An empty array changes nothing; an
                    // object or plain-text reply throws JSONException, which is only printed.
                    JSONArray arr = new JSONArray(myresponse);
                    for (int i=0; i<arr.length();i++){
                        JSONObject obj;
                        obj = new JSONObject(arr.get(i).toString());
                        editor.putString("phone", obj.getString("Mobile"));
                        editor.commit();
                        FrameLayout frameLayout = findViewById(R.id.container);
                        frameLayout.removeAllViews();
                        setFragment(new OrderHistoryFragment());
                        secondTextView.setText("  >  ");
                        drawer.closeDrawer(Gravity.RIGHT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the activity-level dialog from ValidateVerificationCode is dismissed here.
        if(pDialog != null && pDialog.isShowing()){
            pDialog.dismiss();
        }
    }
}
