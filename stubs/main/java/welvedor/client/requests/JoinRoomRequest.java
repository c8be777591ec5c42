// Stand-in for the SmartFox client API: joins the room of that name, leaving the last joined one.
package welvedor.client.requests;

public class JoinRoomRequest extends BaseRequest
{
    public JoinRoomRequest(String name)
    {
        super(4);
        sfso.putUtfString("n", name);
    }
}
