package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.dispatch.TaskRunner

/** On each broadcast sets its owner's target to state 3, while [options] are enabled. */
class StateReceiver(val options: Options, val owner: Owner) : BroadcastReceiver() {
    class Options(val enabled: Boolean)

    class Owner(val target: Target)

    fun interface Target { fun setState(state: Int, flag: Boolean) }

    override fun onReceive(context: Context, intent: Intent) = TaskRunner(this, 23).run()
}
