/*
 * Responds to a load-balancer error message by dispatching a loadBalancerError cluster event with
 * an empty parameter map, ignoring the message content and the controller reference.
 */
package welvedor.client.controllers.system;

import java.util.HashMap;

import welvedor.client.ISmartFox;
import welvedor.client.bitswarm.IMessage;
import welvedor.client.controllers.IResHandler;
import welvedor.client.controllers.SystemController;
import welvedor.client.core.SFSClusterEvent;

public class ResLoadBalancerError implements IResHandler
{
    public void handleResponse(ISmartFox smartFox, SystemController sysControllerRef, IMessage message)
    {
        // Dispatch a specific Cluster event
        smartFox.dispatchEvent(new SFSClusterEvent("loadBalancerError", new HashMap()));
    }
}
