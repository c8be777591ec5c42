// Stand-in for the SmartFox client API: what the response handlers see of the client.
package welvedor.client;

import welvedor.client.core.BaseEvent;
import welvedor.client.entities.User;
import welvedor.client.util.ConfigData;

public interface ISmartFox
{
    ConfigData getConfig();

    User getMySelf();

    void dispatchEvent(BaseEvent event);
}
