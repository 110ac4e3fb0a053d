package com.zenrario.renrenmusic

import android.os.Handler
import android.os.Looper
import android.text.TextUtils

/**
 * CrashGuard
 *
 * Runs the main looper inside a Runnable posted to the front of its own queue, so that
 * any Throwable escaping the main thread passes through that Runnable first. Known harmless
 * WebView package errors are swallowed and the looper keeps running; everything else is
 * rethrown after the guard's own frame is removed from the stack trace.
 */

object CrashGuard {

    const val TAG = "CrashGuard"

    /**
     * Checks if a Throwable is safe to ignore, even though it would normally crash
     * the application otherwise. This way, the runnable can continue running without
     * impacting the UI of the main thread.
     *
     * Only use this to capture non-fatal exceptions.
     */
    private fun checkIgnorableForMainLooper(e: Throwable?): Boolean {
        if (e == null) return false
        val message = e.message
        if (message != null) {
            // The match is on the exact simple class name, so RuntimeException subclasses with the
            // same message are not ignored.
            if (e.javaClass.simpleName == "RuntimeException" &&
                message.contains("Package not found: com.google.android.webview")
            )
                return true
            if (e.javaClass.simpleName == "RuntimeException" &&
                message.contains("Package not found: com.huawei.webview")
            )
                return true
        }
        return false
    }

    /**
     * Removes from the exception's trace where the callback element came from.
     * This way, when the guard catches the exception, and throws it up into Zygote, the
     * element that caused the issue effectively gets erased, and instead points
     * directly to where it was caught.
     */
    private fun removeCrashGuardElement(e: Throwable?, callback: Any) {
        if (e == null) return
        // The self-reference check stops recursion when an exception lists itself as its cause.
        if (e.cause != null
            && e.cause !== e
        ) {
            removeCrashGuardElement(e.cause, callback) // Remove element from the entire trace
        }
        val elements = e.stackTrace.clone()
        val list = if (elements.isNotEmpty()) elements.asList() else emptyList()
        val trace: MutableList<StackTraceElement?> = ArrayList(list)
        // Only the first frame from the guard's Runnable class is removed. Later frames of that
        // class stay in the trace.
        for (element in list) {
            val name = callback.javaClass.name
            if (TextUtils.equals(name, element.className)) {
                trace.remove(element)
                break
            }
        }
        e.stackTrace = trace.toTypedArray<StackTraceElement?>()
    }

    /**
     * The Crash Guard is installed to catch crashes that occur in the main thread.
     * If a crash occurs, the stack trace will be scrubbed to where it was originated
     * and the Throwable is rethrown, which is fatal for the application.
     *
     * The only exception to this is for the WebView package errors accepted by
     * checkIgnorableForMainLooper.
     */
    fun installForMainLooper() {
        // Posting at the front of the queue starts the nested loop before any other pending
        // message. Every later message is dispatched inside this try block.
        Handler(Looper.getMainLooper()).postAtFrontOfQueue(object : Runnable {
            override fun run() {
                while (true) {
                    try {
                        // Throwables that escape message handling unwind to here instead of out of
                        // the outer loop.
                        Looper.loop()
                    } catch (e: Throwable) {
                        if (checkIgnorableForMainLooper(e)) {
                            try {
                                removeCrashGuardElement(e, this)
                            } catch (e1: Exception) {
                                // Trace cleanup is best effort; keep the looper running
                            }
                            // Calling Looper.loop() again resumes message dispatch on the main
                            // thread after an ignored error.
                            continue
                        }
                        removeCrashGuardElement(e, this)
                        // The rethrow leaves the guard and propagates as a normal main-thread
                        // crash.
                        throw e
                    }
                }
            }
        })
    }
}
