/*
 * Robolectric tests that drive MainActivity against a Python stub caster run as a child process
 * and a shadowed bonded Bluetooth device. Each test gets a temp dir holding a source table and an
 * RTK.rtcm file, a free port, and an activity with host, port and credentials already filled in.
 * NMEA lines are written into the shadow RFCOMM socket's input. waitFor idles the main looper
 * while it polls, so UI work posted from the IO coroutines actually runs. Mock locations are
 * captured by RecordingLocationManager.
 */
package com.example.mygps_rtk2

import android.bluetooth.BluetoothAdapter
import android.location.*
import android.os.Looper
import android.widget.TextView
import java.io.File
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*

@Implements(LocationManager::class)
class RecordingLocationManager : ShadowLocationManager() {
    // Replaces the real method so every mock location the activity sends is recorded in sent.
    @Implementation
    fun setTestProviderLocation(provider: String, location: Location) = sent.add(location)

    // This static list is shared by all tests in the JVM; only handsThePositionToAndroid reads it.
    companion object { val sent = ArrayList<Location>() }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingLocationManager::class])
class MainActivityTest {
    private val dir = createTempDir()
    /**
     * Port 0 picks a free port, and the socket is closed right away so the caster can bind it.
     */
    private val port = java.net.ServerSocket(0).use { it.localPort }
    /**
     * The caster is given the port, the source table path and credentials that match the user and
     * password fields set in start.
     */
    private val caster = ProcessBuilder("python3", "stubs/ntrip_caster.py", "$port", "$dir/table", "me:pw").start()
    private val printed = caster.inputStream.bufferedReader()
    /**
     * Made a bonded device before the activity starts, so onResume lists it at spinner position 0.
     */
    private val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
    private val receiver get() = shadowOf(device.createRfcommSocketToServiceRecord(null))
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // One CAS row and two STR rows; listsMountPoints expects only A and RTK as dialog items.
        File(dir, "table").writeText("CAS;caster\nSTR;A;x\nSTR;RTK;y\n")
        File(dir, "RTK.rtcm").writeText("rtcm")
        // Blocks until the caster prints its first line before the activity is set up.
        printed.readLine()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(device))
        activity = Robolectric.setupActivity(MainActivity::class.java)
        for ((id, text) in listOf(R.id.etHost to "127.0.0.1", R.id.etPort to "$port", R.id.etUser to "me", R.id.etPassword to "pw")) view(id).text = text
    }

    @After
    fun stopCaster() = caster.destroy()

    private fun waitFor(condition: () -> Boolean) {
        // Gives up after 9 seconds, and the final assert fails if the condition never became true.
        val end = System.currentTimeMillis() + 9000
        while (!condition() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle()
        assertTrue(condition())
    }

    private fun view(id: Int) = activity.findViewById<TextView>(id)!!

    private fun feed(line: String) {
        // feed returns only after the counter shows one more line, so each line is handled before
        // the next one is written.
        val count = activity.nmeaCount + 1
        receiver.inputStreamFeeder.write("$line\n".toByteArray())
        waitFor { activity.tvNmeaCount.text == "$count pkts" }
    }

    /**
     * Fix quality 4 and altitude 20.123 are used by the assertions below.
     */
    private fun gga(lat: String = "3723.2475") = "\$GPGGA,123519.00,$lat,N,12158.3416,W,4,12,1.5,20.123,M,-32.0,M,,"

    @Test
    fun listsMountPoints() {
        view(R.id.btnGetMountPoints).performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("[A, RTK]", dialog.items.contentToString())
        dialog.clickOnItem(1)
        assertEquals("RTK", view(R.id.etMount).text.toString())
    }

    @Test
    fun showsTheFix() {
        view(R.id.btnConnectMain).performClick()
        feed(gga())
        feed("\$GPRMC,123519.00,A,,,,,,,161226")
        val shown = listOf(R.id.tvTime, R.id.tvQuality, R.id.tvAltitude, R.id.tvLargeAltitude, R.id.tvHorizError,
            R.id.tvVertError, R.id.tvDate, R.id.tvGgaSentCount).joinToString(" ") { view(it).text }
        // 123519.00 becomes 12:35:19, and date 161226 becomes 2026-12-16.
        assertEquals("12:35:19 RTK 고정 (Fixed) 20.123 M 20.123 m 0.03 m 0.06 m 2026-12-16 1 pkts", shown)
    }

    @Test
    fun relaysGgaAndCorrections() {
        view(R.id.etMount).text = "RTK"
        view(R.id.btnConnectMain).performClick()
        // Waits for the caster's 200 before feeding, so the GGA has a stream to go to.
        waitFor { activity.ntripOutputStream != null }
        feed(gga())
        val sink = receiver.outputStreamSink
        // Four bytes is the length of the "rtcm" file content served for mount RTK.
        waitFor { printed.ready() && sink.available() >= 4 && activity.tvGgaSentCount.text == "1 pkts" }
        assertEquals(gga(), printed.readLine())
        assertTrue(String(sink.readNBytes(sink.available())).endsWith("rtcm"))
    }

    @Test
    fun handsThePositionToAndroid() {
        activity.switchMock.isChecked = true
        view(R.id.btnConnectMain).performClick()
        feed(gga())
        // Of the three fixes, only the first is expected to be recorded: the empty latitude and
        // the switched-off mock both must produce none.
        feed(gga(lat = ""))
        activity.switchMock.isChecked = false
        feed(gga())
        val location = RecordingLocationManager.sent.single()
        // The expected values match convertNmeaToDecimal on the default GGA and its altitude
        // field.
        assertEquals("37.387458 -121.97236 20.123", "%.6f %.5f %.3f".format(location.latitude, location.longitude, location.altitude))
    }
}
