// Stand-in for the SmartFox client API: a room of the game server and the users in it.
package welvedor.client.entities;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Room
{
    private final int id;
    private final String name;
    private final String groupId;
    private final int maxUsers;
    private final List<User> users = new CopyOnWriteArrayList<User>();

    public Room(int id, String name, String groupId, int maxUsers)
    {
        this.id = id;
        this.name = name;
        this.groupId = groupId;
        this.maxUsers = maxUsers;
    }

    public int getId() { return id; }

    public String getName() { return name; }

    public String getGroupId() { return groupId; }

    public int getMaxUsers() { return maxUsers; }

    public int getCapacity() { return maxUsers; }

    public int getUserCount() { return users.size(); }

    /** The live list; the server stand-in adds and removes its users. */
    public List<User> getUserList() { return users; }
}
