package welvedor.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

import welvedor.client.ISmartFox;
import welvedor.client.entities.Room;
import welvedor.client.entities.match.MatchExpression;
import welvedor.client.exceptions.SFSValidationException;

/**
* Joins a Room matching the given {@link MatchExpression} in the given Groups, or creates
* a new Room from the given {@link RoomSettings} if none matches.
* Optionally a Room to leave can be passed along with the request.
*/
public class QuickJoinOrCreateRoomRequest extends BaseRequest
{
    /** SFSObject request parameter key - The room to leave. */
    public static final String KEY_ROOM_TO_LEAVE  = "tl";

    /** SFSObject request parameter key - The group list to search a match into or to create the Room. */
    public static final String KEY_GROUP_LIST     = "gl";

    /** SFSObject request parameter key - The user defined match expression */
    public static final String KEY_MATCH_EXPRESSION = "me";

    /** SFSObject request parameter key - The requested room settings object */
    public static final String KEY_ROOM_SETTINGS  = "rs";

    private final MatchExpression exp;
    private final List<String> groupList;
    private final RoomSettings settings;
    private final Room roomToLeave;
    /**
     * Built once in the constructor; validate and execute both delegate the room settings work to
     * it.
     */
    private final CreateRoomRequest createRoomRequest;


    public QuickJoinOrCreateRoomRequest(MatchExpression expr, List<String> groupList, RoomSettings roomSettings)
    {
        this(expr, groupList, roomSettings, null);
    }


    public QuickJoinOrCreateRoomRequest(MatchExpression expr, List<String> groupList, RoomSettings roomSettings, Room roomToLeave)
    {
        super(31);
        this.exp = expr;
        this.groupList = groupList;
        this.settings = roomSettings;
        this.roomToLeave = roomToLeave;

        // Prepare the CreateRoom request
        createRoomRequest = new CreateRoomRequest(roomSettings, false, null);
    }

    @Override
    public void execute(ISmartFox sfs)
    {
        // Run the CreateRoom request to build the Room settings data
        createRoomRequest.execute(sfs);

        // Fill the request object with the CreateRoom request data
        ISFSObject roomData = createRoomRequest.getMessage().getContent();

        // exp must be non-null here; validate reports a missing expression before execute runs.
        sfso.putSFSArray(KEY_MATCH_EXPRESSION, exp.toSFSArray());
        sfso.putUtfStringArray(KEY_GROUP_LIST, groupList);
        sfso.putSFSObject(KEY_ROOM_SETTINGS, roomData);

        // The "tl" key is left out entirely when there is no room to leave.
        if (roomToLeave != null)
            sfso.putInt(KEY_ROOM_TO_LEAVE, roomToLeave.getId());
    }

    @Override
    public void validate(ISmartFox sfs) throws SFSValidationException
    {
        List<String> errors = new ArrayList<String>();

        if (exp == null)
            errors.add("Missing MatchExpression parameter");

        // A null list and an empty list are reported with different messages, and both are
        // rejected.
        if (groupList == null)
            errors.add("List of groups to search is null");

        else if (groupList.isEmpty())
            errors.add("Empty list of groups to search");

        if (settings == null)
            errors.add("No Room settings provided");

        // CreateRoom errors are merged into this list so the caller gets every problem in one
        // exception.
        try
        {
            createRoomRequest.validate(sfs);
        }
        catch (SFSValidationException e)
        {
            errors.addAll(e.getErrors());
        }

        // Throws only after every check has run, never on the first failure.
        if (!errors.isEmpty())
            throw new SFSValidationException("QuickJoinOrCreateRoom request error", errors);
    }
}
