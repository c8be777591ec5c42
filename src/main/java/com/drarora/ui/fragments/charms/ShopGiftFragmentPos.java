/*
 * Shows a confirmation popup for sending a gift to another user. In one mode the gift is a shop
 * capsule paid with hard currency; in the other it is a pending item paid with soft currency, and
 * the store manager's mode checks pick the branch in each step. init builds the widgets once with
 * 1x1 placeholder geometry. open then reads the gift target and cost, requests the view's assets
 * and lays out every rectangle from currentBounds, so it must run before render or updateInput use
 * them. onAssetPathsForViewReceived creates the mode's top banner, render draws the popup each
 * frame, and updateInput handles closing and the confirm button, which sends the gift.
 */
package com.drarora.ui.fragments.charms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.StoreManager;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.ShopMachine;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserItem;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.SlotDisplay;
import com.briradex.engine.ui.slides.SlideUser;
import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * Relies on currentBounds, background and bgVisible from PopupFragmentBase; currentBounds is sized
 * in open and every other rectangle here is derived from it.
 */
public class ShopGiftFragmentPos extends PopupFragmentBase
{
	
	/***** GENERAL ****/
	Color iconColor, iconAreaColor, chooseAreaColor;
	Button close;
	
	/**** UI ELEMENTS ****/
	SlotDisplay slotDisplay;
	Button titleSignButton, yesButton;
	Label unLabel;
	InputField inputUsernameField;
	Label yesButtonCostLabel;
	Sprite titleGiftIcon, currencyWidget;
	
	/** TOP BANNER **/
	GenericCacheableImage topBanner;
	/**
	 * Kept apart from topBanner so each mode holds its own banner; both are created once, guarded
	 * by a null check.
	 */
	GenericCacheableImage topBannerItemPos; // specifically item pos topBanner
	
	/** RECTS **/
	Rectangle subscriptionListAreaBounds;
	Rectangle focusUserAreaBounds;
	Rectangle chooseAreaBounds;
	Rectangle giftAreaBounds;
	
	Rectangle muralBounds;
	Rectangle topAreaBounds;
	Rectangle charmBoundingRect;
	
	/** VALS **/
	
	int currencyCost;
	/**
	 * Title text chosen per mode in open and drawn on the sign in render; if neither mode is
	 * active it keeps its previous value.
	 */
	String capsuleGiftString;
	
	SlideUser slideUserTarget;
	
	float titleFontSize;
	float buttonPriceFontSize;
	float chooseFontSize;
	/**
	 * Reset in open and set in render once the recipient's username is non-empty, so the label
	 * content is assigned at most once per opening.
	 */
	boolean unLabelSet;
	
	float avWidth; // max width of avatar cameo

	/**
	 * Fade-in values reset to 0 in open and raised by delta * 3 per frame, capped at 1; at 60 fps
	 * (delta about 0.0167) each frame adds 0.05, so a full fade takes 20 frames.
	 */
	float charmAlpha; // for item based gift
	float itemAlpha;
	
	/**
	 * Both of these are filled in open, depending on the active mode.
	 */
	ShopMachine focusShopMachine; // shop machine item (if applicable)
	UserItem focusUserItem; // pending userItem
	
	UserCG giftUser;
	StoreManager.ItemBase focusItemBase;
	/**
	 * Cleared in open and resolved lazily in render from the recipient's main charm id, only in
	 * item mode.
	 */
	StoreManager.CharmBase giftCharmBase; // should just be checked at render stage
	
	/*** CONSTRUCTOR ***/
	public ShopGiftFragmentPos(EngineController engine, EngineController.FragmentStateType fragmentState) 
	{	
		super(engine, fragmentState);
	}
	
	/***** INITTING ******/
	
	private void initSlotDisplay()
	{
		// Fresh frame and pedestal buttons are built on every call from open, which must already
		// have laid out subscriptionListAreaBounds; the frame's light gray is replaced by yellow
		// once it is attached below.
		Button frameButton = new Button(engine, 0, 0, 1, 1, false);
		frameButton.setColor(Color.LIGHT_GRAY);
		frameButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		frameButton.setSound(engine.game.assetProvider.buttonSound);
		
		Button pedastalButton = new Button(engine, 0, 0, 1, 1, false);
		pedastalButton.setTexture(engine.game.assetProvider.shopPedestal);
		pedastalButton.setColor(Color.WHITE);
		pedastalButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		pedastalButton.setSound(engine.game.assetProvider.buttonSound);
		
		
		slotDisplay.button = frameButton;
		slotDisplay.pedastal = pedastalButton;
		slotDisplay.button.setColor(Color.YELLOW);
		slotDisplay.empty = false;

		// Animations are reset before the new size is applied and the ready animation is started
		// afterwards.
		slotDisplay.resetAnims();
		// SIZING and location
		
		if(engine.storeManager.isGiftOrbMode())
		{
			// Capsule mode insets 15% on each side, leaving a 70% box; an area of 400x300 at (0,0)
			// gives a slot at (60,45) sized 280x210.
			slotDisplay.initSizing(subscriptionListAreaBounds.x + (subscriptionListAreaBounds.width * 0.15f), subscriptionListAreaBounds.y + (subscriptionListAreaBounds.height * 0.15f), (subscriptionListAreaBounds.width * 0.7f), (subscriptionListAreaBounds.height * 0.7f));
		}
		else if(engine.storeManager.isGiftItemMode())
		{
			// Item mode uses a 60% box shifted up (20% from the left, 25% from the bottom); if
			// neither mode is active, initSizing is not called and the slot keeps its earlier
			// size.
			slotDisplay.initSizing(subscriptionListAreaBounds.x + (subscriptionListAreaBounds.width * 0.20f), subscriptionListAreaBounds.y + (subscriptionListAreaBounds.height * 0.25f), (subscriptionListAreaBounds.width * 0.6f), (subscriptionListAreaBounds.height * 0.6f));
		}
		

		slotDisplay.startReadyAnimation();
		slotDisplay.empty = false;
	}
	
	
	
	
	/**
	 * Only delegates to the base close; inventory refresh happens in onFullyClosed.
	 */
	@Override
	public void close()
	{
		super.close();
	}
	

	
	/**
	 * Widgets are built with 1x1 placeholder bounds here, because the real geometry depends on
	 * screen orientation and is set in open.
	 */
	@Override
	public void init()
	{
		super.init();
		
		// preset colors etc
		
		iconAreaColor = Color.valueOf("f5e3c8");
		chooseAreaColor = Color.valueOf("e3e3e3");
		iconColor = Color.valueOf("fc1b6c");
		
		// Placeholder rectangles; each is overwritten with set() in open rather than replaced.
		subscriptionListAreaBounds = new Rectangle(0, 0, 1, 1);

		focusUserAreaBounds  = new Rectangle(0, 0, 1, 1);
		chooseAreaBounds = new Rectangle(0, 0, 1, 1);
		giftAreaBounds = new Rectangle(0, 0, 1, 1);
		
		muralBounds = new Rectangle(0, 0, 1, 1);
		topAreaBounds = new Rectangle(0, 0, 1, 1);
		charmBoundingRect= new Rectangle(0, 0, 1, 1);
		
		yesButtonCostLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 1.4f);
		yesButtonCostLabel.setSingleLine(true);
		yesButtonCostLabel.setAlign(Align.center);
		yesButtonCostLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.3f);
		yesButtonCostLabel.setColor(engine.specializer.getShopButtonFontColor());
		yesButtonCostLabel.setCenterVertically(true);
		yesButtonCostLabel.setColor(Color.WHITE);
		yesButtonCostLabel.setContent("");
		yesButtonCostLabel.setSidePadding(0);
		yesButtonCostLabel.setTopPadding(0);
		yesButtonCostLabel.setBottomPadding(0);
		
		titleSignButton = new Button(engine, 0, 0, 1, 1, true);
		titleSignButton.setTexture(engine.game.assetProvider.vipPopupTopSign);
		titleSignButton.setColor(Color.WHITE);
		titleSignButton.setWobbleReact(true);
		
		close = new Button(engine, 0, 0, 1, 1, true);
		close.setTexture(engine.game.assetProvider.shopCloseFragment);
		close.setColor(Color.WHITE);
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
		
		yesButton = new Button(engine, 0, 0, 1, 1, true);
		yesButton.setTexture(engine.game.assetProvider.shopButtonWide);
		yesButton.setColor(Color.WHITE);
		yesButton.setFontColor(Color.WHITE);
		yesButton.setWobbleReact(true);
		yesButton.setTextAlignment(1);
		yesButton.setLabel("");
		
		
	
		currencyWidget = new Sprite(engine.game.assetProvider.hardCur);
		titleGiftIcon = new Sprite(engine.game.assetProvider.giftIcon);

		background = engine.game.assetProvider.pane;
		
		setShapeBackground(true);
		
		inputUsernameField = new InputField(engine);
		inputUsernameField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
		// This position is provisional; open repositions the field inside focusUserAreaBounds.
		inputUsernameField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
		inputUsernameField.setPlaceholderContent(engine.languageManager.getLang("MENU_VIP_MESSAGE_OPTIONAL"));
		// Despite its name, this field's content is sent as the optional gift message in
		// updateInput, capped at 144 characters.
		inputUsernameField.setMaxChars(144);
		
		inputUsernameField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1f));
		inputUsernameField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.9f));
		
		unLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
		unLabel.setColor(Color.WHITE);
		unLabel.setBackgroundColor(Color.YELLOW);
		unLabel.setAlign(Align.left);
		unLabel.setSingleLine(true);
		unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		unLabel.setCenterVertically(true);
		unLabel.setTopPadding(0);
		unLabel.setBottomPadding(0);
		
		// Created empty here; initSlotDisplay supplies its buttons and size during open.
		slotDisplay = new SlotDisplay(engine);
		
		
	}

	/**
	 * Banner asset keys depend on the mode, and each banner is created only on the first delivery,
	 * so later deliveries leave it unchanged.
	 */
	@Override
	public void onAssetPathsForViewReceived(ISFSObject assetsForThisActivity)
	{
		super.onAssetPathsForViewReceived(assetsForThisActivity);
		if(engine.storeManager.isGiftOrbMode())
		{
			if(topBanner == null)
			{
				// Adds 1 to nextInt(3) so the key suffix falls in 1 to 3; the pick is made once,
				// because topBanner is non-null afterwards.
				int bannerInt = engine.generator.nextInt(3) + 1;
				String imageName = assetsForThisActivity.getUtfString("gift_capsule_banner_" + bannerInt);
				topBanner = new GenericCacheableImage(engine);
				topBanner.setLoadingPlaceholder(engine.assets.pane);
				topBanner.setImageName(imageName);
				// The pane texture is set as the loading placeholder before the cacher is asked
				// for the image.
				engine.assetCacher.loadCachableAsset(imageName, topBanner);
			}
		}
		else if(engine.storeManager.isGiftItemMode())
		{
			if(topBannerItemPos == null)
			{
				String imageName = assetsForThisActivity.getUtfString("gift_item_pos_banner_1");
				topBannerItemPos = new GenericCacheableImage(engine);
				topBannerItemPos.setLoadingPlaceholder(engine.assets.pane);
				topBannerItemPos.setImageName(imageName);
				engine.assetCacher.loadCachableAsset(imageName, topBannerItemPos);
			}
		}
		
		
	}
	
	
	
	@Override
	public void onFullyClosed()
	{
		super.onFullyClosed();
		
		// refresh inventory
		engine.actionResolver.queryInventoryFromCore();
	}
	
	/**
	 * Order matters: per-opening state is reset, assets are requested, the target and cost are
	 * loaded, and only then is the layout computed, which ends by calling initSlotDisplay.
	 */
	@Override
	public void open(boolean forceOpen)
	{
		super.open(forceOpen);
		
		// Clearing the charm and both alphas makes the charm lookup and the fade-ins start over on
		// each opening.
		giftCharmBase = null;
		charmAlpha = 0;
		itemAlpha = 0;
		if(engine.storeManager.isGiftOrbMode())
		{
			capsuleGiftString = engine.languageManager.getLang("TITLE_ORB_GIFT");
		}
		else if(engine.storeManager.isGiftItemMode())
		{
			capsuleGiftString = engine.languageManager.getLang("TITLE_ITEM_GIFT");
		}
		
		unLabelSet = false;
		
		if(engine.storeManager.isGiftOrbMode())
		{
			engine.assetCacherStore.getAssetsForViewIfNeeded(this, "shopGift");
		}
		else if(engine.storeManager.isGiftItemMode())
		{
			engine.assetCacherStore.getAssetsForViewIfNeeded(this, "shopItemGift");
		}
		
		// load gifting user
		if(engine.storeManager.isGiftOrbMode())
		{
			giftUser = engine.storeManager.getFocusGiftCapsuleUser();
			focusShopMachine = engine.storeManager.getFocusShopMachine();
			// Requires the store manager to hold a focus shop machine when opening in capsule
			// mode, since its gift cost is read directly.
			currencyCost = focusShopMachine.giftHardCurCost;

			currencyWidget = new Sprite(engine.game.assetProvider.hardCur); 
		}
		else if(engine.storeManager.isGiftItemMode())
		{
			// Item mode reads the recipient and item that itemManager holds as pending;
			// focusUserItem must be non-null here.
			giftUser = engine.itemManager.userPendingItemGift;
			focusUserItem = engine.itemManager.itemPendingGiftToUser;
			focusItemBase = focusUserItem.getItemBase();
			currencyCost = focusItemBase.softCurGiftCost;
			currencyWidget = new Sprite(engine.game.assetProvider.softCur);
			
			// Starts the full image download so render can show the item once its image reports
			// isLoaded.
			engine.assetCacher.checkItemFullDownloaded(focusItemBase);
			
			// check if theres a charm too!
			if(engine.itemManager.charmPendingGiftFromItem != null)
			{
				engine.assetCacher.checkCharmFullDowloaded(engine.itemManager.charmPendingGiftFromItem.getCharmBase());
			}
			
		}
		
		
		/*** SIZING ****/

		float spacer = engine.mindim * 0.09f;
		
		// Width-to-height ratio of the frame texture; the popup keeps this aspect in both
		// orientations.
		float imageRatio = (float)engine.game.assetProvider.giftFinalBg.getRegionWidth() / (float)engine.game.assetProvider.giftFinalBg.getRegionHeight(); 
		// Landscape uses 95% of screen height and derives width; y is 60% of the spare height, so
		// the gap below exceeds the gap above (height 1000 leaves 50 spare: 30 below, 20 above).
		if(engine.landscape)
		{
			float heightMax = engine.height * 0.95f;
			float widthMax = heightMax * imageRatio;
			currentBounds.set((engine.width * 0.5f) - (widthMax * 0.5f), (engine.height - heightMax) * 0.6f, widthMax, heightMax);
			
			unLabel.setMaxFontScale(engine.game.assetProvider.fontScaleXSmall);
		}
		else
		{
			// Portrait starts at 93% of screen width; if the derived height is too tall it refits
			// to height, e.g. width 1000 and ratio 0.5 give 930x1860, and on a 1600-high screen
			// this becomes 760x1520.
			float widthMax = engine.width * 0.93f;
			float heightMax = widthMax / imageRatio;
			
			if(heightMax > engine.height)
			{
				heightMax = engine.height * 0.95f;
				widthMax = (heightMax * imageRatio);
			}
			
			currentBounds.set((engine.width * 0.5f) - (widthMax * 0.5f), (engine.height - heightMax) * 0.6f, widthMax, heightMax);
			
			unLabel.setMaxFontScale(engine.game.assetProvider.fontScaleMedium);

		}
		
		// Mural is 94.3% of the popup width with height width/2.404, starting at 73.26% of the
		// popup height; its x uses 0.495 of its width from the centre, placing it slightly left of
		// centre.
		muralBounds.set((currentBounds.x + (currentBounds.width * 0.5f)) - (currentBounds.width * 0.943f * 0.495f), (currentBounds.y + (currentBounds.height * 0.74f * 0.99f)), currentBounds.width * 0.943f, currentBounds.width * 0.943f / 2.404f);
		// Top area spans 74% to 97% of the popup height; the title sign sits in its upper part.
		topAreaBounds.set(currentBounds.x, (currentBounds.y + (currentBounds.height * 0.740f)), currentBounds.width, currentBounds.height * 0.230f);
		
		// Close button is a square with side spacer (9% of the smaller screen dimension), inset
		// from the popup's top-right corner.
		close.set(currentBounds.x + (currentBounds.width * 1.0f) - (spacer * 1.28f), (currentBounds.y + (currentBounds.height * 1.0f)) - (spacer * 1.05f), spacer, spacer, true);
		
		titleSignButton.set(topAreaBounds.x + (topAreaBounds.width * 0.50f) - (topAreaBounds.width * 0.22f), topAreaBounds.y + (topAreaBounds.height * 0.83f), topAreaBounds.width * 0.44f, topAreaBounds.height * 0.14f, true);
		
		// A 5% strip at the bottom, with the 49%-tall slot area above it, inset 6% on each side.
		giftAreaBounds.set(currentBounds.x, (currentBounds.y + (currentBounds.height * 0.00f)), currentBounds.width, currentBounds.height * 0.050f);
		subscriptionListAreaBounds.set(currentBounds.x + (currentBounds.width * 0.06f), currentBounds.y + giftAreaBounds.height, currentBounds.width * 0.88f, currentBounds.height * 0.49f);
	
		// The height left after the bottom strip (5%), slot area (49%) and top reserve (28.5%) is
		// 17.5% of the popup, split 35/65; at height 1000 this gives 175, a choose area of 61.25
		// and a user area of 113.75.
		float ITEM_REMAIN_HEIGHT = currentBounds.height - subscriptionListAreaBounds.height - giftAreaBounds.height - (currentBounds.height * 0.285f);
		float ITEM_CHOOSE_HEIGHT = ITEM_REMAIN_HEIGHT * 0.35f;
		float ITEM_USER_HEIGHT = ITEM_REMAIN_HEIGHT * 0.65f;
		
		chooseAreaBounds.set(currentBounds.x, currentBounds.y + subscriptionListAreaBounds.height + giftAreaBounds.height, currentBounds.width, ITEM_CHOOSE_HEIGHT);
		focusUserAreaBounds.set(currentBounds.x, currentBounds.y + subscriptionListAreaBounds.height + giftAreaBounds.height  + ITEM_CHOOSE_HEIGHT, currentBounds.width, ITEM_USER_HEIGHT);
		
		// Avatar width scales with the user area height and also offsets and shrinks the username
		// label.
		avWidth = focusUserAreaBounds.height * 0.35f;
		
		// Must follow the subscriptionListAreaBounds assignment, because the slot display is sized
		// from it.
		initSlotDisplay();
		
		// Charm image box inside the mural: 10% inset from the left and bottom, 80% wide and 77%
		// tall.
		charmBoundingRect.set(muralBounds.x + (muralBounds.width * 0.1f), muralBounds.y + (muralBounds.height * 0.1f), muralBounds.width * 0.80f, muralBounds.height * 0.77f);
		
		if(engine.landscape)
		{
			// The label starts to the right of the avatar at 15% + 1.5 avatar widths and loses 1.7
			// avatar widths from its 70% width, so it does not overlap the avatar.
			unLabel.setSize(focusUserAreaBounds.width * 0.7f - avWidth * 1.7f, focusUserAreaBounds.height * 0.42f);
			unLabel.setPosition(focusUserAreaBounds.x + focusUserAreaBounds.width * 0.15f + (avWidth * 1.5f), focusUserAreaBounds.y + focusUserAreaBounds.height * 0.53f);
		}
		else
		{
			unLabel.setSize(focusUserAreaBounds.width * 0.7f - avWidth * 1.7f, focusUserAreaBounds.height * 0.25f);
			unLabel.setPosition(focusUserAreaBounds.x + focusUserAreaBounds.width * 0.15f + (avWidth * 1.5f), focusUserAreaBounds.y + focusUserAreaBounds.height * 0.60f);
		}
		
		close.setWobbleReact(true);
		
		
		/** YES BUTTON ***/

		yesButton.set(subscriptionListAreaBounds.x + (subscriptionListAreaBounds.width * 0.25f), subscriptionListAreaBounds.y + subscriptionListAreaBounds.height * 0.05f, subscriptionListAreaBounds.width * 0.50f, subscriptionListAreaBounds.height * 0.17f);
		// Cost label fills most of the yes button, starting at 26% of its width and leaving room
		// for the currency icon on the left.
		yesButtonCostLabel.setSize(yesButton.bounds.width * 0.6f, yesButton.bounds.height * 0.85f);
		yesButtonCostLabel.setPosition(yesButton.bounds.x + (yesButton.bounds.width * 0.26f), yesButton.bounds.y + (yesButton.bounds.height * 0.08f));
		
		// Cost text is set once per opening from the mode's gift cost.
		yesButtonCostLabel.setContent("" + currencyCost);
		
		// Currency icon is 55% of the button height and vertically centred; its x set here is
		// replaced every frame in render.
		float currencyWidgetSize = yesButton.bounds.getHeight() * 0.55f;
		currencyWidget.setSize(currencyWidgetSize, currencyWidgetSize );
		currencyWidget.setPosition(yesButton.bounds.x + (yesButton.bounds.width * 0.14f), (yesButton.bounds.y + (yesButton.bounds.getHeight() * 0.50f)) - (currencyWidgetSize * 0.50f) );
		
		// Gift icon width is 7% of the popup width and height follows the texture aspect; render
		// repositions it after the title is measured.
		float titleGiftIconSize = currentBounds.getWidth() * 0.07f;
		float setWidth = titleGiftIconSize;
		float giftSizeRatio = (float)engine.game.assetProvider.giftIcon.getRegionWidth() / (float)engine.game.assetProvider.giftIcon.getRegionHeight();
		float setHeight = setWidth / giftSizeRatio;
		titleGiftIcon.setSize(setWidth, setHeight);
		titleGiftIcon.setPosition(titleSignButton.bounds.x + (titleSignButton.bounds.width * 0.14f), (titleSignButton.bounds.y + (titleSignButton.bounds.getHeight() * 0.50f)) - (titleGiftIconSize * 0.50f));
		
		/*** INPUT USERNAME FIELD ***/
		slideUserTarget = new SlideUser(engine);
		
		// A new SlideUser is built on every opening for the current recipient, anchored at the top
		// of the user area.
		slideUserTarget.init(giftUser, focusUserAreaBounds.x, (focusUserAreaBounds.y + focusUserAreaBounds.height), focusUserAreaBounds.width, null, false);
		slideUserTarget.updateUi(focusUserAreaBounds.x + (focusUserAreaBounds.width * 0.19f), (focusUserAreaBounds.y + (focusUserAreaBounds.height * 0.90f)), (focusUserAreaBounds.width * 0.62f), 1);
		
		// The message field takes the lower 40% of the user area, 80% wide and centred.
		inputUsernameField.set(focusUserAreaBounds.x + (focusUserAreaBounds.width * 0.10f), focusUserAreaBounds.y + (focusUserAreaBounds.height * 0.04f), focusUserAreaBounds.width * 0.8f, focusUserAreaBounds.height * 0.4f);
		inputUsernameField.setTopPadding(engine.mindim * 0.01f);
		
	}
	
	@Override
	public void preload()
	{
		super.preload();
	}
	
	/**
	 * Draws the mural pieces first and then the frame texture, the controls, the title, the
	 * recipient and finally the gift image, all inside one begin/end pair.
	 */
	@Override
	public void render(SpriteBatch batch, float delta)
	{
		super.render(batch, delta);
		
		/** BATCH **/
		batch.begin();
		
		// background
		bgVisible = false;
		
		batch.setColor(1, 1, 1, 1);
		
		// Thin gold strip drawn from 94% to 101% of the mural height, across its full width.
		batch.draw(engine.game.assetProvider.goldBoxTop, muralBounds.x, (muralBounds.y + (muralBounds.height * 0.94f)), muralBounds.width, muralBounds.height * 0.07f);
		
		// some cameo style
		if(engine.storeManager.isGiftOrbMode())
		{
			if(topBanner != null)
			{
				topBanner.render(batch, delta, muralBounds.x, muralBounds.y, muralBounds.width);
			}
		}
		else if(engine.storeManager.isGiftItemMode())
		{
			if(topBannerItemPos != null)
			{
				topBannerItemPos.render(batch, delta, muralBounds.x, muralBounds.y, muralBounds.width);
			}
		}
		
		// The frame is drawn after the banner, so it is layered over it.
		batch.draw(engine.game.assetProvider.giftFinalBg, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
		
		
		
		batch.setColor(1, 1, 1, 1);
		
		inputUsernameField.render(batch, engine.game.assetProvider.fontMain, delta);
		
		
		
		buttonPriceFontSize = engine.game.assetProvider.fontScaleSmall * 1.02f;        
		if(engine.landscape)
		{
			buttonPriceFontSize = engine.game.assetProvider.fontScaleSmall * 0.49f;
 
		}  
		
		
		batch.setColor(1, 1, 1, 1);
		
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		
		batch.setColor(1, 1, 1, 1);
		
		close.renderWithAlpha(batch, delta, 1);
		yesButton.renderWithAlpha(batch, delta, 1);
		yesButtonCostLabel.render(batch, delta, 1);
		// Places the icon just left of the rendered cost text: the text's left edge, minus a 1.6%
		// mindim gap, minus the icon width; with a label at x 100, width 200 and text 60 wide,
		// mindim 1000 and a 40 icon, x = 170 - 16 - 40 = 114.
		currencyWidget.setX(yesButtonCostLabel.getX() + ((yesButtonCostLabel.getWidth() * 0.5f) - (yesButtonCostLabel.getRenderWidth() * 0.5f)) - (engine.mindim * 0.016f) - currencyWidget.getWidth() );
		currencyWidget.draw(batch, 1);
		
		// Title and choose font scales are halved in landscape.
		titleFontSize = engine.game.assetProvider.fontScaleMedium * 0.92f;
		if(engine.landscape)
		{
			titleFontSize = engine.game.assetProvider.fontScaleMedium * 0.46f;
		}
		
		
		chooseFontSize = engine.game.assetProvider.fontScaleSmall * 1.12f;
		if(engine.landscape)
		{
			chooseFontSize = engine.game.assetProvider.fontScaleSmall * 0.56f;
		}

		/**** TITLE DISPLAY ***/
		engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1);
		engine.game.assetProvider.fontMain.getData().setScale(titleFontSize);
		// Title is wrapped and centred across the sign width; the returned layout width is used to
		// place the gift icon beside the text.
		GlyphLayout giftGlphLayout = engine.game.assetProvider.fontMain.draw(batch, capsuleGiftString, titleSignButton.bounds.x, (titleSignButton.bounds.height * 0.83f) + titleSignButton.bounds.y, titleSignButton.bounds.width * 1f, Align.center, true);
		float giftWidth = giftGlphLayout.width;

		// Icon sits to the left of the centred title, separated by 1% of mindim, with its top at
		// 92% of the sign height.
		titleGiftIcon.setPosition((titleSignButton.bounds.getX() +  (titleSignButton.bounds.getWidth() * 0.5f)) - (giftWidth * 0.5f) - engine.mindim * 0.01f - titleGiftIcon.getWidth(), (titleSignButton.bounds.y + (titleSignButton.bounds.height * 0.92f)) - titleGiftIcon.getHeight());
		titleGiftIcon.draw(batch, 1f);
		
		
	
		//// USER PICKER
		
		// focusUserAreaBounds
		if(giftUser != null)
		{
			// Cyan tint for the shaded backdrop behind the recipient's name and avatar.
			batch.setColor(0.030f, 0.800f, 1.000f, 1f);
			if(engine.landscape)
			{
				batch.draw(engine.game.assetProvider.buttonShaded, focusUserAreaBounds.x + (focusUserAreaBounds.width * 0.15f), focusUserAreaBounds.y + (focusUserAreaBounds.height * 0.48f), focusUserAreaBounds.width * 0.7f, focusUserAreaBounds.height * 0.55f);
			}
			else
			{
				batch.draw(engine.game.assetProvider.buttonShaded, focusUserAreaBounds.x + (focusUserAreaBounds.width * 0.15f), focusUserAreaBounds.y + (focusUserAreaBounds.height * 0.52f), focusUserAreaBounds.width * 0.7f, focusUserAreaBounds.height * 0.45f);

			}
			
			
			// Username is set only once it is non-empty; until then the label shows whatever
			// content it held before.
			if(!unLabelSet && giftUser.username != null && giftUser.username.length() > 0)
			{
				unLabel.setContent(giftUser.username);
				unLabelSet = true;
			}
			
			
			unLabel.render(batch, delta, 1);
			batch.setColor(1, 1, 1, 1);
			
			// Avatar is drawn at 17% of the user area width, to the left of the label.
			if(giftUser.avatar != null)
			{
				giftUser.avatar.renderWithAura(batch, delta, focusUserAreaBounds.x + (focusUserAreaBounds.width * 0.17f), focusUserAreaBounds.y + (focusUserAreaBounds.height * 0.57f), avWidth);
			}
			
		} 
		
		
		// render pedastals etc
		if(engine.storeManager.isGiftOrbMode())
		{
			// render its stuff
			if(engine.storeManager.getFocusShopMachine() != null)
			{
				
				// Capsule mode checks the store's current focus machine for null but draws the
				// capsule image of the machine captured in open.
				itemAlpha += (delta * 3);
				if(itemAlpha > 1)
				{
					itemAlpha = 1;
				}
				batch.setColor(1, 1, 1, itemAlpha);
				
				// Glow first, then the capsule image in the slot's button bounds, so the image
				// lies over the glow.
				slotDisplay.renderPulsingGlow(batch, delta, 1, 1);
				if(focusShopMachine.shopCapsuleImage != null)
				{
					focusShopMachine.shopCapsuleImage.render(batch, delta, slotDisplay.button.bounds);
				}
			}
			
		}
		else if(engine.storeManager.isGiftItemMode())
		{
			// IF: charm
			if(focusItemBase != null && focusItemBase.getImageFull() != null && engine.itemManager.userPendingItemGift != null && engine.itemManager.userPendingItemGift.mainCharmId > 0)
			{
				// On the first qualifying frame this only resolves the charm and requests its
				// download, so nothing is drawn; later frames draw it once its full image is
				// ready.
				if(giftCharmBase == null)
				{
					// set up a sub charm look
					UserCG userG = engine.itemManager.userPendingItemGift;
					// Assumes the recipient's charm list contains their main charm id; a missing
					// entry would fail on the chained calls.
					giftCharmBase = engine.storeManager.getUserCharmClientLists(userG.id).getCharm(engine.itemManager.userPendingItemGift.mainCharmId).getCharmBase();
					engine.assetCacher.checkCharmFullDowloaded(giftCharmBase);
				}
				else
				{
					
					if(giftCharmBase.getImageFull() != null && giftCharmBase.getImageFull().isReadyToRender())
					{
						if(giftCharmBase.getImageFull().topPortion != null)
						{
							batch.setColor(1, 1, 1, 1);
							// The charm uses its own alpha, so its fade starts when the charm
							// becomes ready rather than with the item.
							charmAlpha += (delta * 3);
							if(charmAlpha > 1)
							{
								charmAlpha = 1;
							}
							giftCharmBase.getImageFull().renderTopPortionInBox(batch, delta, charmBoundingRect, charmAlpha);
						}
						else
						{
							// checkTopPortion is called each frame until the top portion exists.
							giftCharmBase.getImageFull().checkTopPortion();
						}
					}
				}
			}
			
			
			// show the item once loaded
			if(focusItemBase != null && focusItemBase.getImageFull() != null && focusItemBase.getImageFull().isLoaded)
			{
				
				// The item fades in only after its full image is loaded; glow and image share
				// slotDisplay.bounds.
				itemAlpha += (delta * 3);
				if(itemAlpha > 1)
				{
					itemAlpha = 1;
				}
				batch.setColor(1, 1, 1, itemAlpha);
				
				slotDisplay.renderPulsingGlow(batch, delta, 1, 1);
				focusItemBase.getImageFull().renderInBox(batch, delta, slotDisplay.bounds, itemAlpha);
			}
			
			
		}
		
		
		// super.render runs before begin, so base-class drawing happens outside this batch pass.
		batch.end();
	}
	
	/**
	 * Close is checked first, and a close tap returns before the message field or yes button see
	 * input.
	 */
	@Override
	public void updateInput(float delta)
	{
		super.updateInput(delta);
		boolean checkInput = true;
		
		if(checkInput && close.checkInputWide())
		{
			this.close();
			checkInput = false;
		}
		
		if(checkInput == false) return;
		
		
		if(checkInput == false) return;
		
		if(checkInput == false) return;
		
		/* MESSAGE INPUT FIELD */
		
		inputUsernameField.updateInput(delta, false);
		
		// Confirm charges hard currency for a capsule and soft currency for an item, checking the
		// balance before the cost.
		if(checkInput && yesButton.checkInput())
		{
			checkInput = false;
			
			// gifting capsule
			if(engine.storeManager.isGiftOrbMode())
			{
				// A cost below 1 passes the balance check but only shows an error overlay and
				// keeps the popup open; e.g. cost 0 with balance 0 reaches that branch.
				if(engine.storeManager.getUserHardCurrencyCount() >= currencyCost)
				{
					if(currencyCost < 1)
					{
						engine.startWaitingOverlay("Error getting gift cost");
					}
					else
					{
						engine.startWaitingOverlay("Gifting capsule");
						// Sends the recipient, machine, cost and message, then closes and clears
						// the message so the next opening starts empty.
						engine.netManager.giftUserCapsule(engine.storeManager.getFocusGiftCapsuleUser(), engine.storeManager.getFocusShopMachine(), currencyCost, inputUsernameField.getContent());
						this.close();
						inputUsernameField.setContent("");
					}
				}
				else
				{
					// On insufficient gems the popup closes and the hard-currency shop fragment
					// opens with a sound cue.
					engine.alertManager.alert(engine.languageManager.getLang("ALERT_NOT_ENOUGH_GEMS"));
					this.close();
					
					engine.game.openFragment(EngineController.FragmentStateType.SHOP_BUY_HARD, false);
					
					engine.game.assetProvider.playSound(engine.game.assetProvider.shopNotEnoughHardCur, 1f);
					inputUsernameField.setContent("");
		    	}
			}
			else if(engine.storeManager.isGiftItemMode())
			{
				if(engine.storeManager.getUserSoftCurrencyCount() >= currencyCost)
				{
					if(currencyCost < 1)
					{
						engine.startWaitingOverlay("Error getting gift cost");
					}
					else
					{
						engine.startWaitingOverlay("Gifting item");
						// Item gifting is handed to itemManager, and downloads of the item's full
						// and tiny-stage images are started.
						engine.itemManager.onUserRequestsItemGift(giftUser, focusUserItem, currencyCost, inputUsernameField.getContent());
						engine.assetCacher.checkItemFullDownloaded(focusItemBase);
						engine.assetCacher.checkItemFullTinyStageDownloaded(focusItemBase);
						this.close();
						inputUsernameField.setContent("");
					}
				}
				else
				{
					engine.alertManager.alert(engine.languageManager.getLang("ALERT_NOT_ENOUGH_GUM"));
					this.close();
					// Insufficient soft currency also opens SHOP_BUY_HARD, here with the extra
					// argument 1, and plays the same sound.
					engine.game.openFragment(EngineController.FragmentStateType.SHOP_BUY_HARD, 1, false);
					
					engine.game.assetProvider.playSound(engine.game.assetProvider.shopNotEnoughHardCur, 1f);
					inputUsernameField.setContent("");
		    	}
			}
			
		}
		
	}
	
	
}
