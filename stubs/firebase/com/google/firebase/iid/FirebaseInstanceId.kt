// Stand-in for Firebase's FirebaseInstanceId, which asks Google's servers for the install's push
// token: the token is made once in this process, at random, and kept; the task hands it over at once.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseInstanceId private constructor() {

    private val token = UUID.randomUUID().toString()

    val instanceId: Task<InstanceIdResult>
        get() = Task(InstanceIdResult(token))

    companion object {
        private val current by lazy { FirebaseInstanceId() }

        fun getInstance(): FirebaseInstanceId = current
    }
}

class InstanceIdResult(val token: String)
