// Stand-in for the SmartFox client API: unsubscribes from the rooms of a group.
package welvedor.client.requests;

public class UnsubscribeRoomGroupRequest extends BaseRequest
{
    public UnsubscribeRoomGroupRequest(String groupId)
    {
        super(16);
        sfso.putUtfString("g", groupId);
    }
}
