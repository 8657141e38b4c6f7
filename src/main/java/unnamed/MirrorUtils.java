/*
 * Maps between camera rotations and EXIF orientation codes, and reads the orientation tag from
 * JPEG bytes. getCaptureRotation adds the orientation read from the JPEG to the stored camera
 * orientation for the chosen facing. readExifOrientation finds the Exif segment, checks the TIFF
 * byte order, and scans the first IFD's 12-byte entries for the orientation tag, with readIntValue
 * decoding every multi-byte field. Each parse failure is logged and yields 0.
 */
package unnamed;

import android.content.Context;

import com.renvozo.library.camera.MTCamera;

public class MirrorUtils {
    /**
     * Each of 0, 90, 180 and 270 degrees maps to one code without mirroring and another with it.
     * For example, 90 gives 6, or 5 when mirrored.
     */
    public static int getExifCodeForRotation(int rotation, boolean shouldMirror) {
        if (rotation == 0) {
            return !shouldMirror ? 1 : 2;
        } else if (rotation == 90) {
            return !shouldMirror ? 6 : 5;
        } else if (rotation == 180) {
            return !shouldMirror ? 3 : 4;
        } else if (rotation == 270) {
            return !shouldMirror ? 8 : 7;
        }
        // Any other rotation falls back to the codes used for 0 degrees.
        return !shouldMirror ? 1 : 2;
    }

    /**
     * Returns degrees in the range 0 to 359. For example, EXIF orientation 6 gives 90; a stored
     * value of 2 becomes 180; the result is (90 + 180) % 360 = 270.
     */
    public static int getCaptureRotation(Context context, byte[] jpegData, boolean isFrontCamera, int displayRotation) {
        int cameraOrientation;
        int readExifOrientation = readExifOrientation(jpegData);
        if (isFrontCamera) {
            cameraOrientation = CameraPrefs.getImageOrientation(context, MTCamera.Facing.FRONT);
            // Stored values 1 to 3 are scaled to degrees; any other value, including 0, is added
            // as it is.
            if (cameraOrientation == 1 || cameraOrientation == 2 || cameraOrientation == 3) {
                cameraOrientation *= 90;
            }
        } else {
            cameraOrientation = CameraPrefs.getImageOrientation(context, MTCamera.Facing.BACK);
            if (cameraOrientation == 1 || cameraOrientation == 2 || cameraOrientation == 3) {
                cameraOrientation *= 90;
            }
        }
        return (readExifOrientation + cameraOrientation) % 360;
    }

    /**
     * Returns 0, 90, 180 or 270, and returns 0 for null input, a missing segment or tag, or
     * malformed data.
     */
    public static int readExifOrientation(byte[] exifBuffer) {
        int length = 0;
        int offset;
        if (exifBuffer == null) {
            return 0;
        }
        int remaining = exifBuffer.length;
        int checkedOffset = 0;
        // Walk the JPEG markers until the APP1 segment carrying the "Exif" header is found
        scan:
        while (true) {
            // The scan stops without finding Exif when fewer than four bytes remain or the current
            // byte is not 0xFF.
            if (checkedOffset + 3 >= remaining || (exifBuffer[checkedOffset] & 255) != 255) {
                offset = 0;
                break;
            }
            int markerType = exifBuffer[checkedOffset + 1] & 255;
            // A repeated 0xFF is fill, so the scan moves one byte forward and looks for the marker
            // again.
            if (markerType == 255) {
                checkedOffset++;
            } else {
                checkedOffset += 2;
                switch (markerType) {
                    case 216:
                    // These markers carry no length field, so only the two marker bytes are
                    // skipped.
                    case 1:
                        break;
                    // Reaching either of these markers ends the search with nothing found.
                    case 217:
                    case 218:
                        offset = 0;
                        break scan;
                    default:
                        int segmentLength = readIntValue(exifBuffer, checkedOffset, 2, false);
                        // The big-endian length counts its own two bytes, so a value below 2 or
                        // one that runs past the buffer aborts the parse.
                        if (segmentLength < 2 || checkedOffset + segmentLength > remaining) {
                            CameraLog.error("ExifUtils", "Invalid length");
                            return 0;
                        }
                        // The Exif check reads 4 header bytes after the length field, then
                        // requires 2 zero bytes; the TIFF data then starts 8 bytes into the
                        // segment, and length is the segment size minus those 8 bytes.
                        if (markerType == 225 && segmentLength >= 8 && readIntValue(exifBuffer, checkedOffset + 2, 4, false) == 1165519206 && readIntValue(exifBuffer, checkedOffset + 6, 2, false) == 0) {
                            offset = checkedOffset + 8;
                            length = segmentLength - 8;
                            break scan;
                        }
                        checkedOffset += segmentLength;
                        break;
                }
            }
        }
        // A length of 0 means no Exif segment was found; anything up to 8 bytes cannot hold the
        // TIFF header.
        if (length <= 8) {
            CameraLog.warn("ExifUtils", "Orientation not found");
            return 0;
        }
        // TIFF header: "II*\0" for little endian, "MM\0*" for big endian
        int byteOrder = readIntValue(exifBuffer, offset, 4, false);
        // The 4 header bytes are always read big-endian here, since the byte order is not yet
        // known.
        if (byteOrder != 1229531648 && byteOrder != 1296891946) {
            CameraLog.error("ExifUtils", "Invalid byte order");
            return 0;
        }
        boolean littleEndian = byteOrder == 1229531648;
        // The stored IFD offset is measured from the TIFF start; the 2 added bytes skip the entry
        // count, so entryOffset points at the first entry.
        int ifdOffset = readIntValue(exifBuffer, offset + 4, 4, littleEndian) + 2;
        // A raw offset below 8 would overlap the 8-byte header, and one past the payload would
        // leave no room for the count.
        if (ifdOffset >= 10 && ifdOffset <= length) {
            int remainingLength = length - ifdOffset;
            int entryOffset = offset + ifdOffset;
            int entryCount = readIntValue(exifBuffer, entryOffset - 2, 2, littleEndian);
            while (true) {
                int nextCount = entryCount - 1;
                // Each IFD entry takes 12 bytes, so the loop stops when the entries run out or a
                // whole entry no longer fits.
                if (entryCount <= 0 || remainingLength < 12) {
                    break;
                } else if (readIntValue(exifBuffer, entryOffset, 2, littleEndian) == 274) {
                    // 274 is the orientation tag
                    int orientation = readIntValue(exifBuffer, entryOffset + 8, 2, littleEndian);
                    // The value sits 8 bytes into the entry: 1 gives 0, 3 gives 180, 6 gives 90
                    // and 8 gives 270; any other value gives 0.
                    if (orientation != 1) {
                        if (orientation != 3) {
                            if (orientation != 6) {
                                if (orientation != 8) {
                                    CameraLog.debug("ExifUtils", "Unsupported orientation");
                                    return 0;
                                }
                                return 270;
                            }
                            return 90;
                        }
                        return 180;
                    }
                    return 0;
                } else {
                    entryOffset += 12;
                    remainingLength -= 12;
                    entryCount = nextCount;
                }
            }
            CameraLog.warn("ExifUtils", "Orientation not found");
            return 0;
        }
        CameraLog.error("ExifUtils", "Invalid offset");
        return 0;
    }

    /**
     * Reads length bytes (1 to 4) as an unsigned number. Big-endian reads forward from offset;
     * little-endian starts at the last byte and walks back, so bytes 01 02 give 258 big-endian and
     * 513 little-endian.
     */
    private static int readIntValue(byte[] buf, int offset, int length, boolean littleEndian) {
        int position = littleEndian ? (offset + length) - 1 : offset;
        int step = littleEndian ? -1 : 1;
        int ret = 0;
        while (true) {
            int n = length - 1;
            if (length <= 0) {
                return ret;
            }
            // Four bytes can fill all 32 bits, so a value with the top bit set comes back
            // negative.
            ret = (ret << 8) | (buf[position] & 255);
            position += step;
            length = n;
        }
    }

    /**
     * Returns the stored auto-mirror preference for the front camera and false for the back
     * camera.
     */
    public static boolean isEuropeanLocale(Context context, boolean isFrontCamera) {
        if (isFrontCamera) {
            return CameraPrefs.isAutoMirror(context);
        }
        return false;
    }
}
