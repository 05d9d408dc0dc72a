package com.gun0912.tedpermission;

// Stands in for TedPermission's listener: told whether the permissions asked for were granted.

import java.util.ArrayList;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
