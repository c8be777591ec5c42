/*
 * Defines each user preference as a constant that carries a storage title, whether it can be
 * toggled and its default value. Feed event constants also carry an event type id and say whether
 * they govern the pop or the notif channel. The two shorter constructors mark a constant as not
 * feed related, with id -1 and both channel flags false. Read-only getters expose every field.
 */
package com.briradex.engine.network;

public enum PrefType {
    /**
     * The two-argument form always sets the default to true.
     */
    MUSIC("PREF_MUSIC", true),
    SOUND_EFFECTS("PREF_SOUND", true),
    ROOM_BG_IMAGES("PREF_BG_IMAGES", true),
    ROOM_BG_EFFECTS("PREF_BG_EFFECTS", true),
    VIBRATION("PREF_VIBRATE_NOTIFS", true),
    PM_NOTIFICATION("PREF_PM_NOTIFS", true),
    /**
     * The three-argument form sets the default explicitly, so PM_DISABLED starts false.
     */
    PM_DISABLED("PREF_PM_DISABLE", true, false),
    VISIBLE_ONLINE("PREF_VISIBLE_ONLINE", true, true),
    FACEBOOK("PREF_FACEBOOK", false),
    FACEBOOK_WALL_POSTING_ALLOWED("PREF_FACEBOOK_POSTING", true),
    SIGN_OUT("PREF_SIGN_OUT", false),
    DELETE_ACCOUNT("PREF_DELETE_ACCOUNT", false),
    LICENSES("PREF_LICENSES", false),
    PRIVATE_POLICY_LINK("PREF_PRIVATE_POLICY_LINK", false),
    TERMS_OF_SERVICE_LINK("PREF_TERMS_OF_SERVICE_LINK", false),
    APP_SUBSCRIPTIONS("PREF_APP_SUBSCRIPTIONS", false),
    LANGUAGE("PREF_LANGUAGE", false),
    RULES("PREF_RULES", false),
    EMAIL("PREF_EMAIL", false),
    PM_FROM_FRIENDS_ONLY("PREF_PM_FROM_FRIENDS", true, false),
    DOWNLOADABLE_GRAPHICS("PREF_DOWNLOADABLE_GRAPHICS", false),
    BOARD_SETTINGS("BOARD_SETTINGS", false),
    AVATAR_BOOST_EFFECTS("PREF_BOOST_EFFECTS", true, true),

    // SECTION LEGAL
    AGREED_TO_PROFILE_PIC_TERMS("", true, false),
    AGREED_TO_WALL_CONTENT_TERMS("", true, false),
    AGREED_TO_ROOM_CREATION_TERMS("", true, false),
    AGREED_TO_CHAT_TERMS("", true, false),
    AGREED_TO_PROFILE_CONTENT_TERMS("", true, false),
    AGREED_TO_PRIVATE_MESSAGE_TERMS("", true, false),

    // SECTION INBOX
    WARNED_ABOUT_PM_INFO("", true, false),

    // SECTION APPLICATION SETTINGS
    AUTO_SHARE_THREADS_FB("", true, true),
    MESSAGE_FRAG_EXPANDED("", true, false),
    PROFILE_FRAG_EXPANDED("", true, false),
    PROFILE_FRAG_EXPAND_SMALLEST("", true, false),

    /**
     * Uses the two-argument constructor, so its default is true.
     */
    NO_USERS_POPUP("", true),

    // SECTION DATA
    DATA_WARNING("PREF_DATAS_WARNING", true, true),

    // POPUP AND NOTIF PREFERENCES
    feed_id_new_thread_liked_room_pop ("PREF_FEED_TILE_LIKED_ROOM", true, true, true, 1, false, true),
    feed_id_new_thread_current_room_pop ("PREF_FEED_TILE_CURRENT_ROOM", true, true, true, 2, false, true),
    feed_id_new_thread_from_friend_pop ("PREF_FEED_TILE_FRIEND", true, true, true, 14, false, true),
    feed_id_post_on_owned_thread_pop ("PREF_FEED_POST_YOUR_TILE", true, true, true, 3, false, true),
    feed_id_post_on_liked_thread_pop ("PREF_FEED_POST_LIKED_TILE", true, true, true, 4, false, true),
    feed_id_post_on_thread_with_owned_post_pop ("PREF_FEED_POST_AFTER_POST", true, true, true, 5, false, true),
    feed_id_response_on_owned_post_pop ("PREF_FEED_RESPONSE_YOUR_POST", true, true, true, 6, false, true),
    feed_id_response_after_owned_response_pop ("PREF_FEED_RESPONSE_AFTER_RESPONSE", true, true, true, 7, false, true),
    feed_id_like_on_owned_thread_pop ("PREF_FEED_LIKE_YOUR_TILE", true, true, true, 8, false, true),
    feed_id_like_on_owned_post_pop ("PREF_FEED_LIKE_YOUR_POST", true, true, true, 9, false, true),
    feed_id_like_on_owned_response_pop ("PREF_FEED_LIKE_YOUR_RESPONSE", true, true, true, 10, false, true),
    feed_id_like_on_self_pop ("PREF_FEED_LIKE_YOUR_PROFILE", true, true, true, 11, false, true),
    feed_id_friended_by_user_pop ("PREF_FEED_FRIENDED", true, true, true, 15, false, true),
    feed_id_charm_gestured_pop ("PREF_FEED_CHARM_GESTURED", true, true, true, 18, false, true),

    /**
     * Mirrors the pop block with the same titles and event ids, but notif is true and pop is
     * false. A title or id alone therefore matches two constants.
     */
    feed_id_new_thread_liked_room_notif ("PREF_FEED_TILE_LIKED_ROOM", true, true, true, 1, true, false),
    feed_id_new_thread_current_room_notif ("PREF_FEED_TILE_CURRENT_ROOM", true, true, true, 2, true, false),
    feed_id_new_thread_from_friend_notif ("PREF_FEED_TILE_FRIEND", true, true, true, 14, true, false),
    feed_id_post_on_owned_thread_notif ("PREF_FEED_POST_YOUR_TILE", true, true, true, 3, true, false),
    feed_id_post_on_liked_thread_notif ("PREF_FEED_POST_LIKED_TILE", true, true, true, 4, true, false),
    feed_id_post_on_thread_with_owned_post_notif ("PREF_FEED_POST_AFTER_POST", true, true, true, 5, true, false),
    feed_id_response_on_owned_post_notif ("PREF_FEED_RESPONSE_YOUR_POST", true, true, true, 6, true, false),
    feed_id_response_after_owned_response_notif ("PREF_FEED_RESPONSE_AFTER_RESPONSE", true, true, true, 7, true, false),
    feed_id_like_on_owned_thread_notif ("PREF_FEED_LIKE_YOUR_TILE", true, true, true, 8, true, false),
    feed_id_like_on_owned_post_notif ("PREF_FEED_LIKE_YOUR_POST", true, true, true, 9, true, false),
    feed_id_like_on_owned_response_notif ("PREF_FEED_LIKE_YOUR_RESPONSE", true, true, true, 10, true, false),
    feed_id_like_on_self_notif ("PREF_FEED_LIKE_YOUR_PROFILE", true, true, true, 11, true, false),
    feed_id_friended_by_user_notif ("PREF_FEED_FRIENDED", true, true, true, 15, true, false),
    feed_id_charm_gestured_notif ("PREF_FEED_CHARM_GESTURED", true, true, true, 18, true, false);

    private final String title;
    private final boolean toggleable;
    private final boolean defaultSetting;
    private final boolean isFeedRelated;
    /**
     * Stays -1 for every constant built by the two shorter constructors.
     */
    private final int feed_event_type_id;
    private final boolean pop;
    /**
     * In the shown constants at most one of pop and notif is true, and both are false outside the
     * feed blocks.
     */
    private final boolean notif;

    PrefType(String title, boolean toggleable) {
        this.title = title;
        this.toggleable = toggleable;
        this.defaultSetting = true;

        isFeedRelated = false;
        feed_event_type_id = -1;
        pop = false;
        notif = false;
    }

    /**
     * Used when a constant needs a default other than true.
     */
    PrefType(String title, boolean toggleable, boolean defaultSetting) {
        this.title = title;
        this.toggleable = toggleable;
        this.defaultSetting = defaultSetting;

        isFeedRelated = false;
        feed_event_type_id = -1;
        pop = false;
        notif = false;
    }

    /**
     * The parameter order puts notif before pop, unlike the field order above. Swapping the last
     * two arguments in a constant swaps its channel.
     */
    PrefType(String title, boolean toggleable, boolean defaultSetting, boolean isFeedRelated, int feed_event_type_id, boolean notif, boolean pop) {
        this.title = title;
        this.toggleable = toggleable;
        this.defaultSetting = defaultSetting;
        this.isFeedRelated = isFeedRelated;
        this.feed_event_type_id = feed_event_type_id;
        this.notif = notif;
        this.pop = pop;
    }

    public boolean getDefaultSetting() {
        return defaultSetting;
    }

    /**
     * Returns -1 when isFeedRelated is false.
     */
    public int getFeed_event_type_id() {
        return feed_event_type_id;
    }

    /**
     * May be empty and is not unique, as the legal and feed constants show.
     */
    public String getTitle() {
        return title;
    }

    public boolean getTogglable() {
        return toggleable;
    }

    public boolean isFeedRelated() {
        return isFeedRelated;
    }

    public boolean isNotif() {
        return notif;
    }

    public boolean isPop() {
        return pop;
    }
}
