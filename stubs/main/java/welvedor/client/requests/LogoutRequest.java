// Stand-in for the SmartFox client API: logs the user out of the zone.
package welvedor.client.requests;

public class LogoutRequest extends BaseRequest
{
    public LogoutRequest()
    {
        super(2);
    }
}
