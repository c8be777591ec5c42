/*
 * Holds the client's shared caches of users, avatar images and topic colors, and turns indexed
 * server responses into user objects and moderation slides. getUser and getAvatarImage create an
 * entry on first request and return the same instance afterwards, so every method that touches a
 * user or image shares these maps. The constructor creates empty collections and starts a
 * background read of stored Facebook friend ids. init must run afterwards to read the
 * first-install flag and build the generic avatars and placeholder user, and initSelf needs a
 * connected ConnectionManager. update, given a time step, sends avatar and friend queries that
 * were flagged earlier.
 */
package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.AvatarType;
import com.briradex.engine.orm.FacebookIcon;
import com.briradex.engine.orm.GraphUserNq;
import com.briradex.engine.orm.PhoneContact;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.popovers.PopoverUserModerated;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Initializer
{
    EngineController engine;
    public Preferences cachePrefs;
    public int randomUserIndex;
    /**
     * Cache of users keyed by the decimal string of their id, filled only through getUser.
     */
    public HashMap<String,UserCG> userMaster;
    /**
     * Cache of avatar images keyed by image name, filled by getAvatarImage and pruned by
     * removeAvatarImage.
     */
    public HashMap<String,AvatarImage> avatarImageMaster;
    public HashMap<String, FacebookIcon> facebookIconMaster;
    /**
     * Topic id to color, filled once by initTopicColors with ids 1 to 13.
     */
    public HashMap<Integer, Color> topicColors;
    /**
     * Fifteen generic images built by initSpoofs and sampled by getGenericImage.
     */
    public List<AvatarImage> genericAvatarImages;
    public List<UserCG> randomUsers;
    public List<UserCG> randomRecentUsers;
    public List<UserCG> searchedUsers;
    public List<PrivateMessage> dummyMessages;
    public List<PrivateMessage> dummyMessageThreadToppers; // just thread top-most messages' for dummy data
    public List<UserCG> dummyUsers;
    public List<RoomCG> dummyRooms;
    public List<RoomGroupCG> dummyRoomGroups;
    /**
     * Placeholder user with id 0 and a blank username, set as the focus user by initSpoofs.
     */
    public UserCG emptyUser;
    int randomRecentUserIndex;
    Random generator;
    private UserCG self;
    private boolean firstInstall;
    /**
     * Set by scheduleAvatarSet and cleared by update once the stored name has been sent.
     */
    boolean initialAvatarSetRequested;
    public boolean categoriesInitiated;
    public boolean categoriesJustUpdated;
    String scheduledAvatarName;
    public UserCG opponent;
    public boolean reviewModeChecked;
    public ModTempUserInfo genericModInfoHolder;
    /**
     * When true, update queries Facebook friends with the app once the connection allows it, then
     * clears the flag.
     */
    boolean scheduleFacebookFriendsWithAppQuery;
    public List<UserCG> facebookFriendsWithApp;
    public List<GraphUserNq> facebookFriends;
    public List<PhoneContact> phoneContacts;
    /**
     * Facebook ids already added as friends; synchronized because the constructor's background
     * thread fills it while other code may run.
     */
    List<Long> alreadyAddedFriends;
    List<Long> facebookFriendIdsToMakeGameFriends;
    Preferences facebookFriendsPrefs;
    /**
     * Number of entries in the invite string most recently built by getSelectedFacebookFriends,
     * getSelectedPhoneContacts or getTopFacebookFriends.
     */
    int pendingInviteUsersN;
    ModAction currentModAction;
    String modReason;



    public Initializer(EngineController engine)
    {
        this.engine = engine;

        Runnable prefsFriendsRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                lookupAlreadyAddedFriends();
            }
        };

        // The list must exist before the thread below starts, because lookupAlreadyAddedFriends
        // adds to it from that thread.
        alreadyAddedFriends = Collections.synchronizedList(new ArrayList<Long>());

        // The stored-friends read runs off the calling thread, so it can still be in progress
        // while the rest of this constructor and init run.
        Thread mythread = new Thread(prefsFriendsRunnable);
        mythread.start();

        userMaster = new HashMap<String,UserCG>();
        avatarImageMaster = new HashMap<String,AvatarImage>();
        facebookIconMaster = new HashMap<String, FacebookIcon>();
        topicColors = new HashMap<Integer, Color>();
        genericAvatarImages = new ArrayList<AvatarImage>();
        facebookFriendIdsToMakeGameFriends = new ArrayList<Long>();
        randomUsers = new ArrayList<UserCG>();
        randomRecentUsers = new ArrayList<UserCG>();
        searchedUsers = new ArrayList<UserCG>();
        dummyUsers = new ArrayList<UserCG>();
        dummyMessages = new ArrayList<PrivateMessage>();
        dummyMessageThreadToppers = new ArrayList<PrivateMessage>();
        facebookFriendsWithApp = new ArrayList<UserCG>();
        dummyRooms = new ArrayList<RoomCG>();
        dummyRoomGroups = new ArrayList<RoomGroupCG>();
        categoriesJustUpdated = false;
        categoriesInitiated = false;

        generator = new Random();

        initialAvatarSetRequested = false;
        scheduledAvatarName = "";
        reviewModeChecked = false;
        scheduleFacebookFriendsWithAppQuery = false;
        pendingInviteUsersN = 0;

        // Shared holder with user id 0 and all flags false.
        genericModInfoHolder = new ModTempUserInfo(0);


        // Topic colors need no engine state, so they are filled here rather than in init.
        initTopicColors();
    }



    /**
     * Runs on the application thread via setPhoneContacts. Sorts the given list in place by name
     * before keeping it: null names go last, and the others follow String.compareTo, so the order
     * is case-sensitive, for example "Beta" before "alpha".
     */
    private void doSetPhoneContacts(final List<PhoneContact> phoneContacts)
    {
        Collections.sort(phoneContacts, new Comparator<PhoneContact>()
        {
            public int compare(PhoneContact pc1, PhoneContact pc2)
            {
                if (pc1.name == null)
                {
                    return pc2.name == null ? 0 : 1;
                }
                else if (pc2.name == null)
                {
                    return -1;
                }
                else if (pc1.name.equals(pc2.name))
                {
                    return 0;
                }
                else if (pc1.name.compareTo(pc2.name) > 0)
                {
                    return 1;
                }
                else
                {
                    return -1;
                }
            }

        });

        this.phoneContacts = phoneContacts;
    }


    /**
     * Returns the current time plus two days, 2 × 86,400,000 ms = 172,800,000 ms, used as the
     * timestamp passed to updateAvatarInfo in extractUsers.
     */
    private static long getNowTime()
    {
        return (System.currentTimeMillis() + (86400000 * 2));
    }
    
    
    /**
     * Builds one PopoverUserModerated slide per indexed record, reading keys suffixed _0, _1 and
     * so on, and stopping at the first missing oid_ key or after 1500 records. targ_uid_,
     * mod_uid_, ac_tm_ and mod_type_ are read without a presence check, while mod_un_ and
     * mod_hours_ are optional. The top-level "now" value is compared with each action time to
     * build the time-ago text.
     */
    public List<SlideBase> extractUserModActionSlides(final ISFSObject response)
    {
        final List<SlideBase> moderatedSlides = new ArrayList<SlideBase>();
         
        long now = response.getLong("now");
        int userOID;
         
        String username = "";
        String avatarPath = "";
        String modAction;
        String modUsername;
        long actionTime = 0;
        int targetID;
        int modID;
        int hours;
        UserCG userCG;

        Color bgColor;


        // Records are numbered from 0 without gaps; a response with oid_0 and oid_1 but no oid_2
        // yields exactly two slides.
        for (int i = 0; i < 1500; i++)
        {
            if (!response.containsKey("oid_" + i))
            {
                break;
            }

            userOID = response.getInt("oid_" + i);
            targetID = response.getInt("targ_uid_" + i);
            modID = response.getInt("mod_uid_" + i);
            actionTime = response.getLong("ac_tm_" + i);
            modAction = response.getUtfString("mod_type_" + i);
            modUsername = response.getUtfString("mod_un_" + i);
            // A null moderator name becomes empty, so the length test below falls back to the
            // moderator's user object.
            if (modUsername == null)
            {
                modUsername = "";
            }

            // Actions without a duration report 0 hours, which leaves the hours suffix off the
            // title.
            if (response.containsKey("mod_hours_" + i))
            {
                hours = response.getInt("mod_hours_" + i);
            }
            else
            {
                hours = 0;
            }

            final String dangerMessage = response.getUtfString("mod_cmnt_" + i);

            // getUser creates an empty user on a miss, so userCG is never null here.
            userCG = engine.initializer.getUser(targetID);
            avatarPath = response.getUtfString("targ_av_path_" + i);
            username = response.getUtfString("targ_un_" + i);

            // For any user other than self whose username is still unknown, a network lookup of
            // avatar info is requested; the slide is built now with the user as it currently is.
            if (userCG != engine.initializer.getSelf())
            {
                if (userCG.username == null || userCG.username.length() < 1)
                {
                    boolean isOffUser = false;
                    engine.netManager.getAvatarInfo(userCG, isOffUser);
                }
            }


            // Falls back to the username held on the cached moderator user.
            if (modUsername.length() < 1)
            {
                UserCG modUserCG = engine.initializer.getUser(modID);
                modUsername = modUserCG.username;
            }

            // The popover color marks reversals: "un-muted" and "upload ability restored" use the
            // tile color, and every other action uses the liked color.
            Color popoverBgColor = engine.specializer.popoverLikedColor;

            if (modAction.equals("un-muted") || modAction.equals("upload ability restored"))
            {
                popoverBgColor = engine.specializer.popoverTileColor;
            }

            PopoverUserModerated maPopover = new PopoverUserModerated(engine);

                // The title is the moderator name, the action and an optional duration; moderator
                // "mod1", action "muted" and 24 hours give "mod1 muted 24 hours", while 0 hours
                // gives "mod1 muted".
                maPopover.init(
                        userCG,
                        true, 0.0F, 0.0F, engine.mindim, null, popoverBgColor, modUsername + " " + modAction + ( hours > 0? ( " " + hours + " hours" ) : ""));

                maPopover.setSubMessage(dangerMessage);


                // The time-ago text is relative to the server's "now", not the device clock, and
                // the raw action time is stored on the slide as its create time.
                maPopover.setTimeAgoMessage(PopoverManager.getTimeAgoString(now, actionTime));
                maPopover.setCreateMillis(actionTime);
                maPopover.setFeedUserIDOther(targetID);


                // Default background is this hex value. The chain below is checked in order, so a
                // "removed" prefix wins first. "upload ability restored" matches no branch, since
                // it neither equals "un-muted" nor starts with "restored", so it keeps the
                // default.
                bgColor = Color.valueOf("be9eff");

                if (modAction.startsWith("removed"))
                {
                    bgColor = Color.ORANGE;
                }
                else if (modAction.equals("muted"))
                {
                    bgColor = Color.valueOf("fa766b");
                }
                else if (modAction.equals("un-muted"))
                {
                    bgColor =Color.GREEN;
                }
                else if (modAction.startsWith("restored"))
                {
                    bgColor =Color.GREEN;
                }
                else if (modAction.startsWith("disabled"))
                {
                    bgColor = Color.valueOf("fa766b");
                }


                maPopover.setBgColor(bgColor);
                moderatedSlides.add(maPopover);

        }

        return moderatedSlides;
    }



    /**
     * Reads user_id_0, user_id_1 and so on, up to 1000 entries, stopping at the first missing id,
     * and returns the matching cached users in response order. Each user's username and avatar
     * path are overwritten from the response, and the avatar info is stamped by getNowTime. A
     * repeated id yields the same object twice in the list.
     */
    public List<UserCG> extractUsers(final ISFSObject response)
    {

         List<UserCG> users = new ArrayList<UserCG>();
         int id;
         String username = "";
         String avatarPath = "";


        UserCG userCG;

        for (int i = 0; i < 1000; i++)
        {
            if (!response.containsKey("user_id_" + i))
            {
                break;
            }

            id = response.getInt("user_id_" + i);
            avatarPath = response.getUtfString("avatar_path_" + i);
            username = response.getUtfString("username_" + i);

            userCG = getUser(id);
            userCG.setUsername(username);

             userCG.updateAvatarInfo(avatarPath, getNowTime());

            users.add(userCG);

        }

        return users;
    }


    /**
     * Returns an empty string instead of null when no reason has been set.
     */
    public String getModReason()
    {
        String r = modReason;
        if (r == null) r = "";
        return r;
    }


    public List<Long> getFacebookFriendsWithApIds()
    {
        return facebookFriendIdsToMakeGameFriends;
    }


    /**
     * Returns the cached image for a name, or creates, registers and starts loading a new one, so
     * later calls with the same name share one instance. The cache key is the final name after any
     * generic substitution.
     */
    public AvatarImage getAvatarImage(String imageName, AvatarType avatarType)
    {
        // An empty name is replaced by a random generic image numbered 1 to 16 (nextInt(16) gives
        // 0 to 15, plus 1), so repeated calls with "" can return different images.
        if (imageName.equals(""))
        {
            imageName = "generic/generic" + (engine.generator.nextInt(16) + 1);
        }

        if (avatarImageMaster.containsKey(imageName))
        {
            return avatarImageMaster.get(imageName);
        }
        else
        {
            AvatarImage avatarImage = new AvatarImage(engine);
            avatarImage.setImageName(imageName);
            engine.assetCacher.loadAvatarImage(imageName, avatarImage, avatarType);
            avatarImageMaster.put(imageName, avatarImage);
            return avatarImage;
        }
    }



    /**
     * Picks a random entry from the images built by initSpoofs; the list must be non-empty,
     * because Random.nextInt rejects a bound of 0.
     */
    public AvatarImage getGenericImage()
    {
        int index = engine.generator.nextInt(genericAvatarImages.size());
        return genericAvatarImages.get(index);
    }



    public ModAction getModAction()
    {
        return currentModAction;
    }



    /**
     * Joins the Facebook ids of selected friends with commas, so selected ids 11 and 22 give
     * "11,22", and records the count in pendingInviteUsersN. With no friend list it returns an
     * empty string and sets the count to 0.
     */
    public String getSelectedFacebookFriends()
    {
        SmartLog.log("Initializer getSelectedFacebookFriends()");
        String friends = "";
        int ctr = 0;

        if (facebookFriends != null)
        {
            SmartLog.log("Initializer getSelectedFacebookFriends() list not null ");
            for (GraphUserNq nq : facebookFriends)
            {
                if (nq.isSelected)
                {
                    if (friends.length() < 1)
                    {
                        friends = friends.concat(nq.facebookId);
                    }
                    else
                    {
                        friends = friends.concat("," + nq.facebookId);
                    }

                    SmartLog.log("Initializer getSelectedFacebookFriends() adding fb id:" + nq.facebookId);
                    ctr++;
                }
            }
            SmartLog.log("Initializer getSelectedFacebookFriends() LIST NULL!!!!!");
        }
        SmartLog.log("Initializer getSelectedFacebookFriends() ctr: " + ctr);


        SmartLog.log("Initializer getSelectedFacebookFriends() returning string: " + friends);

        pendingInviteUsersN = ctr;

        return friends;
    }


    /**
     * Joins the numbers of selected contacts with semicolons, for example "555;556". If
     * phoneContacts is still null, the loop throws and the catch logs it, so the result is empty
     * and pendingInviteUsersN is left unchanged. An exception partway through the loop keeps the
     * numbers gathered so far.
     */
    public String getSelectedPhoneContacts()
    {
        String numbers = "";
        int ctr = 0;

        try
        {
            for (PhoneContact contact : phoneContacts)
            {
                if (contact.isSelected)
                {
                    if (numbers.length() < 1)
                    {
                        numbers = numbers.concat(contact.number);
                    }
                    else
                    {
                        numbers = numbers.concat(";" + contact.number);
                    }
                    ctr++;
                }
            }
        }
        catch (Exception e)
        {
            SmartLog.logError(e);
        }


        if (phoneContacts != null)
        {
            setPendingInviteUsersN(ctr);
        }

        return numbers;
    }



    public UserCG getSelf()
    {
        return self;
    }



    /**
     * Returns a copy of self's friends list with recently messaged friends moved to the front.
     * Self must be set, since this reads getSelf().friends.
     */
    public List<UserCG> getSpecialFriendsList()
    {
        List<UserCG> finalList = new ArrayList<UserCG>();

        List<UserCG> overviewUsersList = new ArrayList<UserCG>();
        List<UserCG> gameFriends = engine.initializer.getSelf().friends;

        finalList.addAll(gameFriends);


        // add users that most recently engaged in a conversation
        List<PrivateMessage> messages = engine.privateMessageManager.getOverviewMessages();
        int ctr = 0;

        // Scans at most the first seven overview messages (the break comes once ctr exceeds 6) and
        // keeps the party that is not self. A message where both sides are self adds nothing but
        // still counts.
        for (PrivateMessage message : messages)
        {
            if (message.getToUser() != getSelf())
            {
                overviewUsersList.add(message.getToUser());
            }
            else if (message.getFromUser() != getSelf())
            {
                overviewUsersList.add(message.getFromUser());
            }

            ctr++;
            if (ctr > 6)
            {
                break;
            }
        }


        // Each match is moved to index 0 in turn, so later entries end up ahead of earlier ones.
        // With friends [C, A, B] and overview users [A, B], the list becomes [A, C, B] and then
        // [B, A, C]. Users who are not already friends are ignored.
        for (UserCG user : overviewUsersList)
        {
            if (finalList.contains(user))
            {
                finalList.remove(user);
                finalList.add(0, user);
            }
        }

        return finalList;

    }

    /**
     * Joins the first 45 Facebook friend ids with commas, regardless of selection, and stores how
     * many were taken in pendingInviteUsersN. It reads facebookFriends without a null check, so
     * initFriendsList must have run first.
     */
    public String getTopFacebookFriends()
    {
        int ctr = 0;
        String friends = "";
        for (GraphUserNq nq : facebookFriends)
        {
            if (friends.length() < 1)
            {
                friends = friends.concat(nq.facebookId);
            }
            else
            {
                friends = friends.concat("," + nq.facebookId);
            }

            ctr++;
            if (ctr >= 45)
            {
                break;
            }
        }

        pendingInviteUsersN = ctr;

        return friends;
    }


    /**
     * Returns the single cached user for an id, creating and initializing it on first request; ids
     * are keyed by their decimal string, so 42 is stored under "42".
     */
    public UserCG getUser(int oid)
    {
        if (userMaster.containsKey("" + oid))
        {
            return userMaster.get("" + oid);
        }
        else
        {
            UserCG userCG = new UserCG(engine);
            userCG.init(oid);
            userMaster.put("" + oid, userCG);
            return userCG;
        }
    }

    /**
     * The first-install flag is read with a default of true, then overwritten with false and
     * flushed, so only a run with no stored flag sees true; isFirstInstall returns the value read
     * here. initSpoofs is called last, once the preferences are ready.
     */
    public void init()
    {
        cachePrefs = Gdx.app.getPreferences(engine.specializer.packageName + ".cachePrefs");

        randomUserIndex = 0;
        randomRecentUserIndex = 0;


        firstInstall = cachePrefs.getBoolean("isFirstInstall", true);
        Gdx.app.log("GUM", "First Install in initializer: " + firstInstall);

        engine.userPrefs.persistNewInstallVars();

        cachePrefs.putBoolean("isFirstInstall", false);
        cachePrefs.flush();

        initSpoofs();
    }



    /**
     * Opens the separate preferences store that holds Facebook ids already added as friends; its
     * name is fixed and does not use the package name from specializer.
     */
    public Preferences initFBPrefs()
    {
        return Gdx.app.getPreferences("com.drarora.chat.rooms.test.facebookFriends");
    }



    public void initFriendsList(final List<GraphUserNq> facebookFriends)
    {
        this.facebookFriends = facebookFriends;
    }


    /**
     * Binds self to the cached user for the connection's id and fills in its name and auth type.
     * Any auth type other than FACEBOOK or EMAIL, including GUEST, is recorded as "guest".
     */
    public void initSelf()
    {
        Gdx.app.log("GUM", "Initing self user: " + engine.connectionManager.getId());
        self = getUser(engine.connectionManager.getId());
        self.setUsername(engine.connectionManager.getUsername());

        if (engine.connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK)
        {
            self.authType = "facebook";
        }
        else if (engine.connectionManager.getAuthType() == ConnectionManager.AuthType.EMAIL)
        {
            self.authType = "email";
        }
        else if (engine.connectionManager.getAuthType() == ConnectionManager.AuthType.GUEST)
        {
            self.authType = "guest";
        }
        else
        {
            self.authType = "guest";
        }

        Gdx.app.log("GUM", "self.name: " + self.username);


        // Non-official users get a random generic image numbered 1 to 16, while official users
        // have their avatar fetched over the network instead.
        if (!engine.connectionManager.isOFFICIAL_USER())
        {
            String imageName = "generic/generic" +  (engine.generator.nextInt(16) + 1);
            AvatarImage aImage = getAvatarImage(imageName, AvatarType.GENERIC);
            self.setImage(aImage);
        }
        else
        {
            engine.netManager.getAvatarInfo(self, false); // initially set images for self

        }


        // official users get the already known facebook friends with the app
        if (engine.connectionManager.isOFFICIAL_USER() && facebookFriendsWithApp != null)
        {
            self.updateFacebookFriendsWithApp(facebookFriendsWithApp);
        }
    }


    /**
     * Loads generic images numbered 17 to 31 (i + 17 for i from 0 to 14) into the pool used by
     * getGenericImage. It then sets up the placeholder user with id 0, a single-space name and a
     * random generic image from 1 to 16, and makes it the focus user.
     */
    public void initSpoofs()
    {
        for (int i = 0; i < 15; i++)
        {
            String imageName = "generic/generic" +  (i + 17);
            genericAvatarImages.add(getAvatarImage(imageName, AvatarType.GENERIC));
        }


        emptyUser = getUser(0);
        emptyUser.setId(0);

        emptyUser.setUsername(" ");
        String imageName = "generic/generic" +  (generator.nextInt(16) + 1);
        AvatarImage aImage = getAvatarImage(imageName, AvatarType.GENERIC);

        emptyUser.setImage(aImage);

        engine.state.setFocusUser(emptyUser);
    }



    /**
     * Each color is a new Color copied from the parsed value, so every topic holds its own
     * instance.
     */
    public void initTopicColors()
    {
        topicColors.put(6, new Color(Color.valueOf("ff8155")));
        topicColors.put(3, new Color(Color.valueOf("ff6472")));
        topicColors.put(4, new Color(Color.valueOf("ffdf7e")));
        topicColors.put(8, new Color(Color.valueOf("ff86e7")));
        topicColors.put(10, new Color(Color.valueOf("ffd964")));
        topicColors.put(5, new Color(Color.valueOf("ff9a6e")));
        topicColors.put(7, new Color(Color.valueOf("9397ff")));
        topicColors.put(13, new Color(Color.valueOf("68e4ff")));
        topicColors.put(11, new Color(Color.valueOf("64ff64")));
        topicColors.put(2, new Color(Color.valueOf("64ffb4")));
        topicColors.put(12, new Color(Color.valueOf("ffa677")));
        topicColors.put(1, new Color(Color.valueOf("6ba8ff")));
        topicColors.put(9, new Color(Color.valueOf("84c9ff")));
    }



    public boolean isFirstInstall()
    {
        return firstInstall;
    }


    /**
     * Runs on the thread started by the constructor. Each key in the store is a Facebook id
     * written by persistAlreadyAddedFriends, and the stored values are ignored. Keys are parsed
     * with Long.valueOf, so a non-numeric key throws NumberFormatException and ends the loop.
     */
    public void lookupAlreadyAddedFriends()
    {

        facebookFriendsPrefs = initFBPrefs();


        Map<String, ?> map = facebookFriendsPrefs.get();

        for (Map.Entry<String, ?> entry : map.entrySet())
        {
            Long facebookId =  Long.valueOf(entry.getKey());
            alreadyAddedFriends.add(facebookId);

        }
    }




    /**
     * Builds slides from a batch of moderation actions; an "end" key marks the last batch and is
     * passed on as finalBuild.
     */
    public void onUserModActionsReceived(final ISFSObject response)
    {
        SmartLog.logMethod();
        List<SlideBase> actionSlides = extractUserModActionSlides(response);
        SmartLog.log("onUserModActionsReceived size: " + actionSlides.size());

        boolean finalBuild = response.containsKey("end");
        engine.game.onUserModActionsReceived(actionSlides, finalBuild);
    }



    /**
     * Uses the same extraction as onUserModActionsReceived, but delivers the slides to the history
     * handler instead.
     */
    public void onUserModHistoryReceived(final ISFSObject response)
    {
        SmartLog.logMethod();
        List<SlideBase> historySlides = extractUserModActionSlides(response);
        SmartLog.log("onUserModActionsReceived size: " + historySlides.size());

        boolean finalBuild = response.containsKey("end");
        engine.game.onUserModHistoryReceived(historySlides, finalBuild);
    }


    /**
     * Reads fb_0, fb_1 and so on until the first missing key or 1000 entries. Each id is stored as
     * a true flag keyed by its decimal string and added to the in-memory list, and a single flush
     * follows. The store is opened here if the background lookup has not yet assigned it.
     */
    public void persistAlreadyAddedFriends(final ISFSObject response)
    {
        if (facebookFriendsPrefs == null)
        {
            facebookFriendsPrefs = initFBPrefs();
        }

        boolean finished = false;
        int i = 0;
        Long facebookId;

        while (!finished && i < 1000)
        {
            if (!response.containsKey("fb_" + i))
            {
                finished = true;
            }
            else
            {

                facebookId = response.getLong("fb_" + i);
                facebookFriendsPrefs.putBoolean("" + facebookId, true);
                alreadyAddedFriends.add(facebookId);
            }
            i++;
        }



        // persist
        facebookFriendsPrefs.flush();
    }


    /**
     * Removes the name from the cache only, after logging every cached key; a later getAvatarImage
     * call with the same name creates and loads a fresh image.
     */
    public void removeAvatarImage(final String imageName)
    {
        SmartLog.log("Initializer removeAvatarImage imageName:" + imageName);

        for (Map.Entry<String, AvatarImage> entry : avatarImageMaster.entrySet())
        {
            SmartLog.log("Initializer removeAvatarImage listing images:" + entry.getKey());
        }

        if (avatarImageMaster.containsKey(imageName))
        {
            SmartLog.log("Initializer removeAvatarImage HIT");
            avatarImageMaster.remove(imageName);
        }


    }



    public void rewardForInvites()
    {

    }


    /**
     * Only records the request; update sends it later.
     */
    public void scheduleAvatarSet(final String newAvatarName)
    {
        initialAvatarSetRequested = true;
        scheduledAvatarName = newAvatarName;
    }


    public void setModAction(final ModAction action)
    {
        currentModAction = action;
    }

    public void setModReason(final String modReason)
    {
        this.modReason = modReason;
    }


    public void setPendingInviteUsersN(int pendingInviteUsersN)
    {
        this.pendingInviteUsersN = pendingInviteUsersN;
    }

    /**
     * Sorting and assignment are posted to the application thread, so phoneContacts is unchanged
     * when this returns, and reads right after this call may still see the earlier list or null.
     */
    public void setPhoneContacts(final List<PhoneContact> phoneContacts)
    {
        SmartLog.log("Initializer setPhoneContacts: " + phoneContacts.size());

        Gdx.app.postRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                doSetPhoneContacts(phoneContacts);
            }
        });
    }



    public void setReviewModeChecked()
    {
        reviewModeChecked = true;
    }

    public void setSelf(final UserCG user)
    {
        self = user;
    }



    /**
     * Adds the user only if the list does not already contain it.
     */
    public void submitFacebookFriendWithApp(UserCG user)
    {
        if (!facebookFriendsWithApp.contains(user))
        {
            facebookFriendsWithApp.add(user);
        }

    }



    /**
     * Sends the scheduled avatar name only for official users who did not log in through Facebook,
     * then re-reads self's avatar info; for Facebook logins the request stays pending. The
     * friends-with-app query likewise waits until the user is official and has Facebook auth or a
     * link, and runs once per scheduling.
     */
    public void update(float dt)
    {

        if (initialAvatarSetRequested && engine.connectionManager.isOFFICIAL_USER())
        {
            if (engine.connectionManager.getAuthType() != ConnectionManager.AuthType.FACEBOOK) // run only if not facebook login
            {
                initialAvatarSetRequested = false;
                engine.netManager.setAvatarImage(scheduledAvatarName);
                engine.netManager.getAvatarInfo(self, false);

            }

        }

        if (scheduleFacebookFriendsWithAppQuery && engine.connectionManager.isOFFICIAL_USER() && engine.connectionManager.hasFbAuthOrLink())
        {

                engine.netManager.lookupFacebookFriendsWithApp();
                scheduleFacebookFriendsWithAppQuery = false;

        }

    }

    public void forceReloadAvatar()
    {

    }


    /**
     * Kinds of profile content a moderator can remove; the current one is held through
     * setModAction and getModAction.
     */
    public static enum ModAction
    {
        DELETE_BIO, DELETE_PROFILE_PIC, DELETE_BACKGROUND_PIC
    }


    /**
     * Per-user moderation status, with a display string for each expiry; the strings start empty
     * and the flags false. It is an inner class, so each instance is tied to an Initializer.
     */
    public class ModTempUserInfo
    {
        public int userId;
        public boolean muted = false;
        public String muteExpPretty;
        public boolean bioDisabled = false;
        public String bioDisExpPretty;
        public boolean uploadDisabled = false;
        public String uplDisExpPretty;

        public ModTempUserInfo(final int userId)
        {
            this.userId = userId;
            muteExpPretty = "";
            bioDisExpPretty = "";
            uplDisExpPretty = "";
        }
    }
}
