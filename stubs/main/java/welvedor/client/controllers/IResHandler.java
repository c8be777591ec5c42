// Stand-in for the SmartFox client API: handles one kind of server response.
package welvedor.client.controllers;

import welvedor.client.ISmartFox;
import welvedor.client.bitswarm.IMessage;

public interface IResHandler
{
    void handleResponse(ISmartFox smartFox, SystemController sysControllerRef, IMessage message);
}
