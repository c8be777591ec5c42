/*
 * An admin screen that composes a push notification from a title, a message and a target of user
 * ids or "all", then sends it. The caller is expected to call render and updateInput each frame.
 * render lazily builds the buttons and input fields through init. updateInput feeds keystrokes to
 * the fields and re-runs evaluateFields when their text changes; evaluateFields caches that text,
 * picks a TargetType, flags '#' and username tokens, and decides whether Send is enabled. Pressing
 * Send starts a background thread running lookupAndPush, which hands "all" to the engine's action
 * resolver or routes one PushMessage per selected id to the Kindle or Android push call.
 */
package com.briradex.engine.admin.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.PushMessage;
import com.briradex.engine.ui.element.Button;

import java.util.ArrayList;
import java.util.List;

public class MassPushView {

	EngineController engine;
	AdminController admin;
	int chunkSize = 3000;

	InputField userIdField;
	InputField messageField;
	InputField titleField;
	InputField emailField;
	/**
	 * Snapshot of the field text as of the last evaluateFields; the change check compares against
	 * these copies, and sendPush reads them rather than the live fields.
	 */
	String userIdFieldContent;
	String messageFieldContent;
	String titleFieldContent;
	boolean sendable;
	/**
	 * True from the Send click until lookupAndPush returns or throws; while set, Send clicks are
	 * ignored and the cached text is not refreshed, so every message in a run uses the same title
	 * and body.
	 */
	boolean processing;
	Button submit;
	Button newLoginsButton;
	Button signUpEmail;
	Button signUpFacebook;
	boolean initiated = false;
	int messagesSent;
	int androidUserMessageCount;
	int kindleUserMessageCount;
	int guestUserMessageCount;
	int normalUserMessageCount;
	int totalMessages;
	int denialCount;
	int notEnoughInfoCount;
	int currentChunk;
	int totalChunks;
	boolean usernameTokenDetected;
	/**
	 * Toggled by the checkbox and passed to the resolver only on the ALL path; SELECTED sends
	 * ignore it.
	 */
	public boolean onlyNoLogins;
	/**
	 * Set when the first send starts and cleared only in init, so render can tell "Waiting for
	 * input" apart from "FINISHED".
	 */
	boolean processStarted;
	boolean errorBadCharater;

	public MassPushView(EngineController engine, AdminController admin) {
		this.engine = engine;
		this.admin = admin;
	}

	/**
	 * Counts messages that sendPush could not route because the platform or registration id was
	 * missing.
	 */
	private void onNotEnoughInfo() {
		this.notEnoughInfoCount++;
	}

	/**
	 * INVALID means no usable target was parsed; evaluateFields keeps Send disabled while it
	 * holds.
	 */
	public enum TargetType {
		ALL,
		SELECTED,
		INVALID
	}

	public TargetType targetType;

	public void open() {

	}

	/**
	 * Passes input to each field, then re-evaluates only when no send is processing and some field
	 * differs from the cached copy that evaluateFields stores.
	 */
	public synchronized void checkFieldsForChange() {

		// Once any field reports true, the shared admin flag is set, and the fields polled after
		// it in the same pass receive true.
		if (this.userIdField.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)) {
			admin.keyboardFocusGrabbed = true;
		}

		if (this.titleField.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)) {
			admin.keyboardFocusGrabbed = true;
		}
		if (this.messageField.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)) {
			admin.keyboardFocusGrabbed = true;
		}

		// The cached contents stay fixed while a send is processing.
		if (processing) return;

		// evaluate fields
		if (!this.userIdField.getContent().equals(userIdFieldContent)) {
			// evaluateFields re-reads all three fields, so one detected difference is enough and
			// the later comparisons are skipped.
			evaluateFields();
		} else if (!this.titleField.getContent().equals(titleFieldContent)) {
			evaluateFields();
		} else if (!this.messageField.getContent().equals(messageFieldContent)) {
			evaluateFields();
		}
	}

	public void close() {
		// Detaches any libGDX input processor.
		Gdx.input.setInputProcessor(null);
	}

	/**
	 * Recomputes every derived flag from the live field text; the order matters because sendable
	 * depends on both targetType and errorBadCharater computed above it.
	 */
	public synchronized void evaluateFields() {
		Gdx.app.log("GUM", "MassPushView.evaluateFields");
		userIdFieldContent = this.userIdField.getContent();
		titleFieldContent = this.titleField.getContent();
		messageFieldContent = this.messageField.getContent();

		// Check For Bad Chars
		if (titleFieldContent.contains("#")) {
			this.errorBadCharater = true;
		} else if (messageFieldContent.contains("#")) {
			this.errorBadCharater = true;
		} else {
			this.errorBadCharater = false;
		}

		// Determine if ALL or SELECTED target
		if (userIdFieldContent.equalsIgnoreCase("all")) {
			this.targetType = TargetType.ALL;
		} else if (userIdFieldContent.contains(",") || userIdFieldContent.matches(".*\\d.*")) {
			this.targetType = TargetType.SELECTED;
			List<Integer> selectedIds = new ArrayList<Integer>();
			selectedIds = this.parseOutIds(userIdFieldContent);
			this.totalMessages = selectedIds.size();
			if (this.totalMessages < 1) {
				this.targetType = TargetType.INVALID;
			}
		} else {
			this.targetType = TargetType.INVALID;
			totalMessages = 0;
		}

		// Kept so the Send button wobbles only on the transition from disabled to enabled, not on
		// every re-evaluation.
		boolean wasSendable = sendable;

		// Check if sendable
		if (this.targetType != TargetType.INVALID) {
			// Both title and message must be non-empty and free of '#', and the target must be
			// valid.
			if (titleFieldContent.length() > 0 && messageFieldContent.length() > 0 && !errorBadCharater) {
				sendable = true;
			} else {
				sendable = false;
			}
		} else {
			sendable = false;
		}

		if (!wasSendable && sendable) {
			this.submit.setWobbleReact(true);
		}

		// check for username tokens
		this.usernameTokenDetected = false;
		if (messageFieldContent.contains("[Username]")) {
			this.usernameTokenDetected = true;
		} else if (messageFieldContent.contains("[username]")) {
			this.usernameTokenDetected = true;
		} else if (messageFieldContent.contains("[USERNAME]")) {
			this.usernameTokenDetected = true;
		} else if (titleFieldContent.contains("[Username]")) {
			this.usernameTokenDetected = true;
		} else if (titleFieldContent.contains("[username]")) {
			this.usernameTokenDetected = true;
		} else if (titleFieldContent.contains("[USERNAME]")) {
			this.usernameTokenDetected = true;
		}

	}

	public void render(SpriteBatch spriteBatch, float delta) {
		// one-time init
		if (!this.initiated) {
			init();
		}

		Float xstart = 0.05f;

		spriteBatch.setColor(1f, 1f, 1f, 0.7f);

		// The Send button is drawn only while the form is sendable, matching updateInput, which
		// ignores clicks otherwise.
		if (sendable) {
			this.submit.render(spriteBatch, delta);
			this.engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
			this.submit.renderText(spriteBatch,
					this.engine.game.assetProvider.fontMain,
					0.79f,
					this.engine.game.assetProvider.fontScaleMedium);
		}

		Float xkeys = engine.width * 0.2f;
		Float xvalues = engine.width * 0.75f;
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
		engine.game.assetProvider.fontMain.setColor(0.9f, 0.9f, 0.9f, 1f);

		// fontMain is shared, so each block below sets its own scale and colour before drawing
		// rather than relying on the previous block.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
		this.engine.game.assetProvider.fontMain.draw(spriteBatch, "Title: ", engine.width * xstart, engine.height * 0.35f, engine.width * 0.8f, 10, true);
		this.engine.game.assetProvider.fontMain.draw(spriteBatch, "Message: ", engine.width * xstart, engine.height * 0.28f, engine.width * 0.8f, 10, true);

		engine.game.assetProvider.fontMain.setColor(0f, 1f, 0f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
		engine.game.assetProvider.fontMain.draw(spriteBatch, titleFieldContent, xkeys, engine.height * 0.37f, engine.width * 0.45f, 10, true);

		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
		engine.game.assetProvider.fontMain.draw(spriteBatch, messageFieldContent, xkeys, engine.height * 0.28f, engine.width * 0.45f, 10, true);

		if (usernameTokenDetected) {
			engine.game.assetProvider.fontMain.setColor(0.3f, 0.3f, 1f, 1f);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
			engine.game.assetProvider.fontMain.draw(spriteBatch, "*username token detected", xkeys, engine.height * 0.12f, engine.width * 0.45f, 10, true);
		}

		if (errorBadCharater) {
			engine.game.assetProvider.fontMain.setColor(1f, 0.3f, 0.3f, 1f);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
			engine.game.assetProvider.fontMain.draw(spriteBatch, "*error, cannot user '#' character", xkeys, engine.height * 0.08f, engine.width * 0.45f, 10, true);
		}

		engine.game.assetProvider.fontMain.setColor(0.5f, 0f, 0f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 0.8f);
		engine.game.assetProvider.fontMain.draw(spriteBatch, "Target: " + this.targetType, xvalues, engine.height * 0.37f, engine.width * 0.8f, 10, true);

		// status left
		if (!processing && !this.processStarted) {
			engine.game.assetProvider.fontMain.draw(spriteBatch, "Waiting for input", xvalues, engine.height * 0.33f, engine.width * 0.8f, 10, true);
		} else if (processing) {
			engine.game.assetProvider.fontMain.draw(spriteBatch, "Processing...", xvalues, engine.height * 0.33f, engine.width * 0.8f, 10, true);
		} else if (this.processStarted) {
			engine.game.assetProvider.fontMain.draw(spriteBatch, "FINISHED", xvalues, engine.height * 0.33f, engine.width * 0.8f, 10, true);
		}



		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
		engine.game.assetProvider.fontMain.draw(spriteBatch, "Total Sent : ", xvalues, engine.height * 0.23f, engine.width * 0.8f, 10, true);
		// Each label and its count are drawn at the same height, with the count using a narrower
		// width and a different alignment so it sits beside the label.
		engine.game.assetProvider.fontMain.draw(spriteBatch, "" + messagesSent, xvalues, engine.height * 0.23f, engine.width * 0.22f, 18, true);

		engine.game.assetProvider.fontMain.draw(spriteBatch, "Kindle       : ", xvalues, engine.height * 0.20f, engine.width * 0.8f, 10, true);
		engine.game.assetProvider.fontMain.draw(spriteBatch, "" + kindleUserMessageCount, xvalues, engine.height * 0.20f, engine.width * 0.22f, 18, true);

		engine.game.assetProvider.fontMain.draw(spriteBatch, "Android      : ", xvalues, engine.height * 0.17f, engine.width * 0.8f, 10, true);
		engine.game.assetProvider.fontMain.draw(spriteBatch, "" + androidUserMessageCount, xvalues, engine.height * 0.17f, engine.width * 0.22f, 18, true);

		engine.game.assetProvider.fontMain.draw(spriteBatch, "Denials      : ", xvalues, engine.height * 0.14f, engine.width * 0.8f, 10, true);
		engine.game.assetProvider.fontMain.draw(spriteBatch, "" + denialCount, xvalues, engine.height * 0.14f, engine.width * 0.22f, 18, true);

		engine.game.assetProvider.fontMain.draw(spriteBatch, "Invalid Info : ", xvalues, engine.height * 0.11f, engine.width * 0.8f, 10, true);
		engine.game.assetProvider.fontMain.draw(spriteBatch, "" + notEnoughInfoCount, xvalues, engine.height * 0.11f, engine.width * 0.22f, 18, true);

		// The checkbox texture reflects onlyNoLogins, and the caption beside it turns green while
		// the option is on.
		this.newLoginsButton.render(spriteBatch, delta);

		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.9f);
		if (onlyNoLogins) {
			engine.game.assetProvider.fontMain.setColor(0.5f, 1f, 0.5f, 1f);
		} else {
			engine.game.assetProvider.fontMain.setColor(0.9f, 0.9f, 0.9f, 1f);
		}
		engine.game.assetProvider.fontMain.draw(spriteBatch, "Only send to users who have not logged in today", engine.width * 0.25f, engine.height * 0.45f, engine.width * 0.8f, 10, true);

		this.userIdField.render(spriteBatch, this.engine.game.assetProvider.fontMain, delta);
		this.titleField.render(spriteBatch, this.engine.game.assetProvider.fontMain, delta);
		this.messageField.render(spriteBatch, this.engine.game.assetProvider.fontMain, delta);
	}

	/**
	 * Resets every counter and cached string and rebuilds all widgets; because render calls it
	 * only once, counters then accumulate across later send runs.
	 */
	public void init() {
		this.initiated = true;
		usernameTokenDetected = false;
		onlyNoLogins = false;
		sendable = false;
		messagesSent = 0;
		totalMessages = 0;
		normalUserMessageCount = 0;
		guestUserMessageCount = 0;
		kindleUserMessageCount = 0;
		androidUserMessageCount = 0;
		denialCount = 0;
		notEnoughInfoCount = 0;
		currentChunk = 0;
		totalChunks = 1;
		userIdFieldContent = "";
		titleFieldContent = "";
		messageFieldContent = "";
		processing = false;
		processStarted = false;
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

		// Send button
		this.submit = new Button(engine,
				engine.width * 0.51f,
				engine.height * 0.02f,
				engine.width * 0.2f,
				engine.height * 0.08f, false);
		this.submit.setTexture(engine.game.assetProvider.buttonShaded);
		this.submit.setColor(new Color(0.7f, 0f, 0f, 1f));
		this.submit.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		this.submit.setWobbleReact(true);
		this.submit.setLabel("Send");
		this.submit.setSound(engine.game.assetProvider.buttonSound);

		// "only users without a login today" checkbox
		this.newLoginsButton = new Button(engine,
				engine.width * 0.2f,
				engine.height * 0.4f,
				engine.width * 0.04f,
				engine.width * 0.04f, true);
		newLoginsButton.setTexture(engine.game.assetProvider.checkNo);
		this.newLoginsButton.setColor(new Color(1f, 1f, 1f, 1f));
		this.newLoginsButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		this.newLoginsButton.setWobbleReact(true);
		this.newLoginsButton.setSound(engine.game.assetProvider.buttonSound);

		// User Id's
		userIdField = new InputField(engine);
		userIdField.set(engine.width * 0.1f, engine.height * 0.79f, engine.width * 0.8f, engine.mindim * 0.12f);
		userIdField.setPlaceholderContent("user id's with commas, or type 'all'");
		userIdField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
		userIdField.setMaxChars(300);
		userIdField.setTopPadding(engine.mindim * 0.05f);

		// message
		messageField = new InputField(engine);
		messageField.set(engine.width * 0.1f, engine.height * 0.49f, engine.width * 0.8f, engine.mindim * 0.12f);
		messageField.setPlaceholderContent("message -- tokens: [username]");
		messageField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
		messageField.setMaxChars(300);
		messageField.setTopPadding(engine.mindim * 0.05f);

		// title
		titleField = new InputField(engine);
		titleField.set(engine.width * 0.1f, engine.height * 0.64f, engine.width * 0.8f, engine.mindim * 0.12f);
		titleField.setPlaceholderContent("title -- tokens: [username]");
		titleField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
		titleField.setTopPadding(engine.mindim * 0.05f);
		// Starts as INVALID so the Target label has a value and Send stays hidden until
		// evaluateFields finds a target.
		this.targetType = TargetType.INVALID;

		this.open();
	}

	/**
	 * Swaps the checkbox texture and the flag together so the drawn state always matches the value
	 * sent to the resolver.
	 */
	public void toggleNewLogins() {
		if (onlyNoLogins == false) {
			this.newLoginsButton.setTexture(this.engine.game.assetProvider.checkYes);
			onlyNoLogins = true;
		} else {
			this.newLoginsButton.setTexture(this.engine.game.assetProvider.checkNo);
			onlyNoLogins = false;
		}
	}

	/**
	 * The fields are checked before the Send button, so a click in the same frame as a final
	 * keystroke sees the freshly evaluated sendable flag.
	 */
	public void updateInput() {
		this.checkFieldsForChange();
		if (newLoginsButton.checkInput()) {
			toggleNewLogins();
		}

		// Clicks on Send are ignored while the form is not sendable or a send is processing.
		if (!sendable || processing) return;
		if (submit.checkInput()) {
			// processing is set before the thread starts, so the next frame's updateInput returns
			// early instead of launching a second send.
			processing = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					lookupAndPush();
				}
			}).start();
			return;
		}
	}

	/**
	 * Runs on the background thread started by updateInput. Any exception is printed and
	 * processing is cleared, so the form becomes usable again either way.
	 */
	public void lookupAndPush() {
		Gdx.app.log("GUM", "MassPushView.lookupAndPush");
		try {
			processStarted = true;
			processing = true;
			List<Integer> selectedUserIds = new ArrayList<Integer>();
			List<Integer> allUserids = new ArrayList<Integer>();
			List<PushMessage> allUserMessages = new ArrayList<PushMessage>();
			List<PushMessage> userMsgChunk = new ArrayList<PushMessage>();

			if (targetType == TargetType.ALL) {
				// For ALL, the whole lookup and sending is delegated to the resolver; the counters
				// here change only through the public callbacks.
				engine.actionResolver.populateUserMessagesAndPush(this.onlyNoLogins);

			} else if (targetType == TargetType.SELECTED) {
				// Re-parses the cached id text, which cannot change during processing, asks the
				// resolver to fill one PushMessage per id, then sends each.
				this.sendPushes(lookupUserGroup(parseOutIds(userIdFieldContent)));
			}

			processing = false;
		} catch (Exception e) {
			e.printStackTrace();
			processing = false;
		}
	}

	/**
	 * The resolver fills the list passed in, and the same list is returned; an empty list means
	 * none of the ids produced a message.
	 */
	public List<PushMessage> lookupUserGroup(List<Integer> ids) {
		List<PushMessage> userMessageGroup = new ArrayList<PushMessage>();
		engine.actionResolver.populateRegInfoUserGroup(userMessageGroup, ids);
		return userMessageGroup;

	}

	/**
	 * Splits on commas and strips spaces: for "12, 34,56" the pieces are "12", " 34" and "56",
	 * which gives [12, 34, 56]. A piece that does not parse, such as the empty piece in "12,,3" or
	 * after a trailing comma, ends parsing and keeps the ids read so far, so "12,,3" gives [12].
	 */
	public List<Integer> parseOutIds(String idString) {
		Gdx.app.log("GUM", "MassPushView.parseOutIds");
		List<Integer> ids = new ArrayList<Integer>();

		int commaCrank = -1;
		int lastIndex;
		int nextIndex;
		boolean breakLoop = false;
		try {
			while (true) {
				lastIndex = commaCrank + 1;
				nextIndex = idString.indexOf(",", lastIndex);
				if (nextIndex < 0) {
					nextIndex = idString.length();
					breakLoop = true;
				}
				commaCrank = nextIndex;
				// The last piece runs to the end of the string; breakLoop stops the loop after it
				// is added.
				ids.add(Integer.valueOf(idString.substring(lastIndex, nextIndex).replace(" ","")));
				if (breakLoop) {
					break;
				}
			}
		} catch (Exception e) {
		}
		return ids;
	}

	/**
	 * Each message is sent on its own, so an exception from one is printed and the loop moves on
	 * to the next.
	 */
	public void sendPushes(List<PushMessage> userMessages) {
		Gdx.app.log("GUM", "MassPushView.sendPushes");
		for (PushMessage msg : userMessages) {
			try {
				sendPush(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills the message with the cached title and body, substitutes the recipient's username, then
	 * routes it by platform.
	 */
	public void sendPush(PushMessage message) {
		Gdx.app.log("GUM", "MassPushView. ***************************************** ");
		Gdx.app.log("GUM", "MassPushView.sendPush");
		message.title = titleFieldContent;
		message.message = messageFieldContent;
		substituteTokens(message);

		// Null registration ids become empty so the length checks below cannot throw.
		if (message.toUserAdmRegId == null) {
			message.toUserAdmRegId = "";
		}

		if (message.toUserGcmRegId == null) {
			message.toUserGcmRegId = "";
		}

		Gdx.app.log("GUM", "MassPushView. message.toUserMessagingPlatform " + message.toUserMessagingPlatform);
		Gdx.app.log("GUM", "MassPushView. message.toUserGcmRegId " + message.toUserGcmRegId);
		Gdx.app.log("GUM", "MassPushView. message.toUserAdmRegId " + message.toUserAdmRegId);
		Gdx.app.log("GUM", "MassPushView. message.message " + message.message);
		Gdx.app.log("GUM", "MassPushView. message.title " + message.title);
		Gdx.app.log("GUM", "MassPushView. message.username " + message.username);
		Gdx.app.log("GUM", "MassPushView. message.other_user_id " + message.other_user_id);
		Gdx.app.log("GUM", "MassPushView. ***************************************** ");

		// user ids below 10 are skipped
		if (message.toUserID < 10) return;
		// A null platform is counted as not enough info rather than sent.
		if (message.toUserMessagingPlatform == null) {
			onNotEnoughInfo();
			return;
		}

		// KINDLE goes to Kindle only when it has an ADM id; any other case with a GCM id,
		// including KINDLE without an ADM id, goes to Android, and a message with neither is
		// counted as not enough info.
		if (message.toUserMessagingPlatform.equals("KINDLE") && message.toUserAdmRegId.length() > 0) {
			Gdx.app.log("GUM", "MassPushView.sendPush kindle");
			engine.actionResolver.pushMessageKindle(message);
		} else if (message.toUserGcmRegId.length() > 0) {
			Gdx.app.log("GUM", "MassPushView.sendPush android");
			engine.actionResolver.pushMessageAndroid(message);
		} else {
			onNotEnoughInfo();
		}
	}

	/**
	 * Replaces the same three casings that evaluateFields detects, in both the message and the
	 * title.
	 */
	public void substituteTokens(PushMessage message) {
		message.message = message.message.replace("[Username]", message.username);
		message.message = message.message.replace("[username]", message.username);
		message.message = message.message.replace("[USERNAME]", message.username);

		message.title = message.title.replace("[Username]", message.username);
		message.title = message.title.replace("[username]", message.username);
		message.title = message.title.replace("[USERNAME]", message.username);
	}

	/**
	 * Increments both the Android and the total-sent counts shown in the status column.
	 */
	public void onAndroidAccepted() {
		this.androidUserMessageCount++;
		messagesSent++;
	}

	public void onKindleAccepted() {
		this.kindleUserMessageCount++;
		messagesSent++;
	}

	/**
	 * Counts a denial; unlike the accepted callbacks, it does not change messagesSent.
	 */
	public void onDenial() {
		this.denialCount++;
		Gdx.app.log("GUM", "DENIED");
	}

	public void dispose() {

	}
}
