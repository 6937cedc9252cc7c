// Stand-in for Play services' stored queue: c separator, d entries, e preferences, f key.
package com.google.android.gms.internal.firebase_auth_api

import android.content.SharedPreferences

class i_2(val c: String, val e: SharedPreferences, val f: String) {
    val d = java.util.ArrayDeque<String>()
}
