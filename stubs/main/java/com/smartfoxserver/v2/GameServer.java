// Stand-in for the game server: an in-process server answering the SmartFox client stand-in.
package com.smartfoxserver.v2;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;

import welvedor.client.SmartFox;
import welvedor.client.core.BaseEvent;
import welvedor.client.entities.Room;
import welvedor.client.entities.User;
import welvedor.client.entities.variables.UserVariable;
import welvedor.client.requests.BaseRequest;
import welvedor.client.requests.ExtensionRequest;
import welvedor.client.requests.JoinRoomRequest;
import welvedor.client.requests.LeaveRoomRequest;
import welvedor.client.requests.LoginRequest;
import welvedor.client.requests.LogoutRequest;
import welvedor.client.requests.PublicMessageRequest;
import welvedor.client.requests.SetUserVariablesRequest;
import welvedor.client.requests.SubscribeRoomGroupRequest;
import welvedor.client.requests.UnsubscribeRoomGroupRequest;

/**
 * Handles every request in order on its own thread, which also delivers the events, as the
 * client's network thread would. Rooms are made on first join, in group "default".
 */
public class GameServer
{
    /**
     * Extension responders by command, set by a run or a test: (request params, sending user) to
     * the response params, or null for no answer. With none set for a command, nothing answers.
     */
    public static final Map<String, BiFunction<ISFSObject, User, ISFSObject>> responders = new ConcurrentHashMap<String, BiFunction<ISFSObject, User, ISFSObject>>();

    private static final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GameServer");
        t.setDaemon(true);
        return t;
    });
    private static final Map<String, Room> rooms = new ConcurrentHashMap<String, Room>();
    private static final List<SmartFox> clients = new CopyOnWriteArrayList<SmartFox>();
    private static final AtomicInteger ids = new AtomicInteger();

    public static void connect(SmartFox client)
    {
        thread.execute(() -> {
            clients.add(client);
            send(client, "connection", "success", true);
        });
    }

    public static void disconnect(SmartFox client)
    {
        thread.execute(() -> {
            clients.remove(client);
            leave(client, false);
            send(client, "connectionLost", "reason", "manual");
        });
    }

    public static void initCrypto(SmartFox client)
    {
        // Success here only means the client is connected; no key is fetched, unlike the client
        // library's initCrypto, which asks the server over HTTPS.
        thread.execute(() -> send(client, "cryptoInit", "success", clients.contains(client)));
    }

    public static void request(SmartFox client, BaseRequest request)
    {
        thread.execute(() -> handle(client, request));
    }

    public static Room getRoom(String name)
    {
        return rooms.get(name);
    }

    public static Room addRoom(String name, String groupId, int maxUsers)
    {
        return rooms.computeIfAbsent(name, n -> new Room(ids.incrementAndGet(), n, groupId, maxUsers));
    }

    private static void handle(SmartFox c, BaseRequest request)
    {
        // Nothing reaches the server from a client that is not connected, and only a login from
        // one that is not logged in.
        if (!clients.contains(c)) return;
        ISFSObject in = request.getMessage().getContent();
        User me = c.getMySelf();
        if (request instanceof LoginRequest)
        {
            if (me != null)
            {
                send(c, "loginError", "errorMessage", "Already logged in", "errorCode", (short) 6);
                return;
            }
            String name = in.getUtfString("un");
            // Any name is accepted and the zone and password are not checked, while the library's
            // server refuses a login to a zone it does not have.
            send(c, "login", "user", new User(name.isEmpty() ? "Guest#" + ids.incrementAndGet() : name, name.isEmpty()));
            return;
        }
        if (me == null) return;
        if (request instanceof LogoutRequest)
        {
            leave(c, true);
            send(c, "logout");
        }
        else if (request instanceof JoinRoomRequest)
        {
            String name = in.getUtfString("n");
            // A join to an unknown room creates it with room for 50 users, where the library's
            // server answers such a join with a roomJoinError.
            Room room = addRoom(name, "default", 50);
            if (room.getUserList().contains(me))
                send(c, "roomJoinError", "errorMessage", "User " + me.getName() + " is already in Room " + name);
            else if (room.getUserCount() >= room.getMaxUsers())
                send(c, "roomJoinError", "errorMessage", "Room " + name + " is full", "errorCode", (short) 20);
            else
            {
                leave(c, true);
                toRoom(room, "userEnterRoom", "room", room, "user", me);
                room.getUserList().add(me);
                send(c, "roomJoin", "room", room);
                countChanged(room);
            }
        }
        else if (request instanceof LeaveRoomRequest)
            leave(c, true);
        else if (request instanceof PublicMessageRequest)
        {
            Room room = roomOf(me);
            String message = in.getUtfString("m");
            if (room != null && message != null && !message.isEmpty())
                toRoom(room, "publicMessage", "room", room, "sender", me, "message", message);
        }
        else if (request instanceof SetUserVariablesRequest)
        {
            List<String> names = new ArrayList<String>();
            for (UserVariable v : (List<UserVariable>) in.getClass("vl"))
            {
                me.setVariable(v);
                names.add(v.getName());
            }
            Room room = roomOf(me);
            if (room != null)
                toRoom(room, "userVariablesUpdate", "user", me, "changedVars", names);
        }
        else if (request instanceof SubscribeRoomGroupRequest)
        {
            String group = in.getUtfString("g");
            if (c.getRoomManager().containsGroup(group))
                send(c, "roomGroupSubscribeError", "errorMessage", "Group is already subscribed: " + group);
            else
            {
                List<Room> newRooms = new ArrayList<Room>();
                for (Room room : rooms.values())
                    if (room.getGroupId().equals(group)) newRooms.add(room);
                send(c, "roomGroupSubscribe", "groupId", group, "newRooms", newRooms);
            }
        }
        else if (request instanceof UnsubscribeRoomGroupRequest)
        {
            String group = in.getUtfString("g");
            if (c.getRoomManager().containsGroup(group))
                send(c, "roomGroupUnsubscribe", "groupId", group);
            else
                send(c, "roomGroupUnsubscribeError", "errorMessage", "Group is not subscribed: " + group);
        }
        else if (request instanceof ExtensionRequest)
        {
            String cmd = in.getUtfString("c");
            BiFunction<ISFSObject, User, ISFSObject> responder = responders.get(cmd);
            // The responder gets the very object the client built, not a copy rebuilt from the
            // wire, so changing it changes the client's request.
            ISFSObject out = responder == null ? null : responder.apply(in.getSFSObject("p"), me);
            if (out != null)
                send(c, "extensionResponse", "cmd", cmd, "params", out);
        }
    }

    private static Room roomOf(User user)
    {
        for (Room room : rooms.values())
            if (room.getUserList().contains(user)) return room;
        return null;
    }

    /** Takes the client's user out of its room; the room's users and, if told, the user hear it. */
    private static void leave(SmartFox c, boolean tellUser)
    {
        User me = c.getMySelf();
        Room room = roomOf(me);
        if (room == null) return;
        room.getUserList().remove(me);
        if (tellUser) send(c, "userExitRoom", "room", room, "user", me);
        toRoom(room, "userExitRoom", "room", room, "user", me);
        countChanged(room);
    }

    /** The new count goes to the clients outside the room that subscribe to its group. */
    private static void countChanged(Room room)
    {
        for (SmartFox c : clients)
            if (c.getMySelf() != null && !room.getUserList().contains(c.getMySelf()) && c.getRoomManager().containsGroup(room.getGroupId()))
                send(c, "userCountChange", "room", room, "uCount", room.getUserCount());
    }

    private static void toRoom(Room room, String type, Object... args)
    {
        for (SmartFox c : clients)
            if (room.getUserList().contains(c.getMySelf())) send(c, type, args);
    }

    private static void send(SmartFox c, String type, Object... args)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < args.length; i += 2)
            map.put((String) args[i], args[i + 1]);
        // Events go straight to the client's dispatchEvent with no network or serialization
        // between, so the Room and User objects in them are the same instances the server holds.
        c.dispatchEvent(new BaseEvent(type, map));
    }
}
