/*
 * Requests Android runtime permissions for an activity and reads the grant codes that come back.
 * askPermission keeps only the names not yet granted. If none remain, it calls the activity's own
 * result callback at once; otherwise the system prompt later reports to that same callback. There
 * isGranted can judge the codes.
 */
package br.com.jalvalor.icpm.android.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class PermissionChecker {

	public static void askPermission(int permissionId,
			Activity activity, String ... permissionNames) {
		
		// The activity must implement the result callback, or this cast throws ClassCastException.
		ActivityCompat.OnRequestPermissionsResultCallback callback = (ActivityCompat.OnRequestPermissionsResultCallback) activity;
		List<String> permissionList = new ArrayList<String>();
		for (String name : permissionNames) {
			if (ContextCompat.checkSelfPermission(activity, name) != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(name);
			}
		}
		if (permissionList.isEmpty()) {
			// A single GRANTED code is passed however many names were given, which is enough for
			// isGranted to return true.
			callback.onRequestPermissionsResult(permissionId, permissionNames, new int[] { PackageManager.PERMISSION_GRANTED });
		} else {
			String[] newPermissionStr = new String[permissionList.size()];
			newPermissionStr = permissionList.toArray(newPermissionStr);
			ActivityCompat.requestPermissions(activity, newPermissionStr, permissionId);
		}
	}
	
	/**
	 * An empty array counts as not granted; one denial makes the whole result false.
	 */
	public static boolean isGranted(int[] grantResults) {
		boolean ret = grantResults.length > 0;

		for (int grantedItem : grantResults) {
			if (grantedItem == PackageManager.PERMISSION_DENIED) {
				ret = false;
				break;
			}
		}
		
		return ret;
	}
}
