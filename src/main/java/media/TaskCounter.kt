/*
 * Mutable count of pending tasks, which a runner lowers by one.
 */
package media

class TaskCounter(var pending: Int)
