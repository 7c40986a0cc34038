package ir.bellenor.location;

import java.security.GeneralSecurityException;

/**
 * Stand-in for the ad service's cipher, which hides its addresses and can't be had. It holds no
 * key and decrypts nothing: decrypt always throws, so its callers keep the text they have.
 */
public class AesCipher {
    public AesCipher(String key) {
    }

    public String decrypt(String text) throws GeneralSecurityException {
        throw new GeneralSecurityException("no cipher in the stand-in");
    }
}
