/*
 * Mutable holder for one optional runnable, which a runner may clear after running it.
 */
package activity

class DeferredAction(var pending: Runnable?)
