package requests;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/** Asks the user for permissions, through androidx.core. */
public final class ActivityPermissionRequest {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
