package util;

import android.content.Context;

import com.inuker.bluetooth.PermissionsChecker;

/**
 * 权限检查：checkPermissions is true when every permission given at construction is granted.
 */
public class GetPermissions {
    private final PermissionsChecker checker;
    private final String[] permissions;

    public GetPermissions(Context context, String[] permissions) {
        this.checker = new PermissionsChecker(context);
        this.permissions = permissions;
    }

    public boolean checkPermissions() {
        return !checker.lacksPermissions(permissions);
    }
}
