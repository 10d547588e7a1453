package com.example.mygps_rtk2

/**
 * Touches a view, so it runs on the main thread, as sendNmeaToNtrip arranges.
 */
fun updateGgaSentCount(activity: MainActivity) {
    activity.ggaSentCount++
    activity.tvGgaSentCount.text = "${activity.ggaSentCount} pkts"
}
