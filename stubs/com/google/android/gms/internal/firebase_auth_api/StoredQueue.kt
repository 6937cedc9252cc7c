// Stand-in for Play services' queue of entries stored in preferences under a key.
package com.google.android.gms.internal.firebase_auth_api

import android.content.SharedPreferences

class StoredQueue(val separator: String, val preferences: SharedPreferences, val key: String) {
    val entries = java.util.ArrayDeque<String>()
}
