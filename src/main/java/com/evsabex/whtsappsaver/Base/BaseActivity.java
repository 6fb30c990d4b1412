/*
 * Asks for storage read and write permissions through Dexter each time an activity built on this
 * class is created. When both are granted, it sets MainActivity's shared static adapter on its
 * static view pager again, so the pages can load the files they could not read before. When a
 * rationale would be shown, the request simply continues and the system dialog appears again.
 * Errors from the request are only logged.
 */
package com.evsabex.whtsappsaver.Base;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.evsabex.whtsappsaver.MainActivity;

import java.util.List;

public class BaseActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getPermissionsForAndroid23AndBeyond(BaseActivity.this );
    }

    public void getPermissionsForAndroid23AndBeyond(Activity activity) {
        // The request is made on JELLY_BEAN and later. On older releases nothing is asked and no
        // callback runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Dexter.withActivity(activity)
                    .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // check if all permissions are granted
                            if (report.areAllPermissionsGranted()) {
                                // The pager is a static field on MainActivity. If it has not been
                                // set yet, the grant does nothing visible.
                                if(MainActivity.mainViewPager != null) {
                                    // Setting the adapter again makes the pager rebuild its pages
                                    // now that storage can be read.
                                    MainActivity.mainViewPager.setAdapter(MainActivity.adapter);
                                }                            }

                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // The system dialog is asked for again.
                            token.continuePermissionRequest();
                        }
                    }).withErrorListener(new PermissionRequestErrorListener() {
                @Override
                public void onError(DexterError error) {
                    // An error is only logged here. The permission state stays as it was and
                    // nothing retries the request.
                    Log.e("Dexter", "There was an error: " + error.toString());
                }
            }).onSameThread().check();
        }
    }
}
