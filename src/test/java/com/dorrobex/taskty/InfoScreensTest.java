/*
 * Checks the intents that the contact and about screens start, and their fallbacks when no app on
 * the device can take one.
 */
package com.dorrobex.taskty;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dorrobex.taskty.fragments.AboutUsFragment;
import com.dorrobex.taskty.fragments.ContactUsFragment;
import com.dorrobex.taskty.fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class InfoScreensTest extends AppRun {

    /** Taps the view and returns what it started: "ACTION data", or for a chooser, its inner intent's. */
    private String started(int id) {
        click(id);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A chooser wraps the real intent in EXTRA_INTENT, which is what gets compared.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        // For example, android.intent.action.DIAL with tel data becomes "DIAL tel:...", the form
        // the assertions use.
        return intent.getAction().replace("android.intent.action.", "") + " " + intent.getDataString();
    }

    @Test
    public void contactUsDialsBrowsesAndMails() {
        launch();
        waitForScreen(HomeFragment.class);
        drawer(R.id.contact_us);
        waitForScreen(ContactUsFragment.class);
        assertEquals("DIAL tel:0123456789", started(R.id.call_txt));
        assertEquals("VIEW http://www.sample-site.example", started(R.id.home_layout));
        // The data string keeps the address percent-encoded, so the at sign shows as %40.
        assertEquals("SENDTO mailto:support%40sample-site.example", started(R.id.mail_layout));
        assertEquals("VIEW https://www.facebook.com/SampleCompany/", started(R.id.facebook_layout));
        assertEquals("VIEW https://www.instagram.com/samplecompany", started(R.id.instaLayout));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a tablet with no dialer
        // With activity checks on, no dialer resolves, the start fails and the screen shows a
        // toast instead.
        click(R.id.call_txt);
        assertEquals("There's no phone app in your mobile", lastToast());
    }

    @Test
    public void aboutUsOpensTheVideoInTheAppOrElseTheBrowser() {
        launch();
        waitForScreen(HomeFragment.class);
        drawer(R.id.about_us);
        waitForScreen(AboutUsFragment.class);
        // Without activity checks any intent starts, so the video app's own URI is the one taken.
        assertEquals("VIEW vnd.youtube:3MmjOPf8ZU8", started(R.id.about_us_video));
        assertEquals(true, started(R.id.forbes_article).startsWith("VIEW https://www.forbesmiddleeast.com/list/"));

        // a device without the video app: only a browser takes the watch page
        String watch = "http://www.youtube.com/watch?v=3MmjOPf8ZU8";
        // Only a browser entry for the watch page is registered. With checks on, the video app URI
        // finds no handler and the screen falls back to the web link.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(watch)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("VIEW " + watch, started(R.id.about_us_video));
    }
}
