// Stand-in for the SmartFox client API: a message and its content.
package welvedor.client.bitswarm;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public interface IMessage
{
    ISFSObject getContent();
}
