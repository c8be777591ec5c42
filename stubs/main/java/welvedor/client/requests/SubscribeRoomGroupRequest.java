// Stand-in for the SmartFox client API: subscribes to the rooms of a group.
package welvedor.client.requests;

public class SubscribeRoomGroupRequest extends BaseRequest
{
    public SubscribeRoomGroupRequest(String groupId)
    {
        super(15);
        sfso.putUtfString("g", groupId);
    }
}
