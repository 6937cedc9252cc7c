/*
 * Single-method job that a runner invokes through execute.
 */
package jobs

fun interface ScheduledJob { fun execute() }
