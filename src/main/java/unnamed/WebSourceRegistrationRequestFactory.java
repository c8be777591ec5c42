/*
 * Starts a WebSourceRegistrationRequest.Builder from the list of source parameters and the URI of
 * the top-level origin that registers them, passed straight to the platform constructor.
 */
package unnamed;

import android.adservices.measurement.WebSourceRegistrationRequest;
import android.net.Uri;

import java.util.List;

public abstract class WebSourceRegistrationRequestFactory {

    public static WebSourceRegistrationRequest.Builder create(List sourceParams, Uri topOriginUri) {
        return new WebSourceRegistrationRequest.Builder(sourceParams, topOriginUri);
    }
}
