/*
 * Manages the client's connection to a SmartFox server and the login identity used on it. One
 * SmartFox client is created lazily by getSfsClient through init. init loads the auth preferences,
 * builds the client, registers this object for a fixed list of event names, and runs the
 * credential check, which starts an email or Facebook login or falls back to a guest login.
 * Incoming events go to the libGDX render thread via postRunnable and reach the engine's dispatch
 * handler there. Connection problems, sign-out and manual reconnect all tear down or rebuild the
 * client and rerun the credential check, so userType, authType, un, pw and id are state these
 * paths rewrite. Many methods are synchronized on this instance.
 */
package com.briradex.engine.network;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;

import welvedor.client.SmartFox;
import welvedor.client.core.BaseEvent;
import welvedor.client.core.IEventListener;
import welvedor.client.entities.Room;
import welvedor.client.util.Base64;
import welvedor.client.util.ConfigData;

/**
 * Owns the single SmartFox client, the credentials kept in the "com.briradex.authPrefs" preferences,
 * and the user and auth type, and forwards every registered SFS event to the render thread.
 */
public class ConnectionManager implements IEventListener
{
    public static final boolean DEBUG_SFS = false;
    public static final boolean VERBOSE_MODE = false ;



    /** SFS CLIENT OBJECT */

    private SmartFox sfsClient;

    // indicate new registered user
    public boolean NEW_USER;

    /**
     * Becomes true once doCheckCredentials finds a username, an id and, for non-Facebook auth, a
     * password, and also after persistCredentials; init, becomeGuest and wipeLocalCredentials
     * clear it.
     */
    private boolean CREDENTIALS_EXIST;



    private AuthType authType;
    private UserType userType;

    /**
     * Stored through setStatus, which notifies engine.game only when the value actually changes.
     */
    public static enum Status
    {
        DISCONNECTED, DISCONNECTING, CONNECTED, CONNECTING, CONNECTION_ERROR,
        CONNECTION_LOST, LOGGED, IN_A_ROOM, LOGGING_OUT, CRYPTO_INITED
    }

    public Status currentStatus = null;

    /**
     * init sets STAY, and setNetState overwrites whatever it is given with STAY, so after either
     * call the field holds STAY.
     */
    public static enum NetState { STAY, GRAB_N_GO }

    public NetState currentNetState = null;

    // auth and user info

    public static enum AuthType
    {
        /**
         * PENDING is set by init; EMAIL is chosen when a stored password is found; FACEBOOK is
         * chosen when a facebook_id is stored but not marked as linked; GUEST is set by the guest,
         * sign-out and wipe paths.
         */
        PENDING, GUEST, EMAIL, FACEBOOK
    }

    public static enum UserType
    {
        /**
         * Tracks standing separately from authType: authorizeUser moves a PENDING or GUEST user to
         * its target, and isOFFICIAL_USER reads only this value.
         */
        PENDING, GUEST, OFFICIAL
    }

    /**
     * Loaded from the "un" preference by doCheckCredentials and written back by
     * persistCredentials; wipeLocalCredentials sets it to null.
     */
    protected String un;
    private String pw;
    protected String facebook_id;
    /**
     * Holds -1 for no id after becomeGuest or a wipe; the persist methods write it to preferences
     * only when it is above 0.
     */
    private int id;

    public int age;
    public String bday;

    /**
     * These six fields are filled together by onAndroidAgeSignals; the error-code path updates
     * only the status string.
     */
    public int androidAgeSignalsStatus;
    public String androidAgeSignalsStatusString;
    public int androidAgeSignalsAgeLower;
    public int androidAgeSignalsAgeUpper;
    public String androidAgeSignalsInstallId;
    public Date androidAgeSignalsDate;

    protected String gcmRegId;
    protected String admRegId;

    protected String categoryName;

    protected String facebook_name;

    boolean facebookLinked;

    /** username login stuff */

    String lastRequestedPasswordToken;
    /**
     * The setter trims the username before storing it.
     */
    String lastRequestedPasswordUsername;
    String lastRequestedPasswordForReset;

    /** file strings */

    private String avatarPath;
    private String regEmail;
    private String birthday;

    protected byte[] salt;

    /**
     * Null until init loads the "com.briradex.authPrefs" preferences, so every method that reads
     * or writes credentials depends on init having run first.
     */
    private Preferences authPrefs;

    /**
     * Time in ms of the last handled connection problem; doOnConnectionProblem ignores problems
     * that arrive within 500 ms of it.
     */
    long lastReconnectAttempt;
    /**
     * Counts calls to attemptAnotherTokenSubmit; the fourth and later calls see a value above 3
     * and get false.
     */
    int tokenSubmitCtr;

    EngineController engine;
    boolean verboseIdLogged;
    /**
     * Set by init; onResume re-registers listeners only after init has run.
     */
    boolean initialized;
    /**
     * Set when a stored email or Facebook login is started, and cleared by signOut, so
     * checkCredentialsIfHaventLoggedInYet runs the check again after a sign-out.
     */
    boolean triedLoginYet;
    /**
     * Raised by startTransactionOverlay and lowered by removeTransactionOverlay; it starts false.
     */
    public boolean attemptingExternalUITransaction;

    /**
     * Only stores the engine. The client and preferences are not created here; init creates them,
     * directly or lazily through the first getSfsClient call.
     */
    public ConnectionManager(EngineController engine)
    {
        SmartLog
                .logMethod();
        SmartLog.logThreadId("ConnectionManager instantiation");
        this.engine = engine;
        this.attemptingExternalUITransaction = false;
    }


    /**
     * Returns a path to sfs-config.xml. On desktop it returns the absolute path of the internal
     * data file. Elsewhere it returns the external-storage copy, copying it from the internal file
     * on first use. A failed copy is ignored and the external path is still returned.
     */
    private String checkSFSConfig() {

        SmartLog.log("ConnectionManager.checkSFSConfig()", SmartLog.LogFocus.GENERAL);
        SmartLog.log("ConnectionManager.checkSFSConfig() absolutePath: " + new File(".").getAbsolutePath());
        SmartLog.log("ConnectionManager.checkSFSConfig() absolutePath list: " + new File(".").list().toString());

        // regular smartfox local storage if available
        SmartLog.log("ConnectionManager.checkSFSConfig() Gdx.files.getLocalStoragePath(): " +  Gdx.files.getLocalStoragePath());

        // for android, sdcard, but could be anywhere
        SmartLog.log("ConnectionManager.checkSFSConfig() Gdx.files.getExternalStoragePath(): " +  Gdx.files.getExternalStoragePath());

        FileHandle configFile = Gdx.files.internal("data/" + "sfs-config.xml");
        FileHandle configFile2 = Gdx.files.external("/Drarora/sfs-config.xml");
        // The path is the external storage root followed by the handle's own path.
        String configFilePath = Gdx.files.getExternalStoragePath() + configFile2.path();

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            SmartLog.log("ConnectionManager.checkSFSConfig() configFile is just in desktop folder, returning");
            return configFile.file().getAbsolutePath();
        }
        SmartLog.log("ConnectionManager.checkSFSConfig() configFile exists gdx: " + configFile.exists());
        SmartLog.log("ConnectionManager.checkSFSConfig() new configFile exists gdx: " + configFile2.exists());

        if (configFile2.exists()) {
            SmartLog.log("ConnectionManager.checkSFSConfig() config already exists locally, no need to copy");
            return configFilePath;
        }
        try {
            SmartLog.log("ConnectionManager.checkSFSConfig() copying config locally");
            configFile.copyTo(configFile2);
        } catch (Exception e) {

        }
        SmartLog.log("ConnectionManager.checkSFSConfig() configFile exists gdx: " + configFile.exists());
        SmartLog.log("ConnectionManager.checkSFSConfig() new configFile exists gdx: " + configFile2.exists());
        SmartLog.log("ConnectionManager.checkSFSConfig() configFilePath: " + configFilePath);
        return configFilePath;
    }

    /**
     * Disconnects if the client is connected or mid-connect, and does nothing otherwise; both
     * calls go through getSfsClient, so a missing client is built first.
     */
    private synchronized void disconnect()
    {
        if (getSfsClient().isConnected())
            getSfsClient().disconnect();
        else if (getSfsClient().isConnecting())
            getSfsClient().disconnect();
    }


    /*
    * Reads stored credentials and either starts a login
    * with them or logs in as guest
    * */

    private void doCheckCredentials()
    {
        // Starts true, and each missing piece below sets it false, so a login is attempted only
        // when nothing is missing.
        CREDENTIALS_EXIST = true; // innocent until proven guilty

        SmartLog.log("CM doCheckCredentials(), Checking for credentials");


        // A missing key returns the "default" fallback, so a missing username and an empty stored
        // username are both treated as no username.
        if(authPrefs.getString("un", "default").equals("default") ||
            authPrefs.getString("un", "default").equals(""))
        {
            CREDENTIALS_EXIST = false;
            SmartLog.log("Connection manager credential check, no username, setting to false");
        }
        else
        {
            this.un = authPrefs.getString("un", "default");
            SmartLog.log("Un: " + this.un);
        }

        // A facebook_id of "default", "none" or "" counts as absent; "default" is what
        // persistCredentials and wipeLocalCredentials write when there is no id.
        if (authPrefs.getString("facebook_id", "default").equals("default") ||
            authPrefs.getString("facebook_id", "default").equals("none") ||
            authPrefs.getString("facebook_id", "").length() <= 0)
        {
        }
        else
        {
            // A linked account keeps its current authType and only records the link. An unlinked
            // id makes Facebook the login itself, which skips the password check below.
            if (authPrefs.getBoolean("facebook_linked", false))
            {
                this.facebookLinked = true;
            }
            else
                setAuthType(AuthType.FACEBOOK);
            SmartLog.log("Connection manager facebook id found");
            this.facebook_id = authPrefs.getString("facebook_id", "default");
        }

        /** id */

        if (authPrefs.getInteger("id", -1) < 0)
        {
            // Any negative stored id, including the -1 fallback for a missing key, counts as
            // missing; 0 passes this check.
            CREDENTIALS_EXIST = false;
            SmartLog.log("Connection manager credential check, no id, setting to false");
        }
        else
        {
            this.id = authPrefs.getInteger("id", -1);
            SmartLog.log("Id: " + this.id);
        }


        /** do we have authpw ? */

        if (authType != AuthType.FACEBOOK)
        {
            // Outside Facebook auth, a password is required. Finding one is what makes authType
            // EMAIL.
            if(authPrefs.getString("pw", "default").equals("default") ||
                    authPrefs.getString("pw", "default").equals(""))
            {
                CREDENTIALS_EXIST = false;
                SmartLog.log("Connection manager credential check, no pw, setting to false");
            }
            else // has
            {
                SmartLog.log("Connection manager credentials exist, has pw, setting to authType=EMAIL");
                this.pw = authPrefs.getString("pw", "default");
                setAuthType(AuthType.EMAIL);
            }
        }



        // Example: un "a", id 5 and a stored pw give EMAIL and a loginSfsEmail call. un "a", id 5
        // and an unlinked facebook_id give FACEBOOK and a Facebook session check, with no password
        // needed.
        if(CREDENTIALS_EXIST)
        {
            SmartLog.log("Connection manager credentials exist, checking permissions");
            if (authType == null)
                SmartLog.log("authType==null !! ");
            else
                SmartLog.log("authType: " + authType.name());

            // Without main permissions this returns without logging in and without the guest
            // fallback; onPermissionsAgreed reruns the check later for EMAIL or FACEBOOK auth.
            if (!engine.actionResolver.checkMainPermissions()) {
                SmartLog.log("No main permissions, returning credentials method");
                return;
            }

            if (authType == AuthType.FACEBOOK)
            {
                SmartLog.log("ConnectionManager credentials found, fb user");
                engine.actionResolver.checkFacebookLoggedIn();
                triedLoginYet = true;
            }
            else if(authType == AuthType.EMAIL)
            {
                SmartLog.log("ConnectionManager credentials found, non-fb, making login request ");

                triedLoginYet = true;
                SmartLog.log("ConnectionManager checkCredentials un: " + un);
                SmartLog.log("ConnectionManager checkCredentials pw set: " + (pw != null && pw.length() > 0));
                SmartLog.log("ConnectionManager checkCredentials id: " + id);
                engine.netManager.loginSfsEmail(un, pw, id, false);
                // Email accounts with a linked Facebook id also get a Facebook session check after
                // the email login request.
                if (isFacebookLinked())
                    engine.actionResolver.checkFacebookLoggedIn();
            }
        }
        else
        {
            SmartLog.log("ConnectionManager: No credentials, new user");
            // Any missing piece of the stored credentials leads to a guest login.
            initAsGuest();
        }
    }

    /**
     * Puts the engine in its wait state and clears pending intents on every call. Only then does
     * it apply the 500 ms throttle. Example: problems at 1000 and 1300 ms run the first fully, but
     * the second stops after clearing; one at 1600 ms runs fully.
     */
    private synchronized void doOnConnectionProblem() {
        engine.transitionManager.setWaitState();
        engine.netManager.clearAllIntents();

        if (System.currentTimeMillis() < lastReconnectAttempt + 500) {
            // dont rapid fire!
            SmartLog.log("returning from onConnectionProblem, too many requests");
            return;
        }
        lastReconnectAttempt = System.currentTimeMillis();

        // Read before onDestroy and checkCredentials, because the credential check and any later
        // client rebuild through init can rewrite userType; roomManager gets the standing the user
        // had before the problem.
        final boolean official_user = engine.connectionManager.isOFFICIAL_USER();

        SmartLog.log("dispatchHandler onConnectionProblem");

        engine.connectionManager.setStatus(ConnectionManager.Status.DISCONNECTED);
        // After this, the next getSfsClient call builds a fresh client through init.
        onDestroy(); // null the sfs client
        checkCredentials();
        engine.roomManager.onConnectionLost(official_user);
    }

    /**
     * Only the first call sets the flag; later calls return at once.
     */
    private void logVerboseIdInfo() {
        if (verboseIdLogged) return;
        verboseIdLogged = true;
    }

    private void setAuthType( AuthType type )
    {
        authType = type;
    }

    private void setPw( String pw )
    {
        this.pw = pw;
    }



    private void setUn( String un )
    {
        this.un = un;
    }

    private void setUserType( UserType type )
    {
        userType = type;
    }

    /**
     * Example: calls one to three raise the counter to 1, 2 and 3 and return true; the fourth
     * raises it to 4, which is above 3, so it returns false.
     */
    public boolean attemptAnotherTokenSubmit() {
        tokenSubmitCtr++;
        if (tokenSubmitCtr > 3) {
            return false;
        }
        return true;
    }


    /**
     * Moves the user to the given user type and auth type. It saves credentials for a newly
     * created guest who becomes official, and starts a transition when leaving a pending or guest
     * state. The id is persisted in a separate try, so it is still attempted after a failure
     * above.
     */
    public synchronized void authorizeUser(UserType toType, AuthType authType)
    {
        SmartLog.logMethod();
        try {

            SmartLog.log("ConnectionManager.authorizeUser");
            SmartLog.log("to user type: " + toType);
            SmartLog.log("to auth type: " + authType);
            SmartLog.log("sfs guest: " + getSfsClient().getMySelf().isGuest());

            engine.stopWaitingOverlay();
            // Computed before setUserType so it reflects the old type: going from GUEST to
            // OFFICIAL gives true and starts a transition; going from OFFICIAL to OFFICIAL gives
            // false.
            boolean wasPending = userType == UserType.PENDING || userType == UserType.GUEST;
            setUserType(toType);
            setAuthType(authType);

            // NEW_USER is set by initAsGuest, so credentials are saved once when a guest session
            // turns official, and the flag is then cleared.
            if(NEW_USER&&toType == UserType.OFFICIAL) {
                persistCredentials();
                NEW_USER=false;
            }

            Gdx.app.log("GUM", "ConnectionManager authorizeUser() waspending:" + wasPending);

            if (wasPending)
            {
                engine.doStartTransition(false);
            }
        } catch (Exception e) {
            SmartLog.logError("eoor authorizeUser", e);
        }

        try {
            // Only positive ids are written; -1 and 0 leave the stored id alone.
            if(id > 0) persistId(this.id);
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }


    /**
     * become guest without signing out e.g. after
     * too many failed things etc. just set all needed values
     */

    public synchronized void becomeGuest() {
        // Changes only in-memory state; the stored preferences are untouched, unlike in
        // wipeLocalCredentials.
        setUserType(UserType.GUEST);
        setAuthType(AuthType.GUEST);
        setUn("");
        setPw("");
        id = -1;
        CREDENTIALS_EXIST = false;
    }


    /**
     * Checks whether a login error marks a banned user; guests are let through
     *
     */
    public boolean checkBanned( String name, ISFSObject dump )
    {
        SmartLog.log("ConnectionManager checkBanned userType: " + userType.name());
        SmartLog.log("ConnectionManager checkBanned authType: " + authType.name());

        // Only a user who is a guest both by userType and by authType is exempt; a GUEST userType
        // with EMAIL auth is still checked.
        if(userType == UserType.GUEST)
        {
            if (authType == AuthType.GUEST)
            {
                SmartLog.log("ConnectionManager checkBanned TRUE, but guest, so letting them continue");
                return false;
            }
        }

        // Only the exact event name "ban" counts. Signing out wipes stored credentials and starts
        // a guest login.
        if ( name.equals("ban") )
        {
            SmartLog.log("ConnectionManager checkBanned TRUE dump: " + dump.getDump());
            engine.connectionManager.signOut(false);
            return true;
        }
        return false;
    }


    /**
     * Any exception from the check is logged and not rethrown, so callers such as init and the
     * reconnect paths carry on.
     */
    public synchronized void checkCredentials() {
        try {
            doCheckCredentials();
        } catch (Exception e) {
            SmartLog.logError("ConnectionManager checkCredentials ERROR", e);
        }
    }

    public void checkCredentialsIfHaventLoggedInYet() {
        if (!triedLoginYet) this.checkCredentials();
    }

    /**
     * Returns early while a connection attempt is in progress. Otherwise it builds a fresh
     * ConfigData with fixed ports, host, zone and BlueBox settings and connects with it.
     */
    public synchronized void connect()
    {
        if (getSfsClient().isConnecting()) return;

        ConfigData cfg = new ConfigData();

        cfg.setHttpPort(8080);
        cfg.setHttpsPort(8443);
        cfg.setUdpPort(9934);
        cfg.setPort(Integer.parseInt("9933"));

        cfg.setHost("live2.sfs-host.example");
        cfg.setUdpHost("live2.sfs-host.example");
        cfg.setZone("DraroRaEncryptedZone");

        cfg.setDebug(false);
        cfg.setUseBBox(true);
        cfg.setBboxHost("live2.sfs-host.example");

        getSfsClient().connect(cfg);
    }

    /**
     * setFacebookLinked also writes false and an empty facebook_id to preferences right away.
     */
    public synchronized void deAuthorizeUser() {
        setUserType(UserType.GUEST);
        setAuthType(AuthType.GUEST);
        setFacebookLinked(false, "");
    }



    /**
     * The status depends on whether the client still reports connected after the disconnect call:
     * DISCONNECTING if it does, DISCONNECTED if not.
     */
    public synchronized void disconnectSfs(String reason) {
        SmartLog.log("ConnectionManager disconnectSfs() reason: " + reason);
        disconnect();

        if (getSfsClient().isConnected()) {
            setStatus(ConnectionManager.Status.DISCONNECTING);
        } else {
            setStatus(ConnectionManager.Status.DISCONNECTED);
        }
    }

    /**
     * Receives every event named in registerListeners. While the engine is paused, public chat
     * messages are dropped. Every other event is queued with postRunnable, so
     * engine.dispatchHandler runs on the libGDX render thread in arrival order. An SFSException
     * there is logged and sent to trackEvent.
     */
    @Override
    public void dispatch(final BaseEvent event)
    {
        try {
            if (engine.isPaused() && event.getType().equalsIgnoreCase("publicMessage")) {
                SmartLog.log("ConnectionManager currently paused, ignoring chat");
                return;
            }

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        engine.dispatchHandler.dispatch(event);
                    }
                    catch (SFSException e)
                    {
                        SmartLog.logError("ConnectionManager dispatch catch-all", e);
                        engine.actionResolver.trackEvent("error", "dispatch catch-all", e.toString());
                    }
                }
            });
        } catch (Exception e) {
            SmartLog.logError("ConnectionManager dispatch catch-all", e);
            engine.actionResolver.trackEvent("error", "dispatch catch-all", e.toString());
        }
    }

    /**
     * Derives the password bytes with PasswordEncryptionService from the given password and salt,
     * then returns them Base64-encoded.
     */
    public synchronized String encryptPassword(String password, byte[] salt)
    {
        byte[] encryptedPassword = null;

        PasswordEncryptionService passwordEncryptionService;

        try
        {
            passwordEncryptionService = new PasswordEncryptionService();
            encryptedPassword = passwordEncryptionService.getEncryptedPassword(password, salt);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            encryptedPassword = null;
        }
        catch (InvalidKeySpecException e)
        {
            e.printStackTrace();
            encryptedPassword = null;
        }
        return (Base64.encodeBytes(encryptedPassword));
    }

    /**
     * Performs the same full teardown and rebuild as userRequestsReconnect.
     */
    public synchronized void forceDisconnect() {this.userRequestsReconnect();}


    public String getAdmRegId() {return admRegId;}

    public int getAge() {return age;}

    public AuthType getAuthType() {return authType;}

    public String getAvatarPath() {
        return avatarPath;
    }

    public String getBirthday() {return birthday;}

    public String getDeviceEmail() {return deviceEmail;}

    public String getFacebookId() {
        return facebook_id;
    }

    public String getFacebook_name() {return facebook_name;}

    public String getGcmRegId() {
        return gcmRegId;
    }

    /**
     * Empty until onGpIntegrityTokenReceived stores a token.
     */
    private String gpIntegrityToken = "";
    public String getGpIntegrityToken() {
        return gpIntegrityToken;
    }


    public int getId() {
        return id;
    }

    public String getLastRequestedPasswordForReset() {
        return lastRequestedPasswordForReset;
    }

    public String getLastRequestedPasswordToken() {
        return lastRequestedPasswordToken;
    }

    public String getLastRequestedPasswordUsername() {
        return lastRequestedPasswordUsername;
    }

    /**
     * Written by noteSfsTraffic and read without the instance lock; volatile makes the latest
     * write visible to other threads. It stays 0 until the first traffic is noted.
     */
    private volatile long lastSfsEventTimeMs = 0;
    public long getLastSfsEventTimeMs() {
        return lastSfsEventTimeMs;
    }

    /**
     * Returns null when the salt algorithm is unavailable.
     */
    public byte[] getNewSalt() {
        byte[] newSalt;
        PasswordEncryptionService passwordEncryptionService;
        try {
            passwordEncryptionService = new PasswordEncryptionService();
            newSalt = passwordEncryptionService.generateSalt();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            newSalt = null;
        }
        return newSalt;
    }

    /**
     * Set in init from actionResolver.getEmail().
     */
    private String deviceEmail = "";
    public String getPassword() {
        return pw;
    }

    public String getPw() {
        return pw;
    }

    public String getRegEmail() {
        return regEmail;
    }

    /**
     * Goes through getSfsClient, so a missing client is created, with all of init's side effects,
     * before the room lookup.
     */
    public synchronized Room getSFSRoom(String roomName){
        if(getSfsClient() == null)return null;
        return getSfsClient().getRoomByName(roomName);
    }


    /**
     * A null client triggers init. init clears intents, rereads preferences, resets user and auth
     * to PENDING, builds a new client and runs the credential check. Any call here after onDestroy
     * can therefore start a login.
     */
    public SmartFox getSfsClient() {
        if (sfsClient == null) {
            SmartLog.log("ConnectionManager getSFSCliente null? " + (sfsClient == null), SmartLog.LogFocus.NET_INTENTS);
            engine.netManager.clearAllIntents();
            init();
        }
        return sfsClient;
    }

    public Status getStatus()
    {
        return currentStatus;
    }

    public String getUn() {
        return un;
    }

    public UserType getUserType() {return userType;}

    public String getUsername() {
        return un;
    }

    public boolean hasFbAuthOrLink() {
        return getAuthType() == AuthType.FACEBOOK || isFacebookLinked();
    }

    /**
     * The order matters: preferences must be loaded before initSmartFox and checkCredentials,
     * because the credential check reads authPrefs and may start a login on the new client. The
     * age default of 25 is set last.
     */
    public synchronized void init()
    {
        SmartLog.logMethod();
        SmartLog.logThreadId("ConnectionManager init()");
        NEW_USER = false;
        CREDENTIALS_EXIST = false;
        userType = UserType.PENDING;
        authType = AuthType.PENDING;

        gcmRegId = "";
        admRegId = "";
        facebook_name = "";
        birthday = "";
        initialized = true;

        /** auth prefs */
        authPrefs = Gdx.app.getPreferences ("com.briradex.authPrefs");

        try {
            SmartLog.log("ConnectionManager authPrefs dump: " + authPrefs.toString());
        } catch (Exception e) {

        }


        /** sfs config init */

        initSmartFox();

        /** stuff */

        setStatus(ConnectionManager.Status.DISCONNECTED);
        currentNetState = NetState.STAY;
        // Runs only after the status is DISCONNECTED, so any login started here begins from a
        // known status.
        checkCredentials();

        setDeviceEmail(engine.actionResolver.getEmail());

        age = 25;
    }

    /**
     * Does nothing for a guest who is already in a room. Otherwise it marks the session as a new
     * user, so a later official authorization persists credentials, and starts a guest login.
     */
    public synchronized void initAsGuest()
    {
        SmartLog.log("ConnectionManager initAsGuest");

        if ( currentStatus == Status.IN_A_ROOM && authType == AuthType.GUEST)
            return;

        NEW_USER = true;

        setAuthType(AuthType.GUEST);
        setUserType(UserType.GUEST);

        engine.netManager.loginSfsGuest();
    }

    /**
     * Replaces sfsClient without touching the previous client; userRequestsReconnect removes its
     * listeners and disconnects it before calling this.
     */
    public synchronized void initSmartFox()
    {
        sfsClient = new SmartFox(false);
        sfsClient.setUseBlueBox(true);
        sfsClient.setReconnectionSeconds(1);
        registerListeners();
    }


    // connection manager stuff

    public boolean isCREDENTIALS_EXIST() {return CREDENTIALS_EXIST;}

    public boolean isFacebookLinked() {return facebookLinked;}

    /**
     * Reflects userType only; a Facebook or email authType does not make this true by itself.
     */
    public boolean isOFFICIAL_USER() {
        return userType == UserType.OFFICIAL;
        /** NOT auth type */
    }

    /**
     * Stores the id and password, then writes them together with the current un and facebook_id to
     * preferences.
     */
    public synchronized void manualEmailLoginWithPasswordSuccess(int id, String avatarPath, String password)
    {
        setId(id);
        this.avatarPath = avatarPath;
        setPw(password);
        persistCredentials();
    }

    public void noteSfsTraffic() {
        lastSfsEventTimeMs = System.currentTimeMillis();
    }

    public void onAndroidAgeSignals(int androidAgeSignalsStatus, String androidAgeSignalsStatusString, int androidAgeSignalsAgeLower, int androidAgeSignalsAgeUpper, String androidAgeSignalsInstallId, Date androidAgeSignalsDate) {
        this.androidAgeSignalsStatus = androidAgeSignalsStatus;
        this.androidAgeSignalsStatusString = androidAgeSignalsStatusString;
        this.androidAgeSignalsAgeLower = androidAgeSignalsAgeLower;
        this.androidAgeSignalsAgeUpper = androidAgeSignalsAgeUpper;
        this.androidAgeSignalsInstallId = androidAgeSignalsInstallId;
        this.androidAgeSignalsDate = androidAgeSignalsDate;
    }

    public void onAndroidAgeSignalsErrorCode(String androidAgeSignalsStatusString) {
        this.androidAgeSignalsStatusString = androidAgeSignalsStatusString;
     }


    public synchronized void onConnectionProblem() {doOnConnectionProblem();}

    /**
     * The check goes through getSfsClient, so a missing client is first created through init and
     * then disconnected, stripped of listeners and nulled here.
     */
    public synchronized void onDestroy()
    {
        SmartLog.log("ConnectionManager.onDestroy() removing SFS listeners", SmartLog.LogFocus.GENERAL);
        if(getSfsClient() != null)
        {
            sfsClient.disconnect();
            sfsClient.removeAllEventListeners();
            sfsClient = null;
        }
    }

    public void onGpIntegrityTokenReceived(String token) {
        gpIntegrityToken = token;
    }


    public synchronized void onPause()
    {
        SmartLog.log("ConnectionManager.onPause()", SmartLog.LogFocus.GENERAL);
    }

    /**
     * Complements the early return in doCheckCredentials when main permissions are missing: stored
     * email or Facebook credentials are checked again once permissions are granted.
     */
    public void onPermissionsAgreed() {
        if(authType == AuthType.EMAIL || authType == AuthType.FACEBOOK) {
            checkCredentials();
        }
    }

    /**
     * Re-adds the event listeners only after init has run; before that, the first getSfsClient
     * call does the registration.
     */
    public synchronized void onResume()
    {
        SmartLog.logMethod();
        SmartLog.logThreadId("ConnectionManager onResume()");
        if (initialized) registerListeners();
    }


    /**
     * Writes the id under "id" and "msgUid" only when it is positive. A null facebook_id is stored
     * as "default", which doCheckCredentials reads as absent. un and pw are stored as they are,
     * and flush commits all of them.
     */
    public synchronized void persistCredentials() {
        SmartLog.log("ConnectionManager persistCredentials()");
        try {
            if (id > 0) {
                authPrefs.putInteger("id", id);
                authPrefs.putInteger("msgUid", id);
            }

            if (facebook_id != null) {
                authPrefs.putString("facebook_id", facebook_id);
            } else {
                authPrefs.putString("facebook_id", "default");
            }
            authPrefs.putString("un", un);
            Gdx.app.log("GUM", "Saving credentials, pw set: " + (pw != null && pw.length() > 0));
            authPrefs.putString("pw", pw);
            authPrefs.flush();
            CREDENTIALS_EXIST = true;
        } catch (Exception e) {
            SmartLog.logError("persistCredentials error", e);
        }
    }

    /**
     * Writes the id and the linked flag that doCheckCredentials later reads to choose between a
     * linked email account and Facebook auth.
     */
    public synchronized void persistFacebookLink()
    {
        authPrefs.putString("facebook_id", facebook_id);
        authPrefs.putBoolean("facebook_linked", facebookLinked);
        authPrefs.flush();
    }

    /**
     * Writes the current id field under both keys; the argument is not read, so callers set the
     * field first, as retrievedId does.
     */
    public void persistId(int incomingId) {
        if(id > 0) {
            authPrefs.putInteger("id", id);
            authPrefs.putInteger("msgUid", id);
            authPrefs.flush();
        }
    }

    /**
     * Calls getSfsClient first so sfsClient is non-null; each named event is then delivered to
     * dispatch.
     */
    public synchronized void registerListeners()
    {
        SmartLog.log("ConnectionManager.registerListeners()", SmartLog.LogFocus.GENERAL);

        getSfsClient(); // make sure its initialized and there
        sfsClient.addEventListener("extensionResponse", this);
        sfsClient.addEventListener("connection", this);
        sfsClient.addEventListener("connectionLost", this);
        sfsClient.addEventListener("login", this);
        sfsClient.addEventListener("logout", this);
        sfsClient.addEventListener("loginError", this);
        sfsClient.addEventListener("roomJoin", this);
        sfsClient.addEventListener("handshake", this);
        sfsClient.addEventListener("cryptoInit", this);
        sfsClient.addEventListener("socketError", this);
        sfsClient.addEventListener("roomAdd", this);
        sfsClient.addEventListener("roomCreationError", this);
        sfsClient.addEventListener("roomJoinError", this);
        sfsClient.addEventListener("configLoadFailure", this);
        sfsClient.addEventListener("objectMessage", this);
        sfsClient.addEventListener("userEnterRoom", this);
        sfsClient.addEventListener("userExitRoom", this);
        sfsClient.addEventListener("userCountChange", this);
        sfsClient.addEventListener("roomGroupSubscribe", this);
        sfsClient.addEventListener("roomGroupSubscribeError", this);
        sfsClient.addEventListener("roomGroupUnsubscribe", this);
        sfsClient.addEventListener("roomGroupUnsubscribeError", this);
        sfsClient.addEventListener("userVariablesUpdate", this);
        sfsClient.addEventListener("publicMessage", this);
        sfsClient.addEventListener("connectionRetry", this);
        sfsClient.addEventListener("connectionResume", this);
    }

    public synchronized void removeTransactionOverlay() {
        this.attemptingExternalUITransaction = false;
    }

    /**
     * Adopts a server-sent id only when none is known. Example: id -1 with 42 incoming sets and
     * persists 42; id 7 with 42 incoming keeps 7.
     */
    public void retrievedId(int idFromExtResponse) {
        if(id <= 0 && idFromExtResponse > 0) {
            setId(idFromExtResponse);
            persistId(idFromExtResponse);
        }
    }



    public void setAdmRegId(String reg_id) {
        admRegId = reg_id;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAvatarPath(String path) {
        avatarPath = path;
    }

    public void setBirthday(String birth) {
        birthday = birth;
    }

    public void setCREDENTIALS_EXIST(boolean CREDENTIALS_EXIST) {
        this.CREDENTIALS_EXIST = CREDENTIALS_EXIST;
    }

    public void setDeviceEmail(String s) {
        SmartLog.log("ConnectionManager setDeviceEmail(): " + s);
        this.deviceEmail = s;
    }

    public void setFacebookId(String fb_id) {this.facebook_id = fb_id;}

    /**
     * Persists immediately, so authPrefs must already be loaded by init.
     */
    public void setFacebookLinked(boolean linked, String id) {
        this.facebookLinked = linked;
        this.facebook_id = id;
        persistFacebookLink();}

    public void setFacebook_name(String name) {
        this.facebook_name = name;
    }

    public void setGcmRegId(String gcmRegId) {
        this.gcmRegId = gcmRegId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastRequestedPasswordForReset(String validationToken) {
        this.lastRequestedPasswordForReset = validationToken;
    }

    public void setLastRequestedPasswordToken(String s) {lastRequestedPasswordToken = s;}

    public void setLastRequestedPasswordUsername(String text) {
        lastRequestedPasswordUsername = text.trim();
    }

    public synchronized void setNetState(NetState state)
    {
        currentNetState = state;
        currentNetState = NetState.STAY; // immediately reset
    }

    public void setPassword(String password) {
        this.pw = password;
    }

    public void setRegEmail(String email) {
        this.regEmail = email;
    }

    /**
     * Repeating the current status returns early, so engine.game sees each change once. Errors
     * from the CONNECTED logging step are ignored so the notification still happens.
     */
    public synchronized void setStatus( ConnectionManager.Status status)
    {
        if ( status == currentStatus ) return;

        currentStatus = status;

        switch( status ) {
            case CONNECTED: {
                try {
                    logVerboseIdInfo();
                } catch (Exception e) {
                }
                break;
            }
            default:
                break;
        }

        engine.game.onConnectionStatusChanged(currentStatus);
    }

    public void setUsername(String username) {
        this.un = username;
    }

    /**
     * Wipes stored credentials and drops to guest, then resets engine systems, transitions,
     * fragments and intents. It then starts a guest login and refreshes the UI, and finally
     * disconnects and marks DISCONNECTING. Resetting triedLoginYet lets a later check run the
     * stored-login path again.
     */
    public synchronized void signOut(boolean userInitiated)
    {
        SmartLog.log("ConnectionManager signout");

        if (hasFbAuthOrLink())
            engine.actionResolver.disconnectFacebook();

        wipeLocalCredentials(); // wipes the local data such as login credentials
        deAuthorizeUser();
        engine.unInitSystems();
        engine.transitionManager.clearStates();
        engine.doStartTransition(false);
        engine.fragmentManager.signOutHideFrags();
        engine.netManager.clearAllIntents();
        engine.netManager.loginSfsGuest();
        engine.netManager.onLifecycleEvent();
        engine.game.doSignoutUi();
        if (hasFbAuthOrLink())
            engine.actionResolver.signOutFacebook();

        engine.userPrefs.onSignedOut();
        triedLoginYet = false;
        signOutDisconnect();
    }

    /**
     * A NullPointerException from the client is ignored, and the status becomes DISCONNECTING in
     * both cases.
     */
    public synchronized void signOutDisconnect() {
        try{
            getSfsClient().disconnect();
        } catch (NullPointerException e) {

        }
        setStatus(ConnectionManager.Status.DISCONNECTING);
    }


    public synchronized void startTransactionOverlay() {
        this.attemptingExternalUITransaction = true;
    }

    public void toggleSfsBlueBox( boolean toggle )
    {
        getSfsClient().setUseBlueBox(toggle);
    }


    /**
     * Rebuilds the client and resets the engine. Each step has its own try, so one failing step
     * does not stop the rest. If sfsClient is null, the first block fails before initSmartFox and
     * is logged; the later getSfsClient calls then build the client through init.
     */
    public synchronized void userRequestsReconnect() {

        SmartLog.logMethod();

        try{
            sfsClient.removeAllEventListeners();
            sfsClient.disconnect();
            initSmartFox();
        } catch (Exception e) {
            SmartLog.logError(e);
        }

        try{
            engine.unInitSystems();
        } catch (Exception e) {
            SmartLog.logError(e);
        }

        try{
            engine.transitionManager.clearStates();
        } catch (Exception e) {
            SmartLog.logError(e);
        }

        try{
            engine.doStartTransition(false);
        } catch (Exception e) {
            SmartLog.logError(e);
        }

        try{
            engine.fragmentManager.signOutHideFrags();
        } catch (Exception e) {
            SmartLog.logError(e);
        }


        try{
            engine.netManager.clearAllIntents();
        } catch (Exception e) {
            SmartLog.logError(e);
        }

        try {
            // Rerunning the check starts the stored email or Facebook login again, or a guest
            // login if credentials are missing.
            checkCredentials();
        } catch (Exception e) {
            SmartLog.logError(e);
        }

        try{
            engine.netManager.onLifecycleEvent();
        } catch (Exception e) {
            SmartLog.logError(e);
        }

        try{
            engine.game.doSignoutUi();
        } catch (Exception e) {
            SmartLog.logError(e);
        }


        // The status is set to DISCONNECTING only if the disconnect call does not throw.
        try{
            getSfsClient().disconnect();
            setStatus(ConnectionManager.Status.DISCONNECTING);
        } catch (Exception e) {
            SmartLog.logError(e);
        }

        try{
            engine.alertManager.alert ( engine.languageManager.getLang ( "ALERT_MANUAL_RESET_ATTEMPTING" ) );
        } catch (Exception e) {
            SmartLog.logError(e);
        }

        SmartLog.log("ConnectionManager userRequestsReconnect() finished");
    }


    /**
     * Does nothing while engine.devManager.spoofing is set. Otherwise it overwrites the credential
     * keys with their absent values, flushes, clears the whole preferences store, nulls the
     * in-memory credentials and falls back to guest auth.
     */
    public synchronized void wipeLocalCredentials() {
        SmartLog.logMethod();
        try {
            if (engine.devManager.spoofing) return;
            authPrefs.putString("un", "default");
            authPrefs.putString("pw", "default");
            authPrefs.putString("facebook_id", "default");
            authPrefs.putInteger("id", -1);
            authPrefs.putBoolean("facebook_linked", false);
            authPrefs.flush();

            authPrefs.clear();

            un = null;
            pw = null;
            facebook_id = null;
            id = -1;

            setAuthType(AuthType.GUEST);
            CREDENTIALS_EXIST = false;
        } catch (Exception e) {
            SmartLog.logError("wipeLocalCredentials error", e);
        }
    }

}
