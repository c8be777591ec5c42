// Stand-in for the SmartFox client API: logs in to a zone; an empty name asks for a guest.
package welvedor.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class LoginRequest extends BaseRequest
{
    public LoginRequest(String userName, String password, String zoneName)
    {
        this(userName, password, zoneName, null);
    }

    public LoginRequest(String userName, String password, String zoneName, ISFSObject params)
    {
        super(1);
        sfso.putUtfString("un", userName);
        sfso.putUtfString("pw", password);
        sfso.putUtfString("zn", zoneName);
        if (params != null)
            sfso.putSFSObject("p", params);
    }
}
