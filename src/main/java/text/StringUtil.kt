package text

import java.util.Locale

object StringUtil {
    /** Upper case in Locale.US, as country codes are written. */
    fun normalize(text: String?): String? = text?.uppercase(Locale.US)
}
