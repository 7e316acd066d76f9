package app.blob;

/**
 * Stores a byte array.
 */

public class ByteHolder {
    /**
     * Public and mutable; null until assigned, and readers get the array itself.
     */
    public byte[] data;
}
