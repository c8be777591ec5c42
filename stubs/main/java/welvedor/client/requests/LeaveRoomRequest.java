// Stand-in for the SmartFox client API: leaves the last joined room.
package welvedor.client.requests;

public class LeaveRoomRequest extends BaseRequest
{
    public LeaveRoomRequest()
    {
        super(14);
    }
}
