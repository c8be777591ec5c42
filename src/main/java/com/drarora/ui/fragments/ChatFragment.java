/*
 * Shows the current room's chat in a scrolling pane, with a text field and a hovering send button
 * below it, and posts new messages to the server. loadContents places the pane: the left half of
 * the screen in landscape, the top half in portrait. It rebuilds the scroller unless the last
 * resize came from the taskbar. updateInput gives touches to the field and send button first and
 * lets the scroller see them only when no message is being typed. render moves the field and
 * button each frame from the focus state. validateAndSubmit sets addingPost while a post is in
 * flight, and addChatMessage or addingPostDone clears it.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.input.InputCallback;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Glitterer;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;
import com.briradex.engine.ui.slides.SlideChat;

public class ChatFragment extends TabbedFragmentBase implements ScrollerListener {

	Pane chatPane;
	Button chat;
	Glitterer chatGlitter;
	/**
	 * chatXAlpha eases between 0 and 1 while a message is being typed; chatYTweener is derived
	 * from it and lifts the send button.
	 */
	float chatXAlpha, chatYTweener, chatXTweener;
	boolean chatHasWobbled;
	/**
	 * Set to 1 once per typing session when chatXAlpha first reaches 1, then decays to 0 in
	 * render.
	 */
	float chatOpenWobbleIntensity;
	Scroller scroller1;
	InputField textField;
	float textFieldHeight;
	InputCallback inputCallback;
	/**
	 * Pixel offset of the text field above the bottom of its area, recomputed every frame in
	 * render.
	 */
	int keyboardHeight;
	int logRenderCtr;
	boolean resizeJustHappened;
	float age;
	/**
	 * Set by validateAndSubmit; the keyboard hide runs at the start of the next render call.
	 */
	boolean inputHideScheduled;
	
	Button tab;
	
	boolean enteringMessage;

	Sprite pencilSprite;
	/**
	 * postingAge counts up while the dim overlay shows; the overlay alpha is postingAge*3, capped
	 * at 0.8, so after 0.1s the alpha is 0.3 and it reaches the cap at about 0.27s.
	 */
	float postingAge, postingOverlayAlpha;
	/**
	 * While true, a post is awaiting the server and updateInput ignores chat input.
	 */
	boolean addingPost;
	

	/**
	 * The field and button are created here, before init, so that loadContents and render can
	 * position them.
	 */
	public ChatFragment(EngineController engine, EngineController.FragmentStateType fragmentType) {
		super(engine, fragmentType);
		textField = new InputField(engine);

		chat = new Button(engine, 0, 0, engine.mindim * 0.08f, engine.mindim * 0.08f, true);
		
		updateTextFieldHeight();
		
		this.isInMainStack = false;
	}

	@Override
	public void preload() {
		super.preload();
		SmartLog.log("ChatFragment preload");
	}

	@Override
	public void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float delta, float slideOffset, float alpha) {
	}

	@Override
	public void onScrollerUpdateInput(Scroller scroller, float delta) {
	}

	@Override
	public void onScrollerPreRenderCall(Scroller scroller, SpriteBatch batch, float delta, float slideOffset, float alpha) {
	}

	@Override
	public void init() {
		super.init();
		SmartLog.log("ChatFragment init");

		textField.setHasMenu(true);
		textField.setTakesEmojis(true);
		// The keyboard's submit action goes through the same validation as the send button.
		inputCallback = new InputCallback() {
			@Override
			public void onSubmit() {
				validateAndSubmit();
			}
		};
		textField.registerCallback(inputCallback);
		scroller1 = new Scroller(engine);

		// This tab is sized 1x1 here and added to the inherited tabs list further down.
		tab = new Button(engine, 0, 0, 1, 1, true);
		tab.setUnderline(engine.game.assetProvider.underline);
		tab.setUnderlineColor(underlineColor);
		tab.setColor(new Color(1,1,1,1));
		tab.setWobbleReact(true);
		tab.setLabel("Profile");
		tab.setSound(engine.game.assetProvider.buttonSound);
		tab.setTogglable(true);
		
		enteringMessage = false;
		
		pencilSprite = new Sprite(engine.game.assetProvider.pencil);
		pencilSprite.setSize(engine.mindim*0.13f, engine.mindim*0.13f);
		postingAge = 0f;
		postingOverlayAlpha = 0;
		addingPost = false;
		
		chatOpenWobbleIntensity = 0;
		age = 0;
		chatXTweener = 0;
		chatYTweener = 0;
		tabs.add(tab);
		scrollers.add(scroller1);

		chatPane = new Pane(engine);
		chatHasWobbled = false;

		textField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
		// Provisional placement only; loadContents re-sets the position and size for the current
		// orientation.
		textField.set(0.01f * engine.width, 0.02f * engine.height, 0.98f * engine.width, 0.16f * engine.width);
		textField.setPlaceholderContent(engine.languageManager.getLang("CHAT_WRITE_MESSAGE_HERE"));
		// Matches the 165-character upper bound checked in validateAndSubmit.
		textField.setMaxChars(165);
		textField.setTopPadding(engine.mindim * 0.05f);

		chat.setTexture(engine.game.assetProvider.chatChat);
		chat.setColor(new Color(1, 1, 1, 1));
		chat.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		chat.setWobbleReact(true);
		chat.setSound(engine.game.assetProvider.buttonSound);

		chatGlitter = new Glitterer(engine, chat, 15, engine.mindim * 0.004f, engine.mindim * 0.075f);
		chat.setGlitterer(chatGlitter);

		updateTextFieldHeight();
		
		setBgVisible(true);
		setBgTexture(engine.game.assetProvider.crumple);
		
		setTopBarVisible(false);
	}
	
	/**
	 * Shared by the back, submit and post-finished paths to end typing mode and hide the soft
	 * keyboard.
	 */
	public void removeKeyboardFocus() {
		textField.removeFocus(false);
		enteringMessage = false;
		Gdx.input.setOnscreenKeyboardVisible(false);
	}
	
	@Override
	public boolean onBackPressed() {
		
		// A back press while typing discards the draft and is consumed; otherwise false lets the
		// caller handle it.
		if (enteringMessage) {
			textField.setContent("");
			removeKeyboardFocus();
			return true;
		}
		
		return false;
		
	}
	
	@Override
	public synchronized void updateInput(float delta) {
		super.updateInput(delta);
		
		// Blocks a second send while the previous post has not yet been confirmed.
		if (addingPost) return;
		
		boolean handledInput = false;
		
		if (engine.roomManager.inValidRoom()) {
			
			// The send button is only checked while the field is unfocused, and render hides it
			// while focused. It sends only if enteringMessage is still set from an earlier frame.
			// The early return keeps the tap away from the scroller.
			if (!textField.isHasFocus()) {
				if (chat.checkInput()) {
					if (enteringMessage) {
						validateAndSubmit();
						textField.removeFocus(false);
						
						engine.bindInput();
						
						return;
					}
				}
			}
			
			if (enteringMessage) {
				if (Gdx.input.justTouched() && !chat.depressed) {
					float touchy = engine.height - Gdx.input.getY();
					if (touchy < textField.getHeight() + textField.getY()) {
					}
				}
			}
			
			// If the field consumed the input, the engine input is bound and the scroller is
			// skipped below.
			if (textField.updateInput(Gdx.graphics.getDeltaTime(), false)) {
				engine.bindInput();
				handledInput = true;
			}
			// A keyboard submit drops focus first, so validateAndSubmit runs with typing mode
			// already off.
			if (textField.wasSubmitFired()) {
				removeKeyboardFocus();
				validateAndSubmit();
			}
		}
		
		if (textField.isHasFocus()) {
			enteringMessage = true;
			engine.bindInput();
		}
		
		if (chat.depressed) {
			engine.bindInput();
		}
		
		// The scroller receives input only when neither the field nor typing mode claimed it.
		if (handledInput) return;
		if (enteringMessage) return;
		
		scroller.updateInput(delta);

	}

	public float getTextFieldHeight() {
		return textFieldHeight;
	}
	
	public void updateTextFieldHeight() {
		// For example, mindim 1080 gives a field height of 118.8.
		textFieldHeight = engine.mindim * 0.11f;
	}

	@Override
	public void loadContents() {
		super.loadContents();

		SmartLog.log("ChatFragment loadContents");

		if (chatPane == null) {
			SmartLog.log("ChatFragment ERROR/EXCEPTION chatPane null, returning...");
			return;
		}
		
		updateTextFieldHeight();
		
		// In landscape the pane fills the left half at full height, and the scroller starts above
		// the field so the two do not overlap.
		if(engine.landscape) {
			currentBounds.set(0 * engine.width, 0 * engine.height + 0, 0.5f * engine.width, 1 * engine.height);

			textField.set(0.01f * currentBounds.width, currentBounds.y + 0.01f * currentBounds.height,
					0.98f * currentBounds.width, textFieldHeight);
			
			// A taskbar resize keeps the existing scroller contents and scroll position.
			if (engine.fragmentManager.lastResizeFromTaskbar == false) {
			
				scroller.clear();
				scroller.init(currentBounds.x, currentBounds.y + textFieldHeight, currentBounds.width,
						currentBounds.height - textFieldHeight);
			}
			
		} else {
			
			float proportion = 0.5f;
			// In portrait the pane is the top half, so currentBounds.y is half the screen height.
			// The field's y works out to the ad height: with height 2000 and ad height 100,
			// 1000-1000+100 gives 100.
			currentBounds.set(0 * engine.width, proportion * engine.height + 0, 1f * engine.width, proportion * engine.height);

			textField.set(0.01f * currentBounds.width, currentBounds.y - engine.height * 0.5f + engine.getAdHeight(),
					0.98f * currentBounds.width, textFieldHeight);
			
			if (engine.fragmentManager.lastResizeFromTaskbar == false) {
				
				scroller.clear();
				scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
			}
		}
		
		
		if (engine.fragmentManager.lastResizeFromTaskbar == false) {
			scroller.setMaxScrollPortrait(1.05f);
			scroller.setMaxScrollLandscape(0.999f);
			
			// The pane is refilled from the room's current chats with a random colour.
			scroller.initChatPane(chatPane, "", engine.roomManager.getCurrentChats(), engine.specializer.getRandomColor());
			
			scroller.addPane(chatPane);
			scroller.setHasManualScrollToken(true);
			
			chatPane.setBackgroundVisibility(false);
			chatPane.setPaddingYTop(engine.height * 0.14f);
			scroller.updateUi();
		}
		
		// The send button sits at 89% of the field's width, as a square 80% of the field height.
		this.chat.set(this.textField.getBounds().x + this.textField.getBounds().width * 0.89f,
				this.textField.getBounds().y + this.textField.getBounds().height * 0.01f,
				textFieldHeight * 0.8f,
				textFieldHeight * 0.8f, true);
		this.chat.setGlitterer(chatGlitter);
		this.chatGlitter.resize();
		this.chatGlitter.init();

		
		if (engine.fragmentManager.lastResizeFromTaskbar == false) {
			this.scroller.scrollToMax();
		}
		this.setUiUpdateScheduled(true);
		
		engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.CHAT_GENERAL, - 1);
		
		SmartLog.log("ChatFragment loadContents finished");
		
		// Clears the flag that open sets when forced, after the layout has been rebuilt.
		resizeJustHappened = false;

	}

	@Override
	public void open(boolean forceOpen) {
		// A repeat open while already opening is ignored unless forced.
		if (this.opening) {
			if (!forceOpen) return;
		}
		super.open(forceOpen);
		
		if (forceOpen) {
			resizeJustHappened = true;
		}
		SmartLog.log("ChatFragment open");

		if (this.firstOpen) {
			this.firstOpen = false;
		}
		this.loadContents();
		chat.setWobbleReact(true);
		
		if (engine != null) {
			if (engine.bubbleGuide != null) {
				engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.CHAT_GENERAL, - 1);
			}
		}
	}

	public void joinRoom(){
		SmartLog.log("ChatFragment joinRoom");

		// Before init the panes do not exist yet, so a room join only relayouts afterwards.
		if (initialized) {
			loadContents();
		}
	}



	@Override
	public void close() {
		super.close();
		SmartLog.log("ChatFragment close");
		SmartLog.logMethod();
	}

	@Override
	public synchronized void render(SpriteBatch batch, float delta) {
		
		// Runs the keyboard hide that validateAndSubmit scheduled while opening the rules
		// fragment.
		if (inputHideScheduled) {
			inputHideScheduled = false;
			Gdx.input.setOnscreenKeyboardVisible(false);
			removeKeyboardFocus();
			this.textField.removeFocus(false);
			this.engine.inputManager.removeInputFocus(this.textField);
			Gdx.input.setOnscreenKeyboardVisible(false);
		}
		
		batch.begin();
		// The separator is a vertical handle at the pane's right edge in landscape, and a thin
		// line under the pane in portrait.
		if (engine.landscape) {
			batch.setColor(1, 1, 1, 1f);
			batch.draw(engine.game.assetProvider.pullHandle, currentBounds.x + currentBounds.width * 0.997f, currentBounds.y, currentBounds.width * 0.01f, currentBounds.height);
		} else {
			batch.setColor(0.4f, 0.4f, 0.4f, 0.7f);
			batch.draw(engine.game.assetProvider.underline, currentBounds.x + currentBounds.width * 0, currentBounds.y - currentBounds.height * 0.005f, currentBounds.width * 1f, currentBounds.height * 0.007f);
		}
		batch.end();
		super.render(batch, delta);
		
		age += delta;
		
		if (uiUpdateScheduled) {
			scroller.updateUi();
		}
		
		// enteringMessage is resynced from focus every frame, which overrides any value
		// updateInput set.
		if (textField.isHasFocus()) {
			enteringMessage = true;
		} else {
			enteringMessage = false;
		}
		
		if (engine.landscape) {
			
			if (enteringMessage) {
				// The cast applies to engine.height before integer division, so height 1921 gives
				// 1921/20=96, then 960.
				keyboardHeight = (int) engine.height / 20 * 10;
				textField.setHeight(textFieldHeight * 3);
			} else {
				keyboardHeight = 0;
				textField.setHeight(textFieldHeight * 1);
			}
			
		} else {
			if (enteringMessage) {
				
				keyboardHeight = (int) engine.height / 20 * 10;
				textField.setHeight(textFieldHeight * 3);
			} else {
				// Without typing, the portrait field sits just above the ad area; landscape uses
				// 0.
				keyboardHeight = engine.getAdHeight();
				textField.setHeight(textFieldHeight * 1);
			}
		}
		if (engine.landscape) {
			this.textField.setY(currentBounds.y + keyboardHeight);
		} else {
			// The half-height subtraction cancels currentBounds.y in portrait, so the field sits
			// keyboardHeight above the screen bottom.
			this.textField.setY(currentBounds.y - engine.height * 0.5f + keyboardHeight);
		}
		
		
		if (enteringMessage) {
			// The button reaches full lift in 0.2s (5 per second) and drops back at 6 per second.
			if ((chatXAlpha += (delta * 5)) > 1) {
				chatXAlpha = 1;
				if (!chatHasWobbled) {
					chatOpenWobbleIntensity = 1;
					chatHasWobbled = true;
				}
			}
			if ((chatOpenWobbleIntensity -= (delta * 4)) < 0) {
				chatOpenWobbleIntensity = 0;
			}
		} else {
			if ((chatXAlpha -= (delta * 6)) < 0) {
				chatXAlpha = 0;
			}
			chatHasWobbled = false;
			chatOpenWobbleIntensity = 0;
		}
		// The button rises by up to its own width while typing; the x offset stays 0.
		chatYTweener = chatXAlpha*chat.bounds.getWidth();
		chatXTweener = (float) (0);
		
		chat.setHovering(textField.getBounds().x + textField.getBounds().width * 0.89f + chatXTweener, textField.getY() + textField.getHeight() - chat.bounds.getHeight()*1.1f + chatYTweener, delta);
		chatGlitter.resize();
		
		batch.begin();
		
		if (enteringMessage || addingPost) {
			
			// The dim overlay covers the whole screen both while typing and while a post is
			// pending.
			if ((postingOverlayAlpha = (postingAge += delta)*3f) > 0.8f) {
				postingOverlayAlpha = 0.8f;
			}
			batch.setColor(0.3f, 0.3f, 0.3f, postingOverlayAlpha);
			batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);
			
			if (addingPost) {
				// The pencil sways up to 40% of the screen width either side of centre and rocks
				// up to 15 degrees.
				pencilSprite.setPosition(engine.width*0.5f - pencilSprite.getWidth()*0.5f + (float) Math.sin(postingAge*3)*engine.width*0.4f, engine.height*0.7f);
				pencilSprite.setRotation((float) Math.cos(this.postingAge*15)*15f);
				pencilSprite.draw(batch, postingOverlayAlpha*1.2f);
				engine.game.assetProvider.fontMain.setColor(0.6f, 0.6f, 0.6f, postingOverlayAlpha*1.3f);
				engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
				engine.game.assetProvider.fontMain.draw(batch, "posting...", engine.width*0.1f, engine.height*0.87f, engine.width*0.8f, Align.center, true);
			}
		} else {
			postingAge = 0;
			postingOverlayAlpha = 0;
		}
		
		// The field and button are drawn only in a valid room, so outside one nothing can be typed
		// or sent.
		if (engine.roomManager.inValidRoom()) {
			batch.setColor(1, 1, 1, 1);
			textField.render(batch, engine.game.assetProvider.fontMain, delta);
			if (!textField.isHasFocus()) {
				chat.render(batch, delta);
			}
		}
		batch.end();


	}

	/**
	 * Accepts lengths 2 to 165 inclusive. "a" (length 1) raises the localized alert, while 165
	 * characters pass.
	 */
	public void validateAndSubmit() {
		String txt = textField.getContent();
		int r2 = 2;
		int r1 = 165;
		if (txt.length() < r2 || txt.length() > r1) {
			this.engine.alertManager.alert(engine.languageManager.getLang("ALERT_CHAT_RECS") + " " + r2 + " " + engine.languageManager.getLang("ALERT_CHAT_RECS_AND") + " " + r1 + " " + engine.languageManager.getLang("ALERT_CHAT_RECS_REQUIREMENTS"));
		} else if(engine.roomManager.inValidRoom()) {
			
			// Newlines are stripped after the length check, so the text sent can be shorter than
			// the text checked.
			if (txt.contains("\n")) txt = txt.replace("\n", "");
			
			// Without agreement to the chat rules, the rules fragment opens and the draft stays in
			// the field.
			if (engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_CHAT_TERMS) == false) {
				engine.game.openFragment(EngineController.FragmentStateType.CHAT_RULES_AGREEMENT, true);
				inputHideScheduled = true;
				return;
			}
			
			addingPost = true;
			// Only when addChat reports a request is the field cleared. On false, addingPostDone
			// ends the posting state at once, since no reply will arrive.
			boolean sendingServerRequest = engine.netManager.addChat(txt, false);
			SmartLog.log("ChatFragment validateAndSubmit() sendingServerRequest: " + sendingServerRequest);
			if (sendingServerRequest) {
				textField.setContent("");
				
				Gdx.input.setOnscreenKeyboardVisible(false);
				removeKeyboardFocus();
				
			} else {
				addingPostDone();
			}
		}

	}

	/**
	 * The same message can arrive more than once. It is treated as a duplicate of the last slide
	 * when the user, the text and a createTime within 800 all match.
	 */
	public synchronized void addChatMessage(ChatMessage msg) {
		
		boolean duplicateFound = false;
		
		try {
			// With an empty pane this index is -1. The resulting exception, like a last slide that
			// is not a SlideChat, is logged, and the message counts as new.
			int currentChat = chatPane.getSlides().size() - 1;
			if (((SlideChat) chatPane.getSlides().get(currentChat)).post.userID == msg.userID &&
					((SlideChat) chatPane.getSlides().get(currentChat)).post.getMessage().equals(msg.getMessage()) &&
					Math.abs(((SlideChat) chatPane.getSlides().get(currentChat)).post.createTime - msg.createTime) < (800 + 0)) {
				
				duplicateFound = true;
			}
		} catch (Exception e) {
			SmartLog.logError("error", e);
		}

		if (!duplicateFound) {
			scroller.addChatSlide(chatPane, msg);
			chatPane.checkSlideOverflow();
		}
		
		// addingPostDone closes the posting overlay once any message arrives; both branches then
		// scroll to the end unless the user is scrolling manually.
		if (addingPost) {
			addingPostDone();
			scroller.scrollToMaxUnlessManualScrollMode();
		} else {
			scroller.scrollToMaxUnlessManualScrollMode();
		}
		this.setUiUpdateScheduled(true);
	}
	
	/**
	 * Called on arrival of a message or when no request was sent; it re-enables input and leaves
	 * typing mode.
	 */
	public void addingPostDone() {
		addingPost = false;
		removeKeyboardFocus();
		scroller.scrollToMaxUnlessManualScrollMode();
	}


}
