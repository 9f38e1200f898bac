package com.syretix.weif

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Puts the device online: its active network reaches the internet. */
fun goOnline(context: Context) {
    // This is the ConnectivityManager, not a network.
    val network = context.getSystemService(ConnectivityManager::class.java)
    // Only the internet capability is added to the active network, which is what an online check
    // reads.
    shadowOf(network).setNetworkCapabilities(network.activeNetwork,
        ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
}

/** Lets the main looper run until [done] (a server's reply has come in), for 10 s at most; [state] tells what failed. */
fun waitFor(state: () -> String, done: () -> Boolean) {
    // The deadline is in nanoseconds: 10_000_000_000 ns is 10 s.
    val end = System.nanoTime() + 10_000_000_000
    while (!done()) {
        // On timeout the failure message is whatever state() returns at that moment.
        assertTrue(state(), System.nanoTime() < end)
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
