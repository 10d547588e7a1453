/*
 * Writes one NMEA sentence to the caster with a CRLF ending, then bumps the sent counter on the
 * main thread.
 */
package com.example.mygps_rtk2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sendNmeaToNtrip(activity: MainActivity, line: String) {
    activity.ntripOutputStream?.write("$line\r\n".toByteArray())
    activity.ntripOutputStream?.flush()
    withContext(Dispatchers.Main) { updateGgaSentCount(activity) }
}
