// Stand-in for the Play services Task: an already finished result whose listeners run on the main thread.
package com.google.android.gms.tasks

import android.app.Activity
import android.os.Handler
import android.os.Looper

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

/** Finished at creation: successful when [exception] is null. */
class Task<TResult>(val exception: Exception?) {

    val isSuccessful: Boolean get() = exception == null

    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<TResult>): Task<TResult> {
        Handler(Looper.getMainLooper()).post { if (!activity.isDestroyed) listener.onComplete(this) }
        return this
    }
}
