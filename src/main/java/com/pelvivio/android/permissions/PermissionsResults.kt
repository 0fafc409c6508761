/*
 * Wraps the grant outcome for each permission, and a permission missing from the map counts as not
 * granted.
 */
package com.pelvivio.android.permissions

import androidx.annotation.Keep

@Keep
data class PermissionsResults(
    val permissionGrantMap: Map<String, Boolean>
) {
    fun isPermissionGranted(permission: String): Boolean {
        return permissionGrantMap[permission] ?: false
    }
}
