// Stand-in for the SmartFox client API: a user of the game server.
package welvedor.client.entities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import welvedor.client.entities.variables.UserVariable;

public class User
{
    private final String name;
    private final boolean guest;
    private final Map<String, UserVariable> variables = new ConcurrentHashMap<String, UserVariable>();

    /**
     * Takes no numeric id, unlike the users of the real client.
     */
    public User(String name, boolean guest)
    {
        this.name = name;
        this.guest = guest;
    }

    public String getName() { return name; }

    public boolean isGuest() { return guest; }

    public UserVariable getVariable(String name) { return variables.get(name); }

    public void setVariable(UserVariable variable) { variables.put(variable.getName(), variable); }
}
