package com.example.mygps_rtk2

import android.widget.Toast

/**
 * Called on the main thread to toast the exception's message.
 */
fun showMountPointsError(activity: MainActivity, e: Exception) {
    Toast.makeText(activity, "오류: ${e.message}", Toast.LENGTH_SHORT).show()
}
