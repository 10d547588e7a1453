/*
 * Parses one NMEA sentence on the main thread and refreshes the activity's readouts. GGA sentences
 * drive time, fix quality, position, altitude and an error estimate, while RMC sentences drive the
 * date. Any parse failure is swallowed, so a malformed sentence leaves the previous values on
 * screen.
 */
package com.example.mygps_rtk2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateNmeaUi(activity: MainActivity, line: String) {
    withContext(Dispatchers.Main) {
        activity.tvNmeaCount.text = "${activity.nmeaCount} pkts"
        val parts = line.split(",")
        try {
            // Requiring more than 14 fields guarantees that indices 1 to 10 exist.
            if (line.contains("GGA") && parts.size > 14) {
                // Only hhmmss is kept, so 123519.00 becomes 12:35:19.
                activity.tvTime.text = parts[1].take(6).chunked(2).joinToString(":")
                val quality = parts[6].toIntOrNull() ?: 0
                activity.tvQuality.text = when (quality) {
                    4 -> "RTK 고정 (Fixed)"
                    5 -> "RTK 보정 (Float)"
                    2 -> "DGPS 보정"
                    1 -> "GPS 단독"
                    else -> "수신 불가"
                }
                activity.tvQuality.setTextColor(if (quality >= 4) 0xFF2E7D32.toInt() else 0xFFD32F2F.toInt())
                val lat = activity.convertNmeaToDecimal(parts[2], parts[3])
                val lng = activity.convertNmeaToDecimal(parts[4], parts[5])
                activity.currentAltitude = parts[9].toDoubleOrNull() ?: 0.0
                activity.tvAltitude.text = "%.3f %s".format(activity.currentAltitude, parts[10])
                activity.updateAltitudeUI()
                // A mock location is pushed only when the switch is on and both coordinates
                // parsed.
                if (activity.switchMock.isChecked && lat != null && lng != null) {
                    activity.updateMockLocation(lat, lng, activity.currentAltitude)
                }
                val hdop = parts[8].toDoubleOrNull() ?: 0.0
                // A rough estimate from HDOP: 1.2 gives 0.024 m at quality 4 or above and 2.4 m
                // otherwise, and the vertical value is double that.
                val horizontalError = if (quality >= 4) hdop * 0.02 else hdop * 2.0
                activity.tvHorizError.text = "%.2f m".format(horizontalError)
                activity.tvVertError.text = "%.2f m".format(horizontalError * 2.0)
            } else if (line.contains("RMC") && parts.size > 9 && parts[9].length >= 6) {
                // The ddmmyy field is reordered into a 20yy-mm-dd string.
                val yy = parts[9].substring(4, 6)
                val mm = parts[9].substring(2, 4)
                val dd = parts[9].substring(0, 2)
                activity.tvDate.text = "20$yy-$mm-$dd"
            }
        } catch (_: Exception) {}
    }
}
