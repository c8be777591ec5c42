// Stand-in for the SmartFox client API: the settings of a room to create.
package welvedor.client.requests;

public class RoomSettings
{
}
