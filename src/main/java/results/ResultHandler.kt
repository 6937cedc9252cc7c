/*
 * A handler for one result, and an empty marker type for its source.
 */
package results

fun interface ResultHandler { fun onResult(result: Any?) }

interface ResultSource
