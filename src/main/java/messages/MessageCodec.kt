/*
 * Converts messages to and from byte buffers; SerializationCodec uses Java object serialization,
 * so a message must be Serializable, and null stays null both ways.
 */
package messages

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.nio.ByteBuffer

interface MessageCodec {
    fun encodeMessage(message: Any?): ByteBuffer?

    fun decodeMessage(message: ByteBuffer?): Any?
}

/** Java serialization; null stays null. */
object SerializationCodec : MessageCodec {
    override fun encodeMessage(message: Any?): ByteBuffer? = message?.let {
        val bytes = ByteArrayOutputStream()
        // Closing the stream flushes it, so toByteArray afterwards sees every written byte.
        ObjectOutputStream(bytes).use { stream -> stream.writeObject(it) }
        ByteBuffer.wrap(bytes.toByteArray())
    }

    override fun decodeMessage(message: ByteBuffer?): Any? = message?.let {
        // Copies only the bytes between position and limit, and reading advances the buffer's
        // position.
        val bytes = ByteArray(it.remaining())
        it.get(bytes)
        ObjectInputStream(ByteArrayInputStream(bytes)).use { stream -> stream.readObject() }
    }
}
