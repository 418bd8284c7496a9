/*
 * Gives the install a stable device UUID, built once and kept in the shared preferences file named
 * by PreferencesUtil.PREF_NAME under "DEVICE_ID". The constructor reads a stored id first. If none
 * exists, it derives a name-based UUID from ANDROID_ID or from the telephony device id, or falls
 * back to a random UUID. It then saves the result so later instances return the same value through
 * deviceId.
 */
package com.renrito.deliverypos.util

import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.telephony.TelephonyManager

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.UUID

class DeviceUtil(context: Context) {
    private var uuid: UUID? = null

    init {
        if (uuid == null) {
            synchronized(DeviceUtil::class.java) {
                if (uuid == null) {
                    val prefs = context.getSharedPreferences(PreferencesUtil.PREF_NAME, Context.MODE_PRIVATE)
                    val id = prefs.getString("DEVICE_ID", null)

                    // A stored id wins, so the derivation below runs only when no value has been
                    // saved yet.
                    if (id != null) {
                        uuid = UUID.fromString(id)
                    } else {
                        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

                        try {
                            // This fixed ANDROID_ID value is not used as is; another source is tried instead
                            if ("9774d56d682e549c" != androidId) {
                                uuid = UUID.nameUUIDFromBytes(androidId.toByteArray(charset("utf8")))
                            } else {
                                // Without READ_PHONE_STATE granted, the telephony id cannot be
                                // read, so a random UUID is used instead.
                                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                                        != PackageManager.PERMISSION_GRANTED) {

                                    uuid = UUID.randomUUID()
                                } else {
                                    val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                                    val deviceId = tm.deviceId

                                    if (deviceId != null) {
                                        uuid = UUID.nameUUIDFromBytes(deviceId.toByteArray(charset("utf8")))
                                    } else {
                                        uuid = UUID.randomUUID()
                                    }
                                }
                            }
                        } catch (e: UnsupportedEncodingException) {
                            throw RuntimeException(e)
                        }

                        // Saving here makes even a random UUID stable across later constructions;
                        // apply writes to disk asynchronously.
                        prefs.edit().putString("DEVICE_ID", uuid.toString()).apply()
                    }
                }
            }
        }
    }

    val deviceId: UUID?
        get() = uuid
}
