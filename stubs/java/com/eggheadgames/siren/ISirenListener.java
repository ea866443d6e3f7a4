package com.eggheadgames.siren;

/**
 * Stand-in for the unserved Siren library (com.eggheadgames:siren): what a version check reports.
 */
public interface ISirenListener {
    void onShowUpdateDialog();

    void onLaunchGooglePlay();

    void onSkipVersion();

    void onCancel();

    void onDetectNewVersionWithoutAlert(String message);

    void onError(Exception e);
}
