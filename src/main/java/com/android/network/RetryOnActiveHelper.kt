/*
 * Runs a caller-supplied block whenever the app process resumes or the device goes from
 * disconnected to connected. register and unregister switch to the main thread and check the
 * registered flag, so repeat calls do nothing; they attach or detach the lifecycle observer and
 * the receiver together.
 */
package com.android.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RetryOnActiveHelper(
    private val context: Context,
    private val block: () -> Unit,
) : LifecycleEventObserver {

    private val receiver = object : BroadcastReceiver() {
        // Starts false and changes only on a transition, so block runs once per
        // disconnected-to-connected change and repeated connected broadcasts are ignored.
        var wasConnected = false

        override fun onReceive(context: Context, intent: Intent) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val isConnected = cm?.activeNetworkInfo?.isConnected == true
            if (wasConnected != isConnected) {
                wasConnected = isConnected
                if (isConnected) {
                    block()
                }
            }
        }
    }

    private var registered = false

    /**
     * Adding a lifecycle observer must happen on the main thread. If the process is already
     * resumed, the observer is caught up with ON_RESUME at once, so block may run immediately.
     */
    suspend fun register() = withContext(Dispatchers.Main) {
        if (registered) return@withContext

        ProcessLifecycleOwner.get().lifecycle.addObserver(this@RetryOnActiveHelper)
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

        registered = true
    }

    suspend fun unregister() = withContext(Dispatchers.Main) {
        if (!registered) return@withContext

        ProcessLifecycleOwner.get().lifecycle.removeObserver(this@RetryOnActiveHelper)
        context.unregisterReceiver(receiver)

        registered = false
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            block()
        }
    }
}
