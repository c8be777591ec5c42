/*
 * Starts a WebTriggerRegistrationRequest.Builder from the list of trigger parameters and the
 * destination URI, passed straight to the platform constructor without checks.
 */
package unnamed;

import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.net.Uri;

import java.util.List;

public abstract class WebTriggerRegistrationRequestFactory {

    public static WebTriggerRegistrationRequest.Builder create(List triggerParams, Uri destination) {
        return new WebTriggerRegistrationRequest.Builder(triggerParams, destination);
    }
}
