package permissions;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Asks whether the app holds a permission, through androidx.core. */
public final class SelfPermissionCheck {

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
