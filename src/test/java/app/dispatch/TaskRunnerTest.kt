/*
 * Checks what TaskRunner does for each payload and integer kind when run() is called, under
 * Robolectric, which simulates the main looper, logs, broadcasts, preferences and system services.
 * Each test builds a payload of the type its kind casts to, runs it through the run helper, and
 * checks either the effects recorded in calls or the payload's fields afterwards. JUnit creates a
 * fresh instance per test method, so calls starts empty in every test. Kinds whose work goes
 * through the main looper need idle() before their effects can be checked.
 */
package app.dispatch

import activity.*
import android.content.*
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.os.Looper.getMainLooper
import android.os.Process
import android.os.SystemClock
import android.telephony.TelephonyManager
import androidx.lifecycle.*
import androidx.lifecycle.Lifecycle.Event.ON_PAUSE
import androidx.lifecycle.Lifecycle.Event.ON_STOP
import androidx.room.*
import bandwidth.*
import codec.CodecCallback
import com.google.android.gms.internal.firebase_auth_api.StoredQueue
import com.google.android.material.sidesheet.SideSheetBehavior
import com.yandex.mapkit.offline_cache.internal.BackgroundDownloadInitializer
import connectivity.ConnectivityUpdate
import frames.FrameLoop
import instances.*
import io.flutter.plugin.platform.w_2
import java.lang.ref.*
import java.time.Duration
import java.util.concurrent.*
import java.util.concurrent.TimeUnit.SECONDS
import jobs.ScheduledJob
import kotlinx.coroutines.*
import listeners.FinalizationListener
import media.*
import messages.BinaryMessenger
import messaging.*
import network.NetworkTypeChange
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import playback.PlaybackSession
import receivers.StateReceiver
import results.*
import semaphore.*
import serial.SerialExecutor
import ui.*
import webview.*

@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {
    // The simulated application, used as the context for system services, preferences and
    // receivers.
    private val app = RuntimeEnvironment.getApplication()
    // Records what each callback saw, in order, so a single assertion checks both the values and
    // their sequence.
    private val calls = mutableListOf<Any?>()
    private val none = listOf<Any?>()

    // Runs the runner at once on the test thread; anything it posts to an executor or looper
    // happens later.
    private fun run(payload: Any?, kind: Int) = TaskRunner(payload, kind).run()

    // Advances the paused main looper's clock by ms and runs every task due by then; idle(0) runs
    // only what is already due.
    private fun idle(ms: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

    // Kind 0 must call dispatch(2) on the dispatcher's executor: the thread name shows where it
    // ran, and the 5-second timeout keeps a missing dispatch from hanging the test.
    @Test fun kind0DispatchesIndexTwoOnTheExecutor() {
        val executor = Executors.newSingleThreadExecutor { Thread(it, "executor") }
        val seen = CompletableFuture<String>()
        run(object : MessageDispatcher(executor) { override fun dispatch(index: Int) { seen.complete("$index " + Thread.currentThread().name) } }, 0)
        assertEquals("2 executor", seen.get(5, SECONDS))
        // Stops the executor's thread so it does not outlive the test.
        executor.shutdown()
    }

    @Test fun kind1PausesThenStops() {
        // The lambda is the registry, so each lifecycle event it receives is recorded.
        val owner = ProcessLifecycleOwner { calls.add(it) }
        run(owner, 1)
        assertEquals(listOf(ON_PAUSE, ON_STOP), calls)
        assertTrue(owner.pauseSent && owner.stopSent)
    }

    // A pause is held while resumedCounter is above zero, and a stop is held while startedCounter
    // is above zero or before a pause is sent. Trace: resumed 1 sends nothing; resumed 0 and
    // started 1 sends the pause only; resumed 1 and started 0 sends the stop, since the pause is
    // already sent.
    @Test fun kind1HoldsPauseWhileResumedAndStopWhileStartedOrUnpaused() {
        val owner = ProcessLifecycleOwner { calls.add(it) }.apply { resumedCounter = 1 }
        run(owner, 1)
        assertEquals(none, calls)
        owner.resumedCounter = 0; owner.startedCounter = 1
        run(owner, 1)
        assertEquals(listOf(ON_PAUSE), calls)
        owner.resumedCounter = 1; owner.startedCounter = 0
        run(owner, 1)
        assertEquals(listOf(ON_PAUSE, ON_STOP), calls)
    }

    // Builds a tracker whose refresh records the CoroutineName of its context, sets the observer
    // count and runs kind 2 at once. Dispatchers.Unconfined starts a launched refresh on the
    // calling thread, so it has finished by the time run returns.
    private fun tracker(observers: Int) = object : InvalidationTracker(Database(CoroutineScope(Dispatchers.Unconfined)), CoroutineName("refresh")) {
        override suspend fun refresh() { calls.add(currentCoroutineContext()[CoroutineName]?.name) }
    }.apply { observerCount = observers; run(this, 2) }

    // With one observer, kind 2 launches the refresh with the tracker's context, which is why
    // "refresh" is recorded, and the pending flag ends up cleared.
    @Test fun kind2LaunchesTheRefreshInTheTrackersContext() {
        assertFalse(tracker(1).pendingRefresh.get())
        assertEquals(listOf("refresh"), calls)
    }

    // With no observers, kind 2 leaves the pending flag set and launches no refresh.
    @Test fun kind2WithoutObserversOnlySetsTheFlag() {
        assertTrue(tracker(0).pendingRefresh.get())
        assertEquals(none, calls)
    }

    // The task reads its own thread's priority, so it sees -3 only if kind 3 set that priority
    // before calling it.
    @Test fun kind3RunsTheTaskAtRaisedPriority() {
        run(Runnable { calls.add(Process.getThreadPriority(Process.myTid())) }, 3)
        assertEquals(listOf(-3), calls)
    }

    // Kind 4 applies the pending update and clears scheduledCallback, and a second run applies
    // nothing more, so "u" is seen exactly once.
    @Test fun kind4AppliesThePendingUpdateOnce() {
        val scheduler = object : UpdateScheduler() { override fun applyUpdate(update: Any) { calls.add(update) } }
            .apply { scheduledCallback = Runnable {}; pendingUpdate = "u" }
        run(scheduler, 4)
        run(scheduler, 4)
        assertEquals(listOf("u"), calls)
        assertNull(scheduler.scheduledCallback)
    }

    // Kinds that forward to one call on their payload; each callback appends a marker, so the
    // expected list proves both that it ran and the order of the calls.
    @Test fun callKindsReachTheirPayloads() {
        run(RefreshTask { calls.add(5) }, 5)
        // The two-argument constructor pairs a handler with a source; the handler receives null,
        // which is the second recorded element.
        TaskRunner(ResultHandler { calls.add(it) }, object : ResultSource {}).run()
        run(BackgroundDownloadInitializer { calls.add(9) }, 9)
        // Both hooks run, in list order, giving 11 then 12.
        run(ActivityHooks(listOf(Runnable { calls.add(11) }, Runnable { calls.add(12) })), 11)
        run(ScheduledJob { calls.add(13) }, 13)
        run(PlaybackSession { calls.add(14) }, 14)
        // The callback is given false, which is recorded as is.
        run(w_2 { calls.add(it) }, 16)
        run(ViewController { calls.add(17) }, 17)
        run(SessionHost { calls.add(26) }, 26)
        // The listener receives the notifier's current state, "on".
        run(StateNotifier("on").apply { listeners.add { calls.add(it) } }, 28)
        assertEquals(listOf(5, null, 9, 11, 12, 13, 14, false, 17, 26, "on"), calls)
    }

    // Kinds that change a field instead of calling out: 8 sets the behaviour's state from 2 to 0,
    // 15 cancels the Job, 18 clears pending, and 27 lowers the counter from 2 to 1.
    @Test fun fieldKindsChangeTheirPayloads() {
        val behavior = SideSheetBehavior<Any>(2)
        // Kind 8 takes the behaviour wrapped in an i0, not the behaviour itself.
        run(i0(behavior), 8)
        val job = Job()
        run(job, 15)
        // A null payload for kind 15 must not throw.
        run(null, 15)
        val state = ViewState(true)
        run(state, 18)
        val counter = TaskCounter(2)
        run(counter, 27)
        assertEquals(listOf(0, true, false, 1), listOf(behavior.state, job.isCancelled, state.pending, counter.pending))
    }

    // Builds a codec callback whose onFlushed records pendingFlushes at the moment of the call,
    // sets the count and the released flag, and runs kind 7 at once.
    private fun flushes(pending: Long, released: Boolean = false) = object : CodecCallback() { override fun onFlushed() { calls.add(pendingFlushes) } }
        .apply { pendingFlushes = pending; this.released = released; run(this, 7) }

    // With one flush pending, onFlushed sees 0, so the count is lowered before the callback is
    // called.
    @Test fun kind7FinishesTheLastFlush() {
        flushes(1)
        assertEquals(listOf(0L), calls)
    }

    // At zero, kind 7 still lowers the count to -1, stores an IllegalStateException and calls
    // nothing. A released callback keeps its count of 1 and is not called either.
    @Test fun kind7RecordsAnErrorPastZeroAndLeavesReleasedCallbacks() {
        val callback = flushes(0)
        assertTrue(callback.pendingError is IllegalStateException)
        assertEquals(listOf(-1L, 1L), listOf(callback.pendingFlushes, flushes(1, true).pendingFlushes))
        assertEquals(none, calls)
    }

    // Kind 10 runs the pending action and clears the field, so a second run on the same holder
    // does nothing.
    @Test fun kind10RunsThePendingActionOnce() {
        val deferred = DeferredAction { calls.add(10) }
        run(deferred, 10)
        run(deferred, 10)
        assertEquals(listOf(10), calls)
        assertNull(deferred.pending)
    }

    // Over four runs, two of them with scheduled set, startLoop is called only once and running
    // ends true, so a loop that is already running is not started again.
    @Test fun kind21StartsAScheduledLoopOnlyOnce() {
        val loop = object : FrameLoop() { override fun startLoop() { calls.add(21) } }
        run(loop, 21)
        loop.scheduled = true
        run(loop, 21)
        run(loop, 21)
        loop.scheduled = true
        run(loop, 21)
        assertEquals(listOf(21), calls)
        assertTrue(loop.running)
    }

    @Test fun kind12SendsTheActiveNetworksTransports() {
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        // New capabilities carry no transports; adding only Wi-Fi and attaching them to the active
        // network fixes what the runner will read.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        // Kind 12 sends the transport names of the active network as one list event, here
        // ["wifi"].
        run(ConnectivityUpdate({ calls.add(it) }, ConnectivityUpdate.Monitor(manager)), 12)
        assertEquals(listOf(listOf("wifi")), calls)
    }

    // Entries a and b with separator "," are stored as "a,b,", with a separator after the last
    // entry as well.
    @Test fun kind19StoresEachEntryFollowedByTheSeparator() {
        val preferences = app.getSharedPreferences("store", Context.MODE_PRIVATE)
        run(StoredQueue(",", preferences, "key").apply { entries.add("a"); entries.add("b") }, 19)
        assertEquals("a,b,", preferences.getString("key", null))
    }

    // Kind 20 logs once under the messaging tag, with the intent's action in the message, and
    // completes the result with null. The && skips get() unless the future is done, so the check
    // cannot block.
    @Test fun kind20LogsAndCompletesWithNull() {
        val task = IntentTask(Intent("act"))
        run(task, 20)
        assertTrue(task.result.isDone && task.result.get() == null)
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").single().msg.contains("act"))
    }

    // The broadcast reaches the receiver, whose onReceive runs kind 23 and, with options enabled,
    // sets state 3 with flag false. Kind 22 then unregisters the receiver from the registration's
    // context.
    @Test fun kind23SetsStateOnBroadcastUntilKind22Unregisters() {
        val receiver = StateReceiver(StateReceiver.Options(true), StateReceiver.Owner { state, flag -> calls.add(state to flag) })
        app.registerReceiver(receiver, IntentFilter("state"), Context.RECEIVER_NOT_EXPORTED)
        app.sendBroadcast(Intent("state"))
        // Broadcasts are delivered through the main looper, so idle(0) makes sure delivery happens
        // before the unregistration.
        idle(0)
        run(ReceiverRegistration(app, receiver), 22)
        assertTrue(shadowOf(app).registeredReceivers.isEmpty())
        assertEquals(listOf(3 to false), calls)
    }

    // The same serialization codec the API uses, so the messenger can decode requests and encode
    // replies.
    private val codec = InstanceManagerApi.codec.value
    // Lazy, so the manager's init posts the first cleanup 500 ms ahead inside each test. The
    // messenger records the channel and the decoded message, then replies with a three-element
    // list; a list longer than one counts as an error, which accounts for the one log the test
    // expects.
    private val manager by lazy { InstanceManager(FinalizationListener(InstanceManagerApi(BinaryMessenger { channel, message, reply ->
        calls.add(channel to codec.decodeMessage(message))
        reply(codec.encodeMessage(listOf("error", "message", null)))
    })), 500) }

    // Registers instance 7 in all three maps and queues its reference. After 500 ms the cleanup
    // drops the weak and strong entries, asks the host to remove id 7, logs the error reply and
    // posts itself again, so a task is still scheduled.
    @Test fun kind24ReleasesCollectedInstancesAndRepeats() {
        val instance = Any()
        val reference = InstanceReference(instance, manager)
        manager.apply { weakReferences[reference] = 7L; weakInstances[7L] = reference; strongInstances[7L] = instance }
        // Puts the reference on the manager's queue directly, as collection would, so the test
        // does not depend on garbage collection.
        reference.enqueue()
        idle(500)
        assertTrue(manager.weakInstances.isEmpty() && manager.strongInstances.isEmpty())
        assertEquals(listOf("dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference" to listOf(7L)), calls)
        assertTrue(ShadowLog.getLogsForTag("InstanceManager").single().msg.contains("7"))
        assertNotEquals(Duration.ZERO, shadowOf(getMainLooper()).nextScheduledTaskTime)
    }

    // A reference missing from weakReferences sends nothing. Once the manager is closed, the next
    // cleanup neither takes the queued reference nor reposts itself, so the reference is still in
    // the queue and nothing is left scheduled.
    @Test fun kind24SkipsUnknownReferencesAndStopsOnceClosed() {
        InstanceReference(Any(), manager).enqueue()
        idle(500)
        assertEquals(none, calls)
        manager.closed = true
        InstanceReference(Any(), manager).enqueue()
        idle(500)
        assertNotNull(manager.referenceQueue.poll())
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).nextScheduledTaskTime)
    }

    // Only type 2 has an initial estimate, 500 000; the listener records elapsed, bytes and
    // bitrate all as Longs so the lists compare equal.
    private fun meter(reset: Boolean) = BandwidthMeter(app, mapOf(2 to 500_000L), reset) { elapsed, bytes, bitrate -> calls.add(listOf(elapsed.toLong(), bytes, bitrate)) }

    // Kind 25 reaches the callback only through a WeakReference, so reachabilityFence keeps it
    // strongly reachable until the run is done; otherwise a collection could clear the reference
    // during the test.
    private fun BandwidthMeter.changeTo(type: Int) = NetworkCallback(this).let {
        run(NetworkTypeChange(WeakReference(it)) { type }, 25)
        Reference.reachabilityFence(it)
    }

    // With reset on, changing to type 2 reports the current sample, then adopts the type, the
    // country and the type-2 estimate, restarts the sample now and empties the window. The clock
    // does not move unless the looper idles, so the reported elapsed time is exactly 2500 ms, with
    // 9 bytes and the new estimate of 500 000.
    @Test fun kind25ResetsTheEstimateForANewCellularNetwork() {
        // The country comes from telephony as "de" and is stored upper-cased as "DE".
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("de")
        val meter = meter(true).apply { activeTransfers = 1; sampleStartMs = SystemClock.elapsedRealtime() - 2500; sampleBytes = 9; totalBytes = 9; totalElapsedMs = 9 }
        // The window is filled with non-default values so that the reset to empty, -1, 0, 0 can be
        // seen.
        val window = meter.sampleWindow.apply { samples.add(1); sortOrder = 1; nextIndex = 1; totalWeight = 1 }
        meter.changeTo(2)
        assertEquals(listOf(listOf(2500L, 9L, 500_000L)), calls)
        meter.apply { assertEquals(listOf(2, "DE", 500_000L, SystemClock.elapsedRealtime(), 0L, 0L, 0L), listOf(networkType, countryCode, bitrateEstimate, sampleStartMs, sampleBytes, totalBytes, totalElapsedMs)) }
        window.apply { assertEquals(listOf(0, -1, 0, 0), listOf(samples.size, sortOrder, nextIndex, totalWeight)) }
    }

    // Changing to type 8, which has no initial estimate, sets the type but reports nothing;
    // changing to the type already held reports nothing. Without reset, the first change to 2
    // reports zero elapsed, zero bytes and 500 000, and the later change to 3 leaves type 2.
    @Test fun kind25KeepsTheEstimateWhenNothingIsToReset() {
        val meter = meter(true)
        meter.changeTo(8)
        assertEquals(listOf(8, null), listOf(meter.networkType, meter.countryCode))
        meter.networkType = 2; meter.countryCode = "FR"
        meter.changeTo(2)
        assertEquals(none, calls)
        val fixed = meter(false)
        fixed.changeTo(2)
        fixed.changeTo(3)
        assertEquals(2, fixed.networkType)
        assertEquals(listOf(listOf(0L, 0L, 500_000L)), calls)
    }

    // A direct executor runs tasks inline, so the FIFO order of 1 then 2 is visible at once. When
    // running is already true, kind 29 starts nothing and leaves the new task queued.
    @Test fun kind29RunsQueuedTasksInOrderOneAtATime() {
        val serial = SerialExecutor { it.run() }
        serial.queue.addAll(listOf(Runnable { calls.add(1) }, Runnable { calls.add(2) }))
        run(serial, 29)
        assertEquals(listOf(1, 2), calls)
        serial.queue.add(Runnable { calls.add(3) })
        serial.running.set(true)
        run(serial, 29)
        assertEquals(1, serial.queue.size)
    }

    // The payload is cast to the type its kind expects, so a String for kind 5 fails with
    // ClassCastException.
    @Test fun aPayloadOfTheWrongTypeThrows() {
        assertThrows(ClassCastException::class.java) { run("text", 5) }
    }

    // Both creators take untyped arguments through the same function type; the Double 2.7 becomes
    // id 2, and the new segment links back to prev.
    @Test fun segmentObjectsCreateLinkedSegments() {
        val prev = SemaphoreSegment(1, null, 0)
        for (create in listOf<(Any, Any) -> Any?>(CreateSegmentAdapter, CreateSegmentFunction)) {
            val segment = create.invoke(2.7, prev) as SemaphoreSegment
            assertEquals(2L, segment.id)
            assertSame(prev, segment.prev)
        }
    }
}
