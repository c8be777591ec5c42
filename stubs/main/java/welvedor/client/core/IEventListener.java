// Stand-in for the SmartFox client API: receives the events it was added for.
package welvedor.client.core;

public interface IEventListener
{
    void dispatch(BaseEvent event);
}
