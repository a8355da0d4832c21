/*
 * Casts the given object to a biometric prompt authentication result; any other type throws
 * ClassCastException.
 */
package vpn;

import android.hardware.biometrics.BiometricPrompt;

public abstract class BiometricResults {
    public static void consumeResult(Object obj) {
        BiometricPrompt.AuthenticationResult result = (BiometricPrompt.AuthenticationResult) obj;
    }
}
