/*
 * Channel reply that hands the decoded message to a RemovalCallback for its error check.
 */
package webview

import callbacks.RemovalCallback
import channels.MessageChannel

class ReplyCallback(val callback: RemovalCallback, val kind: Int) : MessageChannel.Reply {
    override fun reply(message: Any?) = callback.onReply(message)
}
