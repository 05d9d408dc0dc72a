package com.gun0912.tedpermission;

// Stands in for TedPermission: asks for runtime permissions through Android's own request and
// tells the listener whether they were granted; on a denial it shows the denied message.

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class TedPermission {

    private final Context mContext;
    private PermissionListener mPermissionListener;
    private CharSequence mDeniedMessage;
    private String[] mPermissions = new String[0];

    /**
     * @param context a FragmentActivity, which asks for the permissions
     */
    public TedPermission(Context context) {
        mContext = context;
    }

    public TedPermission setPermissionListener(PermissionListener permissionListener) {
        mPermissionListener = permissionListener;
        return this;
    }

    public TedPermission setDeniedMessage(int stringRes) {
        return setDeniedMessage(mContext.getString(stringRes));
    }

    public TedPermission setDeniedMessage(CharSequence deniedMessage) {
        mDeniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    /**
     * Tells the listener at once when all are granted; otherwise asks for the missing ones.
     */
    public void check() {
        ArrayList<String> denied = denied();
        if (denied.isEmpty()) {
            report();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.mRequest = this;
        fragment.mAsked = denied.toArray(new String[denied.size()]);
        ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction().add(fragment, "TedPermission").commitNow();
    }

    private ArrayList<String> denied() {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private void report() {
        ArrayList<String> denied = denied();
        if (denied.isEmpty()) {
            mPermissionListener.onPermissionGranted();
            return;
        }
        if (mDeniedMessage != null) {
            new AlertDialog.Builder(mContext)
                    .setMessage(mDeniedMessage)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
        mPermissionListener.onPermissionDenied(denied);
    }

    /**
     * Headless fragment that makes the request and receives its answer. One restored after its
     * activity was recreated has no request left and removes itself.
     */
    public static class RequestFragment extends Fragment {

        private TedPermission mRequest;
        private String[] mAsked;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mRequest == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            else {
                requestPermissions(mAsked, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (mRequest != null) {
                mRequest.report();
            }
        }
    }
}
