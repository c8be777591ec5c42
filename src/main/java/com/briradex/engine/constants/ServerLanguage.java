/*
 * Fixed English strings shown to users: a rate-limit notice, a push reminder title and message, a
 * chat welcome, a picture moderation warning and alerts for posting that is refused.
 */
package com.briradex.engine.constants;

public class ServerLanguage {
    public static final String TOO_MANY_REQUESTS = "Too many requests from device, please try resetting your password later.";

    /**
     * Push notifications
     */
    public static final String PUSH_LOGIN_REMINDER_TITLE = "Come back and chat!";
    public static final String PUSH_LOGIN_REMINDER_MESSAGE = "We miss you!";

    /**
     * The welcome is split around a room name, so the trailing and leading spaces matter: "Welcome
     * to the " + "Lobby" + " room. Click..." reads correctly.
     */
    public static final String CHAT_WELCOME_1 = "Welcome to the ";
    public static final String CHAT_WELCOME_2 = " room. Click on the home button to change rooms. For everything else use the menu on the top right.";

    /**
     *
     * Profile picture warning after content moderation error is produced
     */

    public static final String POPUP_PROFILE_PIC_WARNING = "Warning - Your picture was moderated. Upload another inappropriate picture, and risk being permanently banned";

    /**
     * The alerts below give the reason new content is turned away: submitting too fast, awaiting
     * review, or being blocked by a tile or post owner.
     */
    public static final String ALERT_WAIT_MORE_TO_CREATE_CONTENT = 	"Whoa! You have a lot to say! Please wait a bit before submitting more.";
    public static final String ALERT_CANT_SUBMIT_CONTENT = 			"Sorry, you need to be reviewed before posting";
    public static final String ALERT_BLOCKED_TILE = 				"You are blocked from posting by the tile owner.";
    public static final String ALERT_BLOCKED_POST = 				"You are blocked from posting by the post owner.";
}
