/*
 * Runs one of many small deferred actions, choosing the action by kind and casting payload to the
 * type that action needs. Most kinds call a single method on the payload. A few do their own work
 * under the payload's lock: flush counting, saving preferences, cleaning up released instances and
 * resetting the bitrate estimate when the network type changes. The payload must match the kind,
 * because every branch casts without checking and a mismatch throws ClassCastException. Any kind
 * above 28 falls to the serial-executor branch, which re-posts itself with kind 29 until the queue
 * is empty.
 */
package app.dispatch

import android.os.SystemClock
import android.telephony.TelephonyManager
import android.text.TextUtils

import androidx.lifecycle.i0
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.room.InvalidationRefresh
import androidx.room.InvalidationTracker
import androidx.room.ReceiverRegistration

import ui.RefreshTask
import ui.UpdateScheduler

import results.ResultHandler
import results.ResultSource

import com.google.android.material.sidesheet.SideSheetBehavior

import text.StringUtil

import java.util.Locale

import webview.ReplyCallback

import messaging.MessageDispatcher

import tasks.IndexedTask

import network.NetworkTypeChange

import media.TaskCounter

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * kind is fixed at construction, so an instance performs the same action every time it runs, which
 * lets the cleanup and serial branches post the same or an equivalent runner again and again.
 */
class TaskRunner(val payload: Any?, val kind: Int): Runnable {
    /**
     * Builds a kind-6 runner, so running it calls handler.onResult with null.
     */
    constructor(handler: ResultHandler, source: ResultSource) : this(handler, 6)

    override fun run() {
        when (kind) {
            // Submits an IndexedTask with index 2 to the dispatcher's executor instead of running
            // it inline, and the executor must be an ExecutorService.
            0 -> { val dispatcher = payload as MessageDispatcher;  (dispatcher.executor as java.util.concurrent.ExecutorService).submit(IndexedTask(dispatcher, 2)) }
            // ON_PAUSE is dispatched only when resumedCounter is zero, and it sets pauseSent. ON_STOP
            // follows only when startedCounter is also zero and pauseSent is set, so a stop is never
            // dispatched unless pauseSent was set by this run or an earlier one.
            1 -> { val owner = payload as ProcessLifecycleOwner; val registry = owner.registry; if (owner.resumedCounter == 0) { owner.pauseSent = true; registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_PAUSE) }; if (owner.startedCounter == 0 && owner.pauseSent) { registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP); owner.stopSent = true } }
            // active is read before the compare-and-set. A launch happens at most once until
            // pendingRefresh is reset elsewhere, and if observerCount is zero the flag still
            // becomes true with no launch.
            2 -> { val tracker = payload as InvalidationTracker; val active = tracker.observerCount > 0; if (tracker.pendingRefresh.compareAndSet(false, true) && active) tracker.database.coroutineScope.launch(tracker.refreshContext, block = InvalidationRefresh(tracker, null, 0)) }
            // Changes the calling thread's priority before running the task, and the change stays
            // on that thread after the task returns.
            3 -> { val task = payload as Runnable; android.os.Process.setThreadPriority(-3); task.run() }
            // scheduledCallback is cleared first so later updates can schedule a new callback.
            // pendingUpdate is taken and nulled under the lock before it is applied, so each
            // update is applied once.
            4 -> { val scheduler = payload as UpdateScheduler; synchronized(scheduler.lock) { scheduler.scheduledCallback = null; val update = scheduler.pendingUpdate; if (update != null) { scheduler.pendingUpdate = null; scheduler.applyUpdate(update) } } }
            5 -> { val task = payload as RefreshTask; task.refresh() }
            6 -> { val handler = payload as ResultHandler; handler.onResult(null) }
            // Counts down pending flushes; a negative count records an error instead of finishing
            7 -> { val callback = payload as codec.CodecCallback
                // For example, one pending flush drops to 0 and calls onFlushed. With zero
                // pending, the count drops to -1 and an IllegalStateException is stored as
                // pendingError instead. Nothing happens once the callback is released.
                synchronized(callback.lock) { if (!callback.released) { val remaining = --callback.pendingFlushes; if (remaining <= 0L) { if (remaining < 0L) callback.pendingError = IllegalStateException() else callback.onFlushed() } } } }
            8 -> { val behavior = (payload as i0<*>).value as SideSheetBehavior<*>; if (behavior.state == 2) behavior.state = 0 }
            9 -> { val initializer = payload as com.yandex.mapkit.offline_cache.internal.BackgroundDownloadInitializer; com.yandex.mapkit.offline_cache.internal.BackgroundDownloadJob.a(initializer) }
            // Runs the pending action once and then clears it, so repeated runs do nothing until a
            // new action is set.
            10 -> { val deferred = payload as activity.DeferredAction; val runnable = deferred.pending; if (runnable != null) { runnable.run(); deferred.pending = null } }
            11 -> { val hooks = payload as activity.ActivityHooks; activity.ActivityHooks.dispatch(hooks) }
            // Capabilities are read for the network that is active when this runs, not when it was
            // posted, and passed through i0.transportNames to the sink.
            12 -> { val update = payload as connectivity.ConnectivityUpdate; val sink = update.sink; val manager = update.monitor.manager;sink.success(i0.transportNames(manager.getNetworkCapabilities(manager.activeNetwork))) }
            13 -> { val job = payload as jobs.ScheduledJob; job.execute() }
            14 -> { val session = payload as playback.PlaybackSession; session.onTick() }
            // A null payload is allowed and skipped. Otherwise the job is cancelled with a null
            // cause.
            15 -> { val job = payload as Job?; if (job != null) job.cancel(null) }
            16 -> { val view = payload as io.flutter.plugin.platform.w_2; view.e(false) }
            17 -> { val controller = payload as webview.ViewController; controller.update() }
            18 -> { val state = payload as webview.ViewState; state.pending = false }
            19 -> {
                val store = payload as com.google.android.gms.internal.firebase_auth_api.StoredQueue
                // Holding the deque's lock keeps the entries from changing while they are joined.
                synchronized(store.entries) {
                val editor = store.preferences.edit()
                val key = store.key
                val builder = StringBuilder()
                // Every entry is followed by the separator, so entries "a" and "b" with ","
                // become "a,b,". An empty deque stores an empty string.
                for (entry: String in store.entries) {
                    builder.append(entry)
                    builder.append(store.separator)
                }
                editor.putString(key, builder.toString()).apply()
                } }
            // Logs a warning and then completes the result with null, so anything waiting on it
            // can proceed.
            20 -> { val task = payload as messaging.IntentTask; android.util.Log.w("FirebaseMessaging", "Service took too long to process intent: "+task.intent.action+" finishing."); task.result.trySetResult(null) }
            // Starts only if a start is scheduled and none is running. The flags are flipped
            // before startLoop so a second run cannot start it again.
            21 -> { val loop = payload as frames.FrameLoop; if (!loop.running && loop.scheduled) { loop.scheduled = false; loop.running = true; loop.startLoop() } }
            22 -> { val registration = payload as ReceiverRegistration; registration.context.unregisterReceiver(registration.receiver as receivers.StateReceiver) }
            23 -> { val receiver = payload as receivers.StateReceiver; if (receiver.options.enabled) { receiver.owner.target.setState(3, false) } }
            // Releases instances whose weak references were cleared, then schedules the next pass
            24 -> { val manager = payload as instances.InstanceManager
                // Drains every reference the garbage collector has queued, but only while the
                // manager is open.
                if (!manager.closed) { while (true) { val reference = manager.referenceQueue.poll() as instances.InstanceReference? ?: break
                // References not found in the map are skipped. Found ones give the identifier to
                // drop from both instance maps.
                val identifier = manager.weakReferences.remove(reference)
                if (identifier != null) { manager.weakInstances.remove(identifier); manager.strongInstances.remove(identifier)
                    val listener = manager.listener as listeners.FinalizationListener
                    val api = listener.api as instances.InstanceManagerApi
                    val onRemoved = callbacks.RemovalCallback(1, identifier)
                    // Sends the removed identifier over the channel as a one-element list, with
                    // the removal callback for the reply.
                    channels.MessageChannel(api.messenger,
                        "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                        instances.InstanceManagerApi.codec.value, null).send(listOf(identifier), ReplyCallback(onRemoved, 13)) } }
                    // Schedules this same runner again after cleanupDelay, so cleanup repeats
                    // until the manager is closed.
                    manager.handler.postDelayed(manager.cleanupTask as TaskRunner, manager.cleanupDelay) } }
            25 -> { refreshNetworkState() }
            26 -> { val host = payload as media.SessionHost; host.controller.release() }
            27 -> { val counter = payload as TaskCounter; counter.pending-- }
            28 -> { val notifier = payload as media.StateNotifier; media.StateNotifier.notifyState(notifier) }
            else -> { val serialExecutor = payload as serial.SerialExecutor
                val executor = serialExecutor.executor; val queue = serialExecutor.queue; val running = serialExecutor.running
                // If a run is already in progress this call does nothing, and that run re-posts
                // after it finishes, so tasks never run concurrently.
                if (running.compareAndSet(false, true)) {
                    try {
                        val task = queue.poll() as Runnable?
                        task?.run()
                    } finally {
                        running.set(false)
                        // The flag is cleared before the re-post, even if the task threw. For
                        // example, with two tasks queued, the first run executes one and posts a
                        // kind-29 runner for the other.
                        if (!queue.isEmpty()) executor.execute(TaskRunner(serialExecutor, 29))
                    }
                }
            }
        }
    }

    // Re-estimates the bitrate and resets the sampling state when the reported network type changes
    private fun refreshNetworkState() {
        val change = payload as NetworkTypeChange
        // Returns without work if the callback has been garbage collected.
        val callback = change.callbackRef.get() as bandwidth.NetworkCallback? ?: return
        val networkType = change.detector.currentNetworkType()
        val state = callback.meter
        synchronized(state) {
            val previousType = state.networkType
            // Only acts when no type has been recorded yet or resets on network change are
            // enabled.
            if (previousType == 0 || state.resetOnNetworkChange) {
                // An unchanged type with a known country needs nothing more.
                if (previousType == networkType && state.countryCode != null) return
                state.networkType = networkType
                // For types 0, 1 and 8, only the new type is stored, and the estimate and samples
                // are kept.
                if (networkType != 1 && networkType != 0 && networkType != 8) {
                    if (state.countryCode == null) {
                        val context = state.context
                        val telephony = context?.getSystemService("phone") as TelephonyManager?
                        val networkCountryIso = telephony?.networkCountryIso
                        // Prefers the country ISO code reported by the telephony network and falls
                        // back to the default locale's country. It is resolved only once.
                        val country = if (telephony != null && !TextUtils.isEmpty(networkCountryIso)) {
                            StringUtil.normalize(networkCountryIso)
                        } else {
                            StringUtil.normalize(Locale.getDefault().country)
                        }
                        state.countryCode = country
                    }
                    state.bitrateEstimate = state.estimateBitrate(networkType)
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    // Reports the elapsed time of the current sample only while transfers are
                    // active. For example, a sample started at 10000 ms and read at 12500 ms
                    // reports 2500. Otherwise it reports 0.
                    state.notifyEstimate(if (state.activeTransfers > 0) (elapsedRealtime - state.sampleStartMs).toInt() else 0, state.sampleBytes, state.bitrateEstimate)
                    // Starts a new sample at the current time and zeroes the byte and time totals,
                    // so the new network's estimate is not mixed with the old one's.
                    state.sampleStartMs = elapsedRealtime
                    state.sampleBytes = 0L
                    state.totalBytes = 0L
                    state.totalElapsedMs = 0L

                    val window = state.sampleWindow
                    // Empties the sliding window and resets its ordering, index and weight so
                    // later samples start afresh.
                    window.samples.clear()
                    window.sortOrder = -1
                    window.nextIndex = 0
                    window.totalWeight = 0
                }
            }
        }
    }
}
