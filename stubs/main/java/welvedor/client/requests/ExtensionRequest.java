// Stand-in for the SmartFox client API: a command for the server'\''s extension.
package welvedor.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class ExtensionRequest extends BaseRequest
{
    public ExtensionRequest(String cmd, ISFSObject params)
    {
        super(13);
        sfso.putUtfString("c", cmd);
        sfso.putSFSObject("p", params);
    }
}
