/*
 * Compresses the whole bitmap to JPEG in memory at the given quality and returns a stream over
 * those bytes.
 */
package unnamed

import android.graphics.Bitmap
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream

fun Bitmap.toJpegStream(quality: Int): InputStream = ByteArrayOutputStream()
        .apply { compress(Bitmap.CompressFormat.JPEG, quality, this) }
        .run { ByteArrayInputStream(toByteArray()) }
