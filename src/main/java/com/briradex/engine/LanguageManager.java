/*
 * Holds the app's UI strings and decides which language they come from. The constructor builds
 * three lookup tables: supported languages, English-speaking countries, and each country's
 * dominant language. It then fills englishLanguageMap with the built-in English strings and makes
 * English current through init. checkLangPopup either restores a stored choice or, on first use,
 * offers a guessed language by opening the language-pick fragment; onUserSetsLang switches the
 * language and persistCurrentLang stores it. init either points localeLanguageMap at the English
 * map or reloads it from a text file with two lines per entry, and getLang reads localeLanguageMap
 * with a per-key fallback to English.
 */
package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The constructor only stores engine, but checkLangPopup and onUserSetsLang read
 * engine.deviceLangIso, engine.deviceCountryIso and engine.game, so those must be set before
 * either is called.
 */
public class LanguageManager {
    /**
     * Never null after construction, because init falls back to ENGLISH when given null; isEnglish
     * and persistCurrentLang both read it without a null check.
     */
    Language currentLanguage;
    /**
     * Keyed by three-letter country code, unlike supportedLangIsos, which is keyed by language
     * code; the same string can mean different things, e.g. "ind" maps here to HINDI while as a
     * language code it selects INDONESIAN.
     */
    Map<String, Language> countryDominantLangIsoMap;

    /**
     * Built-in English strings, filled once by initEnglish in the constructor; every getLang miss
     * falls back here, and a key missing from both this map and the locale map comes back as an
     * empty string.
     */
    Map<String, String> englishLanguageMap = new ConcurrentHashMap<String, String>();
    /**
     * The map getLang reads first. init either replaces it with a fresh map loaded from a file or
     * points it at englishLanguageMap itself, so for English the two fields are one object and
     * anything that clears or writes this map changes the English strings too.
     */
    Map<String, String> localeLanguageMap = new ConcurrentHashMap<String, String>();
    /**
     * Only the keys matter: checkLangPopup uses containsKey, and every value put in the
     * constructor is true.
     */
    public Map<String, Boolean> englishCountryIsoMap = new ConcurrentHashMap<String, Boolean>();
    /**
     * Maps language code to constant for the languages that can be stored, offered or listed; a
     * Language constant not put here, such as DUTCH, is never returned by getSupportedLanguages,
     * and a stored code for it resolves to null, which init treats as English.
     */
    Map<String, Language> supportedLangIsos = new ConcurrentHashMap<String, Language>();
    /**
     * Source of deviceLangIso, deviceCountryIso and game, all read only by checkLangPopup and
     * onUserSetsLang.
     */
    EngineController engine;


    /**
     * Only fills tables and makes English current; it reads no preferences, so checkLangPopup must
     * be called separately to apply a stored or guessed language.
     */
    public LanguageManager(EngineController engine){

        //initialize country dominant isos, used to determine what language to offer if user's country not found
        countryDominantLangIsoMap = new ConcurrentHashMap<String, Language>();

        //put all supported languages into the supported language map, keyed by iso code
        supportedLangIsos.put(Language.ENGLISH.getIsoCode(), Language.ENGLISH);
        supportedLangIsos.put(Language.SPANISH.getIsoCode(), Language.SPANISH);
        supportedLangIsos.put(Language.GERMAN.getIsoCode(), Language.GERMAN);
        supportedLangIsos.put(Language.ARABIC.getIsoCode(), Language.ARABIC);
        supportedLangIsos.put(Language.HINDI.getIsoCode(), Language.HINDI);
        supportedLangIsos.put(Language.TAGALOG.getIsoCode(), Language.TAGALOG);
        supportedLangIsos.put(Language.INDONESIAN.getIsoCode(), Language.INDONESIAN);
        supportedLangIsos.put(Language.PORTUGUESE.getIsoCode(), Language.PORTUGUESE);
        supportedLangIsos.put(Language.URDU.getIsoCode(), Language.URDU);
        supportedLangIsos.put(Language.FRENCH.getIsoCode(), Language.FRENCH);
        supportedLangIsos.put(Language.ITALIAN.getIsoCode(), Language.ITALIAN);
        supportedLangIsos.put(Language.FINNISH.getIsoCode(), Language.FINNISH);


        // Entries are lower-case three-letter country codes and lookups are exact, so a device
        // country reported in another case or as a two-letter code matches nothing here.
        englishCountryIsoMap.put("usa", true);
        englishCountryIsoMap.put("gbr", true);
        englishCountryIsoMap.put("zaf", true);
        englishCountryIsoMap.put("aus", true);
        englishCountryIsoMap.put("nzl", true);
        englishCountryIsoMap.put("can", true);

        //used to help determine what language to use if built in langs don't include user's country iso
        countryDominantLangIsoMap.put("usa", Language.ENGLISH);//english is default

        // Several countries can share one language; a country missing from this map gets no guess,
        // and checkLangPopup then leaves English in place without opening the popup.
        countryDominantLangIsoMap.put("esp", Language.SPANISH);
        countryDominantLangIsoMap.put("mex", Language.SPANISH);
        countryDominantLangIsoMap.put("col", Language.SPANISH);
        countryDominantLangIsoMap.put("arg", Language.SPANISH);
        countryDominantLangIsoMap.put("chl", Language.SPANISH);

        countryDominantLangIsoMap.put("deu", Language.GERMAN);

        countryDominantLangIsoMap.put("dza", Language.ARABIC);
        countryDominantLangIsoMap.put("bhr", Language.ARABIC);
        countryDominantLangIsoMap.put("com", Language.ARABIC);
        countryDominantLangIsoMap.put("dji", Language.ARABIC);
        countryDominantLangIsoMap.put("egy", Language.ARABIC);
        countryDominantLangIsoMap.put("irq", Language.ARABIC);
        countryDominantLangIsoMap.put("jor", Language.ARABIC);
        countryDominantLangIsoMap.put("kwt", Language.ARABIC);
        countryDominantLangIsoMap.put("lbn", Language.ARABIC);
        countryDominantLangIsoMap.put("lby", Language.ARABIC);
        countryDominantLangIsoMap.put("mar", Language.ARABIC);
        countryDominantLangIsoMap.put("mrt", Language.ARABIC);
        countryDominantLangIsoMap.put("omn", Language.ARABIC);
        countryDominantLangIsoMap.put("pse", Language.ARABIC);
        countryDominantLangIsoMap.put("qat", Language.ARABIC);
        countryDominantLangIsoMap.put("sau", Language.ARABIC);
        countryDominantLangIsoMap.put("som", Language.ARABIC);
        countryDominantLangIsoMap.put("sdn", Language.ARABIC);
        countryDominantLangIsoMap.put("syr", Language.ARABIC);
        countryDominantLangIsoMap.put("tun", Language.ARABIC);
        countryDominantLangIsoMap.put("are", Language.ARABIC);
        countryDominantLangIsoMap.put("yem", Language.ARABIC);

        // Country "ind" maps to HINDI here, whereas the language code "ind" in supportedLangIsos
        // is INDONESIAN; the Indonesian guess comes from country "idn".
        countryDominantLangIsoMap.put("ind", Language.HINDI);

        countryDominantLangIsoMap.put("phl", Language.TAGALOG);

        countryDominantLangIsoMap.put("idn", Language.INDONESIAN);

        // The country code "prt" differs from PORTUGUESE's language code "por", so keys from this
        // table and from supportedLangIsos can't be swapped for each other.
        countryDominantLangIsoMap.put("prt", Language.PORTUGUESE);

        countryDominantLangIsoMap.put("fra", Language.FRENCH);

        countryDominantLangIsoMap.put("ita", Language.ITALIAN);

        countryDominantLangIsoMap.put("pak", Language.URDU);

        countryDominantLangIsoMap.put("fin", Language.FINNISH);

        this.engine = engine;

        // English strings are filled before init(ENGLISH) points localeLanguageMap at this same
        // map, so getLang returns real text as soon as the constructor returns.
        LanguageManager.initEnglish(englishLanguageMap);
        init(Language.ENGLISH);
    }

    //fill the given map with the default english strings
    public static void initEnglish(Map theMap){
        theMap.clear();

        // Keys are the names getLang is called with; a translation file must use exactly the same
        // keys to replace these values.
        theMap.put("ALERT_ROOM_FULL_AUTO", "Room full, attempting to join another room in group...");
        theMap.put("ALERT_ROOM_FULL_MANUAL", "Room is full, can't join right now.");
        theMap.put("ALERT_JOINED_ROOM", "Joined room");
        theMap.put("ALERT_ROOM_DOESNT_EXIST", "Room doesn't exist anymore, sorry!");
        theMap.put("ALERT_SELECT_MORE_CONTACTS", "You must select at least one contact to invite!");
        theMap.put("ALERT_ROOM_DOESNT_EXIST", "Room doesn't exist anymore, sorry!");
        theMap.put("ALERT_SELECT_MORE_CONTACTS", "You must select at least one contact to invite!");
        theMap.put("ALERT_SELECT_MORE_FACEBOOK_FRIENDS", "You must select at least one facebook friend to invite!");
        theMap.put("ALERT_MUST_WAIT_MORE_TO_CHAT", "You must wait longer between chat message posts");
        theMap.put("ALERT_MUST_WAIT_MORE_TO_PM", "You must wait longer between sending private messages");
        theMap.put("ALERT_MUST_WAIT_MORE_TO_REPORT", "Report failed, you must wait 1 hour between requests");
        theMap.put("ALERT_PIC_UPLOADED", "Picture uploaded");
        theMap.put("ALERT_PIC_UPLOAD_FAILED", "Upload failed");
        // These values begin with a space, and others such as POPUP_REMOVE_CONTENT and
        // PM_MESSAGES_WITH end with one, so text joined to them gets its spacing from the value.
        theMap.put("ALERT_ADDED_FRIEND", " added as a friend.");
        theMap.put("ALERT_REMOVED_FRIEND", " removed from friends list.");
        // ALERT_CHAT_RECS, ALERT_CHAT_RECS_AND and ALERT_CHAT_RECS_REQUIREMENTS hold no numbers
        // and no edge spaces, so whatever joins them must supply both the limits and the spacing.
        theMap.put("ALERT_CHAT_RECS", "Chats must be between");
        theMap.put("ALERT_CHAT_RECS_AND", "and");
        theMap.put("ALERT_CHAT_RECS_REQUIREMENTS", "characters.");

        theMap.put("ALERT_PMS_DISABLED", "Private messaging has been disabled.");
        theMap.put("ALERT_PMS_ENABLED", "Private messaging has been enabled.");
        theMap.put("ALERT_PMS_NOT_JUST_FRIENDS_ANYMORE", "Private message friend filter removed");
        theMap.put("ALERT_PMS_NOW_JUST_FROM_FRIENDS", "You now only receive private messages from friends");

        theMap.put("ALERT_MANUAL_RESET_ATTEMPTING", "Attempting manual connection reset...");
        theMap.put("ALERT_NO_UPLOAD_RIGHTS", "Oops, your account is still under review, please check back tomorrow.");
        theMap.put("ALERT_MUST_AGREE_TO_TERMS", "You must agree to upload terms first!");
        theMap.put("ALERT_FACEBOOK_ERROR", "Facebook error, please try again.");
        theMap.put("ALERT_GIFT_SENT", "Gift sent!");
        theMap.put("ALERT_GUEST_USERNAME", "The username guest is already taken");
        theMap.put("ALERT_POST_SUBMITTED", "Post submitted.");

        theMap.put("POPUP_DELETE_CORRESPONDENCE", "Delete messages with");
        theMap.put("POPUP_UNBLOCK_USER", "Are you sure you want to unblock this user?");
        theMap.put("POPUP_SIGN_OUT", "Are you sure you want to sign out?");
        theMap.put("POPUP_DISABLE_PMS", "Disable all private messaging? You will not receive any private messages, even from friends.");
        theMap.put("POPUP_ONLY_ACCEPT_PM_FROM_FRIENDS", "This setting makes it so that you only get messages from people on your friends list.  Are you sure?");
        theMap.put("POPUP_DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD", "Upgrade your chat in order to upload a profile picture.");
        theMap.put("POPUP_UPGRADE_1", "Upgrade your chat to upload a profile picture!");
        theMap.put("POPUP_UPGRADE_2", "Upgrade your chat to remove banner ads - 100% Free");
        // The \n here is a real line break in the string; a translation file can't hold one this
        // way, because readLanguageFile takes each value from a single line.
        theMap.put("POPUP_UPLOAD_PIC_DISCLAIMER", "Warning!\nAll picture uploads are monitored. Inappropriate pictures will cause your account to be permanently banned.");
        theMap.put("POPUP_UNMUTE_USER", "Are you sure you want to un-mute this user?");
        theMap.put("POPUP_RESTORE_UPLOAD_USER", "Are you sure you want to let this user upload again?");
        theMap.put("POPUP_UNHIDE_CONTENT", "Are you sure you want to un-hide this content?");

        theMap.put("POPUP_AGREE", "I Agree");
        theMap.put("POPUP_CONTINUE", "Continue");
        theMap.put("POPUP_DISMISS", "Dismiss");
        theMap.put("POPUP_DELETE_MESSAGES", "Delete All Messages");
        theMap.put("POPUP_OR", "Or");
        theMap.put("POPUP_EXIT", "Are you sure you want to exit?");
        theMap.put("POPUP_FRIENDS", "Friends");
        theMap.put("POPUP_SEARCH_RESULTS", "Search Results");
        theMap.put("POPUP_REMOVE_CONTENT", "Do you want to remove this ");
        theMap.put("POPUP_REMOVE_CONTENT_REMOVE", "Remove");
        theMap.put("POPUP_NEW_CONTENT_SUBMIT", "Submit");
        theMap.put("POPUP_NEW_CONTENT_MESSAGE", "Message");
        theMap.put("POPUP_NEW_CONTENT_ADD_POST", "Add Post");
        theMap.put("POPUP_NEW_CONTENT_ADD_TILE", "Create New Tile");
        theMap.put("POPUP_NEW_CONTENT_ADD_RESPONSE", "Respond to Post");
        theMap.put("POPUP_NEW_CONTENT_TITLE", "Title");
        theMap.put("POPUP_NEW_CONTENT_SHARE", "Share to Facebook");
        theMap.put("POPUP_EMPTY_ROOM_VIEW", "View Rooms");
        theMap.put("POPUP_EMPTY_ROOM", "This room is currently empty -- would you like to join another?");
        theMap.put("POPUP_CONTENT_WARNING", "If you break the rules you will be banned permanently.");
        theMap.put("POPUP_CONTENT_CONDITIONS", "In order to edit your profile you must agree to:");
        theMap.put("POPUP_CONTENT_CONDITIONS_2", "In order to submit content you must agree to:");
        theMap.put("POPUP_WARNING_SEX", "No sexual content");
        theMap.put("POPUP_WARNING_RUDE", "No rude behavior");
        theMap.put("POPUP_WARNING_SPAM", "No Spamming");

        theMap.put("POPUP_WARNING_CONDITIONS_AGREE", "You must agree to conditions to submit content!");

        theMap.put("POPUP_REPORT_PIC", "Inappropriate Pic?");
        theMap.put("POPUP_REPORT_SEX", "Sexually Explicit?");
        theMap.put("POPUP_REPORT_RUDE", "Rude?");
        theMap.put("POPUP_REPORT_COPY", "Copyrighted?");
        theMap.put("POPUP_REPORT_SPAM", "Spam?");
        theMap.put("POPUP_REPORT_USER_TITLE", "Do you want to report this user for bad behavior?");

        theMap.put("POPUP_REPORT_TILE_TITLE", "Do you want to report this tile?");
        theMap.put("POPUP_REPORT_POST_TITLE", "Do you want to report this post?");
        theMap.put("POPUP_REPORT_RESPONSE_TITLE", "Do you want to report this response?");
        theMap.put("POPUP_REPORT_BLOCK_QUESTION", "Do you want to block this user from messaging you?");

        theMap.put("POPUP_REVIEW_OKAY", "Okay!");
        theMap.put("POPUP_UPLOAD_IMAGE", "Upload Image");
        theMap.put("POPUP_UPLOAD_VERIFY", "Verify your account using FB to change your profile picture.");


        theMap.put("MENU_SUGGESTED", "Suggested");
        theMap.put("MENU_LIKED", "Liked");
        theMap.put("MENU_LAST", "Last Visited");


        theMap.put("MENU_VIP_REMOVE_ADS", "Remove Ads");
        theMap.put("MENU_VIP_LARGER_AVATAR", "Larger Avatar");
        theMap.put("MENU_VIP_COLOR_TEXT", "Color Text");
        theMap.put("MENU_VIP_COLOR_UN", "Colored Username");

        theMap.put("MENU_VIP_COLOR_UN_CHAT", "Color Username Chat");
        theMap.put("MENU_VIP_COLOR_UN_PROFILE", "Color Username Profile");
        theMap.put("MENU_VIP_COLOR_AURA", "Color Aura");
        theMap.put("MENU_VIP_COLOR_PM_BOX", "Color PM Box");
        theMap.put("MENU_VIP_BADGE", "VIP Badge");
        theMap.put("MENU_VIP_BENEFITS", "VIP benefits");
        theMap.put("MENU_VIP_SHOP", "Shop");
        theMap.put("MENU_VIP_GIFT", "Gift VIP");
        theMap.put("MENU_VIP_GIFT_2", "VIP Gift");
        theMap.put("MENU_VIP_GIFT_BUTTON", "Gift a VIP");

        theMap.put("MENU_VIP_ENABLED", "enabled");
        theMap.put("MENU_VIP_DISABLED", "disabled");
        theMap.put("MENU_VIP_MOST_POPULAR", "Most Popular");
        theMap.put("MENU_VIP_CHOOSE_PACKAGE", "Choose your VIP package");
        theMap.put("MENU_VIP_MESSAGE_OPTIONAL", "Message (optional)");
        theMap.put("MENU_VIP_SEARCH", "search for friend");

        theMap.put("MENU_TOP_FEED", "Feed");
        theMap.put("MENU_TOP_CHAT", "Chat");
        theMap.put("MENU_TOP_BOARD", "Board");

        theMap.put("MENU_BOARD_LIKED", "Liked");

        theMap.put("MENU_SETTINGS", "Settings");

        theMap.put("MENU_ROOMS_FILTERED", "Filtered");
        theMap.put("MENU_ROOMS_ALL", "All");
        theMap.put("MENU_ROOMS_FAVORITES", "Favorites");

        theMap.put("MENU_SETTINGS_GENERAL", "General");
        theMap.put("MENU_SETTINGS_SOCIAL", "Social");
        theMap.put("MENU_SETTINGS_OTHER", "Other");

        // Keys run from REVIEW_REQUEST_1 to REVIEW_REQUEST_17; a key built with any other number
        // finds nothing in English, and getLang returns "" unless the locale map has it.
        theMap.put("REVIEW_REQUEST_1", "We need your help, please review this app now!");
        theMap.put("REVIEW_REQUEST_2", "We would appreciate your review!");
        theMap.put("REVIEW_REQUEST_3", "Reviewing us would make our day!");
        theMap.put("REVIEW_REQUEST_4", "Your opinion matters, please review us!");
        theMap.put("REVIEW_REQUEST_5", "We need your review now!");
        theMap.put("REVIEW_REQUEST_6", "Your review matters to us!");
        theMap.put("REVIEW_REQUEST_7", "Take 4 seconds to give us a 5 star review!");
        theMap.put("REVIEW_REQUEST_8", "We need your help, please give us a 5 star review!");
        theMap.put("REVIEW_REQUEST_9", "Please give us a review!");
        theMap.put("REVIEW_REQUEST_10", "Your review would help us!");
        theMap.put("REVIEW_REQUEST_11", "Take 5 seconds to give us a review!");
        theMap.put("REVIEW_REQUEST_12", "It only takes 5 seconds, we need your review!");
        theMap.put("REVIEW_REQUEST_13", "If you give us a review, we will be grateful!");
        theMap.put("REVIEW_REQUEST_14", "Enjoy chatting? Please give us a 5 star review!");
        theMap.put("REVIEW_REQUEST_15", "Having fun? Please give us a 5 star review!");
        theMap.put("REVIEW_REQUEST_16", "New features will be added for every 5 star review!");
        theMap.put("REVIEW_REQUEST_17", "This app survives off reviews, please take 3 seconds to give us one!");

        theMap.put("PREF_MUSIC", "Music");
        theMap.put("PREF_SOUND", "Sound Effects");
        theMap.put("PREF_VIBRATE_NOTIFS", "Vibrate Notifications");
        theMap.put("PREF_PM_NOTIFS", "Private Message Notification");
        theMap.put("PREF_PM_DISABLE", "Disable Private Messaging");
        theMap.put("PREF_FACEBOOK", "Facebook");
        theMap.put("PREF_FACEBOOK_POSTING", "Allow facebook wall posts");
        theMap.put("PREF_SIGN_OUT", "Sign Out");
        theMap.put("PREF_LICENSES", "Licenses");
        theMap.put("PREF_FEED_TILE_LIKED_ROOM", "New Tile in Liked Room");
        theMap.put("PREF_FEED_TILE_CURRENT_ROOM", "New Tile in Current Room");
        theMap.put("PREF_FEED_TILE_FRIEND", "New Tile by Friend");
        theMap.put("PREF_FEED_POST_YOUR_TILE", "New Post on Your Tile");
        theMap.put("PREF_FEED_POST_LIKED_TILE", "New Post on Liked Tile");
        theMap.put("PREF_FEED_POST_AFTER_POST", "New Post on Tile You've Posted on");
        theMap.put("PREF_FEED_RESPONSE_YOUR_POST", "New Response on Your Post");
        theMap.put("PREF_FEED_RESPONSE_AFTER_RESPONSE", "New Response after Your Response");
        theMap.put("PREF_FEED_LIKE_YOUR_TILE", "Likes on Your Tile");
        theMap.put("PREF_FEED_LIKE_YOUR_POST", "Likes on Your Post");
        theMap.put("PREF_FEED_LIKE_YOUR_RESPONSE", "Likes on Your Response");
        theMap.put("PREF_FEED_LIKE_YOUR_PROFILE", "Likes on Your Profile");
        theMap.put("PREF_FEED_FRIENDED", "Added as a Friend");
        theMap.put("SHARE_SMS_LANGUAGE", "Chat with me! Get it here: ");
        theMap.put("BUTTON_USE_YOUR_FB_PIC", "Use your Picture");

        //text for waiting for ad to display
        theMap.put("WAITING_INTERSTITIAL_AD_TITLE", "loading Ad...");

        //text for waiting for ad to display
        theMap.put("WAITING_INTERSTITIAL_AD_MESSAGE_SPECIALIZED", "Click on Ad Free on the right menu to remove ads!");
        theMap.put("WAITING_INTERSTITIAL_AD_MESSAGE_MAIN", "Want to get rid of the Ads?\nUpgrade to Ad-free in the store menu");

        //text displayed while checking upload rights
        theMap.put("OVERLAY_CHECKING_UPLOAD_RIGHTS", "Opening photo editor...");

        //iap text
        theMap.put("IAP_PER_MONTH", "per month");
        theMap.put("IAP_VIP_BADGE_PROFILE", "Special icon for VIPs displayed in profiles");
        theMap.put("IAP_VIP_LARGER_AVATAR", "VIPs get larger avatars in chat rooms");
        theMap.put("IAP_VIP_REMOVE_ADS", "VIPs get an ad-free experience!");

        theMap.put("GENERAL_THREADS", "Tiles");
        theMap.put("GENERAL_POSTS", "Posts");
        theMap.put("GENERAL_THREAD", "thread");
        theMap.put("GENERAL_POST", "post");
        theMap.put("GENERAL_RESPONSE", "response");
        theMap.put("GENERAL_BOARD", "Board");

        theMap.put("PM_INPUT_MESSAGE", "Write your message here");
        theMap.put("PM_INVITE_FRIENDS", "Invite Friends");
        theMap.put("PM_MESSAGES", "Messages");
        theMap.put("PM_MESSAGES_WITH", "Messages with ");
        theMap.put("PM_PICK_FRIEND", "Pick a friend");
        theMap.put("PM_POSTING", "posting...");
        theMap.put("PM_CHARACTER_RECS", "Posts must be between ");

        theMap.put("PROFILE_TAB", "Profile");

        theMap.put("GENERAL_REPORT", "Report");
        theMap.put("GENERAL_BLOCK", "Block");
        theMap.put("GENERAL_MORE", "More");

        theMap.put("ALERT_TILE_RECS", "Title must be between");
        theMap.put("ALERT_TILE_MESSAGE_RECS", "Message must be between");

        theMap.put("GENERAL_SIGNUP_LOGIN", "Login");
        theMap.put("GENERAL_SIGNUP_JOIN", "Join");
        theMap.put("GENERAL_SIGNUP_CHOOSE_AVATAR", "Choose Avatar");
        theMap.put("GENERAL_SIGNUP_FACEBOOK_SIGNIN", "Facebook Sign-in");
        theMap.put("GENERAL_SIGNUP_USERNAME", "username");
        theMap.put("GENERAL_SIGNUP_PASSWORD", "password");
        theMap.put("GENERAL_SIGNUP_EMAIL", "email");
        theMap.put("GENERAL_SIGNUP_NEXT", "Next");
        theMap.put("SIGNUP_UN_RECS", "Username must be between");
        theMap.put("SIGNUP_PW_RECS", "Password must be between");
        theMap.put("SIGNUP_EMAIL_INVALID", "Please enter a valid email address -- this is necessary in case you forget your password.");
        theMap.put("SIGNUP_UN_TAKEN", "Username is already taken");

        theMap.put("GENERAL_LOADING", "Loading");
        theMap.put("GENERAL_CONNECTION_ERROR", "connection error - please check your options below or restart the app");
        theMap.put("GENERAL_SERVER_STATUS", "server status");
        theMap.put("GENERAL_FORCE_RECONNECT", "force reconnect");
        theMap.put("GENERAL_ERROR_STUCK", "If you are stuck on this screen please check your internet connection. If you have a stable internet connection please try using the force reconnect button.");
        theMap.put("GENERAL_SERVER_STATUS_EXPLAIN", "Use the server status button to see if there are any server outages.");
        theMap.put("GENERAL_ERROR_NOTHING_WORKS", "If nothing works then clear the app cache in your task manager, and re-login.");

        theMap.put("GENERAL_SAVE", "Save");

        theMap.put("GENERAL_SIGNUP_PICK_UN", "Please pick a Username:");
        theMap.put("GENERAL_SIGNUP_CHECK_AVAIL", "checking availability...");
        theMap.put("GENERAL_SIGNUP_UN_LONG", "Username Too Long");
        theMap.put("GENERAL_SIGNUP_UN_SHORT", "Username Too Short");
        theMap.put("GENERAL_SIGNUP_GOOD", "Looking Good!");
        theMap.put("GENERAL_SIGNUP_UN_TAKEN", "Username Already Taken");

        theMap.put("SIGNUP_POLICY_TAPPING", "By tapping");

        theMap.put("MENU_ROOMS", "Rooms");
        theMap.put("MENU_FRIENDS", "Friends");
        theMap.put("MENU_BLOCKED", "Blocked");
        theMap.put("MENU_AD_FREE", "Ad Free");
        theMap.put("MENU_SEARCH_FOR_FRIEND", "search for friend");
        theMap.put("MENU_CHECK_ALL", "Check All");
        theMap.put("MENU_INVITE_FRIENDS", "Invite Friends!");
        theMap.put("MENU_INVITE", "Invite");

        theMap.put("MENU_PHONE", "Phone");
        theMap.put("CHAT_WRITE_MESSAGE_HERE", "Write your message here");

        theMap.put("PROFILE_LIKES_COUNTER", "Likes");
        theMap.put("PROFILE_LIKE_ACTION", "Like");
        theMap.put("PROFILE_REMOVE_FRIEND", "Remove");
        theMap.put("PROFILE_ADD_FRIEND", "Add");
        theMap.put("PROFILE_EDIT", "edit profile");
        theMap.put("PROFILE_MESSAGE_ME", "Msg Me");

        theMap.put("POPUP_AVATAR_VIEW_PROFILE", "View Profile");
        theMap.put("POPUP_AVATAR_ADD_FRIEND", "Add as Friend");
        theMap.put("POPUP_AVATAR_REMOVE_FRIEND", "Remove Friend");
        theMap.put("POPUP_AVATAR_SEND_MESSAGE", "Message");
        // The '|' is part of the displayed text; nothing in this class splits on it.
        theMap.put("POPUP_AVATAR_REPORT_BLOCK", "Report|Block");
        theMap.put("POPUP_AVATAR_GIFT", "Gift");

        theMap.put("POPUP_EMPTY_ROOM_SWITCH", "Switch Rooms");
        theMap.put("MENU_VIP_AURA_TYPE", "Aura Type");
        theMap.put("POPUP_PICK_AURA_TYPE", "Pick Aura Type");
        theMap.put("POPUP_DELETE_CORRESPONDENCE_CONFIRMATION", "Are you sure you want to delete all messages?");
        theMap.put("POPUP_GENERAL_CONFIRM", "Confirm");

        theMap.put("POPUP_EXIT_EXIT", "exit");
        theMap.put("POPUP_EXIT_STAY", "stay");
        theMap.put("MESSAGE_THREAD_DELETE", "Delete");
        theMap.put("MESSAGE_THREAD_VIEW_MESSAGE", "View Message");

        theMap.put("BOARD_POST_REPLIES", "replies");

        theMap.put("POPUP_PICK_LANGUAGE", "Choose your language");
        theMap.put("POPUP_PICK_LANGUAGE_CONFIG", "You can also change the language in Settings");
        theMap.put("POPUP_PICK_LANGUAGE_CONTINUE", "Continue");
        theMap.put("PREF_LANGUAGE", "Language");
        theMap.put("ALERT_LANGUAGE_UPDATED", "Language updated!");

        theMap.put("ALERT_BOARD_CHOOSE_SWITCH", "Choose a board to switch to");
        theMap.put("ALERT_BOARD_VIEWING_LIKED_TILES", "Viewing Liked Tiles");
        theMap.put("ALERT_BOARD_VIEWING_LIKED_POSTS", "Viewing Liked Posts");
        theMap.put("ALERT_BOARD_VIEWING_LIKED_TILES_POSTS", "Viewing Liked Tiles/Posts");
        theMap.put("ALERT_BOARD_VIEWING", "Viewing");
        theMap.put("ALERT_BOARD_BOARD", "board");

        theMap.put("POPUP_SHARE_WITH", "Share with...");
        theMap.put("PREF_RULES", "Rules");

        theMap.put("ALERT_ROOM_LIST_VIEWING_ALL", "Viewing all rooms.");
        theMap.put("ALERT_ROOM_LIST_VIEWING_FAVORITES", "Viewing your favorite rooms.");
        theMap.put("GENERAL_ONLINE", "online");

        theMap.put("MENU_VIP_COLOR_BOARD_POST", "Color Board Posts");

        //chat conditions
        theMap.put("POPUP_CONTENT_CONDITIONS_CHAT", "In order to chat you must agree to:");

        theMap.put("ALERT_YOU_HAVE_VIP", "You have VIP!");

        theMap.put("MENU_SEARCH", "Search");

        theMap.put("POPUP_PICK_BADGE", "Pick Badge");

        theMap.put("MENU_VIP_EXPIRES", "expires");

        theMap.put("ALERT_TOKEN_NOT_MATCH", "Problem validating password token");

        theMap.put("TITLE_RESET_PASSWORD", "Reset Password");
        theMap.put("INPUT_ENTER_TOKEN", "Enter your Token");
        theMap.put("ENTER_NEW_PASSWORD", "Enter your new password below");
        theMap.put("ENTER_INPUT_PASSWORD", "Enter your New Password");
        theMap.put("ENTER_INPUT_PASSWORD_AGAIN", "Repeat New Password");
        theMap.put("ALERT_NEED_USERNAME", "Please enter the username you would like to reset!");
        theMap.put("BUTTON_NEXT", "Next");
        theMap.put("ALERT_PW_NO_MATCH", "Passwords do not match");
        theMap.put("ALERT_PW_TOO_MANY_REQUESTS", "Too many password requests, wait a while");
        theMap.put("ALERT_TOKEN_ERROR", "Problem validating password token. Please check your email again.");
        theMap.put("PREF_EMAIL", "Update Email");
        theMap.put("GENERAL_CANCEL", "Cancel");
        theMap.put("INPUT_NEW_EMAIL", "Enter your new email");
        theMap.put("YOUR_EMAIL_IS", "Current Account Email");
        theMap.put("ALERT_EMAIL_UPDATED", "Email updated!");

        theMap.put("ALERT_TOO_MANY_TOKENS", "Too many token attempts, please try again later");
        theMap.put("OVERLAY_CHANGING_PASSWORD", "Changing password...");
        theMap.put("OVERLAY_SENDING_RESET_TOKEN", "Sending reset token...");

        theMap.put("MENU_INVITE_FRIENDS_FACEBOOK", "Invite Friends on Facebook");

        theMap.put("ALERT_BIG_PIC_UNAVAILABLE", "Big Pic Unavailable");

        theMap.put("POPUP_PROFILE_PIC_SELECT", "Which photo type would you like to update?");
        theMap.put("POPUP_PROFILE_AVATAR_PIC", "Avatar Pic");
        theMap.put("POPUP_PROFILE_BACKGROUND_PIC", "Background Pic");

        theMap.put("PREF_DOWNLOADABLE_GRAPHICS", "Check download links correct");
        theMap.put("BOARD_SETTINGS", "Feed and notifications");
        theMap.put("MENU_VIP_BORDER", "VIP Profile Theme");
        theMap.put("POPUP_PICK_PROFILE_BORDER", "Pick Profile Border Theme");
        theMap.put("ALERT_VIP_PROFILE_BORDER_SET", "VIP border updated");
        theMap.put("ALERT_BAD_UN_PW", "Bad username/password. Please reset your password");

        //report indecent content
        theMap.put("POPUP_WARNING_INDECENT", "No Indecent Content");

        theMap.put("POPUP_PM_INFO_WARNING", "Warning, never give personal information to anyone, and always report inappropriate users!");
        theMap.put("POPUP_CONTENT_CONDITIONS_3", "In order to send private messages you must agree to:");

        //graphics settings
        theMap.put("MENU_SETTINGS_GRAPHICS", "Graphics");
        theMap.put("PREF_BG_IMAGES", "Room Background Images");
        theMap.put("PREF_BG_EFFECTS", "Room Background Effects");
        theMap.put("PREF_BOOST_EFFECTS", "Avatar Boost Effects");
        theMap.put("PREF_VISIBLE_ONLINE", "Show Online Visibility");

        theMap.put("ALERT_NOT_ENOUGH_GEMS", "Not enough gems!");
        theMap.put("ALERT_PLAY_MACHINES_FOR_ORBS", "Please play the machines to receive orbs!");
        theMap.put("ALERT_RECEIVE_GIFT_ORBS_OPEN", "Receive Gift Orbs and open them instantly!");
        theMap.put("MENU_COLLECTION", "Collection");
        theMap.put("TITLE_PREVIEW", "Preview");
        theMap.put("TITLE_TAP_TO_REVEAL", "Tap to Reveal Card");

        theMap.put("DONE", "Done");
        theMap.put("TITLE_ORB_GIFT", "Gift Orb");

        theMap.put("SELECT_USER_TO_GIFT", "Select user to gift");
        theMap.put("SEARCH_RESULTS", "Search Results");

        theMap.put("GEMS", "Gems");
        theMap.put("GUM", "Gum");

        theMap.put("OPEN_NOW","Open Now");
        theMap.put("CHECK_BACK_FOR_SPIN", "Check back soon for another free bonus!");
        theMap.put("BECOME_VIP_FOR_REWARDS", "Become a VIP to receive more free rewards!");

        theMap.put("ALERT_SPEND_GUM_TO_RECEIVE_CHARMS", "Spend Gum to receive Charm and Item cards!");
        theMap.put("ALERT_VIEW_YOUR_COLLECTION", "View your collection of Charms and Items.");
        theMap.put("PREF_PM_FROM_FRIENDS", "Private Messages Only From Friends");

        theMap.put("ALERT_EARN_REWARDS", "Earn Gum and Gem rewards!");
        theMap.put("ALERT_SPEND_GEM_RECEIVE_GUM", "Spend Gem to receive Gum!");
        theMap.put("ALERT_GET_MORE_GEMS", "Get more Gems today!");
        theMap.put("ALERT_COLLECT_DAILY_REWARD", "Collect your daily reward!");
        theMap.put("ALERT_QUESTS_COMING_SOON", "Reward quests coming soon!");

        theMap.put("ALERT_VIEWING_CHARMS", "Viewing your Charms.");
        theMap.put("ALERT_VIEWING_ITEMS", "Viewing your Items.");
        theMap.put("ALERT_REFILL_GEMS_GUM", "Refill your Gum and Gems!");

        theMap.put("SELECT_MAIN_CHARM", "Select Main Charm");
        theMap.put("PREF_FEED_CHARM_GESTURED", "Gestures on Your Charm");

        theMap.put("MENU_VIP_BONUS_REWARDS", "Bonus Rewards");
        theMap.put("IAP_VIP_BONUS_REWARDS", "VIPs get extra bonus wheels and more!");

        theMap.put("CHARM_AURA_USE_ARROWS", "Use arrows to change aura type");
        theMap.put("TITLE_ITEM_GIFT", "Gift Item");

        theMap.put("ALERT_NOT_ENOUGH_GUM", "Not enough gum!");

        theMap.put("MENU_ACHIEVEMENTS", "Achievements");

        theMap.put("POPUP_UPGRADE_CHARMS", "Upgrade your chat to use charms!");

        theMap.put("GENERAL_SIGNUP_AUTOFILL", "device");

        theMap.put("POPUP_GO_TO_SETTINGS", "Go To Settings");
        theMap.put("POPUP_PERMISSION_NAH", "Keep Being Stubborn");

        theMap.put("SIGNUP_SIGNUP", "Sign Up");
        theMap.put("SIGNUP_POLICY_AGREE", "you have read and agree to");
        theMap.put("SIGNUP_POLICY_TERMS_OF_SERVICE", "Terms of Service");
        theMap.put("SIGNUP_POLICY_PRIVATE", "Private Policy");

        theMap.put("POPUP_RESTORE_BIO_USER", "Are you sure you want to restore bio edits for this user?");
        theMap.put("POPUP_RESTORE_UPL_USER", "Are you sure you want to restore pic uploads for this user?");

        //charm item hide and warning
        theMap.put("HIDE_CHARM_ITEM", "Are you sure you want to hide the sender's username and message?");
        theMap.put("HIDE_CHARM_ITEM_RECOVER", "Item cannot be recovered.");
        theMap.put("WARNING", "Warning!");

        theMap.put("TERMS_OF_USE", "Terms of Use");
        theMap.put("GENERAL_REMOVE", "Remove");
        theMap.put("GENERAL_HIDE", "Hide");

        theMap.put("ALERT_TOO_YOUNG","You must be 17+ to use this app.");
        theMap.put("POPUP_WARNING_UNDERAGE","No users under 17");
        theMap.put("POPUP_REPORT_UNDERAGE","Underage user?");
        theMap.put("GENERAL_SIGNUP_AGE_MIN","You must be 17+ to sign up!");
        theMap.put("SIGNUP_POLICY_AND_YOU_ARE","and you are 17+ years old");

        theMap.put("PREF_PRIVATE_POLICY_LINK","Private Policy");
        theMap.put("PREF_TERMS_OF_SERVICE_LINK","Terms of Service");
        theMap.put("PREF_APP_SUBSCRIPTIONS","App Subscriptions");

        theMap.put("MENU_VIP_BOOST","VIP Speed Boost");

        theMap.put("ALERT_CHECK_EMAIL_TOKEN","We sent a token to your email.  Please check your email, including your spam folder.  Then enter the token below");
        theMap.put("EMAIL_PW_SUBJECT","email pw subject");
        theMap.put("EMAIL_PW_BODY","email pw body");

        theMap.put("POPUP_DELETE_ACCOUNT","Are you sure you want to delete your account?\n\nAll data will be deleted permanently and cannot be reversed.");
        theMap.put("PREF_DELETE_ACCOUNT","Delete Account");
        theMap.put("ALERT_DELETED_DATA","Your account data has been erased.");
        theMap.put("ALERT_USER_ADDED_FRIENDS_LIST","User added to friends list");
        theMap.put("ALERT_USER_REMOVED_FRIENDS_LIST","User removed from friends list");
        theMap.put("DATA_WARNING_POLICY_POPUP","We collect information such as email, IP address, advertising id, and device model, so that we can better understand customer behavior, legal compliance, and to improve our services. Additionally, we collect your Social Account information for account creation, authentication, and personalization.\n\nYou may delete your data anytime by deleting your account.\n\nDo you agree?");

        theMap.put("TOAST_GALLERY_PERMISSION_DENIED", "Please check app info and set permission for photos and video");

        theMap.put("ALERT_PW_RESET_GENERAL", "Too many requests from device, please try resetting your password later.");
    }

    //load the stored language, or offer a language guess on first use
    public void checkLangPopup(){

        //if preference has stored language, load it and init
        String langIso = getPrefferedLangIso();

        // Stays null when the stored code is not a key of supportedLangIsos, e.g. a stored "nld";
        // init then receives null and falls back to English.
        Language supportedLanguage = null;
        // Set by whether a code was stored, not by whether it resolved, so an unknown stored code
        // still skips all the guessing below.
        boolean hasValue = false;

        // libGDX Preferences.getString returns an empty string for a missing key, so only a
        // non-empty value counts as a stored choice.
        if (langIso != null && langIso.length() > 0) {
            supportedLanguage = supportedLangIsos.get(langIso);
            hasValue = true;
        }

        //if no preference pick location-based guess OR english if from english speaking country
        if (!hasValue) {

            //if device is english, give it english or try language guess by country
            if (engine.deviceLangIso.equals("eng")) {

                //if device is english speaking country AND is english
                if (englishCountryIsoMap.containsKey(engine.deviceCountryIso)) {
                    //equivalent to not running code below, and let default be loaded
                } else { //non-english speaking country, show language popup using country guess

                    // Reached only for an English-language device outside englishCountryIsoMap,
                    // e.g. device "eng" in country "mex" gives SPANISH and opens the popup, while
                    // a "usa" device never gets here; engine.deviceLangIso must be non-null for
                    // the equals check above.
                    Language langGuess = countryDominantLangIsoMap.get(engine.deviceCountryIso);
                    // The containsKey check limits offers to supportedLangIsos; a country absent
                    // from countryDominantLangIsoMap yields null and English stays current with no
                    // popup.
                    if (langGuess != null && supportedLangIsos.containsKey(langGuess.getIsoCode())) {
                        // The guess is stored before the fragment opens; nothing here calls init,
                        // so English stays current until the user's pick reaches onUserSetsLang.
                        setOverlayAlternativeLanguage(langGuess);
                        // Nothing is persisted at this point, so if the app restarts before
                        // persistCurrentLang runs, checkLangPopup offers the same guess again.
                        engine.game.openFragment(EngineController.FragmentStateType.LANGUAGE_PICK, false);
                    }
                }
            } else { //non-english phone, default is set (English)

                //if the device language is supported
                if (supportedLangIsos.containsKey(engine.deviceLangIso)) {
                    // The device language code is used directly, e.g. "spa" offers SPANISH
                    // whatever the device country.
                    setOverlayAlternativeLanguage(supportedLangIsos.get(engine.deviceLangIso));
                    engine.game.openFragment(EngineController.FragmentStateType.LANGUAGE_PICK, false);
                } else { //device language is unsupported, try to offer a country-based guess

                    // Fallback for unsupported device languages: e.g. an unsupported device
                    // language in country "usa" resolves to ENGLISH and still opens the popup,
                    // because this branch never consults englishCountryIsoMap.
                    Language langGuess = countryDominantLangIsoMap.get(engine.deviceCountryIso);

                    //if found a valid guess, use it
                    if (langGuess != null && supportedLangIsos.containsKey(langGuess.getIsoCode())) {
                        setOverlayAlternativeLanguage(langGuess);
                        engine.game.openFragment(EngineController.FragmentStateType.LANGUAGE_PICK, false);
                    }
                }
            }
        }
        else {//stored preference found
            // supportedLanguage may be null when the stored code was unknown; init then uses
            // English and leaves the stored preference as it was.
            init(supportedLanguage);
        }
    }

    public Language getCurrentLanguage() {
        return currentLanguage;
    }

    //get a string in the current language
    public String getLang(String key){

        // Locale map first; for English this is the English map itself, so the fallback below just
        // re-reads the same map.
        String value = localeLanguageMap.get(key);

        // A null value and an empty value are treated alike, e.g. a Spanish map without GEMS
        // returns the English "Gems".
        if(value == null){
            value = englishLanguageMap.get(key);
        }
        else if(value.length() < 1){
            value = englishLanguageMap.get(key);
        }

        //just avoid NPE
        if(value == null) value = "";

        // Never returns null: a key absent from both maps, such as a mistyped key, comes back as
        // "" and shows as blank text.
        return value;
    }

    /**
     * Language offered by the language-pick popup; checkLangPopup sets it through
     * setOverlayAlternativeLanguage, and this class never clears it, so it keeps the last guess.
     */
    private Language overlayAlternativeLanguage;

    public Language getOverlayAlternativeLanguage() {
        return overlayAlternativeLanguage;
    }

    /**
     * Uses the same preferences file name and key as persistCurrentLang; if either changes in only
     * one place, the stored choice is no longer found.
     */
    public String getPrefferedLangIso() {
        com.badlogic.gdx.Preferences prefs = Gdx.app.getPreferences("UsLaPrefs.prefs");
        return prefs.getString("prefLangIso");
    }

    /**
     * Builds a new list on each call, so callers can change it without touching the map; the order
     * follows ConcurrentHashMap iteration, not the order of the puts in the constructor.
     */
    public List<Language> getSupportedLanguages() {
        return new ArrayList<Language>(supportedLangIsos.values());
    }

    /**
     * Each call starts from a fresh map, so strings from the previous language can't linger; the
     * old map object is only dropped from this field, not cleared.
     */
    public void init(Language newLang){
        localeLanguageMap = new ConcurrentHashMap<String, String>();

        // A null argument selects English, so currentLanguage is never null after this runs.
        currentLanguage = Language.ENGLISH;
        if(newLang != null) currentLanguage = newLang;

        //only read language text file if non-english user
        if(currentLanguage != Language.ENGLISH){
            try {
                // The file name comes from the enum constant's name, e.g. SPANISH becomes
                // "spanish.txt" under data/lang/, so renaming a constant changes which file is
                // looked for.
                String file = currentLanguage.name().toLowerCase() + ".txt";

                // readLanguageFile catches its own read errors, so a missing or bad file leaves
                // this fresh map empty or partial and getLang falls back per key; the catch below
                // handles only exceptions that escape that inner handler.
                readLanguageFile(file, currentLanguage);
            }
            catch (Exception e){
                SmartLog.logError(e);

                //fall back to the english strings
                localeLanguageMap = englishLanguageMap;
            }
        }
        else{//for english, just hook up to main english language_map
            // Sharing the object instead of copying means getLang's fallback reads the same map,
            // and any later clear on localeLanguageMap would empty the English strings too.
            localeLanguageMap = englishLanguageMap;
        }
    }

    public boolean isEnglish() {
        return currentLanguage == Language.ENGLISH;
    }

    //perform language switch after user picks a language
    public void onUserSetsLang(Language lang){

        // Strings are reloaded before the game is notified, so anything
        // engine.game.onUserResetsLang reads through getLang already sees the new language. The
        // choice is not stored here; persistCurrentLang does that.
        init(lang);

        //refresh main overlays
        engine.game.onUserResetsLang();
    }


    //store the current language in preferences
    public void persistCurrentLang(){
        // Writes the language code, e.g. "spa", under the key getPrefferedLangIso reads, and
        // checkLangPopup maps it back through supportedLangIsos; flush commits the change to
        // storage.
        com.badlogic.gdx.Preferences prefs = Gdx.app.getPreferences("UsLaPrefs.prefs");
        prefs.putString("prefLangIso", currentLanguage.getIsoCode());
        prefs.flush();
    }

    //load text file using text reading
    public void readLanguageFile(String filename, Language lang) {

        // The path is relative to the app's internal files, and the file is first opened by
        // fh.reader() inside the try, so a missing file is caught there. The clear below acts on
        // whatever localeLanguageMap is at call time: from init it is a fresh map, but called
        // directly while English is current, it would empty englishLanguageMap.
        FileHandle fh = Gdx.files.internal("data/lang/" + filename);

        //init blank lang data
        localeLanguageMap.clear();

            // Declared outside the try so finally can close it; it stays null if fh.reader()
            // throws.
            BufferedReader reader = null;
            try {//normal android local data read
                reader = new BufferedReader(fh.reader());
                // These carry state across iterations: num counts only non-blank lines, and
                // latestKey holds the most recent key until its value line arrives.
                String line = "";
                String latestKey = "";
                int num = 0;

                // Each entry is a key line followed by a value line, and blank lines are skipped
                // without counting, e.g. "GEMS", "", "Gemas" still pairs GEMS with "Gemas". One
                // missing or extra line shifts every later pair, turning values into keys.
                while ((line = reader.readLine()) != null) {

                    // Trimming strips leading and trailing spaces from keys and values, so a
                    // translated value can't keep an edge space like the English " added as a
                    // friend." does.
                    line = line.trim();

                    if(line.length() > 0 && !line.equals("\n")) {

                        num++;

                        //checks whether the line is all uppercase, result is unused
                        boolean isAllUppercase = line.equals(line.toUpperCase());

                        //odd lines are keys, even lines are lang text
                        //odd line 1 is first line, first line is the key
                        if (num % (2) == 1) {
                            SmartLog.log("key:" + line);
                            // A key with no following value, such as an unpaired last line, is
                            // never put into the map.
                            latestKey = line;
                        } else {//even lines (2,4,6, etc), are lang text
                            SmartLog.log("lang:" + line);
                            // A key repeated in the file overwrites its earlier value; values are
                            // stored exactly as read, with no unescaping of sequences such as \n.
                            localeLanguageMap.put(latestKey, line);
                        }
                    }
                }
            } catch (Exception ex) {
                // The error is logged and swallowed, so entries read before the failure stay in
                // the map and init's own catch is not reached.
                SmartLog.logError("lang file read error", ex);
            } finally {
                // StreamUtils.closeQuietly accepts a null reader and ignores errors on close.
                StreamUtils.closeQuietly(reader);
            }

        // Goes through getLang, so it logs the English fallback if the file lacked this key.
        SmartLog.log("LanguageManger finished, ALERT_ROOM_FULL_AUTO: " + getLang("ALERT_ROOM_FULL_AUTO"));
    }

    public void setOverlayAlternativeLanguage(Language overlayAlternativeLanguage) {
        this.overlayAlternativeLanguage = overlayAlternativeLanguage;
    }

    /**
     * Each constant pairs a display name with a three-letter language code; the code is what gets
     * stored in preferences and matched against device languages, while name() chooses the
     * translation file.
     */
    public enum Language {
        ENGLISH("English","eng"),
        SPANISH("Español","spa"),
        GERMAN("Deutsche","deu"),
        FRENCH("Français","fra"),
        PORTUGUESE("Português","por"),
        ITALIAN("Italiano","ita"),
        ARABIC("Arabish","ara"),
        HINDI("Hindee","hin"),
        TAGALOG("Tagalog","tgl"),
        INDONESIAN("Indonesian","ind"),
        DUTCH("Nederlands","nld"),
        URDU("Urdu","urd"),
        FINNISH("Suomi", "fin");

        private final String isoCode, selfName;

        /**
         * Takes the display name first and the code second, the opposite of the order in the field
         * declaration above.
         */
        Language(String selfName, String isoCode) {
            this.selfName = selfName;
            this.isoCode = isoCode;
        }

        public String getIsoCode() {
            return isoCode;
        }

        public String getSelfName() {
            return selfName;
        }

    }

}
