/*
 * Builds the contact screen. It retitles the host activity's header, hides its second text view,
 * finds the contact rows and applies one asset font to their labels. It then attaches click
 * handlers that pass intents to other apps: the dialer, a browser for the website, an email
 * chooser, and a browser for two social media pages. fonts() must run after the text views are
 * looked up, because it sets typefaces on those fields.
 */
package com.dorrobex.taskty.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorrobex.taskty.R;

public class ContactUsFragment extends Fragment{
    private View rootView;
    /**
     * call_text and tXT_CALL are both found from the same R.id.call_txt, so they refer to one
     * view.
     */
    TextView title,secondTextView,task_title_txt,call_text,
            home_txt,mail_txt,face_txt,twitter_txt,tXT_CALL;
    LinearLayout FacebookLayout,homeLayout,mailLayout,facebookLayout,instaLayout;

    public ContactUsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_contact_us, container, false);

        // Looked up in the activity's layout, not this fragment's. The host must contain
        // fragment_title and second_text, or these calls fail with a NullPointerException.
        title = getActivity().findViewById(R.id.fragment_title);
        title.setText("إتصل بنا");
        secondTextView = getActivity().findViewById(R.id.second_text);
        secondTextView.setVisibility(View.GONE);
        task_title_txt= rootView.findViewById(R.id.task_title_txt);
        call_text= rootView.findViewById(R.id.call_txt);
        home_txt= rootView.findViewById(R.id.home_txt);
        mail_txt= rootView.findViewById(R.id.mail_txt);
        face_txt= rootView.findViewById(R.id.face_txt);
        twitter_txt= rootView.findViewById(R.id.twitter_txt);
        homeLayout= rootView.findViewById(R.id.home_layout);
        mailLayout= rootView.findViewById(R.id.mail_layout);
        facebookLayout= rootView.findViewById(R.id.facebook_layout);
        instaLayout= rootView.findViewById(R.id.instaLayout);
        // Must follow the lookups above, since fonts() dereferences those text view fields.
        fonts();
        // Same view as call_text; the dial listener is attached through this second reference.
        tXT_CALL= rootView.findViewById(R.id.call_txt);
        tXT_CALL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in. It does not place
                // the call. A device with no dialer, such as a tablet, is told so.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:0123456789"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "There's no phone app in your mobile", Toast.LENGTH_LONG).show();
                }
            }
        });

        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with an http URI lets whatever app handles web links open the site.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sample-site.example"));
                startActivity(browserIntent);
            }
        });
       mailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // SENDTO with a mailto URI narrows the choice to apps that handle mailto
                    // links. The URI sets the main recipient, and EXTRA_EMAIL offers two more
                    // addresses to apps that read that extra.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@sample-site.example", null));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact1@sample-site.example", "contact2@sample-site.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "اتصل بنا , تطبيق نموذجي");
                    // The chooser lets the user pick a mail app each time. Any exception raised
                    // while building or starting the intent shows the toast instead.
                    startActivity(Intent.createChooser(emailIntent, "Send Email"));

                } catch(Exception e) {
                    Toast.makeText(getActivity(), "There's no email provider in your mobile", Toast.LENGTH_LONG).show();
                }
            }
        });

        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/SampleCompany/"));
                startActivity(browserIntent);
            }
        });
  instaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/samplecompany"));
                startActivity(browserIntent);
            }
        });
        return rootView;
    }
      /**
       * Reads the font file from assets on each call. It needs a non-null getContext(), which
       * holds while onCreateView runs, and it needs the six text views already assigned.
       */
      public void fonts() {
        Typeface myTypeface = Typeface.createFromAsset(
                getContext().getAssets(), "fonts/frutigerlight.ttf");
        Typeface myTypefaceitalic = Typeface.createFromAsset(
                getContext().getAssets(), "fonts/frutigerlight.ttf");


        task_title_txt.setTypeface(myTypeface);
        call_text.setTypeface(myTypeface);
        home_txt.setTypeface(myTypeface);
        mail_txt.setTypeface(myTypeface);
        face_txt.setTypeface(myTypeface);
        twitter_txt.setTypeface(myTypeface);

    }
}
