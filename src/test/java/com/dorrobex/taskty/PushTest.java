/*
 * Feeds FCM data messages to the messaging service, reads the notification it posts, and launches
 * the app with that notification's intent to see which dialog or screen opens. The intent always
 * targets Splash, which routes on the message type: type 1 shows a notification dialog, type 2
 * opens an offer's details with a coupon dialog. A fresh service is set up before each test, and
 * one test also checks how the service stores a new FCM token.
 */
package com.dorrobex.taskty;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dorrobex.taskty.activities.Splash;
import com.dorrobex.taskty.fcm.MyFirebaseMessagingService;
import com.dorrobex.taskty.fragments.DetailsFragment;
import com.dorrobex.taskty.fragments.HomeFragment;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppRun {

    private MyFirebaseMessagingService service;

    @Before
    public void startService() {
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /** Delivers a data message to the service and returns the intent its notification would start. */
    private Intent push(String... keysAndValues) {
        Bundle data = new Bundle();
        // Arguments alternate between key and value; an odd count throws when i + 1 runs past the
        // end.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Each message is read back as notification id 0, and the title check fails if that
        // notification is still an earlier one.
        Notification posted = shadowOf(manager).getNotification(0);
        assertEquals(data.getString("title"), posted.extras.getString(Notification.EXTRA_TITLE));
        Intent intent = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Splash.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** An earlier message whose notification was not tapped leaves its data behind. */
    @Test
    public void couponMessageOpensTheNotificationDialogWithItsCode() {
        // This message is posted but never launched; the dialog must still show the second
        // message's code.
        push("type", "1", "title", "رسالة سابقة", "body", "نص سابق");
        launch(push("type", "1", "title", "هدية لك", "body", "خصم 15% على طلبك القادم", "code", "TASK15"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("TASK15", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("خصم 15% على طلبك القادم", ((TextView) dialog.findViewById(R.id.tv_notifictionbody)).getText().toString());
        // Copying puts the code on the clipboard and shows a toast, and both are checked.
        dialog.findViewById(R.id.btn_copy_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("TASK15", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("تم نسخ الكوبون", lastToast());
        dialog.findViewById(R.id.tv_allright).performClick();
        waitForScreen(HomeFragment.class);
    }

    @Test
    public void backOnTheNotificationDialogOpensHome() {
        launch(push("type", "1", "title", "مرحبا", "body", "أهلا بك"));
        ShadowDialog.getLatestDialog().onBackPressed();
        waitForScreen(HomeFragment.class);
    }

    @Test
    public void offerMessageOpensTheOfferWithItsCouponAndNewTokenIsStored() {
        launch(push("type", "2", "title", "عرض التكييف", "body", "كود خصم على الغسيل", "code", "TASK50",
                "offerId", "401", "FCMServiceId", "77"));
        DetailsFragment details = waitForScreen(DetailsFragment.class);
        // notify is 1 when details are opened from a notification.
        assertEquals(1, details.notify);
        assertEquals("77", prefs().getString("FCMServiceId", null));
        Dialog coupon = null;
        // Several dialogs can be shown, so the loop keeps the last one that has a title view,
        // which is the coupon dialog.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            coupon = shown.findViewById(R.id.tv_title) != null ? shown : coupon;
        }
        assertEquals("TASK50", ((TextView) coupon.findViewById(R.id.tv_title)).getText().toString());
        TextView title = view(R.id.task_details_title);
        waitFor(() -> "غسيل وصيانة تكييف".equals(title.getText().toString()));

        // No token is stored before onNewToken, so the following check shows that the service
        // wrote it.
        assertNull(prefs().getString("refreshedToken", null));
        service.onNewToken("token-2");
        assertEquals("token-2", prefs().getString("refreshedToken", null));
    }
}
