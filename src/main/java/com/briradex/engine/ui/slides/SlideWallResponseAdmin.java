/*
 * Displays one wall response as a card in an admin moderation list: content text, username,
 * avatar, an optional image, like count, the flag count for the chosen flag type and a HIDDEN
 * marker. init must run first, because it binds responseAdmin, response and flagType, measures the
 * text and builds the like button that updateUi and render depend on. updateUi recomputes every
 * bound from the given top y and width, and stacks any sub slides below the card. render advances
 * the open/close animation, fades and slides the card in, and draws sub slides only while open or
 * animating. When a press is detected, the admin controller is told of the selection change.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.WallResponseAdmin;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;
import java.util.List;

public class SlideWallResponseAdmin extends SlideBase {
	/**
	 * Font scale measured in init and reapplied before each text draw, since fontMain is shared
	 * and the flag count switches it to fontScaleLarge.
	 */
	float textScale;

	float age;

	/**
	 * Laid out one under another below drawBounds in updateUi and rendered only while the extra
	 * area is open or animating.
	 */
	List<PostResponseSubSlide> responseSlides = new ArrayList<>();

	Color bgColor;

	public Rectangle avatarBounds;
	Rectangle imageBounds;
	Rectangle textBounds;
	Rectangle usernameBounds;
	String username;

	Color likeColor;
	Color likeExtraColor;
	Button like;
	/**
	 * Chosen from the like count's digit count: 0.6 for 0–9, 0.75 for 10–99, 0.9 for 100 or more.
	 */
	float likeNumRatio;
	/**
	 * Rises from 0 to 1 over a quarter second (delta * 4) and drives both the fade-in and the
	 * slide-in offsets.
	 */
	float tweenAlpha;
	float iconWidth;
	float openSpeed;


	public WallResponseAdmin responseAdmin;
	public WallResponse response;
	public boolean selected;
	public int rank;

	AdminController.FlagType flagType;
	/**
	 * While true, render draws a bouncing loadingSprite, which must then be non-null.
	 */
	boolean responsesLoading;
	float subCtr = 0;

	/**
	 * Height and velocity of the loading sprite's bounce; velocity drops by delta each frame and
	 * resets to 0.4 on landing.
	 */
	float spriteJumpY;
	float spriteJumpVeloc;
	float loadingAge;
	Sprite loadingSprite;

	boolean hasImage = false;
	/**
	 * Zero without an image, otherwise 6% of mindim; set in updateUi and read by setImageBounds.
	 */
	float imageAreaHeight;

	/**
	 * Lets render size the image only once, on the first frame its asset reports loaded.
	 */
	boolean assetSized = false;
	boolean isGrayedOut;

	Button options, share, report;

	@Override
	public void lockOpen() {

	}

	@Override
	public void onOpenClicked() {
		// The controller receives the selection state from before this click, so a first click
		// reports false.
		engine.adminController.onResponseSelectionChange(this.responseAdmin, this.selected);
		selected = true;
		responseAdmin.setSelected(true);
	}

	public SlideWallResponseAdmin(EngineController engine) {
		super(engine);
	}

	@Override
	public void close() {
		super.close();
	}

	/**
	 * Sets up state and preliminary bounds from a fixed 0.16 height ratio; updateUi later replaces
	 * most of these bounds with content-based sizes.
	 */
	public void init(WallResponseAdmin responseAdmin, AdminController.FlagType flagType, int rank, float x, float y, float width, Pane parentPane) {
		this.flagType = flagType;
		this.responseAdmin = responseAdmin;


		this.response = responseAdmin.wallResponse;
		this.title = response.getContent();
		setParentPane(parentPane);
		this.rank = rank;

		username = "";
		bgColor = Color.DARK_GRAY;
		if(response.getCreator() != null && response.getCreator().username != null && response.getCreator().username.length() > 0) {
			setUsername();
		}
		likeNumRatio = 0.6f;
		if(response.getLikeCount() > 9) likeNumRatio = 0.75f;
		if(response.getLikeCount() > 99) likeNumRatio = 0.9f;

		if(response.getImage() != null) hasImage = true;

		this.isOpen = false;
		this.opening = false;
		this.closing = false;
		this.openAge = 0;
		wobbleIntensity = 0;

		// Example: width 1000 gives a 160-tall card placed below y, with marginX 20 so drawBounds
		// spans x+20 to x+980.
		float resHeight = width * 0.16f;
		float correctedY = y - resHeight;
		this.age = 0;
		tweenedX = 0;
		tweenedY = 0;
		tweenAlpha = 0;

		marginBounds.set(x, correctedY, width, resHeight);
		this.marginX = width * 0.02f;
		this.marginY = engine.mindim * 0.015f;
		depressed = false;
		buttons = new ArrayList<>();

		drawBounds.set(x + marginX, correctedY + marginY, width - (marginX * 2), resHeight - (marginY * 2));

		//resize avatar..
		avatarBounds = new Rectangle(drawBounds.x + drawBounds.width * 0.008f, drawBounds.y + drawBounds.height * 0.05f, drawBounds.height * 0.9f, drawBounds.height * 0.9f);

		imageBounds = new Rectangle(0, 0, 1, 1);

		float textWidth = width * 0.6f;
		textBounds = new Rectangle(drawBounds.x+ drawBounds.width * 0.09f, 0, textWidth, 0);
		usernameBounds = new Rectangle(drawBounds.x + drawBounds.width * 0.09f, 0, textWidth, 0);
		// The shared font is scaled to the same value render uses, so the measured wrapped height
		// matches the drawn text.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		textScale = engine.game.assetProvider.fontScaleXXSmall * 0.7f;
		GlyphLayout layout = new GlyphLayout();
		layout.setText(engine.game.assetProvider.fontMain, response.getContent(), Color.WHITE, textWidth, Align.left, true); //GET THE SIZE
		textBounds.height = layout.height;

		// Stays at the full card height when there is no usable creator name or the font assets
		// are not yet loaded.
		usernameBounds.height = resHeight;
		if(response.getCreator() != null && response.getCreator().username != null && response.getCreator().username.length() > 0) {
			if(engine.game.assetProvider.fontMain != null && engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
				layout.setText(engine.game.assetProvider.fontMain, response.getCreator().username, Color.WHITE, textWidth, Align.left, true); //GET THE SIZE
				usernameBounds.height  = layout.height;
			}
		}

		this.sound  = engine.game.assetProvider.buttonSound;
		this.extraTargetHeight = drawBounds.height * 1;
		// The extra area sits below drawBounds; extraDrawBounds starts collapsed at drawBounds.y
		// with zero height and the open animation grows it toward this target.
		this.extraTargetBounds.set(drawBounds.x + marginX + drawBounds.width * 0.14f, drawBounds.y - this.extraTargetHeight, (drawBounds.width * 0.86f) - marginX * 2, this.extraTargetHeight);
		this.extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0);


		likeColor = Color.valueOf("0ce2e9");
		likeExtraColor = Color.valueOf("38b6ba");
		like = new Button(engine, 0, 0, 1, 1, true);
		like.setTexture(engine.game.assetProvider.circle);
		like.setColor(likeColor);
		like.setSound(engine.game.assetProvider.buttonSound);

		like.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		like.setIcon(engine.game.assetProvider.happyFaceEmpty);
		like.setIconShrinker(0.16f);
		like.setExtraIconSpacer(engine.mindim * 0.016f);
		like.setWobbleReact(true);
		initExtra();
	}

	@Override
	public void open() {
		super.open();
		loadingAge = 0;
		engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, 0.25f);
	}

	float tweenedX, tweenedY;

	@Override
	public synchronized void render(SpriteBatch batch, float delta) {
		// Advancing open/close first keeps openAlpha and extraDrawBounds current for everything
		// drawn below.
		if(opening) {
			updateOpen(delta, true);
		} else if(closing) {
			updateClose(delta, true);
		}
		age += delta;
		tweenAlpha += delta * 4;
		if(tweenAlpha > 1) tweenAlpha = 1;

		// Example: after 0.1 s tweenAlpha is 0.4, so the card sits 0.6 × 0.49 = 0.294 × mindim
		// right of place; from 0.25 s on both offsets are zero.
		tweenedX = 0 + ((1 - tweenAlpha) * engine.mindim * 0.49f);
		tweenedY = 0 + ((1 - tweenAlpha) * engine.mindim * 0.08f);

		//draw a box under the response..
		batch.setColor(bgColor.r, bgColor.g, bgColor.b, tweenAlpha * 1 * modAlpha);
		// Two background strips: a narrow vertical bar along the left and a horizontal strip just
		// under drawBounds.
		batch.draw(engine.game.assetProvider.button, fullBounds.x + fullBounds.width * 0.01f + tweenedX, drawBounds.y - marginY * 1.6f, engine.mindim * 0.04f, (marginY * 1.6f) + drawBounds.height);
		batch.draw(engine.game.assetProvider.button, drawBounds.x + fullBounds.width * 0.01f + tweenedX, drawBounds.y - marginY * 1.6f, drawBounds.width * 0.98f, marginY * 2);


		// Background panel behind the whole card plus extra area, faded with openAlpha.
		if(isOpen || opening || closing) {
			batch.setColor(bgColor.r, bgColor.g, bgColor.b, tweenAlpha * 1 * modAlpha * openAlpha);
			batch.draw(engine.game.assetProvider.button, fullBounds.x + fullBounds.width * 0.01f + tweenedX, fullBounds.y - marginY, fullBounds.width * 0.98f, fullBounds.height - marginY);
		}

		// Selected cards are tinted green.
		if(!selected) batch.setColor(1, 1, 1, tweenAlpha * 1 * modAlpha);
		else batch.setColor(0.1f, 1, 0.1f, tweenAlpha * 1 * modAlpha);
		batch.draw(engine.game.assetProvider.buttonShaded, drawBounds.x + tweenedX, drawBounds.y, drawBounds.width, drawBounds.height);

		//render image..
		if(response.getImage() != null && response.getImage().isLoaded) {
			if(!assetSized) {
				setImageBounds();
				assetSized = true;
			}
			response.getImage().render(batch, delta, imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height);
		}


		//main text
		if(isOpen) engine.game.assetProvider.fontMain.setColor(0f,0f,0f,openAlpha * tweenAlpha * modAlpha);
		batch.setColor(1, 1, 1, tweenAlpha * 1 * modAlpha);
		engine.game.assetProvider.fontMain.setColor(0.1f,0.1f,0.1f, tweenAlpha * 1 * modAlpha);
		engine.game.assetProvider.fontMain.getData().setScale(textScale);
		// Drawn from the top of textBounds (y + height) with top-left alignment, wrapping at
		// textBounds.width.
		engine.game.assetProvider.fontMain.draw(batch,
				title,
				textBounds.x + tweenedX,
				textBounds.y + tweenedY + textBounds.height,
				textBounds.width * 1,
				Align.topLeft,
				true);

		//in the response, show the name of the user that responded with the thing..
		engine.game.assetProvider.fontMain.setColor(0f,0.6f,1f,tweenAlpha * 1 * modAlpha);
		// The username is drawn with its top level with the avatar's top edge.
		if(response.getCreator() != null) {
			engine.game.assetProvider.fontMain.getData().setScale(textScale);
			engine.game.assetProvider.fontMain.draw(batch, username,
					usernameBounds.x + tweenedX,
					avatarBounds.y + avatarBounds.height + tweenedY,
					usernameBounds.width * 1,
					Align.topLeft,
					true);
		}

		//render avatar..
		batch.setColor(1, 1, 1, tweenAlpha * 1 * modAlpha);
		if(response.getCreator() != null) {
			response.getCreator().avatar.render(batch, delta,  avatarBounds.x + tweenedX,  avatarBounds.y + tweenedY , avatarBounds.width  );
		}


		//like and flagtype, etc..
		engine.game.assetProvider.fontMain.setColor(1,1,1,tweenAlpha * 1 * modAlpha);

		if(response != null) {

			engine.game.assetProvider.fontMain.setColor(1,1,0,tweenAlpha * 1 * modAlpha);
			engine.game.assetProvider.fontMain.getData().setScale(textScale);
			// The like count is centred in a button-wide area just left of the like button.
			engine.game.assetProvider.fontMain.draw(batch, response.getLikeCount() + " likes",
					like.bounds.x - like.bounds.width + tweenedX,
					like.bounds.y + like.bounds.height * 0.62f + tweenedY,
					like.bounds.width  ,
					Align.center,
					false);

			//flag count for the selected flag type
			String flagText = "";
			// flagType must be set by init, since switching on a null enum throws; an unmatched
			// type leaves the text empty.
			switch (flagType) {
				case PICTURE:
					flagText = responseAdmin.flags_pic + "";
					break;
				case EXPLICIT:
					flagText = responseAdmin.flags_expl + "";
					break;
				case RUDE:
					flagText = responseAdmin.flags_rude + "";
					break;
				case COPYRIGHT:
					flagText = responseAdmin.flags_copyright + "";
					break;
				case SPAM:
					flagText = responseAdmin.flags_spam + "";
					break;
				case UNDERAGE:
					flagText = responseAdmin.flags_underage + "";
					break;
				case ALL:
					flagText = responseAdmin.flags_all + "";
					break;
				default:
					break;
			}

			engine.game.assetProvider.fontMain.setColor(0,1,0,tweenAlpha * 1 * modAlpha);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);
			// The flag count sits in a column one tenth of the card wide, left of drawBounds.
			engine.game.assetProvider.fontMain.draw(batch, flagText,
					drawBounds.x - drawBounds.width * 0.1f + tweenedX,
					drawBounds.y + drawBounds.height * 0.92f + tweenedY  ,
					drawBounds.width * 0.1f ,
					Align.center,
					false);

			// A translucent red label, right-aligned across the card, marks responses the admin
			// data reports hidden.
			if(responseAdmin.isHidden()) {
				engine.game.assetProvider.fontMain.setColor(1, 0, 0, tweenAlpha * 0.4f * modAlpha);
				engine.game.assetProvider.fontMain.getData().setScale(textScale * 2f);
				engine.game.assetProvider.fontMain.draw(batch, "HIDDEN",
						drawBounds.x + tweenedX,
						drawBounds.y + drawBounds.height * 0.92f + tweenedY,
						drawBounds.width * 0.98f,
						Align.right, false);
			}
		}

		batch.setColor(1, 1, 1, tweenAlpha * 1 * modAlpha);

		//draw a bouncing loading indicator while responses are loading
		if(responsesLoading) {
			loadingAge += delta;
			float loadingOffsetX = ((float) (Math.cos(loadingAge * 2.0f)) * engine.mindim * 0.05f);
			spriteJumpVeloc -= delta;
			spriteJumpY += (spriteJumpVeloc * engine.mindim * 0.013f);
			if(spriteJumpY <= 0) {
				spriteJumpY = 0;
				spriteJumpVeloc = 0.4f;
			}

			loadingSprite.setSize(engine.mindim * 0.029f, engine.mindim * 0.029f);
			loadingSprite.setPosition(drawBounds.x + drawBounds.width * 0.35f + loadingOffsetX, fullBounds.y - marginY * 0.3f + spriteJumpY);
			loadingSprite.draw(batch, tweenAlpha * modAlpha);
		}

		//render the sub slides
		if(isOpen || opening || closing) {
			// Reset each frame so sub slides receive indexes 0, 1, 2 and so on in list order.
			subCtr = 0;
			for(PostResponseSubSlide responseSlide : responseSlides) {
				responseSlide.render(batch, delta, modAlpha, openAlpha, subCtr);
				subCtr++;
			};
		}
	}

	/**
	 * Height is the image area minus a small gap and width follows the aspect ratio, placed right
	 * of textBounds; e.g. mindim 1000 and ratio 1.5 give 59 by 88.5.
	 */
	public void setImageBounds() {
		if(response.getImage() != null) {
			float imageHeight = imageAreaHeight - engine.mindim * 0.001f;
			float imageWidth = response.getImage().getWidthOverHeight() * imageHeight;
			imageBounds.set(textBounds.x + textBounds.width, drawBounds.y + engine.mindim * 0.001f, imageWidth, imageHeight);
		}
	}

	/**
	 * Runs once: a non-empty username returns early. Names longer than 16 characters are cut to
	 * their first 15, so a 17-character name loses two while a 16-character one is kept.
	 */
	public void setUsername() {

		if(username.length() > 0) return;

		if(response.getCreator() != null && response.getCreator().username != null && response.getCreator().username.length() > 0) {
			username = response.getCreator().username;
			if(username.length() > 16) username = username.substring(0, 15);
		}
	}

	/**
	 * While the list is being scrolled the pressed state is cleared, so a drag never ends in an
	 * open click.
	 */
	@Override
	public void updateInput() {
		if(probablyScrolling) {
			depressed = false;
			return;
		}

		if(checkInput()) {
			onOpenClicked();
		}
	}

	@Override
	public synchronized void updateUi(float x, float y, float width, float parentAlpha) {
		super.updateUi(x, y, width, parentAlpha);
		updateOverscrollAlpha(parentAlpha);

		setSpacer(0);

		imageAreaHeight = 0;
		if(hasImage) imageAreaHeight = 1.0f * engine.mindim* 0.06f;
		float avatarSize = engine.mindim * 0.04f;
		float sizeYter = engine.mindim * 0.036f + textBounds.height + usernameBounds.height;

		if(sizeYter < 1 * imageAreaHeight) {
			sizeYter = 1 * imageAreaHeight;
		}

		// drawBounds' top lands marginY above y and marginBounds extends one more marginY above
		// it.
		float drawY = y - sizeYter + marginY;
		this.drawBounds.set(x + marginX, drawY, width - (marginX * 2), sizeYter);
		this.marginBounds.set(x, y - sizeYter, width, sizeYter + (marginY * 2));
		// With no sub slides the extra area is 0.1 × mindim tall; otherwise 0.04 top padding, each
		// sub slide's height stacked downward in order, and 0.02 bottom padding.
		this.extraTargetHeight = engine.mindim * 0.1f;

		if(responseSlides.size() > 0) {
			this.extraTargetHeight = engine.mindim * 0.04f;
		}
		for(PostResponseSubSlide responseSlide : responseSlides) {
			responseSlide.updateUI(drawBounds.x, drawBounds.y - extraTargetHeight, drawBounds.width);
			this.extraTargetHeight += responseSlide.getHeight();
		};
		if(responseSlides.size() > 0) this.extraTargetHeight += engine.mindim * 0.02f;
		this.extraTargetBounds.set( drawBounds.x + marginX + drawBounds.width * 0.14f, drawBounds.y - extraTargetHeight, (drawBounds.width * 0.86f) - marginX * 2, extraTargetHeight);

		// During an animation, passing a zero delta repositions the extra area without advancing
		// it; otherwise it snaps to open or closed.
		if(opening) updateOpen(0, false);
		else if(closing) updateClose(0, false);
		else {
			if(isOpen) extraDrawBounds.y = extraTargetBounds.y;
			else extraDrawBounds.y = drawBounds.y;
		}

		// Two extra buttons share the extra area, each 48% wide with a small gap between.
		float extraHeight = (extraDrawBounds.height * 0.81f);
		extraButtonTL.set(extraDrawBounds.x + extraDrawBounds.width * 0.01f, extraDrawBounds.y + (extraDrawBounds.height * 0.06f), (extraDrawBounds.width * 0.48f), extraHeight);
		extraButtonTR.set(extraDrawBounds.x + extraDrawBounds.width * 0.51f, extraDrawBounds.y + (extraDrawBounds.height * 0.06f), (extraDrawBounds.width * 0.48f), extraHeight);


		// Avatar is square and pinned near drawBounds' top-left corner; username and text are then
		// placed to its right.
		avatarBounds.set(drawBounds.x + drawBounds.width * 0.005f, drawBounds.y + drawBounds.height - (avatarSize * 1.1f), avatarSize, avatarSize);
		if(hasImage) setImageBounds();

		usernameBounds.setX(avatarBounds.x + avatarBounds.width  + engine.mindim * 0.01f);
		usernameBounds.setY(drawBounds.y + drawBounds.height - usernameBounds.height - engine.mindim * 0.008f);

		textBounds.setX(avatarBounds.x + avatarBounds.width  + engine.mindim * 0.01f);
		// Text sits below the username with a slightly larger gap.
		textBounds.setY(drawBounds.y + drawBounds.height - usernameBounds.height - textBounds.height - engine.mindim * 0.022f);

		// fullBounds spans from the extra area's bottom to marginBounds' top and is used for the
		// open panel and the loading sprite's floor.
		fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height + extraDrawBounds.height);

		float likeBtnSize = engine.mindim * 0.075f;
		like.setIconShrinker(0.16f);
		like.setExtraIconSpacer(engine.mindim * 0.013f);
		// The like button sits about 4.7 button widths in from the right edge and hangs half below
		// drawBounds.
		like.set(drawBounds.x + drawBounds.width * 1 - (likeBtnSize * 1.1f * 4.3f), drawBounds.y - (likeBtnSize * 0.5f), likeBtnSize, likeBtnSize, true);
	}
}
