// Stand-in for an androidx.room receiver registration: the context and the receiver it registered.
package androidx.room

import android.content.BroadcastReceiver
import android.content.Context

class ReceiverRegistration(val context: Context, val receiver: BroadcastReceiver)
