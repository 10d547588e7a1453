/*
 * Bridges a Bluetooth GNSS receiver and an NTRIP caster. On connect it opens an RFCOMM socket to
 * the chosen bonded device and reads NMEA lines from it. If a mount point is given, it also sends
 * an HTTP request to the caster and pipes the returned correction bytes into the receiver. GGA
 * lines go to sendNmeaToNtrip, which can use ntripOutputStream only after the caster's 200 status
 * line has published it. Blocking work runs in an IO coroutine scope whose handler shows uncaught
 * errors on the UI thread, and fixes can be pushed to Android as a mock GPS location.
 */
package com.example.mygps_rtk2

import android.app.*
import android.bluetooth.*
import android.location.*
import android.os.*
import android.util.Base64
import android.view.View
import android.widget.*
import java.io.OutputStream
import java.net.Socket
import java.util.UUID

import kotlinx.coroutines.*

class MainActivity : Activity() {
    // Set by the caster coroutine and read from the receiver loop, which may run on another IO
    // thread, so @Volatile makes the write visible there; stays null until the caster answers 200.
    @Volatile var ntripOutputStream: OutputStream? = null
    // Incremented once per receiver line on an IO thread.
    var nmeaCount = 0
    var ggaSentCount = 0
    var currentAltitude = 0.0
    // Each of these getters looks the view up again on every access instead of caching it.
    val tvNmeaCount: TextView get() = find(R.id.tvNmeaCount)
    val tvGgaSentCount: TextView get() = find(R.id.tvGgaSentCount)
    val tvTime: TextView get() = find(R.id.tvTime)
    val tvDate: TextView get() = find(R.id.tvDate)
    val tvQuality: TextView get() = find(R.id.tvQuality)
    val tvAltitude: TextView get() = find(R.id.tvAltitude)
    val tvHorizError: TextView get() = find(R.id.tvHorizError)
    val tvVertError: TextView get() = find(R.id.tvVertError)
    val switchMock: Switch get() = find(R.id.switchMockLocation)
    private var devices = emptyList<BluetoothDevice>()
    private var mockProviderAdded = false
    // Runs on the UI thread for any uncaught error in coroutines launched here, including the
    // nested caster launch in connect.
    private val scope = CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, e ->
        runOnUiThread { showMountPointsError(this, e as Exception) }
    })

    // The !! throws if the id is not in the current layout.
    private fun <T : View> find(id: Int) = findViewById<T>(id)!!

    private fun text(id: Int) = find<EditText>(id).text.toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        requestPermissions(arrayOf(android.Manifest.permission.BLUETOOTH_CONNECT), 1)
        find<View>(R.id.btnGetMountPoints).setOnClickListener {
            val host = text(R.id.etHost)
            // A non-numeric port becomes -1, and Socket rejects it with an exception inside the
            // coroutine.
            val port = text(R.id.etPort).toIntOrNull() ?: -1
            scope.launch { fetchMountPoints(host, port, this@MainActivity) }
        }
        find<View>(R.id.btnConnectMain).setOnClickListener { connect() }
    }

    override fun onResume() {
        super.onResume()
        // If the adapter call throws, for example with no adapter or no permission, the previous
        // list is kept.
        devices = try { BluetoothAdapter.getDefaultAdapter().bondedDevices.toList() } catch (_: Exception) { devices }
        // Spinner positions match indices in devices, which connect relies on; a device with no
        // name is shown by its address.
        find<Spinner>(R.id.spinnerDevices).adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, devices.map { it.name ?: it.address })
    }

    fun showMountPointDialog(mountPoints: Array<String>) {
        AlertDialog.Builder(this)
            .setItems(mountPoints) { _, which -> find<EditText>(R.id.etMount).setText(mountPoints[which]) }
            .show()
    }

    // All field values are read here on the UI thread before launching, because views must not be
    // touched from the IO coroutine.
    private fun connect() {
        val position = find<Spinner>(R.id.spinnerDevices).selectedItemPosition
        val host = text(R.id.etHost)
        val port = text(R.id.etPort).toIntOrNull() ?: -1
        val mount = text(R.id.etMount)
        // NO_WRAP keeps the Base64 credentials on one line so the Authorization header is not
        // split.
        val auth = Base64.encodeToString((text(R.id.etUser) + ":" + text(R.id.etPassword)).toByteArray(), Base64.NO_WRAP)
        scope.launch {
            val receiver = devices[position].createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
            receiver.connect()
            // This runs in its own coroutine so the correction stream can run while the loop below
            // reads NMEA; it starts only after the receiver socket connects.
            if (mount.isNotEmpty()) scope.launch {
                Socket(host, port).use { socket ->
                    socket.getOutputStream().write(
                        "GET /$mount HTTP/1.0\r\nUser-Agent: NTRIP AndroidClient\r\nAuthorization: Basic $auth\r\n\r\n".toByteArray()
                    )
                    // Byte by byte, so that no correction after the status line is lost to a buffer.
                    val input = socket.getInputStream()
                    // Reads until '\n' or end of stream, so a trailing '\r' stays; "ICY 200 OK\r"
                    // still contains " 200 ".
                    val status = generateSequence { input.read().takeIf { it >= 0 && it != '\n'.code } }.joinToString("") { "${it.toChar()}" }
                    // Any other status ends this coroutine with the status line as the message,
                    // which the scope handler reports.
                    if (!status.contains(" 200 ")) throw Exception(status)
                    ntripOutputStream = socket.getOutputStream()
                    // Blocks until the caster closes the stream, and then use closes the socket.
                    input.copyTo(receiver.outputStream)
                }
            }
            // The loop ends only when the receiver's stream ends.
            for (line in receiver.inputStream.bufferedReader().lineSequence()) {
                nmeaCount++
                updateNmeaUi(this@MainActivity, line)
                if (line.contains("GGA")) sendNmeaToNtrip(this@MainActivity, line)
            }
        }
    }

    // Turns ddmm.mmmm into signed degrees, e.g. "3723.2475","N" gives 37 + 23.2475/60 = 37.387458,
    // and "12158.3416","W" gives -121.97236. Empty or non-numeric input returns null, and any
    // hemisphere other than S or W stays positive.
    fun convertNmeaToDecimal(value: String, hemisphere: String): Double? {
        val number = value.toDoubleOrNull() ?: return null
        val degrees = (number / 100).toInt()
        val decimal = degrees + (number - degrees * 100) / 60
        return if (hemisphere == "S" || hemisphere == "W") -decimal else decimal
    }

    fun updateAltitudeUI() {
        find<TextView>(R.id.tvLargeAltitude).text = "%.3f m".format(currentAltitude)
    }

    fun updateMockLocation(lat: Double, lng: Double, alt: Double) {
        val locationManager = getSystemService(LocationManager::class.java)!!
        val provider = LocationManager.GPS_PROVIDER
        // The test provider is added and enabled only once per activity instance.
        if (!mockProviderAdded) {
            // No network, satellite, cell or cost requirement; altitude, speed and bearing are
            // supported; low power and fine accuracy, both encoded as 1.
            locationManager.addTestProvider(provider, false, false, false, false, true, true, true, 1, 1)
            locationManager.setTestProviderEnabled(provider, true)
            mockProviderAdded = true
        }
        val location = Location(provider).apply { latitude = lat; longitude = lng; altitude = alt; accuracy = 1f }
        location.time = System.currentTimeMillis()
        // Both timestamps must be set, or setTestProviderLocation rejects the location as
        // incomplete.
        location.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        locationManager.setTestProviderLocation(provider, location)
    }
}
