/*
 * Single-method listener that is told whether the network is available.
 */
package com.lorvolin.app.interfaces

interface NetworkChangeCallback {
    fun onUpdateNetwork(isAvailable: Boolean)
}
