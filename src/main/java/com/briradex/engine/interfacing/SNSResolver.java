/*
 * Declares callbacks for acceptance on three platforms, for denial, for a disabled endpoint with
 * its PushMessage, and for exception, error and trace logging.
 */
package com.briradex.engine.interfacing;

import com.briradex.engine.network.PushMessage;

public interface SNSResolver {
    public void onAndroidAccepted();
    public void onAppleAccepted();
    public void onKindleAccepted();
    public void onDenial();
    public void onEndpointDisabled(PushMessage pm);
    public void logException(Exception xpt);
    public void traceError(String errorString);
    public void trace(String message);
}
