// Stand-in for an androidx.room receiver registration: b the context, c the receiver.
package androidx.room

import android.content.BroadcastReceiver
import android.content.Context

class z_2(val b: Context, val c: BroadcastReceiver)
