// Stand-in for the vendor's signature library (com.oplus.signature, no artifact): checks a config
// file's signature (SHA256withECDSA) against a public key given as hex DER.
package com.oplus.signature.verify;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public final class SignatureUtil {
    private SignatureUtil() {
    }

    public static final class VerificationUtil {
        private VerificationUtil() {
        }

        /** False for a bad signature, a bad key or any other failure. */
        public static boolean verify(byte[] data, byte[] sign, String publicKeyHex) {
            try {
                byte[] der = new byte[publicKeyHex.length() / 2];
                for (int i = 0; i < der.length; i++) {
                    der[i] = (byte) Integer.parseInt(publicKeyHex.substring(2 * i, 2 * i + 2), 16);
                }
                PublicKey key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(der));
                Signature signature = Signature.getInstance("SHA256withECDSA");
                signature.initVerify(key);
                signature.update(data);
                return signature.verify(sign);
            } catch (Exception e) {
                return false;
            }
        }
    }
}
