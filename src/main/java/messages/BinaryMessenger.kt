package messages

import java.nio.ByteBuffer

/** The host hands it in. */
fun interface BinaryMessenger { fun send(channel: String, message: ByteBuffer?, reply: (ByteBuffer?) -> Unit) }
