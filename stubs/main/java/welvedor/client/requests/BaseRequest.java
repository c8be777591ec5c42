// Stand-in for the SmartFox client API: a request; its parameters travel in sfso.
package welvedor.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import welvedor.client.ISmartFox;
import welvedor.client.bitswarm.IMessage;
import welvedor.client.exceptions.SFSValidationException;

public class BaseRequest
{
    protected final ISFSObject sfso = new SFSObject();
    private final int id;

    public BaseRequest(int id)
    {
        this.id = id;
    }

    /** SmartFox.send runs this first and drops a request that fails it. */
    public void validate(ISmartFox sfs) throws SFSValidationException
    {
    }

    /** SmartFox.send runs this after validate, to fill sfso. */
    public void execute(ISmartFox sfs)
    {
    }

    public IMessage getMessage()
    {
        return () -> sfso;
    }
}
