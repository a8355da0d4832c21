/*
 * Holds a key of exactly 32 bytes, rejects any other length on construction, and encodes it as
 * single-line Base64.
 */
package crypto;

import android.util.Base64;

/**
 * A WireGuard key: 32 bytes.
 */
public final class TunnelKey {
    public final byte[] bytes;

    public TunnelKey(byte[] bytes) {
        if (bytes.length != 32) {
            throw new IllegalArgumentException("A key has 32 bytes, not " + bytes.length);
        }
        // The caller's array is kept as is, not copied.
        this.bytes = bytes;
    }

    public String encoded() {
        return Base64.encodeToString(this.bytes, Base64.NO_WRAP);
    }
}
