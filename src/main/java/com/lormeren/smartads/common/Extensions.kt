/*
 * Top-level helpers shared across the library. They cover main-thread dispatch through a lazily
 * made main-looper Handler and event posting that logs the payload at debug level before handing
 * it to an EventDispatcher, in two overloads for two logger types plus a receiver form. The rest
 * are small conversions and a lookup.
 */
package com.lormeren.smartads.common

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * The Handler is created on first use and is always bound to the main looper, whatever thread
 * calls first.
 */
private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs block at once when called on the main thread, otherwise posts it to the main looper.
 * caller only names who asked.
 */
fun runOnUIThread(caller: Any? = null, block: () -> Unit) {
    // On the main thread, the block finishes before this returns.
    if (Looper.myLooper() == Looper.getMainLooper()) {
        block()
    } else {
        mainHandler.post(block)
    }
}

fun <T> runDelayed(caller: Any?, block: () -> T, delayMs: Long) {
    // The block is always posted, even from the main thread, and runs after delayMs milliseconds.
    mainHandler.postDelayed({ block() }, delayMs)
}

fun sendEvent(sender: Any, dispatcher: EventDispatcher, logger: SmartAdsLogger, eventName: String, payload: Map<String, Any?>) {
    logger.debug("Sending event $eventName - [payload = $payload]")
    dispatcher.postEvent(eventName, sender, payload)
}

fun sendEvent(sender: Any, dispatcher: EventDispatcher, logger: Logger, eventName: String, payload: Map<String, Any?>) {
    logger.debug("Sending event %s - [payload = %s]", eventName, payload)
    dispatcher.postEvent(eventName, sender, payload)
}

@JvmName("sendEventFrom")
fun Any.sendEvent(dispatcher: EventDispatcher, logger: SmartAdsLogger, eventName: String, payload: Map<String, Any?>) =
    sendEvent(this, dispatcher, logger, eventName, payload)

fun Boolean.toInt(): Int = if (this) 1 else 0

fun String?.isNullOrEmpty(): Boolean = this == null || this.isEmpty()

/**
 * Turns every '%' that does not start a "%XX" escape into "%25", so that URL decoding cannot fail.
 */
fun String.replaceSinglePercent(): String = replace(Regex("%(?![0-9a-fA-F]{2})"), "%25")

fun hasViewWithName(activity: Activity, name: String): Boolean {
    // getIdentifier returns 0 for an unknown name. An id that exists but is not in the current
    // layout also gives false.
    val id = activity.resources.getIdentifier(name, "id", activity.packageName)
    return id != 0 && activity.findViewById<android.view.View>(id) != null
}

/**
 * For example: "[network = X][tag = t][level = 2]".
 */
fun NetworkAd.info(): String = "[network = $requestedNetwork][tag = $requestedTag][level = $level]"
