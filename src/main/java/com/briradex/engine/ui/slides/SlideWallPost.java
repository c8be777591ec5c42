/*
 * Builds and drives one wall post as a slide inside a scrolling pane: a card with avatar,
 * username, text, an optional image, like and share buttons, an optional report and reply pair,
 * and a reply counter that expands the post to show its responses. init must run first, because it
 * creates the buttons and bounds that every other method uses. updateUi then lays the card out on
 * each layout pass and stacks any response sub-slides below it. The render passes run each frame:
 * renderShapes advances the open/close progress and the slide-in tween, and renderCachebles,
 * render and renderText draw the layers from those values. Opening asks the network layer for
 * replies; the post calls back onResponsesLoaded, which turns the replies into sub-slides and
 * schedules another layout pass.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.drarora.AssetProvider;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.ShapeHelper;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Avatar;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.PostFeatureImage;
import com.briradex.engine.ui.element.WallPostListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements WallPostListener so that init can register the slide on its post with setListener;
 * the post's reply-loaded callback then lands in onResponsesLoaded.
 */
public class SlideWallPost extends SlideBase implements WallPostListener {

	public SlideWallPost(EngineController engine) {
		super(engine);
	}

	/**
	 * Rebuilt from scratch by each onResponsesLoaded call and kept in ascending response-id order;
	 * each slide's list index is passed to it as subCtr when it is drawn.
	 */
	List<PostResponseSubSlide> responseSlides = new ArrayList<>();

	// If true, then this is open for replies
	boolean shouldExpandReplies = false;

	/**
	 * Starts as a random specializer color and is replaced by the creator's board post box color
	 * when there is one; it tints the side strip, the bottom strip, the open backing and the
	 * sticky or number label.
	 */
	public Color bgColor;
	Color likeExtraColor;

	/**
	 * One-shot flags: render reports the post to the game on the next frame and then clears the
	 * flag, so each set produces a single notification.
	 */
	boolean isFirst = false;
	boolean isLast = false;

	public WallPost post;

	// The slide index
	public int rank;

	// Left side avatars
	public Rectangle avatarBounds;
	/**
	 * A 1x1 placeholder until updateUi moves it onto avatarBounds; tapping it opens the creator's
	 * profile.
	 */
	Button avatarButton;

	/**
	 * Set to 0.098 of mindim; it also sets the card's minimum height of 1.2 times this size in
	 * updateUi.
	 */
	float avSize;

	public Rectangle imageBounds;

	float age;
	boolean assetSized;
	float drawY;
	boolean firstRenderCallHappened;
	boolean hasImage;
	/**
	 * Content height: fixed padding plus the text, username and image-area heights, never less
	 * than 1.2 times avSize.
	 */
	float height;
	boolean isGrayedOut;
	float marginHeight;
	/**
	 * Scales the delta passed to updateOpen, so posts with more replies open more slowly: 0.6 for
	 * up to 2 replies, 0.49 for 3 to 5, and 0.48 for more.
	 */
	float openSpeed;
	Button options;
	float width;

	/////// UI ELEMENTS

	public Label titleLabel;
	Rectangle textBounds;
	Rectangle usernameBounds;
	/**
	 * Guards the one-time titleLabel.setContent call in updateUi, which needs the final text
	 * width.
	 */
	boolean messageSet = false;
	Sprite loadingSprite;
	float loadingAge;
	/**
	 * Together with spriteJumpVeloc this drives a small gravity bounce of the loading bubble in
	 * renderCachebles.
	 */
	float spriteJumpY;
	float spriteJumpVeloc;

	/**
	 * Becomes true once the image is laid out with the slide-in tween finished, which stops
	 * renderShapes recomputing imageBounds every frame.
	 */
	public boolean imageHasBeenSized = false;

	// Like and share buttons
	Button like;
	Button share;
	// Shows the plus button when responses
	Button replyCounter;

	// These buttons show only when showReportReply is set
	Button report;
	Button reply;

	// True while responses are loading
	boolean responsesLoading = false;

	Color likeColor;

	/**
	 * With a sticky post and the game's sticky-picture setting off, this hides the post image in
	 * render.
	 */
	boolean isOnThreadScroller = false;

	/**
	 * Slide-in animation state: tweenAlpha rises from 0 to 1 in renderShapes, and tweenedX and
	 * tweenedY are the offsets derived from it.
	 */
	float tweenedX = 0;
	float tweenedY = 0;
	float tweenAlpha = 0;

	float textScale;

	// Height of image display
	float imageAreaHeight = 0;

	// Creator's username, truncated for display
	String username;

	/**
	 * Running index handed to each response sub-slide while iterating, so each one knows its
	 * position.
	 */
	float subCtr = 0f;

	/**
	 * Chooses between the four-button layout (like, share, report, reply) and the two-button
	 * layout in updateUi, and gates drawing and input for report and reply.
	 */
	boolean showReportReply = false;

	/////// ANIMATION

	float likeNumRatio;

	/**
	 * iconWidth is 0.075 of mindim and iconSpaceWidth is 1.1 times that; updateUi places buttons
	 * at multiples of iconSpaceWidth in from the card's right edge.
	 */
	float iconSpaceWidth;
	float iconWidth;

	//////

	@Override
	public void cancelTouch() {
		// Also releases the image's pressed state, which the base class does not know about, so a
		// cancelled touch doesn't leave it pressed.
		super.cancelTouch();
		if (post != null) {
			if (post.getImage() != null) {
				post.getImage().depressed = false;
			}
		}
	}

	@Override
	public void close() {
		super.close();
		responsesLoading = false;
		// Puts the counter back to its collapsed look, with the plus icon and the 0.16 shrinker
		// that init uses; open swaps these for the minus icon and 0.36. Needs init to have created
		// replyCounter.
		replyCounter.setLabel(post.getResponseCount() + " replies");
		replyCounter.setIconShrinker(0.16f);
		replyCounter.setIcon(engine.game.assetProvider.plus);
	}

	/**
	 * The bounds set here are provisional; updateUi recomputes drawBounds, avatar, text and button
	 * positions once the real width and height are known.
	 */
	public void init(WallPost _post, int actualWallIndex, float x, float y, float width, Pane pane, boolean openForReplies) {
		shouldExpandReplies = openForReplies;
		post = _post;

		title = post.getContent();

		// Registers this slide so the post delivers onResponsesLoaded here after open requests
		// replies.
		post.setListener(this);

		this.setParentPane(pane);

		rank = actualWallIndex;
		// Cleared before setUsername because setUsername returns early when a name is already set;
		// without this a reused slide would keep the previous creator's name.
		username = "";
		iconWidth = engine.mindim*0.075f;
		iconSpaceWidth = iconWidth*1.1f;

		bgColor = engine.specializer.getRandomColor();
		// If the creator has custom colors then use those for the post box
		// background
		if (post.getCreator() != null) {
			if (post.getCreator().username != null && post.getCreator().username.length() > 0) {
				setUsername();
			}
			if (post.getCreator().getBoardPostBoxColor() != null) {
				bgColor = post.getCreator().getBoardPostBoxColor();
			}
		}

		likeNumRatio = 0.6f;
		// Widens the like-count badge to fit more digits: 0.6 for 0 to 9 likes, 0.75 for 10 to 99,
		// and 0.9 for 100 or more. onLikePressed sets it again when the count changes.
		if (post.getLikeCount() > 9) {
			likeNumRatio = 0.75f;
		}
		if (post.getLikeCount() > 99) {
			likeNumRatio = 0.9f;
		}

		if (post.getImage() != null) {
			hasImage = true;
		}

		// Example: a post with 4 replies passes the first test and fails the second, so openSpeed
		// is 0.49.
		openSpeed = 0.6f;
		if(post.getResponseCount() > 2) {
			openSpeed = 0.49f;
		}
		if(post.getResponseCount() > 5) {
			openSpeed = 0.48f;
		}
		// Resets open state so a slide reinitialised for another post starts closed.
		isOpen = false;
		opening = false;
		closing = false;
		openAge = 0;
		wobbleIntensity = 0f;

		// Example: width 1000 gives a 160-high button row; y is shifted down by that amount so the
		// given y is the slide's top edge.
		float btnHeight = width*0.16f;
		y = y-btnHeight;

		age = 0;
		tweenedX = 0;
		tweenedY = 0;
		tweenAlpha = 0f;

		this.marginBounds.set(x, y, width, btnHeight);
		this.marginX = width*0.02f;
		this.marginY = engine.mindim*0.025f;

		// TEXT ADJUSTMENT

		this.depressed = false;
		this.buttons = new ArrayList<>();

		// drawBounds is marginBounds inset by marginX on the sides and marginY top and bottom.
		this.drawBounds.set(x+marginX, y+marginY, width-(2*marginX), btnHeight-(2*marginY));

		avatarBounds = new Rectangle(drawBounds.x+(drawBounds.width*0.008f), drawBounds.y+(drawBounds.height*0.05f), drawBounds.height*0.9f, drawBounds.height*0.9f);
		imageBounds = new Rectangle(0, 0, 1, 1);
		avSize = engine.mindim*0.098f;

		// Text wraps in the width left after the avatar; the username gets 80% of the width.
		float actualTextWidth = width*0.94f - avSize;
		float actualUsernameWidth = width*0.8f;

		textBounds = new Rectangle(drawBounds.x+(drawBounds.width*0.37f), 0, actualTextWidth, 0);
		usernameBounds = new Rectangle(drawBounds.x+(drawBounds.width*0.09f), 0, actualUsernameWidth, 0);

		// The shared font's scale is set before measuring because GlyphLayout measures with the
		// font's current scale; renderText sets the scale again before each draw for the same
		// reason.
		textScale = engine.game.assetProvider.fontScaleSmall*0.8f;
		engine.game.assetProvider.fontMain.getData().setScale(textScale);

		GlyphLayout glyphLayout = new GlyphLayout();
		// Wraps the post text at actualTextWidth, left aligned (libGDX Align.left is 8), to get
		// the text height used for layout.
		glyphLayout.setText(engine.game.assetProvider.fontMain, _post.getContent(), Color.WHITE, actualTextWidth, 8, true);
		textBounds.height = glyphLayout.height;
		usernameBounds.height = btnHeight;

		// The username is measured only when the font exists and the initial assets have loaded;
		// otherwise usernameBounds keeps the full button-row height.
		if (_post.getCreator() != null && _post.getCreator().username != null && _post.getCreator().username.length() > 0) {
			if (engine.game.assetProvider.fontMain != null && engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
				glyphLayout.setText(engine.game.assetProvider.fontMain, "" + _post.getCreator().username, Color.WHITE, actualUsernameWidth, 8, true);
				usernameBounds.height = glyphLayout.height;
			}
		}

		this.sound = engine.game.assetProvider.buttonSound;

		// extraDrawBounds starts with zero height at the card's bottom edge, which is the closed
		// state; the open animation grows it toward extraTargetBounds.
		this.extraTargetHeight = drawBounds.height*1.0f;
		// This is the full size of opening this slide
		this.extraTargetBounds.set(drawBounds.x+marginX+(drawBounds.width*0.14f), drawBounds.y-extraTargetHeight, (drawBounds.width*0.86f)-(2*marginX), extraTargetHeight);
		this.extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0);


		// Created at 1x1 like the other buttons; every button is positioned later in updateUi.
		avatarButton = new Button(engine, 0, 0, 1, 1, true);
		avatarButton.setTexture(engine.game.assetProvider.empty);
		avatarButton.setColor(Color.WHITE);
		avatarButton.setSound(engine.game.assetProvider.buttonSound);
		avatarButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		avatarButton.setWobbleReact(true);

		likeColor = Color.valueOf("0ce2e9");
		likeExtraColor = Color.valueOf("38b6ba");
		Color roundBtnColor = new Color(0.9f, 0.9f, 0.9f, 1);

		////// ADD BUTTONS

		like = new Button(engine, 0, 0, 1, 1, true);
		like.setTexture(engine.game.assetProvider.circle);
		like.setColor(roundBtnColor);
		like.setSound(engine.game.assetProvider.buttonSound);
		like.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		like.setIcon(engine.game.assetProvider.postLikes);
		like.setIconShrinker(0.16f);
		like.setExtraIconSpacer(engine.mindim*0.016f);
		updateLikeButtonDisplay();

		share = new Button(engine, 0, 0, 1, 1, true);
		share.setTexture(engine.game.assetProvider.circle);
		share.setColor(roundBtnColor);
		share.setSound(engine.game.assetProvider.buttonSound);
		share.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		share.setIcon(engine.game.assetProvider.postShare);
		share.setIconShrinker(0.16f);
		share.setExtraIconSpacer(engine.mindim*0.016f);


		report = new Button(engine, 0, 0, 1, 1, true);
		report.setTexture(engine.game.assetProvider.circle);
		report.setColor(roundBtnColor);
		report.setSound(engine.game.assetProvider.buttonSound);
		report.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		report.setIcon(engine.game.assetProvider.postReport);
		// On the viewer's own posts the report button shows the edit icon, and updateInput routes
		// it to the hide screen instead of the report screen.
		if (post.getCreator() == engine.initializer.getSelf()) {
			report.setIcon(engine.game.assetProvider.editIcon);
		}
		report.setIconShrinker(0.16f);
		report.setExtraIconSpacer(engine.mindim*0.016f);

		reply = new Button(engine, 0, 0, 1, 1, true);
		reply.setTexture(engine.game.assetProvider.circle);
		reply.setColor(roundBtnColor);
		reply.setSound(engine.game.assetProvider.buttonSound);
		reply.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		reply.setIcon(engine.game.assetProvider.postReply);
		reply.setIconShrinker(0.16f);
		reply.setExtraIconSpacer(engine.mindim*0.016f);

		// Drawn only while the post has at least one response; its label is replaced during
		// loading and reset by close and onResponsesLoaded.
		replyCounter = new Button(engine, 0, 0, 1, 1, true);
		replyCounter.setTexture(engine.game.assetProvider.buttonShaded);
		replyCounter.setColor(Color.valueOf("00bbba"));
		replyCounter.setSound(engine.game.assetProvider.buttonSound);
		replyCounter.setIcon(engine.game.assetProvider.plus);
		replyCounter.setIconShrinker(0.16f);
		replyCounter.setExtraIconSpacer(engine.mindim*0.012f);
		replyCounter.setLabel(_post.getResponseCount() + " " + engine.languageManager.getLang("BOARD_POST_REPLIES"));
		replyCounter.setWobbleReact(true);
		replyCounter.setTextAlignment(8);

		// This list holds only the four round buttons: updateInput clears their pressed state
		// while scrolling, and the loop below gives them the same wobble reaction. replyCounter
		// and avatarButton are handled separately.
		buttons.add(report);
		buttons.add(like);
		buttons.add(reply);
		buttons.add(share);

		for (Button btn: buttons) {
			btn.setWobbleReactIntensityX(0.24f);
			btn.setWobbleReactIntensityY(0.24f);
			btn.setWobbleReact(true);
		}

		loadingSprite = new Sprite(engine.game.assetProvider.numberBubble);

		// Multi-line, left aligned, black, with emoticons; its content is set in updateUi, not
		// here.
		titleLabel = new Label(engine, engine.game.assetProvider.fontMain, textScale);

		titleLabel.setSingleLine(false);
		titleLabel.setAlign(8);
		titleLabel.setMinFontScale(textScale);
		titleLabel.setShowEmoticons(true);
		titleLabel.setTopPadding(0f);
		titleLabel.setBottomPadding(0f);
		titleLabel.setColor(Color.BLACK);

		// Last step of init, after all buttons and the label exist.
		initExtra();
	}

	public boolean isFirst() {
		return isFirst;
	}

	public boolean isLast() {
		return isLast;
	}

	public boolean isShowReportReply() {
		return showReportReply;
	}

	/**
	 * Updates the local count and favorite flag right after calling the network layer, without
	 * waiting for it. Example: 9 likes, tap, count 10, ratio 0.75; tap again, count 9, ratio 0.6.
	 */
	public void onLikePressed() {
		if (!post.isFavorite()) {
			engine.netManager.setFavoritePost(post, true, false, true);
			post.setLikeCount(post.getLikeCount() + 1);
			post.setFavorite(true);
		} else {
			engine.netManager.setFavoritePost(post, false, false, true);
			post.setLikeCount(post.getLikeCount() - 1);
			post.setFavorite(false);
		}

		likeNumRatio = post.getLikeCount() > 99 ? 0.9f : (post.getLikeCount() > 9 ? 0.75f : 0.6f);

		updateLikeButtonDisplay();
	}

	@Override
	public void onOpenClicked() {
		SmartLog.log("SlideWallPost onOpenClicked()");

		if(shouldExpandReplies) {
			if (isOpen) {
				close();
			} else {
				if (post.getResponseCount() > 0) {
					open();
				}
			}
		} else {
			engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());

			// If the features of this class are cut down
			// tapping on it should open up a dedictated view to
			// this post
			engine.game.onWallPostClicked(post);

		}

	}

	@Override
	public synchronized void onResponsesLoaded() {
		SmartLog.log("SlideWallPost.onResponsesLoaded()");

		responsesLoading = false;

		replyCounter.setLabel(post.getResponseCount() + " replies");
		responseSlides.clear();

		List<WallResponse> loadedResponses = new ArrayList<>();
		// Drains the post's response map with iterator.remove, so the map is empty afterwards and
		// each open fetches replies again through getPostReplies.
		Iterator<Map.Entry<Integer, WallResponse>> responseIterator = post.getAllResponses().entrySet().iterator();
		while(responseIterator.hasNext()) {
			Map.Entry<Integer, WallResponse> entry = responseIterator.next();
			loadedResponses.add(entry.getValue()); // Add this to the list
			// Remove this from the post's responses
			responseIterator.remove();
		}

		// Orders responses by ascending id before creating their sub-slides.
		Collections.sort(loadedResponses, new Comparator<WallResponse>() {
			@Override
			public int compare(WallResponse o1, WallResponse o2) {
				if(o1.getId() > o2.getId()) {
					return 1;
				} else {
					return -1;
				}
			}
		});

		for(WallResponse res : loadedResponses) {
			PostResponseSubSlide subSlide = new PostResponseSubSlide(engine);
			subSlide.init(res, this);
			responseSlides.add(subSlide);
		}

		// A new layout pass lets updateUi place the new sub-slides and grow extraTargetHeight to
		// fit them.
		parentPane.parentScroller.scheduleUiUpdate();
	}

	@Override
	public void open() {
		super.open();
		SmartLog.log("SlideWallPost open()");

		loadingAge = 0;
		responsesLoading = true;
		engine.netManager.getPostReplies(post);
		replyCounter.setLabel("Loading " + post.getResponseCount() + " replies");
		replyCounter.setIconShrinker(0.36f);
		replyCounter.setIcon(engine.game.assetProvider.minus);
		engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, 0.25f);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		shouldShowImage = true;
		if(post.isSticky() && !engine.game.getShouldShowStickyPic() && isOnThreadScroller) {
			shouldShowImage = false;
		}

		if (isLast) {
			engine.game.notifyOfLastWallPostRender(post);
			setIsLast(false);
		}

		if (isFirst) {
			engine.game.notifyOfFirstWallPostRender(post);
			setIsFirst(false);
		}

		// The image is scaled by tweenAlpha and modAlpha, so it grows from zero size as the slide
		// enters; sticky posts pass modAlpha as an extra argument.
		if (post.getImage() != null && shouldShowImage) {
			if(post.isSticky()) {
				post.getImage().render(batch, delta, imageBounds.x, imageBounds.y, imageBounds.width * modAlpha * tweenAlpha, imageBounds.height * modAlpha * tweenAlpha, modAlpha);
			} else {
				post.getImage().render(batch, delta, imageBounds.x, imageBounds.y, imageBounds.width * modAlpha * tweenAlpha, imageBounds.height * modAlpha * tweenAlpha);
			}
		}

		batch.setColor(1, 1, 1, 1f*tweenAlpha*modAlpha);
		if (post.getCreator() != null) {
			post.getCreator().avatar.renderWithAura(batch, delta, avatarBounds.x+tweenedX, avatarBounds.y+tweenedY, avatarBounds.width);
		}
	}


	@Override
	public synchronized void renderCachebles(SpriteBatch batch, float delta) {
		// Drop Shadow
		batch.setColor(1, 1, 1, 0.3f*tweenAlpha*modAlpha);
		batch.draw(engine.game.assetProvider.paneShadow, (drawBounds.x+(engine.mindim*0.005f))+tweenedX, drawBounds.y+tweenedY, drawBounds.width - (engine.mindim*0.01f), engine.mindim*0.02f);

		batch.setColor(1, 1, 1, 1f*tweenAlpha*modAlpha);

		if (post.getResponseCount() > 0) {
			replyCounter.renderWithAlpha(batch, delta, tweenAlpha*modAlpha);
		}

		batch.setColor(1, 1, 1, 1f*tweenAlpha*modAlpha);

		like.renderWithAlpha(batch, delta, tweenAlpha*modAlpha);
		share.renderWithAlpha(batch, delta, tweenAlpha*modAlpha);

		if(showReportReply) {
			report.renderWithAlpha(batch, delta, tweenAlpha*modAlpha);
			reply.renderWithAlpha(batch, delta, tweenAlpha*modAlpha);
		}

		// Bounce trace: on landing the velocity resets to 0.4 and drops by delta each frame, while
		// the height grows by velocity times 0.013 mindim, so the bubble rises for about 0.4
		// seconds of frame time and then falls back. A cosine sways it sideways by up to 0.05
		// mindim.
		if (responsesLoading) {
			loadingAge = loadingAge+delta;
			float intensity = 0.05f;
			float ftr = 2;
			float jumpX = engine.mindim*(float) (Math.cos(ftr*loadingAge)*intensity);

			spriteJumpVeloc = spriteJumpVeloc-delta;
			spriteJumpY = spriteJumpY+(spriteJumpVeloc*0.013f*engine.mindim);

			// The velocity starts at 0, so the first frame goes below zero and lands here, which
			// starts the first bounce.
			if(spriteJumpY <= 0) {
				spriteJumpY = 0f;
				spriteJumpVeloc = 0.4f;
			}

			loadingSprite.setSize(engine.mindim*0.029f, engine.mindim*0.029f);
			loadingSprite.setPosition(drawBounds.x+(drawBounds.width*0.35f)+jumpX, fullBounds.y-(marginY*0.3f)+spriteJumpY);
			loadingSprite.draw(batch, tweenAlpha*modAlpha);
		}

		if (isOpen || opening || closing) {

			subCtr = 0f;
			for (PostResponseSubSlide responseSlide : responseSlides) {
				responseSlide.render(batch, delta, modAlpha, openAlpha, subCtr);
				subCtr += 1f;
			}
		}
	}

	@Override
	public synchronized void renderShapes(SpriteBatch batch, float delta) {

		if (opening) {
			// Opening progress is scaled by openSpeed, while closing gets the unscaled delta.
			updateOpen(openSpeed*delta, true);
		} else if (closing) {
			updateClose(delta, true);
		}

		age += delta;
		// At 3 per second the tween reaches 1 after about a third of a second.
		tweenAlpha += (delta*3);

		float oscillatePoint = 0.5f;

		float oscillateAlpha = 0;
		// Between 0.5 and 1 the cosine term is between 0 and -2, which pulls the card left past
		// its rest point before it settles. Example at 0.75: cos(1.571) is about 0, giving -0.3
		// mindim times 0.25, or -0.075 mindim.
		if(tweenAlpha < 1f && tweenAlpha > oscillatePoint) {
			oscillateAlpha = (float)(Math.cos((tweenAlpha-oscillatePoint)*6.285f)-1)*(engine.mindim*0.3f);
			oscillateAlpha = oscillateAlpha*(1f-tweenAlpha);
		}

		// Animate the tween
		if(tweenAlpha > 1) {
			tweenAlpha = 1f;
		} else {
			// Force another draw call
			parentPane.parentScroller.updateUi();
		}

		// The card starts 0.49 mindim to the right and 0.08 mindim higher. Example at 0.75: x =
		// 0.25 times 0.49 minus 0.075 = 0.0475 mindim.
		tweenedX = 0 + ((1 - tweenAlpha) * engine.mindim * 0.49f) + oscillateAlpha;
		tweenedY = 0 + ((1 - tweenAlpha) * engine.mindim * 0.08f);

		if (!imageHasBeenSized) {
			setImageBounds(tweenedX);
		}


		batch.setColor(bgColor.r, bgColor.g, bgColor.b, 1*tweenAlpha*modAlpha);
		// Left vertical strip 0.04 mindim wide; its y is raised by fullBounds.height times (1 -
		// alpha), so it slides down into place as alpha reaches 1.
		engine.shapeHelper.drawRect(bgColor.r, bgColor.g, bgColor.b, tweenAlpha*1*modAlpha, fullBounds.x+(fullBounds.width*0.01f)+tweenedX, (drawBounds.y-(1.6f*marginY))+(fullBounds.height*(1f-(tweenAlpha*modAlpha))), engine.mindim*0.04f, drawBounds.height+(1.6f*marginY), tweenAlpha*modAlpha);

		engine.shapeHelper.drawRect(bgColor.r, bgColor.g, bgColor.b, tweenAlpha*1*modAlpha, drawBounds.x+(fullBounds.width*0.01f)+tweenedX, (drawBounds.y-(1.6f*marginY))+(fullBounds.height*(1f-(tweenAlpha*modAlpha))), drawBounds.width*0.98f, marginY*2, tweenAlpha*modAlpha);

		if(isOpen || opening || closing) {
			// The backing behind the responses fades with openAlpha, so it appears and disappears
			// with the open animation.
			engine.shapeHelper.drawRect(bgColor.r, bgColor.g, bgColor.b, tweenAlpha*1*openAlpha*modAlpha, fullBounds.x+(0.01f*fullBounds.width)+tweenedX, fullBounds.y-(1f*marginY), fullBounds.width*0.98f, fullBounds.height-marginY, tweenAlpha*modAlpha);
		}

		// The white card moves with tweenedX only; its y is not tweened.
		engine.shapeHelper.drawRoundedRect(batch, 1, 1, 1, 1, drawBounds.x+tweenedX, drawBounds.y, drawBounds.width, drawBounds.height, engine.mindim*0.02f, tweenAlpha*modAlpha);


		if (isOpen || opening || closing) {

			subCtr = 0f;
			for (PostResponseSubSlide responseSlide : responseSlides) {
				responseSlide.renderShapes(batch, delta, modAlpha, overOpenAlpha, subCtr);
				subCtr += 1f;
			}
		}

	}

	@Override
	public void renderText(SpriteBatch batch, float delta) {

		titleLabel.render(batch, delta, tweenAlpha*modAlpha);

		engine.game.assetProvider.fontMain.setColor(0, 0.6f, 1, 1f*tweenAlpha*modAlpha);
		if (post.getCreator() != null) {
			engine.game.assetProvider.fontMain.getData().setScale(textScale);
			engine.game.assetProvider.fontMain.draw(batch, username, usernameBounds.x+tweenedX, avatarBounds.y+avatarBounds.height+tweenedY, 1*usernameBounds.width, 10, true);
		}

		// Sticky posts are labeled "sticky"; others show the zero-based order id plus one, so
		// order 0 reads "#1". Align 18 includes libGDX's Align.right bit.
		if(post.isSticky()) {
			engine.game.assetProvider.fontMain.setColor(bgColor.r, bgColor.g, bgColor.b, 1f*tweenAlpha*modAlpha);
			engine.game.assetProvider.fontMain.getData().setScale(textScale);
			engine.game.assetProvider.fontMain.draw(batch, "sticky", drawBounds.x+tweenedX, avatarBounds.y+avatarBounds.height+tweenedY, drawBounds.width - (engine.mindim*0.01f), 18, true);
		} else {
			engine.game.assetProvider.fontMain.setColor(bgColor.r, bgColor.g, bgColor.b, 1f*tweenAlpha*modAlpha);
			engine.game.assetProvider.fontMain.getData().setScale(textScale);
			engine.game.assetProvider.fontMain.draw(batch, "#" + (post.getOrderId()+1), drawBounds.x+tweenedX, avatarBounds.y+avatarBounds.height+tweenedY, drawBounds.width - (engine.mindim*0.01f), 18, true);
		}

		if (post.getResponseCount() > 0) {
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f*tweenAlpha*modAlpha);
			replyCounter.renderText(batch, engine.game.assetProvider.fontMain, 0.72f, textScale * 0.85f);
		}

		// The like-count badge sits left of the like button. Example: button width 100 and ratio
		// 0.75 put the badge at like.x - 75, 82.5 wide, with the count centered in 75.
		if (post != null) {
			batch.setColor(likeExtraColor.r, likeExtraColor.g, likeExtraColor.b, 1*tweenAlpha*modAlpha);
			batch.draw(engine.game.assetProvider.buttonStore, like.bounds.x - (like.bounds.width*likeNumRatio), like.bounds.y + (like.bounds.height *0.24f), (like.bounds.width*likeNumRatio) * 1.1f, (like.bounds.height *0.48f));

			engine.game.assetProvider.fontMain.setColor(1f, 1f, 0, 1f*tweenAlpha*modAlpha);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall * 0.9f);
			engine.game.assetProvider.fontMain.draw(batch, "" + post.getLikeCount(), tweenedX + (like.bounds.x - (like.bounds.width*likeNumRatio)), tweenedY + (like.bounds.y + (like.bounds.height * 0.62f)), like.bounds.width*likeNumRatio, 1, false);
		}
	}

	/**
	 * Fits the image inside the image area with 0.02 mindim of padding, keeping its aspect ratio,
	 * and centres it. Example: mindim 1000 gives area 400 and height 380; aspect 2 gives width
	 * 760; if drawBounds is 700 wide, the width clamps to 700 and the height to 350.
	 */
	public void setImageBounds(float xTween) {
		if(post.getImage() != null) {
			if (post.getImage().isLoaded) {
				float runningHeight = imageAreaHeight - (engine.mindim*0.02f);

				float runningWidth = runningHeight * (post.getImage().getWidthOverHeight());
				if (runningWidth > drawBounds.width) {
					runningWidth = drawBounds.width;
					runningHeight = runningWidth / post.getImage().getWidthOverHeight();
				}

				float runningX = marginBounds.x + ((marginBounds.width - runningWidth) * 0.5f) + xTween;
				final float marginedY = drawBounds.y;
				float runningY = marginedY + ((imageAreaHeight - runningHeight) * 0.5f);

				imageBounds.set(runningX, runningY, runningWidth, runningHeight);

				// The x includes the tween offset, which changes until the tween ends, so the
				// bounds are frozen only once tweenAlpha is exactly 1.
				if (tweenAlpha == 1f) {
					imageHasBeenSized = true;
				}

				parentPane.parentScroller.scheduleUiUpdate();
				return;
			} else if(post.isSticky()) {
				float runningHeight = imageAreaHeight - (engine.mindim*0.02f);
				float runningWidth = 1f*runningHeight;

				// Case: Sticky Images
				float runningX = marginBounds.x + ((marginBounds.width - runningWidth) * 0.5f) + xTween;
				final float marginedY = drawBounds.y;
				float runningY = marginedY + ((imageAreaHeight - runningHeight) * 0.5f);

				imageBounds.set(runningX, runningY, runningWidth, runningHeight);

				if (tweenAlpha == 1f) {
					imageHasBeenSized = true;
				}

				parentPane.parentScroller.scheduleUiUpdate();
				return;
			}
		}

		// With no image, or an unloaded non-sticky one, the bounds collapse to zero size at the
		// centre.
		float runningHeight = 0;
		float runningWidth = 0;

		float runningX = marginBounds.x + ((marginBounds.width - runningWidth) * 0.5f) + tweenedX;
		float runningY = drawBounds.y + ((imageAreaHeight - runningHeight) * 0.5f);

		imageBounds.set(runningX, runningY, runningWidth, runningHeight);
	}

	/////////// CUSTOM METHODS

	public void setIsFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public void setIsLast(boolean isLast) {
		this.isLast = isLast;
	}

	public void setIsOnThreadScroller(boolean _isOnThreadScroller) {
		this.isOnThreadScroller = _isOnThreadScroller;
	}

	public void setShowReportReply(boolean showReportReply) {
		this.showReportReply = showReportReply;
	}

	/**
	 * Runs only while username is empty. Names longer than 16 characters are cut to their first
	 * 15: a 17-character name shows 15, and a 16-character name is kept whole.
	 */
	public void setUsername() {
		if (username.length() > 0) {
			return;
		}

		if (post.getCreator() != null && post.getCreator().username != null && post.getCreator().username.length() > 0) {
			username = post.getCreator().username;
			if(username.length() > 16) {
				username = username.substring(0, 15);
			}
		}
	}

	@Override
	public void updateInput() {
		// if scrolling don't touch
		if (probablyScrolling) {
			depressed = false;
			for (Button b : buttons) {
				b.depressed = false;
			}
			return;
		}

		if (!post.isBlocked) {

			if (like.checkInput()) {
				onLikePressed();
			}

			if (like.depressed) {
				return;
			}

			if (share.checkInput()) {
				engine.wallManager.sharePost(post, false);
			}

			if (share.depressed) {
				return;
			}

			if(replyCounter.checkInput()) {
				if(isOpen) {
					close();
				} else {
					if(post.getResponseCount() > 0) {
						open();
					}
				}
			}

			if(replyCounter.depressed) {
				return;
			}

			// Routing: the owner of a sticky post hides the whole thread, the owner of a normal
			// post hides that post, and anyone else reports the post.
			if(showReportReply) {
				if (report.checkInput()) {
					engine.wallManager.setFocusPostSlide(this);

					// The owner of a sticky post hides the whole thread
					if(post.isSticky() && post.getCreator() == engine.initializer.getSelf()) {
						engine.wallManager.setFocusWallThread(post.getThread());
						engine.transitionManager.setHideTarget(ReportFragment.ReportTarget.THREAD);
						engine.game.openFragment(EngineController.FragmentStateType.HIDE, true);
					} else if(post.getCreator() == engine.initializer.getSelf()) {
						engine.wallManager.setFocusWallPost(post);
						engine.transitionManager.setHideTarget(ReportFragment.ReportTarget.POST);
						engine.game.openFragment(EngineController.FragmentStateType.HIDE, true);
					} else {
						engine.wallManager.setFocusWallPost(post);
						engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.POST);
						engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
					}
				}

				if (report.depressed) {
					return;
				}

				if (reply.checkInput()) {

					// Expands the thread first, then opens the response composer if the wall
					// content terms are agreed, or else sets replySubmitRequested and shows the
					// agreement screen.
					if(!isOpen) {
						open();
					}

					engine.wallManager.setFocusWallPost(post);
					if (engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_WALL_CONTENT_TERMS)) {
						engine.game.openFragment(EngineController.FragmentStateType.NEW_RESPONSE, true);
					} else {
						engine.wallManager.replySubmitRequested = true;
						engine.game.openFragment(EngineController.FragmentStateType.WALL_CONTENT_AGREEMENT, true);
					}
				}

				if (reply.depressed) {
					return;
				}
			}

			// When the image isn't drawn, its bounds are still passed to it so its touch area
			// matches imageBounds.
			if(post.getImage() != null && post.getImage().isLoaded) {
				if(!shouldShowImage) {
					post.getImage().updateBoundsIfNoDraw(imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height);
				}

				if(post.getImage().checkInput()) {
					engine.wallManager.setFocusWallPost(post);
					engine.game.setFocusPhotoType(AssetCacher.PhotoType.POST_FEATURE);
					engine.game.openFragment(EngineController.FragmentStateType.IMAGE_FOCUS, true);
					return;
				} else if(post.getImage().depressed) {
					// A held image press is cancelled when the scroller's getScrollBound returns
					// true, and the return still blocks the card tap for this touch.
					if (parentPane.parentScroller.getScrollBound()) {
						post.getImage().depressed = false;
						post.getImage().screenWasTouched = false;
					}
					return;
				}
			}

			if(avatarButton.checkInput()) {
				if(post.getCreator() != null) {
					engine.state.setFocusUser(post.getCreator());
					engine.game.openFragment(EngineController.FragmentStateType.PROFILE, true);
				}
			}

			if(avatarButton.depressed) {
				if(parentPane.parentScroller.getScrollBound()) {
					avatarButton.depressed = false;
					avatarButton.setScreenWasTouched(false);
				}
				return;
			}
		}

		if (checkInput()) {

			if(post.isBlocked) {
				engine.alertManager.alert("You blocked this post.");
			} else {
				SmartLog.log("SlideWallPost checkInput() true!");

				onOpenClicked();

				engine.wallManager.setFocusWallPost(post);
			}
		}

		// Response sub-slides get input only while the slide is open or animating, in the same
		// order as they are drawn.
		if (isOpen || opening || closing) {

			subCtr = 0f;
			for (PostResponseSubSlide responseSlide : responseSlides) {
				responseSlide.updateInput();
				subCtr += 1f;
			}
		}
	}

	/**
	 * The like icon follows the favorite flag: postLikes when not liked, happyFace when liked.
	 */
	public void updateLikeButtonDisplay() {
		if (post == null) {
			return;
		}

		if (!post.isFavorite()) {
			like.setIcon(engine.game.assetProvider.postLikes);
		} else {
			like.setIcon(engine.game.assetProvider.happyFace);
		}
	}

	/**
	 * Recomputed at the start of each render; updateInput uses it to decide whether to push bounds
	 * to an undrawn image.
	 */
	boolean shouldShowImage = false;

	@Override
	public synchronized void updateUi(float x, float y, float width, float parentAlpha) {
		super.updateUi(x, y, width, parentAlpha);

		updateOverscrollSafe(parentAlpha);

		setSpacer(0);

		imageAreaHeight = 0;
		if (hasImage) {
			imageAreaHeight = engine.mindim*0.4f;
		}

		// The label needs the final text width, so its content is set once here and the real
		// wrapped height replaces the GlyphLayout estimate; the extra layout pass picks up the new
		// height.
		if (messageSet == false) {
			titleLabel.setContent(post.getContent(), textBounds.width);
			textBounds.height = titleLabel.getHeight();
			parentPane.parentScroller.scheduleUiUpdate();
			messageSet = true;
		}

		this.width = width;
		// Example with mindim 1000, text 60 and username 30 and no image: 76 + 60 + 30 = 166,
		// above the 117.6 minimum.
		this.height = (engine.mindim*0.076f) + textBounds.height + usernameBounds.height + imageAreaHeight;
		if(this.height < avSize*1.2f) {
			this.height = avSize*1.2f;
		}

		this.marginHeight = height + (2*marginY);
		this.drawY = (y-height);

		drawBounds.set(x + marginX, (drawY+marginY), width - (2*marginX), height);
		marginBounds.set(x, drawY, this.width, this.marginHeight);

		// The open area is 0.1 mindim with no replies; with replies it is 0.04 mindim plus every
		// sub-slide's height plus 0.05 mindim. Example with two 80-high replies and mindim 1000:
		// 40 + 160 + 50 = 250, with each reply placed just below the one before.
		this.extraTargetHeight = engine.mindim*0.1f;
		if(responseSlides.size() > 0) {
			extraTargetHeight = engine.mindim*0.04f;
		}

		for(PostResponseSubSlide subSlide : responseSlides) {
			subSlide.updateUI(drawBounds.x, drawBounds.y-extraTargetHeight, drawBounds.width);
			extraTargetHeight += subSlide.getHeight();
		}

		if(responseSlides.size() > 0) {
			extraTargetHeight += engine.mindim*0.05f;
		}

		extraTargetBounds.set(drawBounds.x + marginX, drawBounds.y - extraTargetHeight, drawBounds.width - (2 * marginX), extraTargetHeight);
		// The open area is inset 14% of the card width from the left plus marginX, below
		// drawBounds.
		extraTargetBounds.set(drawBounds.x + marginX + (drawBounds.width*0.14f), drawBounds.y - extraTargetHeight, (drawBounds.width*0.86f) - (2 * marginX), extraTargetHeight);
		// When not animating, the open area's y snaps to its open or closed target; during an
		// animation updateOpen and updateClose move it instead.
		if(!opening && !closing) {
			if(isOpen) {
				extraDrawBounds.y = extraTargetBounds.y;
			} else {
				extraDrawBounds.y = drawBounds.y;
			}


		}

		// Set the full bounds
		fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height+extraDrawBounds.height);

		float boundTopY = fullBounds.y+fullBounds.height;
		float boundBotY = fullBounds.y;
		float scrollTop = parentPane.parentScroller.drawBounds.y+parentPane.parentScroller.drawBounds.height;
		float scrollBot = parentPane.parentScroller.drawBounds.y;

		// The slide counts as on screen when any part of it overlaps the scroller's drawBounds
		// vertically.
		if (boundTopY > scrollBot && boundBotY < scrollTop) {
			setIsOnScreen(true);
		} else {
			setIsOnScreen(false);
		}

		// Only update internals if onscreen
		if(isOnScreen()) {

			avatarBounds.set(drawBounds.x+(drawBounds.width*0.005f), drawBounds.y+drawBounds.height-(avSize*1.1f), avSize, avSize);
			avatarButton.set(avatarBounds.x, avatarBounds.y, avatarBounds.width, avatarBounds.height);

			usernameBounds.setX(avatarBounds.x+avatarBounds.width+(engine.mindim*0.01f));
			usernameBounds.setY(drawBounds.y+drawBounds.height-usernameBounds.height-(engine.mindim*0.008f));

			textBounds.setX(avatarBounds.x+avatarBounds.width+(engine.mindim*0.01f));
			textBounds.setY(drawBounds.y+drawBounds.height-usernameBounds.height-textBounds.height-(engine.mindim*0.022f));

			titleLabel.setPosition(textBounds.x, textBounds.y);

			// Buttons are placed at multiples of iconSpaceWidth in from the right edge, scaled by
			// tweenAlpha, so they spread out from the edge as the slide enters. Example: iconWidth
			// 75 gives a spacing of 82.5, so like ends 354.75 left of the edge. All straddle the
			// card's bottom edge except reply, which sits on fullBounds and moves down as replies
			// open.
			if(showReportReply) {
				like.setIconShrinker(0.16f);
				like.setExtraIconSpacer(engine.mindim * 0.013f);
				like.set(((drawBounds.x + drawBounds.width) * 1f) - (iconSpaceWidth*4.3f)*tweenAlpha, drawBounds.y - (iconWidth * 0.5f), iconWidth, iconWidth, true);

				share.setIconShrinker(0.16f);
				share.setExtraIconSpacer(engine.mindim * 0.011f);
				share.set(((drawBounds.x + drawBounds.width) * 1f) - (iconSpaceWidth*3.3f)*tweenAlpha, drawBounds.y - (iconWidth * 0.5f), iconWidth, iconWidth, true);

				report.setIconShrinker(0.19f);
				report.setExtraIconSpacer(engine.mindim * 0.012f);
				report.set(((drawBounds.x + drawBounds.width) * 1f) - (iconSpaceWidth*2.3f)*tweenAlpha, drawBounds.y - (iconWidth * 0.5f), iconWidth, iconWidth, true);

				reply.setIconShrinker(0.16f);
				reply.setExtraIconSpacer(engine.mindim * 0.018f);
				reply.set(((drawBounds.x + drawBounds.width) * 1f) - (iconSpaceWidth*1.3f)*tweenAlpha, fullBounds.y - ((iconWidth * 0.5f)), (iconWidth * 1.18f), (iconWidth * 1.18f), true);
			} else {
				like.setIconShrinker(0.16f);
				like.setExtraIconSpacer(engine.mindim * 0.013f);
				like.set(((drawBounds.x + drawBounds.width) * 1f) - (iconSpaceWidth*2.05f)*tweenAlpha, drawBounds.y - (iconWidth * 0.5f), iconWidth, iconWidth, true);

				share.setIconShrinker(0.16f);
				share.setExtraIconSpacer(engine.mindim * 0.013f);
				share.set(((drawBounds.x + drawBounds.width) * 1f) - (iconSpaceWidth*1.05f)*tweenAlpha, drawBounds.y - (iconWidth * 0.5f), iconWidth, iconWidth, true);
			}
			// The counter sits 26% across the card at the bottom of fullBounds, so it stays below
			// any open replies.
			replyCounter.set(drawBounds.x + (drawBounds.width * 0.26f), fullBounds.y - (1.6f * marginY), engine.mindim * 0.21f, 1.6f * marginY);

			loadingSprite.setSize(engine.mindim*0.02f, engine.mindim*0.02f);

			// Loaded image bounds are refreshed on each on-screen layout, so they follow the card
			// when it moves.
			if(post.getImage() != null && post.getImage().isLoaded) {
				setImageBounds(tweenedX);
			}

		}

	}

	@Override
	public void lockOpen() {
		// No actions
	}

	/**
	 * Empty here; init calls it as its last step.
	 */
	@Override
	public void initExtra() {

	}

}
