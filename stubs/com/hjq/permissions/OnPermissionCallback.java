// Stand-in for XXPermissions' result callback (com.hjq.permissions.OnPermissionCallback).
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * Some or all of the asked permissions are held.
     *
     * @param permissions the ones held
     * @param all         whether every asked permission is held
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * Some of the asked permissions were refused.
     *
     * @param permissions the refused ones
     * @param never       whether the system will no longer ask for any of them (none of them
     *                    calls for a rationale), so only the settings page can grant them
     */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
