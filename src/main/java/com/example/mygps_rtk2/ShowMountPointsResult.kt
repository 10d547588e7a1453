package com.example.mygps_rtk2

import android.widget.Toast

/**
 * An empty list only shows a toast; otherwise the names go, in order, to the activity's selection
 * dialog.
 */
fun showMountPointsResult(activity: MainActivity, mountPoints: List<String>) {
    if (mountPoints.isEmpty()) {
        Toast.makeText(activity, "목록을 가져오지 못했습니다.", Toast.LENGTH_SHORT).show()
    } else {
        activity.showMountPointDialog(mountPoints.toTypedArray())
    }
}
