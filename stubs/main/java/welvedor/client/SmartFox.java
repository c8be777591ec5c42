// Stand-in for the SmartFox client API: the client, served by the in-process GameServer stand-in.
package welvedor.client;

import com.smartfoxserver.v2.GameServer;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import welvedor.client.core.BaseEvent;
import welvedor.client.core.IEventListener;
import welvedor.client.entities.Room;
import welvedor.client.entities.User;
import welvedor.client.exceptions.SFSValidationException;
import welvedor.client.requests.BaseRequest;
import welvedor.client.requests.JoinRoomRequest;
import welvedor.client.util.ConfigData;

/** Requests go to GameServer; its events reach the listeners on the server's thread. */
public class SmartFox implements ISmartFox
{
    private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<String, List<IEventListener>>();
    private final Set<String> groups = ConcurrentHashMap.newKeySet();
    private final SFSRoomManager roomManager = new SFSRoomManager();
    private final SocketEngine socketEngine = new SocketEngine();
    private volatile ConfigData config;
    private volatile boolean connected, connecting, joining;
    private volatile User mySelf;
    private volatile Room lastJoinedRoom;
    private volatile String sessionToken, cryptoKey;
    private int reconnectionSeconds;

    /**
     * The debug flag is ignored here, while the real client uses it to turn on its debug logging.
     */
    public SmartFox(boolean debug)
    {
    }

    /** The in-process server needs no HTTP tunnel. */
    public void setUseBlueBox(boolean useBlueBox)
    {
    }

    public String getConnectionMode() { return "socket"; }

    public void setReconnectionSeconds(int seconds) { reconnectionSeconds = seconds; }

    public int getReconnectionSeconds() { return reconnectionSeconds; }

    public void addEventListener(String type, IEventListener listener)
    {
        listeners.computeIfAbsent(type, t -> new CopyOnWriteArrayList<IEventListener>()).add(listener);
    }

    public void removeAllEventListeners() { listeners.clear(); }

    public Map<String, List<IEventListener>> getDispatcher() { return listeners; }

    public void connect(ConfigData cfg)
    {
        if (connected || connecting) return;
        config = cfg;
        connecting = true;
        GameServer.connect(this);
    }

    /** The server stand-in answers with "connectionLost". */
    public void disconnect()
    {
        if (connected || connecting) GameServer.disconnect(this);
    }

    public boolean isConnected() { return connected; }

    public boolean isConnecting() { return connecting; }

    public boolean isJoining() { return joining; }

    public void initCrypto() { GameServer.initCrypto(this); }

    /** A request that fails validate is dropped, as the client only logs it. */
    public void send(BaseRequest request)
    {
        try
        {
            request.validate(this);
        }
        catch (SFSValidationException e)
        {
            return;
        }
        request.execute(this);
        if (request instanceof JoinRoomRequest) joining = true;
        GameServer.request(this, request);
    }

    public ConfigData getConfig() { return config; }

    public User getMySelf() { return mySelf; }

    public Room getLastJoinedRoom() { return lastJoinedRoom; }

    /**
     * The room is looked up on the in-process server, not in the room list the real client keeps
     * for itself.
     */
    public Room getRoomByName(String name) { return GameServer.getRoom(name); }

    public SFSRoomManager getRoomManager() { return roomManager; }

    public String getSessionToken() { return sessionToken; }

    public String getHttpUploadURI()
    {
        return "http://" + config.getHost() + ":" + config.getHttpPort() + "/BlueBox/SFS2XFileUpload?sessHashId=" + sessionToken;
    }

    public SocketEngine getSocketEngine() { return socketEngine; }

    /** Keeps the client's state in step with the event, then hands it to the listeners of its type. */
    public void dispatchEvent(BaseEvent event)
    {
        Map<String, Object> args = event.getArguments();
        switch (event.getType())
        {
            case "connection":
                connecting = false;
                connected = Boolean.TRUE.equals(args.get("success"));
                // The token is a random UUID made here, while the real client gets its session
                // token from the server.
                if (connected) sessionToken = UUID.randomUUID().toString();
                break;
            case "cryptoInit":
                // This key is a random UUID too, while the real initCrypto fetches its key from
                // the server over HTTPS.
                if (Boolean.TRUE.equals(args.get("success"))) cryptoKey = UUID.randomUUID().toString();
                break;
            case "connectionLost":
                connected = connecting = false;
                cryptoKey = null;
                // and on as for "logout"
            case "logout":
                mySelf = null;
                lastJoinedRoom = null;
                groups.clear();
                break;
            case "login":
                mySelf = (User) args.get("user");
                break;
            case "roomJoin":
                lastJoinedRoom = (Room) args.get("room");
                // and on as for "roomJoinError"
            case "roomJoinError":
                joining = false;
                break;
            case "roomGroupSubscribe":
                groups.add((String) args.get("groupId"));
                break;
            case "roomGroupUnsubscribe":
                groups.remove(args.get("groupId"));
                break;
        }
        List<IEventListener> list = listeners.get(event.getType());
        if (list != null)
            for (IEventListener listener : list)
                listener.dispatch(event);
    }

    public class SFSRoomManager
    {
        public boolean containsGroup(String groupId) { return groups.contains(groupId); }

        /**
         * Gives at most the last joined room, and only while the own user is in its list, while
         * the real manager keeps every joined room.
         */
        public List<Room> getJoinedRooms()
        {
            Room room = lastJoinedRoom;
            return room != null && room.getUserList().contains(mySelf) ? Collections.singletonList(room) : Collections.<Room>emptyList();
        }
    }

    public class SocketEngine
    {
        public String getCryptoKey() { return cryptoKey; }

        public boolean isConnected() { return connected; }

        /** The in-process connection never drops on its own, so it never reconnects. */
        public boolean isReconnecting() { return false; }

        public long getReconnectionDelayMillis() { return reconnectionSeconds * 1000L; }

        public SocketEngine getSocket() { return this; }

        public int getReconnectionSeconds() { return reconnectionSeconds; }
    }
}
