/*
 * A popup for composing a new board thread with a title, a message, a colour from an ordered
 * palette and an optional picture. init builds the controls once. open picks a random colour and
 * lays the controls out inside currentBounds, with separate landscape and portrait layouts. Each
 * frame, render tracks text focus and draws the controls, while updateInput routes touches in
 * priority order. validateAndSubmit checks text lengths and passes the data to netManager, and
 * addingPost blocks further submits until addingThreadDone clears it.
 */
package com.drarora.ui.fragments.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

public class NewThreadFragment extends PopupFragmentBase {

	InputField titleField;
	InputField messageField;
	Button uploadPicture;
	Button submit;
	Button chooseColor;
	Button colorLeft;
	Button colorRight;
	Button newPost;
	Button close;
	/**
	 * Index into the specializer's ordered colour list, kept in step with threadColor: init, open
	 * and changeColor each set both together.
	 */
	int colorIndex;
	Color threadColor;
	
	/**
	 * Set to empty in init and passed as-is to submitNewWallThread.
	 */
	String imagePath;
	/**
	 * Read from the uploader's scheduled-upload flag at submit time, not from picture selection.
	 */
	boolean imageAdded;
	
	/**
	 * Set just before the network submit and cleared by addingThreadDone; while true,
	 * validateAndSubmit returns at once.
	 */
	boolean addingPost;
	
	/**
	 * When true, render draws the uploader's picked texture in place of the upload button;
	 * onPicSelected sets it, and open and close reset it.
	 */
	boolean showSelectedPic;
	
	boolean enteringMessage; //If we are currently entering text via keyboard
	
	public NewThreadFragment(EngineController engine, EngineController.FragmentStateType newState) {
		super(engine, newState);
	}

	@Override
	public void close() {
		super.close();
		this.showSelectedPic = false;
		this.messageField.setContent("");
		this.titleField.setContent("");
	}
	
	@Override
	public void init() {
		super.init();
		
		this.uploadPicture = new Button(engine, 0f, 0f, 1f, 1f, false);
		uploadPicture.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
		uploadPicture.setColorDepressed(new Color(0.35f, 0.85f, 0.35f, 1.0f));
		uploadPicture.setTexture(engine.game.assetProvider.uploadPicture);
		uploadPicture.setWobbleReact(true);
		uploadPicture.setSound(engine.game.assetProvider.buttonSound);
		
		// nextInt(n) yields 0..n-1, so the index is valid for the list; with 8 colours it is 0 to
		// 7.
		this.colorIndex = engine.generator.nextInt(engine.specializer.getColorListSize());
		this.threadColor = engine.specializer.getOrderedColor(colorIndex);
		this.chooseColor = new Button(engine, 0f, 0f, 1f, 1f, false);
		chooseColor.setColor(new Color(1.0f, 0.3f, 0.3f, 1.0f));
		chooseColor.setColorDepressed(new Color(0.65f, 0.35f, 0.35f, 1.0f));
		chooseColor.setTexture(engine.game.assetProvider.buttonStore);
		chooseColor.setWobbleReact(true);
		chooseColor.setTextAlignment(Align.center);
		chooseColor.setSound(engine.game.assetProvider.buttonSound);

		
		this.colorLeft = new Button(engine, 0f, 0f, 1f, 1f, true);
		colorLeft.setTexture(engine.game.assetProvider.circle);
		colorLeft.setColor(Color.valueOf("f340aa"));
		colorLeft.setWobbleReact(true);
		colorLeft.setSound(engine.game.assetProvider.buttonSound);
		colorLeft.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		colorLeft.setIconShrinker(0.16f);
		colorLeft.setExtraIconSpacer(engine.mindim*0.02f);
		
		this.colorRight = new Button(engine, 0f, 0f, 1f, 1f, true);
		colorRight.setTexture(engine.game.assetProvider.circle);
		colorRight.setColor(Color.valueOf("f340aa"));
		colorRight.setWobbleReact(true);
		colorRight.setSound(engine.game.assetProvider.buttonSound);
		colorRight.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		colorRight.setIconShrinker(0.16f);
		colorRight.setExtraIconSpacer(engine.mindim*0.02f);
		
		this.submit = new Button(engine, 0f, 0f, 1f, 1f, false);
		submit.setColor(engine.specializer.getSpecializedColor(2));
		submit.setColorDepressed(new Color(0.65f, 0.35f, 0.35f, 1.0f));
		submit.setTexture(engine.game.assetProvider.buttonShaded);
		submit.setIconShrinker(0.13f);
		submit.setWobbleReact(true);
		submit.setTextAlignment(Align.center);
		submit.setIgnoreIconForText(true);
		submit.setLabel(engine.languageManager.getLang("POPUP_NEW_CONTENT_SUBMIT"));
		submit.setSound(engine.game.assetProvider.buttonSound);
		
		this.newPost = new Button(engine, 0f, 0f, 1f, 1f, true);
		newPost.setTexture(engine.game.assetProvider.circle);
		newPost.setColor(Color.valueOf("f340aa"));
		newPost.setWobbleReact(true);
		newPost.setSound(engine.game.assetProvider.buttonSound);
		newPost.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		newPost.setIcon(engine.game.assetProvider.pencilColored);
		newPost.setIconShrinker(0.16f);
		newPost.setExtraIconSpacer(engine.mindim*0.02f);
		newPost.setWobbleReactIntensityX(0.25f);
		newPost.setWobbleReactIntensityY(0.25f);

		this.close = new Button(engine, 0f, 0f, 1f, 1f, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
		
		this.titleField = new InputField(engine);
		titleField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
		titleField.set(engine.width*0.1f, engine.height*0.56f, engine.width*0.5f, engine.mindim*0.14f);
		titleField.setPlaceholderContent(engine.languageManager.getLang("POPUP_NEW_CONTENT_TITLE"));
		// Matches the 27-character upper bound in validateAndSubmit, so only a too-short title can
		// fail that check.
		titleField.setMaxChars(27);
		titleField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
		titleField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.4f));
		titleField.setBackgroundColor(new Color(0.4f, 0.4f, 0.4f, 1.0f));
		titleField.setUseShapeBackground(true);
		titleField.setTakesEmojis(true);
		titleField.setHasAutoEmojiMenu(true);
		titleField.setTakesPaste(true);
		
		this.messageField = new InputField(engine);
		messageField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
		messageField.set(engine.width*0.1f, engine.height*0.56f, engine.width*0.5f, engine.mindim*0.14f);
		messageField.setPlaceholderContent(engine.languageManager.getLang("POPUP_NEW_CONTENT_MESSAGE"));
		// Matches the 550-character upper bound checked in validateAndSubmit.
		messageField.setMaxChars(550);
		messageField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
		messageField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.4f));
		messageField.setBackgroundColor(new Color(0.4f, 0.4f, 0.4f, 1.0f));
		messageField.setUseShapeBackground(true);
		messageField.setTakesEmojis(true);
		messageField.setHasAutoEmojiMenu(true);
		messageField.setTakesPaste(true);
		
		// These two are reset only here, not on each open.
		this.imageAdded = false;
		this.imagePath = "";
		background = engine.game.assetProvider.pane;
		this.setBanner(engine.languageManager.getLang("POPUP_NEW_CONTENT_ADD_TILE"), Colors.get("banner"));
	}

	@Override
	public void open(boolean forceOpen) {
		super.open(forceOpen);
		this.showSelectedPic = false;
			
		// Picking again on every open gives each new thread a fresh random colour.
		colorIndex = engine.generator.nextInt(engine.specializer.getColorListSize());
		this.threadColor = engine.specializer.getOrderedColor(colorIndex);
		
		// The close button sits margin in from the top-right corner of the panel and is 0.9 margin
		// square; with mindim 1000, margin is 78 and close is 70.2 square.
		float margin = engine.mindim*0.078f;
		float margin2 = 0f;
		if (engine.landscape) {
			// The landscape panel starts at 53% of the screen height; the portrait panel below
			// starts at 43%. Both are 46% of the height tall.
			currentBounds.set(engine.width*0.03f, engine.height*0.53f, engine.width*0.94f, engine.height*0.46f);
		
			this.submit.set(currentBounds.x + currentBounds.width*0.65f, currentBounds.y + currentBounds.height*0.01f, currentBounds.width*0.2f, engine.mindim*0.09f, false);
			this.close.set(currentBounds.x + currentBounds.width*1.0f - margin, currentBounds.y + currentBounds.height*1.0f - margin*0.95f, margin*0.90f, margin*0.90f, true);
		
			//Picture uploading
			float pictureBlockHeight = engine.mindim*0.09f;
			float pictureBlockWidth = pictureBlockHeight*1.3f;
			
			// margin2, 5% of the panel width, is the size of the colour arrow buttons placed after
			// this branch.
			margin2 = currentBounds.width*0.05f;
			
			float rightCenter = currentBounds.x + currentBounds.width*0.25f;
			engine.connectionManager.hasFbAuthOrLink();
			this.uploadPicture.set(rightCenter, currentBounds.y + currentBounds.height*0.001f, pictureBlockHeight, pictureBlockWidth, true);
		
			this.chooseColor.set(currentBounds.x + currentBounds.width*0.61f, currentBounds.y + currentBounds.height*0.66f, pictureBlockHeight, pictureBlockWidth, true);
			
			//Text block setup
			this.titleField.set(currentBounds.x + currentBounds.width*0.01f, currentBounds.y + currentBounds.height*0.60f, currentBounds.width*0.98f, engine.mindim*0.08f);
			this.messageField.set(currentBounds.x + currentBounds.width*0.01f, currentBounds.y + currentBounds.height*0.24f, currentBounds.width*0.98f, currentBounds.height*0.35f);
		} else {
			//PORTRAIT
			
			currentBounds.set(engine.width*0.03f, engine.height*0.43f, engine.width*0.94f, engine.height*0.46f);
		
			this.submit.set(currentBounds.x + currentBounds.width*0.55f, currentBounds.y + currentBounds.height*0.01f, currentBounds.width*0.30f, engine.mindim*0.10f, false);
			this.close.set(currentBounds.x + currentBounds.width*1.0f - margin, currentBounds.y + currentBounds.height*1.0f - margin*0.95f, margin*0.90f, margin*0.90f, true);
		
			//Picture uploading
			float pictureBlockHeight = engine.mindim*0.12f;
			float pictureBlockWidth = pictureBlockHeight*1.3f;
			
			margin2 = currentBounds.width*0.05f;
			
			float rightCenter = currentBounds.x + currentBounds.width*0.06f;
			engine.connectionManager.hasFbAuthOrLink();
			this.uploadPicture.set(rightCenter, currentBounds.y + currentBounds.height*-0.005f, pictureBlockHeight, pictureBlockWidth, true);
		
			this.chooseColor.set(currentBounds.x + currentBounds.width*0.61f, currentBounds.y + currentBounds.height*0.66f, pictureBlockHeight, pictureBlockWidth, true);
			
			//Text block setup
			this.titleField.set(currentBounds.x + currentBounds.width*0.01f, currentBounds.y + currentBounds.height*0.75f, currentBounds.width*0.98f, engine.mindim*0.08f);
			this.messageField.set(currentBounds.x + currentBounds.width*0.01f, currentBounds.y + currentBounds.height*0.185f, currentBounds.width*0.98f, currentBounds.height*0.55f);
		}
		// Reads submit.drawBounds, so it must run after submit.set above. The circle is 1.1 times
		// submit's height square and starts 0.3 heights left of submit's right edge, so it
		// overlaps that end; with height 90 it is 99 square, starting 27 left of the edge.
		this.newPost.set(submit.drawBounds.x + submit.drawBounds.width - 0.30f*submit.drawBounds.height, submit.drawBounds.y - 0.05f*submit.drawBounds.height, 1.1f*submit.drawBounds.height, 1.1f*submit.drawBounds.height, true);
		
		// Arrow squares of size margin2 are centred vertically on chooseColor using y + (height −
		// margin2)/2. The left arrow ends just before chooseColor, and the right arrow starts 10%
		// of its width past its right edge. Both read chooseColor.bounds, so they must follow its
		// set call.
		this.colorLeft.set(chooseColor.bounds.x - chooseColor.bounds.width*0.01f - margin2, chooseColor.bounds.y + (chooseColor.bounds.height - margin2)*0.5f, margin2, margin2, false);
		this.colorRight.set(chooseColor.bounds.x + chooseColor.bounds.width*1.10f, chooseColor.bounds.y + (chooseColor.bounds.height - margin2)*0.5f, margin2, margin2, false);
		
		if (engine.landscape) {
			titleField.setHasAutoEmojiMenu(false);
			messageField.setHasAutoEmojiMenu(false);
		} else {
			titleField.setHasAutoEmojiMenu(true);
			messageField.setHasAutoEmojiMenu(true);
		}
		// Anchors both fields' emoji menus at the panel's top edge, which is y plus height.
		titleField.setAutoEmojiMenuY(currentBounds.height+currentBounds.y);
		titleField.setTopPadding(engine.mindim*0.02f);
		float fontScale = engine.game.assetProvider.fontScaleSmall*1.2f;
		titleField.setFontScale(fontScale);
		
		messageField.setAutoEmojiMenuY(currentBounds.height+currentBounds.y);
		messageField.setTopPadding(engine.mindim*0.04f);
		messageField.setFontScale(fontScale);
		
		submit.updateLabelPosition();
		// Shows the colour picked at the top of open on the colour button.
		chooseColor.setColor(threadColor);
		
		this.close.setWobbleReact(true);
		this.uploadPicture.setWobbleReact(true);
		this.chooseColor.setWobbleReact(true);
		this.submit.setWobbleReact(true);
		
		// Clears any upload scheduled during an earlier opening; imageAdded is read from this flag
		// at submit time, so such a picture is not attached to this thread.
		engine.assetUploader.setThreadFeaturePicUploadScheduled(false);
		sizeBanner();
	}
	
	/**
	 * Adds amount to the index and wraps: any negative result goes to the last index, and any
	 * result at or past the list size goes to 0. With 8 colours, 0 with −1 gives 7 and 7 with +1
	 * gives 0.
	 */
	private void changeColor(int amount) {
		colorIndex += amount;
		if (colorIndex < 0) {
			colorIndex = engine.specializer.getColorListSize()-1;
		}
		if (colorIndex >= engine.specializer.getColorListSize()) {
			colorIndex = 0;
		}
		this.threadColor = engine.specializer.getOrderedColor(colorIndex);
		chooseColor.setColor(threadColor);
	}
	
	@Override
	public void preload() {
		super.preload();
	}
	
	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		
		if (titleField.isHasFocus() || messageField.isHasFocus()) {
			enteringMessage = true;
		} else {
			enteringMessage = false;
		}
		
		if (titleField.isHasFocus()) {
			if (!titleField.isAutoEmojiMenuOpen()) {
				titleField.openAutoEmojiMenu();
			}
		}
		if (messageField.isHasFocus()) {
			if (!messageField.isAutoEmojiMenuOpen()) {
				messageField.openAutoEmojiMenu();
			}
		}
		
		// fontMain is a shared asset, so its colour and scale are set here before use rather than
		// assumed.
		batch.begin();
			batch.setColor(1f, 1f, 1f, 0.7f);
			batch.setColor(1f, 1f, 1f, 0.7f);
			engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
			
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
			submit.render(batch, delta);
			submit.renderTextLabelWithSidePadding(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium, 1.00f, delta, engine.mindim*0.04f);
			newPost.render(batch, delta);
			
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
			
			this.titleField.render(batch, engine.game.assetProvider.fontMain, delta);
			this.messageField.render(batch, engine.game.assetProvider.fontMain, delta);
			
			// The picked picture is drawn square, 1.3 times the upload button's width, from the
			// button's bottom-left corner.
			if (showSelectedPic) {
				batch.setColor(1f, 1f, 1f, 1f);
				batch.draw(engine.assetUploader.getDestPicTexture(), this.uploadPicture.bounds.x, this.uploadPicture.bounds.y + this.uploadPicture.bounds.height*0.00f, this.uploadPicture.bounds.width*1.3f, this.uploadPicture.bounds.width*1.3f);
			} else {
				this.uploadPicture.render(batch, delta);
			}
			
			// Resets the tint to opaque white before drawing close, as the 0.7 alpha set at the
			// start of this batch may otherwise still apply.
			batch.setColor(1f, 1f, 1f, 1f);
			this.close.render(batch, delta);
		batch.end();
	}
	
	/**
	 * Reopens the submit guard and drops text focus once a submission has finished.
	 */
	public void addingThreadDone() {
		this.addingPost = false;
		this.removeKeyboardFocus();
	}
	
	public void onPicSelected() {
		showSelectedPic = true;
		
	}
	
	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		
		boolean fontFieldCheckDone = false;
		
		// Each result records whether that field consumed this frame's input, and the title's
		// result is passed into the message field's call. The frame delta comes from Gdx rather
		// than from the delta parameter.
		fontFieldCheckDone = titleField.updateInput(Gdx.graphics.getDeltaTime(), fontFieldCheckDone);
		if (messageField.updateInput(Gdx.graphics.getDeltaTime(), fontFieldCheckDone)) {
			fontFieldCheckDone = true;
		}
		// libGDX touch y counts from the top, so engine.height − getY converts it to bottom-up.
		// With height 1920 and a touch at y 200 this gives 1720; a tap above the title field's top
		// edge ends typing and consumes the frame.
		if (enteringMessage && Gdx.input.justTouched() && !fontFieldCheckDone) {
			if (engine.height - Gdx.input.getY()> titleField.getHeight()+titleField.getY()) {
				//Remove focus
				removeKeyboardFocus();
				Gdx.input.setOnscreenKeyboardVisible(false);
				return;
			}
		}
		
		boolean checkInputAccepted = true;
		// Both submit and newPost send. While submit is held down, newPost is skipped, so the
		// overlapping circle cannot send a second time from the same tap.
		if (submit.checkInput()) {
			checkInputAccepted = false;
			this.validateAndSubmit();
			engine.actionResolver.trackEvent("Create Tile", "Post", "");
		}
		if (submit.depressed)
			checkInputAccepted = false;
		
		if (checkInputAccepted && newPost.checkInput()) {
			checkInputAccepted = false;
			this.validateAndSubmit();
			engine.actionResolver.trackEvent("Create Tile", "Post", "");
		}
		
		// A submit fired from the message field also sends the thread, without the tracking event.
		if (messageField.wasSubmitFired()) {
			checkInputAccepted = false;
			this.validateAndSubmit();
		}
		
		// Focus is checked again because a field may have gained focus this frame; the returns
		// below then stop close and upload from reacting while typing.
		if (titleField.isHasFocus() || messageField.isHasFocus()) {
			enteringMessage = true;
		}
		
		if (fontFieldCheckDone)
			return;
		
		if (enteringMessage)
			return;
		
		checkInputAccepted = true; //Need to make sure no processing underneath
		
		// close() also empties both fields and hides the picked picture.
		if (checkInputAccepted && close.checkInputWide()) {
			checkInputAccepted = false;
			close();
		}
		if (!checkInputAccepted)
			return;
	
		if (!checkInputAccepted)
			return;
		
		if (!checkInputAccepted)
			return;
		
		// The upload button asks netManager to check upload rights for the THREAD_FEATURE photo
		// type.
		if (checkInputAccepted && uploadPicture.checkInput()) {
			checkInputAccepted = false;
			engine.netManager.checkUploadRights(AssetCacher.PhotoType.THREAD_FEATURE);
			engine.actionResolver.trackEvent("Create Tile", "Upload Picture", "");
		}
		
		if (!checkInputAccepted)
			return;
		
		if (!checkInputAccepted)
			return;
		checkInputAccepted = submit.checkInput();
	}
	
	public void removeKeyboardFocus() {
		// Clearing enteringMessage as well stops the next updateInput from treating taps as
		// keyboard dismissals.
		titleField.removeFocus(false);
		messageField.removeFocus(false);
		enteringMessage = false;
		Gdx.input.setOnscreenKeyboardVisible(false);
	}
	
	public void validateAndSubmit() {
		// Guards against duplicate submits while an earlier one is still pending.
		if (addingPost) {
			SmartLog.log("NewThreadFragment validateAndSubmit RETURN! (addingPost==true)");
			return;
		}
		
		removeKeyboardFocus();
		
		String rawTitle = titleField.getContent();
		String rawMessage = messageField.getContent();

		// Title length must be 7 to 27 inclusive, so 6 characters are rejected and 7 pass; the
		// alert is built from localized pieces with the bounds inserted.
		if (rawTitle.length() < 7 || rawTitle.length() > 27) {
			engine.alertManager.alert(engine.languageManager.getLang("ALERT_TILE_RECS")+" 7 "+engine.languageManager.getLang("ALERT_CHAT_RECS_AND")+" 27 "+engine.languageManager.getLang("ALERT_CHAT_RECS_REQUIREMENTS"));
			return;
		}
		
		// Message length must be 2 to 550 inclusive; a one-character message is rejected.
		if (rawMessage.length() < 2 || rawMessage.length() > 550) {
			engine.alertManager.alert(engine.languageManager.getLang("ALERT_TILE_MESSAGE_RECS")+" 2 "+engine.languageManager.getLang("ALERT_CHAT_RECS_AND")+" 550 "+engine.languageManager.getLang("ALERT_CHAT_RECS_REQUIREMENTS"));
			return;
		}
		
		imageAdded = engine.assetUploader.isThreadFeaturePicUploadScheduled();
		// The guard is set before the network call, so a second tap before addingThreadDone
		// returns early.
		this.addingPost = true;
		engine.netManager.submitNewWallThread(rawTitle, rawMessage, engine.wallManager.getFocusRoomGroup(), imageAdded, imagePath, threadColor);
		engine.startWaitingOverlay("Submitting new tile...");

		Gdx.input.setOnscreenKeyboardVisible(false);
		removeKeyboardFocus();
	}
}
