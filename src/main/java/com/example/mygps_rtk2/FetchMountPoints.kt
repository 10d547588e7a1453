/*
 * Asks an NTRIP caster for its source table over a plain socket and collects the mount point
 * names. It then hands either the list or the exception to the UI helpers on the main thread. The
 * network work runs on the caller's dispatcher, and the finally block closes the socket in every
 * outcome.
 */
package com.example.mygps_rtk2

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.Socket

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchMountPoints(host: String, port: Int, activity: MainActivity) {
    val mountPoints = ArrayList<String>()
    var socket: Socket? = null
    try {
        socket = Socket(host, port)
        // Any read that blocks for more than 30000 ms throws, which sends control to the error
        // toast.
        socket.soTimeout = 30000 
        val writer = socket.getOutputStream()
        val reader = socket.getInputStream()
        
        // Because of Connection: close the caster ends the stream, so readLine returns null and
        // the loop stops.
        val request = "GET / HTTP/1.0\r\n" +
                      "User-Agent: NTRIP AndroidClient\r\n" +
                      "Connection: close\r\n\r\n"
        writer.write(request.toByteArray())
        writer.flush()

        val bufferedReader = BufferedReader(InputStreamReader(reader))
        var line: String?
        while (bufferedReader.readLine().also { line = it } != null) {
            // Source table entries: the mount point is the second ';' field
            if (line!!.startsWith("STR")) {
                val parts = line!!.split(";")
                if (parts.size > 1) {
                    mountPoints.add(parts[1])
                }
            }
        }
        
        withContext(Dispatchers.Main) { showMountPointsResult(activity, mountPoints) }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { showMountPointsError(activity, e) }
    } finally {
        socket?.close()
    }
}
