package com.eggheadgames.siren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the unserved Siren library (com.eggheadgames:siren). It fetches the version JSON at
 * the given URL, {"<package>": {"minVersionName": "x.y.z"}}, compares it with the app's
 * versionName, and for a newer version shows the update dialog in Arabic: forced (update only)
 * or optional (update or later), by the alert type set for a major, minor or patch difference.
 */
public class Siren {

    private static Siren instance;
    private final Context context;
    private ISirenListener listener;
    private SirenAlertType majorType = SirenAlertType.OPTION;
    private SirenAlertType minorType = SirenAlertType.OPTION;
    private SirenAlertType patchType = SirenAlertType.OPTION;

    private Siren(Context context) {
        this.context = context;
    }

    public static synchronized Siren getInstance(Context context) {
        if (instance == null) {
            instance = new Siren(context.getApplicationContext());
        }
        return instance;
    }

    public void setSirenListener(ISirenListener listener) {
        this.listener = listener;
    }

    public void setMajorUpdateAlertType(SirenAlertType type) {
        majorType = type;
    }

    public void setMinorUpdateAlertType(SirenAlertType type) {
        minorType = type;
    }

    public void setPatchUpdateAlertType(SirenAlertType type) {
        patchType = type;
    }

    /**
     * Only Arabic is supported, which is the one locale there is.
     */
    public void setLanguageLocalization(SirenSupportedLocales locale) {
    }

    /**
     * The check type is ignored and every call fetches the JSON at once, unlike the library, where
     * the daily and weekly types skip the check until that long has passed since the last one.
     */
    public void checkVersion(final Activity activity, SirenVersionCheckType checkType, final String url) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                String published = new JSONObject(fetch(url)).getJSONObject(context.getPackageName())
                        .getString("minVersionName");
                main.post(() -> compare(activity, installed, published));
            } catch (Exception e) {
                main.post(() -> {
                    if (listener != null) {
                        listener.onError(e);
                    }
                });
            }
        }).start();
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * The first of major, minor and patch where the published version is ahead picks the alert
     * type; a version that is not ahead shows nothing.
     */
    private void compare(Activity activity, String installed, String published) {
        String[] have = installed.split("\\.");
        String[] want = published.split("\\.");
        SirenAlertType[] types = {majorType, minorType, patchType};
        for (int i = 0; i < 3; i++) {
            int a = i < have.length ? Integer.parseInt(have[i]) : 0;
            int b = i < want.length ? Integer.parseInt(want[i]) : 0;
            if (b != a) {
                if (b > a && !activity.isFinishing()) {
                    showDialog(activity, types[i], published);
                }
                return;
            }
        }
    }

    private void showDialog(final Activity activity, SirenAlertType type, String version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("تحديث جديد")
                .setMessage("يتوفر إصدار جديد من التطبيق (" + version + ")، برجاء التحديث.")
                .setCancelable(false)
                .setPositiveButton("تحديث", (dialog, which) -> {
                    if (listener != null) {
                        listener.onLaunchGooglePlay();
                    }
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }
                });
        // Only FORCE and OPTION exist here, so there is no skip-version button, and onSkipVersion
        // and onDetectNewVersionWithoutAlert are never called, unlike the library, whose SKIP and
        // NONE alert types use them.
        if (type == SirenAlertType.OPTION) {
            builder.setNegativeButton("لاحقا", (dialog, which) -> {
                if (listener != null) {
                    listener.onCancel();
                }
            });
        }
        builder.show();
        if (listener != null) {
            listener.onShowUpdateDialog();
        }
    }
}
