/*
 * Host API over a binary messenger; its shared serialization codec is created on first use and
 * then reused.
 */
package instances

import messages.BinaryMessenger
import messages.MessageCodec
import messages.SerializationCodec

class InstanceManagerApi(val messenger: BinaryMessenger) {
    companion object {
        val codec: Lazy<MessageCodec> = lazy { SerializationCodec }
    }
}
