/*
 * Activity base class that asks for a group of runtime permissions under a request code and calls
 * onPermissionGranted once all of them are held. For each request code it stores a string resource
 * to show as a toast when the request is refused. requestAppPermission must be called after
 * onCreate, because the map is created there.
 */
package com.dorrobex.taskty.tools;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class AbstractRunTimePermission extends AppCompatActivity {


    /**
     * Maps each request code to the string resource id shown when that request is denied.
     */
    public SparseIntArray mErrorString;

    public abstract void onPermissionGranted(int requestCode);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mErrorString = new SparseIntArray();
    }

    public void requestAppPermission(final String[] requestedPermissions, final int stringId, final int requestCode) {
        mErrorString.put(requestCode, stringId);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum stays 0 only if every
        // permission is held. One denied permission out of two gives -1.
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        boolean showRationale = false;
        for (String permission : requestedPermissions) {
            permissionCheck += ContextCompat.checkSelfPermission(this, permission);
            showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        // If any permission is missing, the system prompt is shown. The later outcome arrives in
        // onRequestPermissionsResult, not here.
        if ((permissionCheck != PackageManager.PERMISSION_GRANTED)) {
            if (showRationale) {
                ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);

            } else {
                ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
            }
        } else {
            onPermissionGranted( requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // onPermissionGranted fires only when every permission was granted. A denial shows the
        // message stored for requestCode.
        int total = 0;
        for (int grantResult : grantResults) {
            total += grantResult;
        }
        // An empty grantResults array, as when the prompt is interrupted, counts as a denial and
        // shows the toast.
        if (grantResults.length > 0 && total == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted( requestCode);
        } else {
            Toast.makeText(this, mErrorString.get(requestCode), Toast.LENGTH_LONG).show();
        }
    }


}
