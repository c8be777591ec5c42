// Stand-in for the SmartFox client API: a chat message to the users of the last joined room.
package welvedor.client.requests;

public class PublicMessageRequest extends BaseRequest
{
    public PublicMessageRequest(String message)
    {
        super(7);
        if (message != null)
            sfso.putUtfString("m", message);
    }
}
