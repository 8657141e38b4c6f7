/*
 * Source of a byte array that also supports a flush operation.
 */
package unnamed;

interface Payload {
    byte[] getBytes();

    void flush();
}
