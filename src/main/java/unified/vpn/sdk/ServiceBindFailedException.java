/*
 * Error raised when Android refuses a service bind; it carries a fixed message and a fixed tracker
 * name.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

public class ServiceBindFailedException extends VpnException {
    public ServiceBindFailedException() {
        super("Can not bind remote service");
    }

    @NonNull
    @Override
    public String toTrackerName() {
        return "ServiceBindFailedException";
    }
}
