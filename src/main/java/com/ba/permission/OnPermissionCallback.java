/*
 * Receives an XXPermissions request's outcome along with the permission list it was built with.
 */
package com.ba.permission;

import java.util.List;

/**
 * 权限申请结果
 */
public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
