/*
 * Holds the instance manager API that finalization reports go through.
 */
package listeners

import instances.InstanceManagerApi

class FinalizationListener(val api: InstanceManagerApi)
