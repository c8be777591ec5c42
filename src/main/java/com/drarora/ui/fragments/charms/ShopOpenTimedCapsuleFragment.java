/*
 * Shows one timed capsule ("orb") from the store as a popup: its rarity title, card count range,
 * countdown and lock, plus a button to open it at once for hard currency. init() builds the
 * buttons, labels and slot display with placeholder bounds, and open(), which needs init() to have
 * run first, fetches the focus capsule, requests its open cost and lays everything out inside
 * currentBounds. render() draws the panel and checks the capsule's cost and card counts each
 * frame, rebuilding labels only when they differ from the cached values, and refreshes the
 * countdown every 0.2 seconds. updateInput() handles closing and paying.
 */
package com.drarora.ui.fragments.charms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.StoreManager;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.SlotDisplay;

public class ShopOpenTimedCapsuleFragment extends PopupFragmentBase
{
	public ShopOpenTimedCapsuleFragment(EngineController engine, EngineController.FragmentStateType type) 
	{
		super(engine,type);
	}

	Button close;
	SlotDisplay slot;
	/**
	 * Replaced on every open(); render() and updateInput() read its fields each frame, so values
	 * that change on the capsule after open() still reach the labels.
	 */
	StoreManager.UserCapsule focusCapsule;
	
	Sprite hardCurSprite;
	Button previewButton;
	Button giftButton;
	Button playButton;
	
	Label hardCurrencyCostLabel;
	
	/**
	 * Cost currently shown on the play button; render() compares it to the capsule's cost so the
	 * label is rebuilt only on change, and updateInput() both checks the balance against it and
	 * sends it with the open request. While it is 0 the gem icon is not drawn.
	 */
	int displayHardCurrencyCost;
	/**
	 * Cached with the max below so render() can tell when the capsule's card range has changed.
	 */
	int displayCardCountMin;
	int displayCardCountMax;
	Label cardCountLabel;
	
	/**
	 * Title drawn across the top of the panel, chosen from the capsule's rarity in open().
	 */
	String exitString;
	
	/**
	 * Accumulates frame deltas; once it passes slotLabelTimerStep the countdown is refreshed.
	 */
	float slotLabelTimer;
	float slotLabelTimerStep;
	
	/**
	 * Copies the capsule's range into the cache and shows it as "min-max", e.g. 3 and 5 give
	 * "3-5". With no capsule the label and cache are left untouched.
	 */
	private void updateCardCountLabel()
	{
		if(focusCapsule != null)
		{
			displayCardCountMin = focusCapsule.cardCountMin;
			displayCardCountMax = focusCapsule.cardCountMax;
			
			cardCountLabel.setContent(displayCardCountMin+"-"+displayCardCountMax);
		}
	}
	
	@Override
	public void close()
	{
		super.close();
	}

	@Override
	public void init()
	{
		super.init();
		
		exitString = "";
		
		// Limits countdown refreshes to about five per second instead of every frame.
		slotLabelTimerStep = 0.2f;
		
		// Every button here gets placeholder bounds of 0,0,1,1; open() gives them their real
		// positions and sizes.
		previewButton = new Button(engine,0,0,1,1,false);
		previewButton.setTexture(engine.game.assetProvider.buttonShaded);
		previewButton.setColor(Colors.get("buttonBlue"));
		previewButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
		previewButton.setWobbleReact(true);
		previewButton.setTextAlignment(Align.center);
		previewButton.setLabel("");
		
		giftButton = new Button(engine,0,0,1,1,false);
		giftButton.setTexture(engine.game.assetProvider.buttonShaded);
		giftButton.setColor(Colors.get("buttonBlue"));
		giftButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
		giftButton.setWobbleReact(true);
		giftButton.setTextAlignment(Align.center);
		giftButton.setLabel("");
		
		Color openButtonColor = Color.valueOf("43d0b8");
		playButton = new Button(engine,0,0,1,1,false);
		playButton.setTexture(engine.game.assetProvider.shopButtonInside);
		playButton.setColor(openButtonColor);
		playButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
		playButton.setWobbleReact(true);
		playButton.setTextAlignment(Align.center);
		playButton.setLabel("");
		
		hardCurSprite = new Sprite(engine.game.assetProvider.hardCur);

		close = new Button(engine,0,0,1,1,true);
		close.setTexture(engine.game.assetProvider.shopCloseFragment);
		close.setColor(new Color(1f,1f,1f,1f));
		close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
		
		hardCurrencyCostLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium*1.05f);
		hardCurrencyCostLabel.setSingleLine(true);
		hardCurrencyCostLabel.setAlign(Align.center);
		hardCurrencyCostLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.30f);
    	hardCurrencyCostLabel.setColor(engine.specializer.getShopButtonFontColor());
    	hardCurrencyCostLabel.setCenterVertically(true);
    	hardCurrencyCostLabel.setContent("");
    	hardCurrencyCostLabel.setSidePadding(0);
    	hardCurrencyCostLabel.setTopPadding(0);
    	hardCurrencyCostLabel.setBottomPadding(0);
    	
    	cardCountLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleLarge*1.4f);
		cardCountLabel.setSingleLine(true);
		cardCountLabel.setAlign(Align.left);
		cardCountLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.30f);
    	cardCountLabel.setColor(engine.specializer.getShopButtonFontColor());
    	cardCountLabel.setCenterVertically(true);
    	cardCountLabel.setContent("");
    	cardCountLabel.setSidePadding(0);
    	cardCountLabel.setTopPadding(0);
    	cardCountLabel.setBottomPadding(0);
		
		Label timeLeftLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleLarge*1.2f);
		timeLeftLabel.setSingleLine(true);
		timeLeftLabel.setAlign(Align.center);
		timeLeftLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.30f);
		timeLeftLabel.setColor(Color.BLACK);
		timeLeftLabel.setCenterVertically(true);
		timeLeftLabel.setContent("");
		timeLeftLabel.setSidePadding(0);
		timeLeftLabel.setTopPadding(0);
		timeLeftLabel.setBottomPadding(0);
		
		// The check, pedestal and lock buttons are local, so after init() they are reached only
		// through the slot's fields.
		Button check = new Button(engine,0,0,1,1,false);
		check.setTexture(engine.game.assetProvider.checkNo);
		check.setColor(Color.LIGHT_GRAY);
		check.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
		
		Button pedastal = new Button(engine,0,0,1,1,false);
		pedastal.setTexture(engine.game.assetProvider.shopPedestal);
		pedastal.setColor(Color.WHITE);
		pedastal.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
		
		Button lock = new Button(engine,0,0,1,1,false);
		lock.setTexture(engine.game.assetProvider.orbLock);
		lock.setColor(Color.WHITE);
		
		
		slot = new SlotDisplay(engine);
		// render() draws the capsule, glow, lock and countdown only while the slot is not empty.
		slot.empty = false;
		slot.button = check;
		slot.lock = lock;
		slot.pedastal = pedastal;
		
		slot.timeLeftLabel = timeLeftLabel;
		
		// The default background is hidden because render() draws its own panel image over
		// currentBounds.
		setBgVisible(false);
	}
	
    @Override
    public void preload()
    {
    	super.preload();
    }
	
	@Override
	public void open(boolean forceOpen)
	{
		super.open(forceOpen);

		// open() reads rarity and capsuleId from this capsule without a null check, so a focus
		// capsule must exist when the popup opens.
		focusCapsule = engine.storeManager.getFocusUserCapsule();
		
		//get prices now so they are ready...
		engine.netManager.getCapsuleTimedOpenCost(focusCapsule);
		
		// Rarity 1, 2 and 3 get their own titles; any other value keeps the plain "Orb".
		exitString = "Orb";
		if(focusCapsule.rarity == 1)
		{
			exitString = "Normal Orb";
		}
		else if(focusCapsule.rarity == 2)
		{
			exitString = "Rare Orb";
		}
		else if(focusCapsule.rarity == 3)
		{
			exitString = "Epic Orb";
		}
		
		cardCountLabel.setContent("");

		// The close button is 9% of the smaller screen dimension, so it keeps the same size in
		// both orientations.
		float closeSize = engine.mindim * 0.09f;
		if(engine.landscape)
		{
			// Height is 92% of the screen and width is height times 0.969 to keep the panel's
			// aspect ratio. The panel is centred horizontally with 80% of the spare height below
			// it; e.g. a 1000 high screen gives a 920 by 891.48 panel at y = 64.
			float height = engine.height * 0.92f;
			float width = height * 0.969f;
			
			currentBounds.set(engine.width * 0.5f - width*0.5f, (engine.height-height)*0.8f, width, height);
		}
		else
		{
			// Width is 90% of the screen and height is width divided by 0.969, e.g. 1000 wide
			// gives 900 by about 928.8.
			float width = engine.width * 0.9f;
			float height = width / 0.969f;
			
			//check against height
			if(height > engine.height)
			{
				height = engine.height * 0.75f;
				width = height * 0.969f;
			}
			
			currentBounds.set(engine.width * 0.5f - width*0.5f, (engine.height-height)*0.80f, width, height);
		}

		// Buttons sit at fixed fractions of the panel, while their heights scale with the smaller
		// screen dimension.
		previewButton.set(currentBounds.x + currentBounds.width * 0.30f,currentBounds.y + currentBounds.height * (0.42f),currentBounds.width * 0.40f,engine.mindim * 0.10f,false);
		giftButton.set(currentBounds.x + currentBounds.width * 0.30f,currentBounds.y + currentBounds.height * (0.24f),currentBounds.width * 0.40f,engine.mindim * 0.10f,false);
		playButton.set(currentBounds.x + currentBounds.width * 0.15f,currentBounds.y + currentBounds.height * (0.035f),currentBounds.width * 0.70f,engine.mindim * 0.13f,false);
		// Pins the close button to the panel's top-right corner, inset by 1.1 of its own size.
		close.set(currentBounds.x + currentBounds.width * (1.0f) - closeSize*1.1f,currentBounds.y + currentBounds.height * (1.0f) - closeSize*1.1f , closeSize , closeSize , true);
		
		// The cost label covers most of the play button, shifted 18% to the right so the gem icon
		// fits to the left of its text.
		hardCurrencyCostLabel.setSize(playButton.bounds.width*0.7f,playButton.bounds.height*0.8f);
		hardCurrencyCostLabel.setPosition(playButton.bounds.x + playButton.bounds.width*0.18f,playButton.bounds.y+playButton.bounds.height*0.08f);
    	
		// The gem icon is half the label height and centred on it vertically; its x is reset every
		// frame in render() to follow the text width.
		float curHardSize = hardCurrencyCostLabel.getHeight() * 0.5f;
		hardCurSprite.setSize(curHardSize, curHardSize);
		hardCurSprite.setPosition(hardCurrencyCostLabel.getX(), hardCurrencyCostLabel.getY() + hardCurrencyCostLabel.getHeight() * 0.5f - curHardSize * 0.5f);
		
		// Plain text is shown until a cost above zero is known, then the number is put in front of
		// it.
		hardCurrencyCostLabel.setContent(engine.languageManager.getLang("OPEN_NOW"));
		
		displayHardCurrencyCost = 0;
		if(focusCapsule != null)
		{
			if(focusCapsule.hardCurTimedOpenCost > 0)
			{
				displayHardCurrencyCost = focusCapsule.hardCurTimedOpenCost;
				
				hardCurrencyCostLabel.setContent(""+displayHardCurrencyCost+"  "+engine.languageManager.getLang("OPEN_NOW"));
			}
		}
		
		cardCountLabel.setSize(playButton.bounds.width*1f,playButton.bounds.height*0.8f);
		// Places the card count label above the play button, starting at 45% of its width;
		// render() draws the card stack icon to its left.
		cardCountLabel.setPosition(playButton.bounds.x + playButton.bounds.width*0.45f,playButton.bounds.y+playButton.bounds.height*1.2f);
		updateCardCountLabel();
		
		// The slot is a square half the panel width, centred horizontally.
		float slotSize = currentBounds.width * 0.5f;
		
		
		slot.capsuleId = focusCapsule.capsuleId;
		slot.capsule = focusCapsule;
		
		slot.initSizing(currentBounds.x + currentBounds.width * 0.5f - slotSize * 0.5f, currentBounds.y + currentBounds.height * (0.26f), slotSize, slotSize);
		// The countdown label sits inside the lower middle of the slot's button.
		slot.timeLeftLabel.setSize(slot.button.bounds.width*0.4f, slot.button.bounds.height*0.4f);
		slot.timeLeftLabel.setPosition(slot.button.bounds.x + slot.button.bounds.width*0.3f, slot.button.bounds.y+slot.button.bounds.height*0.15f);
		slot.button.setWobbleReact(true);
		slot.pedastal.setWobbleReact(true);
		slot.button.setColor(Color.WHITE);
		
		slot.empty = false;
		
		// Computes the countdown text right away so the first frame shows it without waiting for
		// the 0.2 second timer.
		slot.expirationMillis = focusCapsule.getExpirationMillis();
		slot.timeLeft = engine.storeManager.getCapsuleTimeString(slot.expirationMillis);
		slot.timeLeftLabel.setContent(slot.timeLeft);
		
		previewButton.setWobbleReact(true);
		giftButton.setWobbleReact(true);
		playButton.setWobbleReact(true);
		close.setWobbleReact(true);
	}
	
	@Override
	public void render(SpriteBatch batch, float delta)
	{
		super.render(batch, delta);

		batch.begin();
		
		batch.setColor(1,1,1,1);
		
		batch.draw(engine.game.assetProvider.shopOpenCapBg, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
		
		// Cost and card counts are checked on every frame, so the labels follow any change made to
		// the capsule while the popup is open.
		if(focusCapsule != null)
		{
			if(focusCapsule.hardCurTimedOpenCost != displayHardCurrencyCost)
			{
				displayHardCurrencyCost = focusCapsule.hardCurTimedOpenCost;
				
				hardCurrencyCostLabel.setContent(""+displayHardCurrencyCost+"  "+engine.languageManager.getLang("OPEN_NOW"));
			}
			
			if(focusCapsule.cardCountMin != displayCardCountMin || focusCapsule.cardCountMax != displayCardCountMax)
			{
				updateCardCountLabel();
			}
		}
		
		batch.setColor(1,1,1,1);
		if(!slot.empty)
		{
			slot.renderPulsingGlow(batch, delta, 1f,1);
		}
		if(!slot.empty)
		{
			// A ready capsule is drawn at full brightness; otherwise it is dimmed to half and
			// drawn with its lock and countdown.
			if(slot.readyAnimActive)
			{
				slot.capsule.shopCapsuleImage.render(batch, delta, slot.button.bounds, 1, 1, 1);
			}
			else
			{
				slot.capsule.shopCapsuleImage.render(batch, delta, slot.button.bounds, 0.5f, 0.5f, 0.5f);
			}

		}
		if(!slot.empty && !slot.readyAnimActive)
		{
			slot.renderLock(batch, delta);
		}
		
		if(!slot.empty && !slot.readyAnimActive)
		{
			slot.timeLeftLabel.render(batch, delta,1);
		}
		
		
		// The play button fill is drawn at 70% alpha, then alpha goes back to 1 for its border and
		// labels.
		batch.setColor(1,1,1,0.7f);
		engine.game.assetProvider.fontMain.setColor(engine.specializer.getShopButtonFontColor());
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		
		playButton.render(batch, delta);
		batch.setColor(1,1,1,1);
		playButton.renderGildedBorder(batch, delta);
		hardCurrencyCostLabel.render(batch, delta,1);
		
		cardCountLabel.render(batch, delta,1);
		
		engine.game.assetProvider.fontMain.setColor(1,1,1,1);
		// Puts the icon just left of the centred text: label centre minus half the rendered text
		// width, minus a small gap and the icon width. E.g. label x 100, width 400, text 200 gives
		// 200 minus the gap and the icon width.
		hardCurSprite.setX(hardCurrencyCostLabel.getX() + hardCurrencyCostLabel.getWidth()*0.5f - hardCurrencyCostLabel.getRenderWidth()*0.5f - engine.mindim * 0.016f - hardCurSprite.getWidth());
		if(displayHardCurrencyCost > 0)
		{
			hardCurSprite.draw(batch,1);
		}
		
		close.render(batch, delta);
		
		

		engine.game.assetProvider.fontMain.setColor(1,1,1,1);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXLarge*0.9f);
		engine.game.assetProvider.fontMain.draw(batch, exitString, currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.95f, currentBounds.width * 0.9f, Align.center, true);
		
		// Subtracting the step instead of resetting keeps the remainder, e.g. a 0.25 total leaves
		// 0.05 toward the next refresh.
		slotLabelTimer += delta;
		if(slotLabelTimer > slotLabelTimerStep)
		{
			slotLabelTimer -= slotLabelTimerStep;
			
			updateSlotTimer();
		}
		
		// The card stack icon is tinted yellow, as a square of the label height placed to the
		// label's left.
		batch.setColor(1,1,0,1);
		float cardSize = cardCountLabel.getHeight() * 1f;
		batch.draw(engine.game.assetProvider.shopCardStack, cardCountLabel.getX() - cardSize*1.2f, cardCountLabel.getY() + cardCountLabel.getHeight()*(-0.02f), cardSize, cardSize);
		
		batch.end();
	}	
	
	@Override
	public void updateInput(float delta)
	{
		super.updateInput(delta);
		
		// Input is ignored while the popup is closing, so a tap cannot trigger a second open
		// request.
		if(closing)
		{
			return;
		}
		
		if(close.checkInputWide())
		{
			close();
			return;
		}
		
		if(playButton.checkInput())
		{
			// When the shown cost is 0, any balance passes this check.
			if(engine.storeManager.getUserHardCurrencyCount() >= displayHardCurrencyCost)
			{
				// Shows a waiting overlay, sends the open request with the slot id, slot position
				// and shown cost, plays the unlock sound, animates the capsule on the shop
				// overview, then closes this popup.
				engine.startWaitingOverlay("Opening orb");
				engine.netManager.openCapsule(slot.capsuleId, slot.capsule.getSlotPosition(), displayHardCurrencyCost);
				
				engine.game.assetProvider.playSound(engine.game.assetProvider.shopUnlockOrb, 1f);
				
				engine.game.animateCapsuleOnShopeOverview(slot.capsuleId);
				
				close();
			}
			else
			{
				// When the balance is too low, alerts the player, closes this popup and opens the
				// fragment for buying hard currency.
				engine.alertManager.alert(engine.languageManager.getLang("ALERT_NOT_ENOUGH_GEMS"));
				close();
				engine.game.openFragment(EngineController.FragmentStateType.SHOP_BUY_HARD, false);
				engine.game.assetProvider.playSound(engine.game.assetProvider.shopNotEnoughHardCur, 1f);
			}
		}
	}
	
	public void updateSlotTimer()
	{
		// Does nothing until the slot holds a capsule with a positive id.
		if(slot.capsuleId > 0 && slot.capsule != null)
		{
			String prevTimeLeft = slot.timeLeft;
			slot.timeLeft = engine.storeManager.getCapsuleTimeString(slot.expirationMillis);
			// The ready animation starts if it is not active yet, and restarts if it is active but
			// the previous text was not "ready".
			if(slot.timeLeft.equals("ready"))
			{
				if(!slot.readyAnimActive)
				{
					slot.startReadyAnimation();
				}
				else if(!prevTimeLeft.equals("ready"))
				{
					slot.startReadyAnimation();
				}
			}
			else
			{
				// Any other text clears the ready state, so render() dims the capsule again and
				// shows the lock and countdown.
				slot.readyAnimActive = false;
			}
			slot.timeLeft = engine.storeManager.getCapsuleTimeString(slot.expirationMillis);
			slot.timeLeftLabel.setContentSafeUpdate(slot.timeLeft);
		}
	}
}
