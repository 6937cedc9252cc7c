package callbacks

import android.util.Log

/** Checks the host's answer to removing [identifier]: an error is a list of more than one element. */
class RemovalCallback(val kind: Int, val identifier: Long) {
    fun onReply(reply: Any?) {
        if (reply !is List<*> || reply.size > 1) Log.e("InstanceManager", "Failed to remove the strong reference of $identifier: $reply")
    }
}
