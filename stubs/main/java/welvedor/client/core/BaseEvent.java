// Stand-in for the SmartFox client API: an event with a type and named arguments.
package welvedor.client.core;

import java.util.Map;

public class BaseEvent
{
    private final String type;
    private final Map<String, Object> arguments;

    public BaseEvent(String type, Map<String, Object> arguments)
    {
        this.type = type;
        this.arguments = arguments;
    }

    public String getType() { return type; }

    public Map<String, Object> getArguments() { return arguments; }
}
