// Stand-in for the SmartFox client API: asks for a new room (the server stand-in answers none).
package welvedor.client.requests;

import welvedor.client.entities.Room;

public class CreateRoomRequest extends BaseRequest
{
    public CreateRoomRequest(RoomSettings settings, boolean autoJoin, Room roomToLeave)
    {
        super(6);
    }
}
