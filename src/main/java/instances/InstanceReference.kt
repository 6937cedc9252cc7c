/*
 * Weak reference registered with its manager's queue, so clearing it queues it for the manager's
 * cleanup.
 */
package instances

import java.lang.ref.WeakReference

class InstanceReference(instance: Any, manager: InstanceManager) : WeakReference<Any>(instance, manager.referenceQueue)
