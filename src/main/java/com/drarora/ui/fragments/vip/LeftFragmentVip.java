/*
 * Builds and animates a VIP benefits side panel that slides in from the left edge of the screen.
 * It lists twelve perks, each with an icon and a localized label that turns green when the user
 * already has that perk. It also shows a crown header with an enabled or disabled status, an
 * optional gift expiry date, a gift button and a remotely supplied vertical banner. init must run
 * first to create the buttons, labels and bounds. open then sets the slide geometry and schedules
 * the menu build, render drives the open and close animations each frame, and updateInput turns
 * taps into other fragments, selectors or alerts.
 */
package com.drarora.ui.fragments.vip;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LeftFragmentVip extends FragmentBase {
	/**
	 * True from open until the close animation ends or a forced close happens; render and
	 * updateInput do nothing while it is false.
	 */
	public boolean visible;
	/**
	 * targetBounds is the fully open panel rectangle with x at 0. startBounds is the same size
	 * placed one panel width to the left, fully off screen. currentBounds moves between the two.
	 */
	Rectangle targetBounds, startBounds;
	/**
	 * These lists are filled in parallel by updateMenuList, one entry per menu name, so index i in
	 * menuList, menuIcons, menuLabels and colorList always refers to the same row.
	 */
	List<Color> 	colorList;
	List<Button>	menuList, menuIcons;
	List<Label> 	menuLabels;
	/**
	 * menuNames holds the fixed English keys that input handling matches on; menuNamesLocalized
	 * holds the text that is shown, in the same order.
	 */
	List<String> 	menuNames, menuNamesLocalized;
	TextureRegion background;
	String title;
	/**
	 * screenAlpha rises to at most 0.58 while opening and falls to 0 while closing. bHeight is the
	 * row height and crownHeight the header height, both recomputed for portrait or landscape.
	 */
	float openAge, wobbleIntensity, screenAlpha, bHeight, crownHeight, listBottomY;
	Button crownButton, giftButton;
	Color enabledColor, vipBarColor, disabledColor;
	String vipBenefitsString, enabledString, disabledString, giftString, expiresString;
	float enabledY;
	Rectangle avRect;
	GenericCacheableImage verticalBanner;
	Label enabledLabel, giftExpLabel, giftButtonLabel;
	int maxFavs;
	/**
	 * updateMenuScheduled asks for a menu rebuild once assets are ready; giftLabelSized makes the
	 * gift label get sized only once per open.
	 */
	boolean updateMenuScheduled, giftLabelSized;
	EngineController engine;

	public LeftFragmentVip(EngineController engine, EngineController.FragmentStateType fragmentStateType) {
		super(engine, fragmentStateType);
		this.engine = engine;

	}

	/**
	 * Formats the gift VIP expiry as the localized prefix followed by day-month-year in the
	 * device's default time zone. Calendar.MONTH is zero based, so one is added: a stored January
	 * comes out as month 1.
	 */
	private String calculateExpiresString() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(this.engine.userPrefs.giftExpirationMillis);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) +1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		return this.engine.languageManager.getLang("MENU_VIP_EXPIRES") + " " + day + "-" + month + "-" + year;
	}

	/**
	 * Only resets the name lists and empties the row lists. The actual buttons and labels are
	 * created later by updateMenuList, which uses these names for layout, icons and input
	 * matching.
	 */
	public void buildMenuList() {
		menuNames = new ArrayList<>();
		menuNames.add("Bonus Rewards");
		menuNames.add("Larger Avatar");
		menuNames.add("Color Text");
		menuNames.add("Color Username Chat");
		menuNames.add("Color Username Profile");
		menuNames.add("Color Aura");
		menuNames.add("Aura Type");
		menuNames.add("Color PM Box");
		menuNames.add("Color Board Post");
		menuNames.add("VIP Badge");
		menuNames.add("VIP Border");
		menuNames.add("VIP Boost");

		menuNamesLocalized = new ArrayList<>();
		menuNamesLocalized.add(this.engine.languageManager.getLang("MENU_VIP_BONUS_REWARDS"));
		menuNamesLocalized.add(this.engine.languageManager.getLang("MENU_VIP_LARGER_AVATAR"));
		menuNamesLocalized.add(this.engine.languageManager.getLang("MENU_VIP_COLOR_TEXT"));
		menuNamesLocalized.add(this.engine.languageManager.getLang("MENU_VIP_COLOR_UN_CHAT"));
		menuNamesLocalized.add(this.engine.languageManager.getLang("MENU_VIP_COLOR_UN_PROFILE"));
		menuNamesLocalized.add(this.engine.languageManager.getLang("MENU_VIP_COLOR_AURA"));
		menuNamesLocalized.add(this.engine.languageManager.getLang("MENU_VIP_AURA_TYPE"));
		menuNamesLocalized.add(this.engine.languageManager.getLang("MENU_VIP_COLOR_PM_BOX"));
		menuNamesLocalized.add(this.engine.languageManager.getLang("MENU_VIP_COLOR_BOARD_POST"));
		menuNamesLocalized.add(this.engine.languageManager.getLang("MENU_VIP_BADGE"));
		menuNamesLocalized.add(this.engine.languageManager.getLang("MENU_VIP_BORDER"));
		menuNamesLocalized.add(this.engine.languageManager.getLang("MENU_VIP_BOOST"));

		menuList = new ArrayList<>();
		menuIcons = new ArrayList<>();
		colorList = new ArrayList<>();
		menuLabels = new ArrayList<>();
	}

	/**
	 * Called from open and again on every render frame, so a scheduled rebuild that had to wait is
	 * retried until it can run. The flag is cleared before the rebuild, so the menu is built once
	 * per open.
	 */
	public void checkUpdateMenu() {
		// Some items are async loaded.  Make sure they're present here before we try to generate the menu
		if (!updateMenuScheduled) {
			return;
		}
		// crownButton only exists after init, and the icon textures used by updateMenuList need
		// the initial assets to be loaded.
		if (crownButton == null || !engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
			return;
		}
		updateMenuScheduled = false;
		updateMenuList();
		// The rows are created at the panel's current position, so updateUiPos must follow to
		// place the header, the gift button and the labels.
		updateUiPos();
	}

	@Override
	public void close() {
		// Passes the request on only while the panel is shown, so a repeated close or a back press
		// on a hidden panel has no effect.
		if (visible == true) {
			super.close();
		}
	}

	/**
	 * Hides the panel at once without the slide-out, putting it back at its off-screen start and
	 * resetting the main camera to an orthographic view of the full engine size.
	 */
	public void forceClose() {
		currentBounds.x = startBounds.x;
		closing = false;
		visible = false;
		engine.mainCamera.setToOrtho(false, engine.width, engine.height);
	}

	@Override
	public void init() {
		// The localized strings are read once here; the menu labels are localized later in
		// buildMenuList.
		super.init();
		vipBenefitsString = this.engine.languageManager.getLang("MENU_VIP_BENEFITS");
		giftString = this.engine.languageManager.getLang("MENU_VIP_GIFT");
		enabledString = this.engine.languageManager.getLang("MENU_VIP_ENABLED");
		disabledString = this.engine.languageManager.getLang("MENU_VIP_DISABLED");
		visible = false;
		opening = false;
		closing = false;
		screenAlpha = 0.0f;

		targetBounds 	= new Rectangle();
		startBounds 	= new Rectangle();
		// The shared side bar texture is mirrored horizontally, likely because this panel opens
		// from the left side of the screen.
		background = new TextureRegion(this.engine.game.assetProvider.atlas.findRegion("ui/sideBarBg"));
		background.flip(true, false);

		enabledColor 	= Color.valueOf("08dc8a");
		vipBarColor 	= Color.valueOf("353535");
		disabledColor 	= Color.valueOf("ff428d");

		// Creates empty row lists so render and updateUiPos can loop over them before the first
		// rebuild.
		buildMenuList();

		// The crown and gift buttons start as 1x1 placeholders; updateUiPos gives them their real
		// bounds on every animation frame.
		crownButton = new Button(engine, 0, 0, 1, 1, true);
		crownButton.setIcon(engine.game.assetProvider.vipCrownSimple);
		crownButton.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
		crownButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		crownButton.setWobbleReact(true);
		crownButton.setSound(engine.game.assetProvider.buttonSound);

		giftButton = new Button(engine, 0, 0, 1, 1, true);
		giftButton.setTexture(engine.game.assetProvider.vipGiftButtonSide);
		giftButton.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
		giftButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		giftButton.setWobbleReact(true);
		giftButton.setExtraIconSpacer(engine.mindim * 0.03f);
		giftButton.setSound(engine.game.assetProvider.buttonSound);

		avRect = new Rectangle(0, 0, 1, 1);

		// These three labels share one setup: single line, vertically centered, with a minimum
		// font scale so long text shrinks instead of overflowing. Their sizes are set in
		// updateMenuList and updateUiPos.
		maxFavs = 8;

		enabledLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 1.3f);
		enabledLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		enabledLabel.setAlign(Align.left);
		enabledLabel.setCenterVertically(true);
		enabledLabel.setSingleLine(true);
		enabledLabel.setTopPadding(engine.mindim * 0.01f);
		enabledLabel.setSidePadding(engine.mindim * 0.01f);
		enabledLabel.setBottomPadding(engine.mindim * 0.01f);

		giftExpLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 1.1f);
		giftExpLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
		giftExpLabel.setAlign(Align.left);
		giftExpLabel.setCenterVertically(true);
		giftExpLabel.setSingleLine(true);
		giftExpLabel.setTopPadding(engine.mindim * 0.01f);
		giftExpLabel.setSidePadding(engine.mindim * 0.01f);
		giftExpLabel.setBottomPadding(engine.mindim * 0.01f);

		giftButtonLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 1.1f);
		giftButtonLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
		giftButtonLabel.setAlign(Align.center);
		giftButtonLabel.setCenterVertically(true);
		giftButtonLabel.setSingleLine(true);
		giftButtonLabel.setTopPadding(engine.mindim * 0.001f);
		giftButtonLabel.setSidePadding(engine.mindim * 0.01f);
		giftButtonLabel.setBottomPadding(engine.mindim * 0.001f);
		// The gift text is set once here; its size is fixed on the first updateUiPos after each
		// open.
		giftButtonLabel.setContent(giftString);


	}

	/**
	 * Picks one of two banner variants at random. The plain key is preferred over the seasonal key
	 * for the same number.
	 */
	@Override
	public void onAssetPathsForViewReceived(ISFSObject objectReceived) {
		super.onAssetPathsForViewReceived(objectReceived);
		String bannerName = "";
		int randomVal = engine.generator.nextInt(2) + 1; // 1-2 should give us a sub banner to select
		if (objectReceived.containsKey("vip_menu_vertical_"+randomVal)) {
			bannerName = objectReceived.getUtfString("vip_menu_vertical_"+randomVal);
		} else if (objectReceived.containsKey("vip_menu_vertical_xmas_"+randomVal)) {
			bannerName = objectReceived.getUtfString("vip_menu_vertical_xmas_"+randomVal);
		}

		// The banner is created and requested from the cache only the first time; later responses
		// do not replace it, so the variant chosen first stays for this fragment's lifetime.
		if (verticalBanner == null) {
			verticalBanner = new GenericCacheableImage(engine);
			verticalBanner.setImageName(bannerName);
			engine.assetCacher.loadCachableAsset(bannerName, verticalBanner);
		}


	}

	@Override
	public boolean onBackPressed() {
		close();
		return true;
	}

	@Override
	public void onTouchOutsideBounds() {
		// A touch outside the panel closes it unless the slide-in is still running.
		if (!opening) {
			close();
		}

		// Gdx input Y counts down from the top, so it is flipped with engine.height to compare
		// against bounds that count up from the bottom. For a touch to the right of the panel and
		// below its top edge, input is bound back to the engine.
		boolean isTooFarRight = Gdx.input.getX() > currentBounds.getX() + currentBounds.getWidth();
		boolean isBelow = engine.height - Gdx.input.getY() < currentBounds.y + currentBounds.height;

		if (isTooFarRight & isBelow)
		{
			engine.bindInput();
		}
	}

	@Override
	public void open(boolean forceOpen) {
		// Cleared so the gift label is sized again from the gift button's bounds in the current
		// orientation.
		giftLabelSized = false;
		engine.assetCacherStore.getAssetsForViewIfNeeded(this, "vipLeft");

		super.open(forceOpen);

		float screenHeight = engine.height;
		crownHeight = engine.mindim * 0.105f;
		// Landscape uses a shorter header, a shorter row height and a narrower panel. For example,
		// with mindim 1080 the header is about 61.6 instead of 113.4, and the panel covers 48% of
		// the width instead of 68%.
		if (engine.landscape) {
			crownHeight = engine.mindim * 0.057f;
		}
		if (engine.landscape) {
			targetBounds.set(0, 0, engine.width * 0.48f, screenHeight);
			targetBounds.setX(0);
			startBounds.set(0 - targetBounds.width, 0, targetBounds.width, screenHeight);
			currentBounds.set(startBounds);
		} else {
			targetBounds.set(0, 0, engine.width * 0.68f, screenHeight);
			targetBounds.setX(0);
			startBounds.set(0 - targetBounds.width, 0, targetBounds.width, screenHeight);
			currentBounds.set(startBounds);
		}

		title = "";
		updateMenuScheduled = true;
		checkUpdateMenu();

		visible = true;
		opening = true;
		closing = false;
		openAge = 0.0f;
		wobbleIntensity = 1.0f;
		screenAlpha = 0.0f;
		currentBounds.set(startBounds);
		// Rows built in an earlier open are re-armed for the wobble reaction; rows made by a
		// rebuild already have it set.
		for (Button button : menuList) {
			button.setWobbleReact(true);
		}
		for (Button button : menuIcons) {
			button.setWobbleReact(true);
		}
		// loadContents has an empty body in this class, so this call adds nothing here.
		loadContents();
	}

	@Override
	public void render(SpriteBatch batch, float dt) {
		// The open or close step runs before drawing, so the frame shows the position from this
		// frame's step.
		if (visible == false) {
			return;
		}
		if (opening) {
			updateOpen(dt);
		} else if (closing) {
			updateClose(dt);
		}

		checkUpdateMenu();

		// The scissor clips drawing to the panel's vertical extent across the full screen width,
		// so the banner to the right of the panel can still draw.
		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		Gdx.gl.glScissor(0, (int) currentBounds.y, (int) engine.width, (int) currentBounds.height);
		batch.begin();

		batch.setColor(0.1f, 0.1f, 0.1f, 1.0f);
		// While the open wobble pushes the panel right of x = 0, the gap on its left is filled
		// with the same dark color.
		if (currentBounds.x > targetBounds.x) {
			batch.draw(engine.game.assetProvider.pane, 0,
					currentBounds.y,
					currentBounds.x,
					currentBounds.height);
		}
		// The backdrop reaches 30% of a panel width past the left edge, so no gap shows while the
		// panel moves.
		batch.draw(engine.game.assetProvider.pane, currentBounds.x - currentBounds.width * 0.3f, currentBounds.y, currentBounds.width * 1.3f, currentBounds.height);

		batch.setColor(vipBarColor);
		// A grey bar sits behind the crown header. It starts 10% of the crown height below the
		// crown and is 120% of that height tall.
		batch.draw(engine.game.assetProvider.pane,
				currentBounds.x,
				crownButton.bounds.y - crownButton.bounds.height * 0.1f,
				currentBounds.width,
				crownButton.bounds.height * 1.2f);


		batch.setColor(1f, 1f, 1f, 1.0f);

		// Backgrounds
		batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		boolean shrunkIconBg = true;
		int key = 0;
		for (Button button : menuList) {
			if (shrunkIconBg == true) {
				float bw = button.iconBounds.width;
			}
			batch.setColor(0.16f, 0.16f, 0.16f, 1.0f);

			// Rows 4 and 6, Color Username Profile and Aura Type, get no icon texture in
			// updateMenuList. Their separator starts further left at 12% of the width and gets an
			// extra short vertical stroke; every other row gets a single line starting at 20%.
			if (key == 4 ||  key == 6 ) {
				batch.draw(engine.game.assetProvider.pane,
						button.bounds.x + button.bounds.width * 0.12f,
						button.bounds.y,
						button.bounds.width * 0.78f,
						engine.mindim * 0.0045f);
				batch.draw(engine.game.assetProvider.pane,
						button.bounds.x + button.bounds.width * 0.12f,
						button.bounds.y,
						engine.mindim * 0.0045f,
						button.bounds.height * 1.1f);
			} else {
				// Default block
				batch.draw(engine.game.assetProvider.pane,
						button.bounds.x + button.bounds.width * 0.2f,
						button.bounds.y,
						button.bounds.width * 0.7f,
						engine.mindim * 0.0045f);
			}

			// Uses the row index to reach the parallel label list, which relies on updateMenuList
			// having filled both lists together.
			menuLabels.get(key).render(batch, dt, 1.0f);
			key++;
			shrunkIconBg = false;
		}

		batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		for (Button button : menuIcons) {
			button.render(batch, dt);
		}
		batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		crownButton.renderWithAlpha(batch, dt, 1.0f);
		giftButton.renderWithAlpha(batch, dt, 1.0f);

		engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.95f);
		// The title is wrapped to 90% of the panel width, starting at 37% of the crown width so it
		// clears the crown icon.
		engine.game.assetProvider.fontMain.draw(batch,
				vipBenefitsString,
				crownButton.bounds.x + crownButton.bounds.width * 0.37f,
				crownButton.bounds.y + crownButton.bounds.height * 0.90f,
				currentBounds.width * 0.9f,
				Align.topLeft,
				true);
		giftButtonLabel.render(batch, dt, 1.0f);

		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.95f);
		if (engine.landscape) {
			// The status label's y depends on orientation because the landscape crown button is
			// twice crownHeight tall.
			enabledY = crownButton.bounds.y + crownButton.bounds.height * 0.15f;
		} else {
			enabledY = crownButton.bounds.y + crownButton.bounds.height * 0.03f;
		}
		enabledLabel.setPosition(crownButton.bounds.x + crownButton.bounds.width * 0.37f, enabledY);
		enabledLabel.render(batch, dt, 1.0f);
		// The expiry label is placed just after the status label's right edge, and only for users
		// whose VIP comes from a gift.
		if (engine.initializer.getSelf().isHasVip() && this.engine.userPrefs.usingGiftVip) {
			giftExpLabel.setPosition(enabledLabel.getX() + enabledLabel.getWidth() + (engine.mindim * 0.005f), enabledY);
			giftExpLabel.render(batch, dt, 1.0f);
		}



		// Maps screenAlpha from 0 to 0.58 onto 0 to 1. For example, a screenAlpha of 0.29 gives
		// 0.5, so the banner is drawn at half its natural width.
		float alphaFade = screenAlpha * (1.0f / 0.58f);
		if (alphaFade > 1.0f) {
			alphaFade = 1.0f;
		}

		batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		if (verticalBanner != null) {
			float verticalBannerHeight = currentBounds.height;
			// The banner is drawn at full panel height, its width comes from its aspect ratio, and
			// it sits just right of the panel so it moves with the slide.
			float verticalBannerWidth = verticalBannerHeight * verticalBanner.getWidthOverHeight() * alphaFade;
			verticalBanner.render(batch, dt,
					currentBounds.x + currentBounds.width * 1.0f,
					currentBounds.y,
					verticalBannerWidth,
					verticalBannerHeight,
					1.0f);
		}
		batch.end();

		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
	}

	@Override
	public void setFullyClosed() {
		super.setFullyClosed();
		currentBounds.x 	= startBounds.x;
		closing 			= false;
		opening 			= false;
		visible 			= false;
	}

	@Override
	public void setFullyOpen() {
		super.setFullyOpen();
		currentBounds.x 	= targetBounds.x;
		opening 			= false;
	}

	public void setTitle(String c) {
		title = c;
	}

	/**
	 * Called on an open or close tap: a visible panel slides out, a hidden one opens without
	 * forcing.
	 */
	public void toggle() {
		if (visible == true) {
			close();
		} else {
			open(false);
		}
	}

	@Override
	public void updateClose(float dt) {
		float oldx = currentBounds.x;
		screenAlpha -= dt * 3.0f;
		if (screenAlpha < 0.0f) {
			screenAlpha = 0.0f;
		}
		if (oldx > startBounds.x) {
			currentBounds.x = oldx - dt * 4.0f * targetBounds.width;
		}
		// Overshooting the start position ends the animation and snaps to start, so the panel
		// never rests further left than startBounds.
		if (currentBounds.x < startBounds.x) {
			currentBounds.x = startBounds.x;
			closing 		= false;
			visible 		= false;
			setFullyClosed();
		}

		// The scroller and all child widgets move with the panel on every animation frame.
		scroller.set(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
		scroller.updateUi();
		updateUiPos();
	}

	@Override
	public void updateInput(float dt) {
		super.updateInput(dt);
		if (visible == false) {
			return;
		}

		// Taps are matched on the English key stored as the button label, not the localized text,
		// so matching works in every language. Each perk opens its tool only when the matching
		// preference or VIP status is set; otherwise the VIP purchase popup opens.
		for (Button btn : menuList) {
			if (btn.checkInput()) {
				if (btn.label.equals("Color Username Chat")) {
					if (this.engine.userPrefs.hasVipColoredUsername) {
						engine.game.openColorSelector("Pick Chat Username Color", AssetProviderBase.ColorTarget.VIP_USERNAME);
					} else {
						this.engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
					}
					this.engine.actionResolver.trackEvent("VIP Left Menu", btn.label + "", "");
				} else if (btn.label.equals("Color Username Profile")) {

					if (this.engine.userPrefs.hasVipColoredUsername) {
						engine.game.openColorSelector("Pick Profile Username Color", AssetProviderBase.ColorTarget.VIP_USERNAME_PROFILE);
					} else {
						this.engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
					}
					this.engine.actionResolver.trackEvent("VIP Left Menu", btn.label + "", "");

				} else if (btn.label.equals("Color Text")) {
					if (this.engine.userPrefs.hasVipColoredChat) {
						engine.game.openColorSelector("Pick Chat Color", AssetProviderBase.ColorTarget.VIP_CHAT);
					} else {
						this.engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
					}
					this.engine.actionResolver.trackEvent("VIP Left Menu", btn.label + "", "");
				} else if (btn.label.equals("Color PM Box")) {
					if (this.engine.userPrefs.hasVipColoredPmBox) {
						engine.game.openColorSelector("Pick PM Box Color", AssetProviderBase.ColorTarget.VIP_PM_BOX);
					} else {
						this.engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
					}
					this.engine.actionResolver.trackEvent("VIP Left Menu", btn.label + "", "");
				} else if (btn.label.equals("Color Board Post")) {
					// Board post colors are gated by the same preference flag as the PM box color.
					if (this.engine.userPrefs.hasVipColoredPmBox) {
						engine.game.openColorSelector("Pick Board Post Box Color", AssetProviderBase.ColorTarget.VIP_BOARD_POST_BOX);
					} else {
						this.engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
					}
					this.engine.actionResolver.trackEvent("VIP Left Menu", btn.label + "", "");

				} else if (btn.label.equals("Color Aura")) {
					if (this.engine.userPrefs.hasVipAvatarBorder) {
						engine.game.openColorSelector("Pick Aura Color", AssetProviderBase.ColorTarget.VIP_AURA);
					} else {
						this.engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
					}
					this.engine.actionResolver.trackEvent("VIP Left Menu", btn.label + "", "");
				} else if (btn.label.equals("Aura Type")) {
					if (this.engine.userPrefs.hasVipAvatarBorder) {
						this.engine.game.openFragment(EngineController.FragmentStateType.AURA_SELECTOR, true);
					} else {
						this.engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
					}
					this.engine.actionResolver.trackEvent("VIP Left Menu", btn.label + "", "");
				} else if (btn.label.equals("VIP Badge")) {
					if (this.engine.initializer.getSelf().isHasVip()) {
						this.engine.game.openFragment(EngineController.FragmentStateType.VIP_BADGE_SELECTOR, true);
					} else {
						this.engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
					}
					this.engine.actionResolver.trackEvent("VIP Left Menu", btn.label + "", "");
				} else if (btn.label.equals("Larger Avatar")) {
					if (this.engine.initializer.getSelf().isHasVip()) {
						this.engine.alertManager.alert(this.engine.languageManager.getLang("IAP_VIP_LARGER_AVATAR"));
					} else {
						this.engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
					}
					this.engine.actionResolver.trackEvent("VIP Left Menu", btn.label + "", "");
				} else if (btn.label.equals("Bonus Rewards")) {
					if (this.engine.initializer.getSelf().isHasVip()) {
						this.engine.alertManager.alert(this.engine.languageManager.getLang("IAP_VIP_BONUS_REWARDS"));
					} else {
						this.engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
					}
					this.engine.actionResolver.trackEvent("VIP Left Menu", btn.label + "", "");
				}
				else if (btn.label.equals("VIP Border")) {
					if (this.engine.initializer.getSelf().isHasVip()) {
						this.engine.game.openFragment(EngineController.FragmentStateType.VIP_PROF_BORDER_SELECTOR, false);
					} else {
						this.engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
					}
					this.engine.actionResolver.trackEvent("VIP Left Menu", btn.label + "", "");
				}
				else if (btn.label.equals("VIP Boost")) {
					// VIP Boost sends a boost type update over the network instead of opening a
					// screen.
					if (this.engine.initializer.getSelf().isHasVip()) {
						this.engine.netManager.updateUserBoostType();
					} else {
						this.engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
					}
					this.engine.actionResolver.trackEvent("VIP Left Menu", btn.label + "", "");
				} else {
					this.engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
				}

				// Every other row closes the panel after handling the tap, so the newly opened
				// fragment is not covered. A boost tap leaves the panel open.
				if (!btn.label.equals("VIP Boost")) {
					close();
				}
			}
		}

		// The crown opens the VIP popup and the gift button opens the gift friends screen; both
		// close the panel and log an analytics event.
		if (crownButton.checkInput()) {
			this.engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
			close();
			this.engine.actionResolver.trackEvent("VIP Left Menu", "Crown Button", "");
		}
		if (giftButton.checkInput()) {
			close();
			this.engine.game.openFragment(EngineController.FragmentStateType.VIP_GIFT_FRIENDS, false);
			this.engine.actionResolver.trackEvent("VIP Left Menu", "Gift Button", "");
		}

	}

	/**
	 * Rebuilds every row from menuNames at the current panel position. The row height is capped so
	 * all twelve rows fit in 60% of the panel height. With portrait mindim 1080 and height 1920,
	 * 113.4 is capped to 96.
	 */
	public void updateMenuList() {
		float yplace = engine.mindim * 0.03f;
		bHeight = engine.mindim * 0.105f;

		menuList.clear();
		menuIcons.clear();
		colorList.clear();
		menuLabels.clear();

		if (engine.landscape) {
			yplace = engine.mindim * 0.01f;
			bHeight = engine.mindim * 0.057f;
		}

		float maxHeight = (currentBounds.height * 0.6f) / menuNames.size();
		if (bHeight > maxHeight) {
			bHeight = maxHeight;
		}

		// The status and expiry label sizes depend on crownHeight, so this relies on open having
		// set it for the current orientation.
		enabledLabel.setSize(currentBounds.width * 0.28f, crownHeight * 0.4f);
		giftExpLabel.setSize(currentBounds.width * 0.32f, crownHeight * 0.4f);

		// Checking if enabled or disabled
		if (engine.initializer.getSelf().isHasVip()) {
			enabledLabel.setContent(enabledString);
			enabledLabel.setColor(enabledColor);
		} else {
			enabledLabel.setContent(disabledString);
			enabledLabel.setColor(disabledColor);
		}

		// Checking if gifted
		if (engine.initializer.getSelf().isHasVip() && this.engine.userPrefs.usingGiftVip) {
			expiresString = calculateExpiresString();
			giftExpLabel.setContent(expiresString);
			giftExpLabel.setColor(enabledColor);
		}

		int key = 0;
		for (String stuff : menuNames) {
			Button button = new Button(engine, 0, 0, 1, 1, false);
			if (engine.landscape) {
				// Rows stack down from 89% of the height in portrait and 85% in landscape. In the
				// 1080 by 1920 portrait example, the first row's y is 1708.8 - 96 - 32.4 = 1580.4,
				// and each following row is 96 + 10.8 = 106.8 lower.
				button.set(currentBounds.x + currentBounds.width * 0.02f, currentBounds.y - yplace + currentBounds.height * 0.85f - bHeight, currentBounds.width * 0.85f, bHeight, false);
			} else {
				button.set(currentBounds.x + currentBounds.width * 0.02f, currentBounds.y - yplace + currentBounds.height * 0.89f - bHeight, currentBounds.width * 0.85f, bHeight, false);
			}
			button.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
			button.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
			button.setWobbleReact(true);
			button.setLabel(stuff);
			button.setSound(engine.game.assetProvider.buttonSound);
			button.setTextAlignment(Align.left);
			yplace += button.bounds.height + engine.mindim * 0.01f;

			Button iconButton = new Button(engine, 0, 0, 1, 1, false);
			// The icon is 60% of the row height, or 30% for Color Text, and is centered
			// vertically. For a row height of 96 that gives 57.6 tall with a 19.2 offset.
			float iconWide = button.bounds.height * 0.6f;

			if (stuff.equals("Color Text")) {
				iconWide = button.bounds.height * 0.30f;
			}
			float iconXOffset = (button.bounds.height - iconWide) * 0.5f;
			// After the loop this holds the y of the last and lowest row.
			listBottomY = button.bounds.y;
			iconButton.set(button.bounds.x, button.bounds.y + iconXOffset, button.bounds.width * 0.2f, iconWide);
			iconButton.setColor(Color.WHITE);
			iconButton.setIconColor(Color.WHITE);

			TextureRegion tex = null;
			// Big fat if else wooo
			if (stuff.equalsIgnoreCase("Bonus Rewards")) {
				tex = engine.game.assetProvider.bonusRewardsIcon;
			}
			else if (stuff.equalsIgnoreCase("Larger Avatar")) {
				tex = engine.game.assetProvider.popupAvatar;
			}
			else if (stuff.equalsIgnoreCase("Color Text")) {
				tex = engine.game.assetProvider.popupAtoZ;
			}
			else if (stuff.equalsIgnoreCase("Color Username Chat")) {
				tex = engine.game.assetProvider.popupUn;
			}
			else if (stuff.equalsIgnoreCase("Color Aura")) {
				tex = engine.game.assetProvider.popupAura;
			}
			else if (stuff.equalsIgnoreCase("Color PM Box")) {
				tex = engine.game.assetProvider.popupPmBox;
			}
			else if (stuff.equalsIgnoreCase("Color Board Post")) {
				tex = engine.game.assetProvider.popupPmBox;
			}
			else if (stuff.equalsIgnoreCase("VIP Badge")) {
				tex = engine.game.assetProvider.popupBadge;
			}
			else if (stuff.equalsIgnoreCase("VIP Border")) {
				tex = engine.game.assetProvider.avatarEffect;
			}
			else if (stuff.equalsIgnoreCase("VIP Boost")) {
				tex = engine.game.assetProvider.boostSwipe;
			}

			if (tex != null) {
				iconButton.setIcon(tex);
			} else {
				SmartLog.log("null texture! " + stuff);
			}

			// A row's label turns enabledColor when the user already owns that perk, based on the
			// preference flag or VIP status checked in the matching branch.
			Color fontColor = Color.WHITE;
			if (stuff.equalsIgnoreCase("Color Aura")) {
				iconButton.setIconShrinker(-0.11f);
				iconButton.setExtraIconSpacer(engine.mindim * -0.01f);
				if (this.engine.userPrefs.hasVipAvatarBorder) {
					fontColor = enabledColor;
				}
			}
			else if (stuff.equalsIgnoreCase("Aura Type")) {
				if (this.engine.userPrefs.hasVipAvatarBorder) {
					fontColor = enabledColor;
				}
			}
			else if (stuff.equalsIgnoreCase("VIP Badge")) {
				iconButton.setExtraIconSpacer(engine.mindim * 0.007f);
				if (engine.initializer.getSelf().isHasVip()) {
					fontColor = enabledColor;
				}
			}
			else if (stuff.equalsIgnoreCase("VIP Border")) {
				if (engine.initializer.getSelf().isHasVip()) {
					fontColor = enabledColor;
				}
			}
			else if (stuff.equalsIgnoreCase("VIP Boost")) {
				iconButton.setIconShrinker(0.31f);
				if (engine.initializer.getSelf().isHasVip()) {
					fontColor = enabledColor;
				}
			}
			else if (stuff.equalsIgnoreCase("Bonus Rewards")) {
				iconButton.setExtraIconSpacer(engine.mindim * -0.008f);
				if (this.engine.userPrefs.hasVipAdFree) {
					fontColor = enabledColor;
				}
			}
			else if (stuff.equalsIgnoreCase("Color Text")) {
				if (this.engine.userPrefs.hasVipColoredChat) {
					fontColor = enabledColor;
				}
			}
			else if (stuff.startsWith("Color Username")) {
				if (this.engine.userPrefs.hasVipColoredUsername) {
					fontColor = enabledColor;
				}
			}
			else if (stuff.equalsIgnoreCase("Larger Avatar")) {
				if (engine.initializer.getSelf().isHasVip()) {
					fontColor = enabledColor;
				}
			} else if (stuff.equalsIgnoreCase("Color PM Box")) {
				if (this.engine.userPrefs.hasVipColoredPmBox) {
					fontColor = enabledColor;
				}
			} else if (stuff.equalsIgnoreCase("Color Board Post")) {
				if (this.engine.userPrefs.hasVipColoredPmBox) {
					fontColor = enabledColor;
				}
			}
			// The label fills the panel width minus 1.4 icon widths and takes its text by index
			// from the localized list.
			Label indicatorLabel =
					new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
			if (engine.landscape) {
				indicatorLabel.setMaxFontScale(engine.game.assetProvider.fontScaleSmall * 0.9f);
			}
			indicatorLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
			indicatorLabel.setAlign(Align.left);
			indicatorLabel.setCenterVertically(true);
			indicatorLabel.setSingleLine(true);
			indicatorLabel.setTopPadding(engine.mindim * 0.01f);
			indicatorLabel.setSidePadding(engine.mindim * 0.01f);
			indicatorLabel.setBottomPadding(engine.mindim * 0.01f);
			indicatorLabel.setSize(currentBounds.width - iconButton.bounds.width * 1.4f, bHeight);
			indicatorLabel.setContent(menuNamesLocalized.get(key));
			indicatorLabel.setColor(fontColor);
			menuLabels.add(indicatorLabel);

			colorList.add(fontColor);
			menuIcons.add(iconButton);
			menuList.add(button);
			key++;
		}
	}

	@Override
	public void updateOpen(float dt) {
		openAge += dt;

		// Fades in at 2 per second up to 0.58, reached after about 0.29 s.
		screenAlpha += dt * 2.0f;
		if (screenAlpha > 0.58f) {
			screenAlpha = 0.58f;
		}

		wobbleIntensity = -0.17f * (float) Math.log(openAge * 1.6f);
		// Example: at openAge 0.1, intensity is -0.17·ln(0.16) ≈ 0.312 and cos(1.5) ≈ 0.071, so x
		// ≈ -0.022 panel widths. Early frames start far left; at openAge 0.016, x ≈ -0.6 panel
		// widths.
		currentBounds.x = targetBounds.x - (float) Math.cos(openAge * 15.0f) * targetBounds.width * wobbleIntensity;

		if (wobbleIntensity < 0.0f) {
			currentBounds.x = targetBounds.x;
			opening 		= false;
			setFullyOpen();
		}
		scroller.set(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
		scroller.updateUi();
		updateUiPos();
	}

	/**
	 * Runs on every animation frame and after each rebuild, moving the header, the gift button and
	 * every row to follow currentBounds.x.
	 */
	public void updateUiPos() {
		if(engine.landscape) {
			// The gift button height is 0.1875 of its own width, a 16:3 shape. The landscape
			// header is placed lower by two row heights and is twice crownHeight tall.
			giftButton.set(currentBounds.x + currentBounds.width * 0.15f,
					currentBounds.y + bHeight * 0.1f,
					currentBounds.width * 0.7f,
					(currentBounds.width * 0.1875f) * 0.7f,
					false);

			crownButton.set(currentBounds.x + currentBounds.width * 0.02f,
					currentBounds.y - bHeight * 2.0f + currentBounds.height * 0.965f,
					currentBounds.width * 0.95f,
					crownHeight * 2.0f,
					false);
		}
		else {
			giftButton.set(currentBounds.x + currentBounds.width * 0.02f,
					currentBounds.y + bHeight * 0.4f,
					currentBounds.width * 0.95f,
					(currentBounds.width * 0.1875f) * 0.95f,
					false);

			crownButton.set(currentBounds.x + currentBounds.width * 0.02f,
					currentBounds.y - bHeight + currentBounds.height * 0.965f,
					currentBounds.width * 0.95f,
					crownHeight,
					false);
		}

		// Size the gift button label once, relative to the button
		if (!giftLabelSized) {
			giftLabelSized = true;
			// Sized from drawBounds on the first call after open and then kept fixed while the
			// button moves and wobbles.
			giftButtonLabel.setSize(giftButton.drawBounds.width * 0.56f, giftButton.drawBounds.height * 0.33f);
		}
		giftButtonLabel.setPosition(giftButton.drawBounds.x + giftButton.drawBounds.width * 0.2f, giftButton.drawBounds.y + (giftButton.drawBounds.height * 0.37f));

		// Rows keep the y values from updateMenuList; only x follows the slide here.
		for (final Button button : menuList) {
			button.bounds.x = currentBounds.x;
		}
		int key = 0;
		float labelRightEdge = 0;
		for (final Button button : menuIcons) {
			button.bounds.x = currentBounds.x + engine.mindim * 0.04f;

			if (key == 0) {
				// The first icon fixes one shared left edge, so every label lines up in a single
				// column.
				labelRightEdge = button.bounds.x + button.bounds.width * 1.01f;
			}

			// Each label is placed at its own row's drawn y, shifted down by 5% of the icon
			// height.
			menuLabels.get(key).setPosition(labelRightEdge, menuList.get(key).drawBounds.y - button.bounds.height * 0.05f);

			key++;
		}
		// Input bounds are refreshed last so hit testing matches the positions just set.
		setInputBounds();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void loadContents() {
	}

	/**
	 * Has no body; layout is done by updateUiPos and updateMenuList.
	 */
	public void updateUi() {
	}
}
