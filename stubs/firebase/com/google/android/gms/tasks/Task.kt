// Stand-in for Google Play services' Task, holding a result that is already there: a success
// listener gets it at once.
package com.google.android.gms.tasks

class Task<T>(private val result: T) {

    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> {
        listener(result)
        return this
    }
}
