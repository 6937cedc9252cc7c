/*
 * Sends one message on the named channel: the codec encodes it, the messenger carries it, and the
 * raw reply is decoded before it reaches Reply.
 */
package channels

import messages.BinaryMessenger
import messages.MessageCodec

class MessageChannel(val messenger: BinaryMessenger, val name: String, val codec: MessageCodec, val taskQueue: Any?) {
    fun interface Reply { fun reply(message: Any?) }

    fun send(message: Any?, reply: Reply) = messenger.send(name, codec.encodeMessage(message)) { reply.reply(codec.decodeMessage(it)) }
}
