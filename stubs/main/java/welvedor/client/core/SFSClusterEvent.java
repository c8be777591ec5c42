// Stand-in for the SmartFox client API: an event of the cluster (load balancer) handlers.
package welvedor.client.core;

import java.util.Map;

public class SFSClusterEvent extends BaseEvent
{
    public SFSClusterEvent(String type, Map<String, Object> arguments)
    {
        super(type, arguments);
    }
}
