/*
 * Base for checked VPN errors that carry a message, with each subclass giving its own name for
 * tracking.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

public abstract class VpnException extends Exception {
    public VpnException(@NonNull String message) {
        super(message);
    }

    @NonNull
    public abstract String toTrackerName();
}
