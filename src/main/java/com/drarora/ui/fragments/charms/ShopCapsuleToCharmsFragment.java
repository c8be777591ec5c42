/*
 * Shows the contents of the focused capsule as a grid of covered cards that the player taps to
 * uncover. open sizes the fragment and splits it into a title strip, a card area and a button
 * strip. onCharmsGotten must run after open, because it lays the received cards out inside that
 * card area and uses the capsule that open fetched. A card's index ties together its CapsuleCard,
 * its tap button, its label and its mask in the MaskSystem. render, updateInput and updateOpen all
 * stay idle until render alone has counted up the loading wait; a first tap on a card starts
 * erasing its mask and announces the reward, a later tap opens the charm or item details, and the
 * done button closes the fragment.
 */
package com.drarora.ui.fragments.charms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.CapsuleCard;
import com.briradex.engine.orm.ShopMachine;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.FallApartMask4;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.MaskSystem;

import java.util.ArrayList;
import java.util.List;

public class ShopCapsuleToCharmsFragment extends FragmentBase {

	Label topLabel;
	Button close;
	Button done;
	List<Button> charmButtons ;
	List<Label> charmLabels ;
	float age;
	StoreManager.UserCapsule focusUserCapsule;
	/**
	 * Cards of the capsule in layout order; each card's index matches its entries in charmButtons
	 * and charmLabels and its mask index.
	 */
	List<CapsuleCard> charmIds;
	ShopMachine focusShopMachine ;
	/**
	 * Seconds counted by render only; while this is below waitTimeWhileLoading, render,
	 * updateInput and updateOpen all return early.
	 */
	float waitAgeWhileLoading ;
	float waitTimeWhileLoading ;
	MaskSystem maskSystem;
	/**
	 * Seconds of drawing since the loading wait ended; lets a capsule of only currency cards show
	 * its labels after 0.2 seconds.
	 */
	float renderAge;
	/**
	 * Number of charm and item cards in the current capsule, counted in onCharmsGotten and
	 * reported when done is pressed.
	 */
	int collectionCards;
	/**
	 * Holds area1, area2 and area3 in that order, which is the top-to-bottom stacking order used
	 * by open.
	 */
	List<Rectangle> allAreas;
	
	Rectangle area1 ;
	Rectangle area2 ;
	Rectangle area3 ;
	float ageSinceCharmsForcedOpen ;
	boolean forceOpenCharmsClicked ;
	boolean charmsForceEnacted;
	
	public ShopCapsuleToCharmsFragment(EngineController e, EngineController.FragmentStateType fst) {
		super(e,fst);
		isInMainStack = true;
	}
	
	 /**
	  * Sets rectChild to the largest rectangle whose width/height equals ratio that fits in
	  * rectParent, centred in it. For example a 200x100 parent with ratio 1 is wider than the
	  * ratio, so the child becomes 100x100 and sits 50 to the right of the parent's x.
	  */
	 private static void fitRectangleInsideAnother(Rectangle rectParent,
			 Rectangle rectChild, float ratio) {

			 rectChild.x = rectParent.x;
			 rectChild.y = rectParent.y;
			 rectChild.width = rectParent.width;
			 rectChild.height = rectParent.height;

			
			 // A parent wider than the ratio is limited by its height, otherwise by its width.
			 if ((rectParent.width / rectParent.height) > ratio) {
			 
			 rectChild.height = rectParent.height;
			 rectChild.width = rectParent.height * ratio;
			
			 }
			 else {
			
			 rectChild.width = rectParent.width;
			 rectChild.height = rectParent.width / ratio;
			
			 }

			 rectChild.x = rectParent.x + rectParent.width*0.5f - rectChild.width*0.5f;
			 rectChild.y = rectParent.y + rectParent.height*0.5f - rectChild.height*0.5f;
			
		
			 }
	
	@Override
	public void close() {
		super.close();
		engine.netManager.getShopOverviewInfo();
	}

	@Override
	public void dispose() {
		super.dispose();
		// maskSystem is only created in init, so a fragment disposed before init has nothing to
		// clear.
		if (maskSystem!=null) {
			maskSystem.clear();
		}
	}

	@Override
	public void init() {
		super.init();
		
		// Placeholder 1x1 areas; open gives them their real position and size, and onCharmsGotten
		// reads area2 afterwards.
		area1 = new Rectangle(0,0,1,1);
		area2 = new Rectangle(0,0,1,1);
		area3 = new Rectangle(0,0,1,1);
		allAreas = new ArrayList<Rectangle>();
		allAreas.add(area1);
		allAreas.add(area2);
		allAreas.add(area3);
		
		Color color;
		
		color = Color.valueOf("f6c241");
		done = new Button(engine,0,0,1,1,false);
		done.setTexture(engine.game.assetProvider.shopButtonInside);
		done.setColor(color);
		done.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
		done.setWobbleReact(true);
		done.setTextAlignment(1);
		done.setFontColor(new Color(0.15f,0.15f,0.15f,1));
		done.setLabel(engine.languageManager.getLang("DONE"));
		
		close = new Button(engine,0,0,1,1,true);
		close.setTexture(engine.game.assetProvider.shopCloseFragment);
		close.setColor(new Color(1f,1f,1f,1));
		close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
		
		Color shadowColor_inc = new Color(0.8f,0.8f,0.8f,1);
		topLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleXXLarge);
		topLabel.setSingleLine(true);
		topLabel.setAlign(1);
		topLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.5f);
		topLabel.setColor(Color.WHITE);
		topLabel.setCenterVertically(true);
		topLabel.setContent(engine.languageManager.getLang("TITLE_TAP_TO_REVEAL"));
		topLabel.setSidePadding(0);
		
		maskSystem = new MaskSystem(engine);
		
		// The base background is hidden because render draws the focused shop machine background
		// over currentBounds itself.
		setBgVisible(false);
	}	

	/**
	 * Rebuilds the card layout for a new list of cards. It must run after init, which creates
	 * maskSystem, and after open, which sizes area2 and sets focusUserCapsule. All earlier cards,
	 * labels, buttons and masks are cleared first, and an empty list leaves nothing to show.
	 */
	public void onCharmsGotten(List<CapsuleCard> charms) {
		
		if (charmIds==null) {
			charmIds = new ArrayList<CapsuleCard>();
		}
		
		if (charmButtons==null) {
			charmButtons = new ArrayList<Button>();
		}
		if (charmLabels==null) {
			charmLabels = new ArrayList<Label>();
		}
		
		charmIds.clear();
		charmLabels.clear();
		charmButtons.clear();
		maskSystem.clear();
		
		charmIds.addAll(charms);
		
		collectionCards = 0;
		
		int columns = 1;
		int rows = 1;
		
		// More than two cards use two columns, with rows from integer division, so 4 cards give
		// 2x2 and 6 give 2x3. Two cards stack in one column, and five are forced to three rows so
		// the fifth gets its own row.
		if (charms.size() > 2) {
			columns = 2;
			rows = charms.size()/columns;
	
		}
		if (charms.size() == 2) {
			columns = 1;
			rows =2;
		}
		if (charms.size() == 5) {
			columns = 2;
			rows =3;
		}
		float charmWidth;
		float charmHeight;
		
		float margin_x = 0;
		float margin_y = 0;
		
		// Default sizing gives each cell 90% of its column width and 93% of its row height, never
		// taller than wide; the horizontal gap is 10% of width/(columns+1). With a 1000x760 area2
		// and four cards this gives a width of 450, margin_x of about 33.3 and a height of 353.4.
		charmWidth = ((this.area2.width/columns)*(0.9f));
		margin_x = ((this.area2.width/(columns+1))*(0.1f));
		charmHeight = ((this.area2.height/rows)*(0.93f));
		if (charmHeight > charmWidth) {
			charmHeight = charmWidth;
		}
		margin_y = ((this.area2.height/rows)*(0.07f));
		float top_y = this.area2.height*0.01f;
		
		// Single and paired cards get smaller cells and wider gaps; with two cards it is the width
		// that is capped, at 1.2 times the height.
		if (charms.size() == 1) {
			charmWidth = ((this.area2.width/columns)*(0.6f));
			margin_x = ((this.area2.width/(columns+1))*(0.4f));
			charmHeight = ((this.area2.height/rows)*(0.6f));
			if (charmHeight > charmWidth) {
				charmHeight = charmWidth;
			}
			margin_y = ((this.area2.height/rows)*(0.2f));
			top_y = this.area2.height*(-0.05f);
		}
		if (charms.size() == 2) {
			charmWidth = ((this.area2.width/columns)*(0.6f));
			margin_x = ((this.area2.width/(columns+1))*(0.4f));
			charmHeight = ((this.area2.height/rows)*(0.8f));
			if (charmWidth > 1.2f*charmHeight) {
				charmWidth = 1.2f*charmHeight;
			}
			margin_y = ((this.area2.height/rows)*(0.1f));
			top_y = this.area2.height*(-0.00f);
		}
		if (charms.size() == 3) {
			charmWidth = ((this.area2.width/columns)*(0.9f));
			margin_x = ((this.area2.width/(columns+1))*(0.1f));
			charmHeight = ((this.area2.height/rows)*(0.93f));
			if (charmHeight > charmWidth) {
				charmHeight = charmWidth;
			}
			margin_y = ((this.area2.height/rows)*(0.07f));
			// In landscape the three-card and four-card layouts shrink the height to 80% and
			// tighten the vertical gap.
			if (engine.landscape) {
				margin_y = ((this.area2.height/rows)*(0.02f));
				charmHeight = charmHeight*0.80f;
			}
			top_y = this.area2.height*(-0.03f);
		}
		if (charms.size() == 4) {
			charmWidth = ((this.area2.width/columns)*(0.9f));
			margin_x = ((this.area2.width/(columns+1))*(0.1f));
			charmHeight = ((this.area2.height/rows)*(0.93f));
			if (charmHeight > charmWidth) {
				charmHeight = charmWidth;
			}
			margin_y = ((this.area2.height/rows)*(0.12f));
			if (engine.landscape) {
				charmHeight = charmHeight*0.80f;
				margin_y = ((this.area2.height/rows)*(0.02f));
			}
			top_y = this.area2.height*(-0.10f);
		}
		// In landscape, fewer than five cards drop the vertical offset entirely.
		if (charms.size()<5) {
			if (engine.landscape) {
				top_y = 0;
			}
		}
		int x = 0;
		int y = 0;
		int index = 0;
		for (CapsuleCard charm : charmIds) {
			
			// Cards fill rows left to right, starting from the top row.
			x = index % columns;
			y = index / columns;
			Rectangle charmRectangle = new Rectangle(0,0,1,1);
			Rectangle chartRectangleInner = new Rectangle(0,0,1,1);
			
			charmRectangle.x = this.area2.x + margin_x + x*(charmWidth+margin_x);
			// libGDX y grows upward, so row 0 is placed just below area2's top edge, lowered by
			// 80% of the vertical gap and shifted by top_y. In the four-card example, margin_y is
			// 45.6 and top_y is -76, so row 0 starts at area2.y + 760 - 76 - 36.5 - 353.4, about
			// area2.y + 294.
			charmRectangle.y = this.area2.y + top_y + this.area2.height-margin_y*0.8f - y*(charmHeight+margin_y) - charmHeight;
			charmRectangle.width = charmWidth;
			charmRectangle.height = charmHeight;
			
			//Last Special Case: center the lone card of the bottom row
			if (charms.size()==3) {
				if (index == 2) {
					charmRectangle.x = this.area2.x + this.area2.width*0.5f - charmWidth*0.5f;
				}
			}
			if (charms.size()==5) {
				if (index == 4) {
					charmRectangle.x = this.area2.x + this.area2.width*0.5f - 0.5f*charmWidth;
				}
			}
			
			// The card itself is the largest square centred in its cell; bounds holds that square
			// and encompassingBounds the full cell.
			fitRectangleInsideAnother(charmRectangle, chartRectangleInner, 1);
			charm.bounds = chartRectangleInner;
			charm.encompassingBounds = charmRectangle;
			// Only charm and item cards count toward collectionCards and get a thumbnail image;
			// currency cards get a sprite instead.
			if (charm.isCharm) {
				StoreManager.CharmBase charmBase = engine.storeManager.getCharmBase(charm.id);
				
				charm.cacheable = charmBase.getImageThumbnail();
				collectionCards++;
			}
			else if (charm.isItem) {
				StoreManager.ItemBase itemBase = engine.storeManager.getItemBase(charm.id);
				charm.cacheable = itemBase.getImageThumbnail();
				collectionCards++;
			}
			else if (charm.isHardCurrency || charm.isSoftCurrency) {
				
				Sprite sprite = null;
				if (charm.isSoftCurrency) {
					sprite = new Sprite(engine.game.assetProvider.softCur);
				}
				else if (charm.isHardCurrency) {
					sprite = new Sprite(engine.game.assetProvider.shopGemPile);
				}
				
				Rectangle outerCurrencyObject = new Rectangle(0,0,1,1);
				// The sprite keeps its region's aspect ratio inside the square; soft currency is
				// then shrunk to the middle 60% and hard currency to the middle 80%.
				float assetRatio = ((float)(sprite.getRegionWidth()))/((float)sprite.getRegionHeight());
				
				fitRectangleInsideAnother(chartRectangleInner, outerCurrencyObject, assetRatio);
				
				if (charm.isSoftCurrency) {
					sprite.setPosition(outerCurrencyObject.x+outerCurrencyObject.width*0.2f,outerCurrencyObject.y+outerCurrencyObject.height*0.2f);
					sprite.setSize(outerCurrencyObject.width*0.6f, outerCurrencyObject.height*0.6f);
				}
				else if (charm.isHardCurrency) {
					sprite.setPosition(outerCurrencyObject.x+outerCurrencyObject.width*0.1f,outerCurrencyObject.y+outerCurrencyObject.height*0.1f);
					sprite.setSize(outerCurrencyObject.width*0.8f, outerCurrencyObject.height*0.8f);
				}
				
				charm.currencySprite = sprite;
				
			}
			
			Label label = new Label(engine,engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
			
			//Try smaller on landscape
			if (engine.landscape) {
				label.setMaxFontScale(engine.game.assetProvider.fontScaleSmall);
			}
			label.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall);
			label.setColor(Color.WHITE);
			label.setAlign(1);
			
			label.setCenterVertically(true);
			label.setSingleLine(true);
			// The name label covers the bottom 18% of the card square.
			label.setSize(chartRectangleInner.width,chartRectangleInner.height*0.18f);
			label.setPosition(chartRectangleInner.x,chartRectangleInner.y);
			label.setContent(charm.name);
			
			// The button and the mask share the card square and the card's index, which
			// updateInput uses to find the card and its mask again.
			Button charmButton = new Button(engine, chartRectangleInner.x, chartRectangleInner.y, chartRectangleInner.width, chartRectangleInner.height,false);
			maskSystem.initMask(charmButton.bounds, index);
			maskSystem.setMaskColor(index, Color.WHITE);
			// Every card gets the card frame for the capsule's rarity, so focusUserCapsule must
			// already have been set by open.
			charm.cardWrapper = engine.storeManager.getShopCard(focusUserCapsule.rarity, true);
			maskSystem.setMaskCard(index, charm);
			index++;
			
			charmLabels.add(label);
			charmButtons.add(charmButton);
			
			
		}
	}

	@Override
	public void open(boolean forceOpen) {
		super.open(forceOpen);
		
		soundPlayed = true;
		// Fetches the focused capsule that onCharmsGotten relies on, and resets the timers so the
		// loading wait starts over on each open.
		focusUserCapsule = engine.storeManager.getFocusUserCapsule();
		age = 0;
		forceOpenCharmsClicked = false;
		charmsForceEnacted = false;
		
		waitTimeWhileLoading = 0.8f;
		waitAgeWhileLoading = 0;
		renderAge = 0;
		
		//Margins for buttons
		float margin = engine.mindim * 0.08f;
		
		// Landscape uses the right half of the screen, portrait the whole screen.
		if (engine.landscape) {
			currentBounds.set(engine.width*0.5f, engine.height*0.0f,engine.width*0.5f, engine.height*1);
		}
		else {
			currentBounds.set(engine.width*0.0f, engine.height*0f,engine.width*1, engine.height*1);
		}
		
		// The three heights add up to the full bounds: 10% title, 76% cards, 14% button.
		area1.setHeight(currentBounds.height*0.1f);
		area2.setHeight(currentBounds.height*0.76f);
		area3.setHeight(currentBounds.height*0.14f);
		
		float tmpStartY = 0;
		
		// Stack the areas from the top of the bounds downwards
		for (Rectangle area : this.allAreas) {
			// Each area sits below the previous one; with a height of 1000 and y at 0, area1
			// starts at 900, area2 at 140 and area3 at 0.
			tmpStartY += area.height;
			area.set(currentBounds.x,currentBounds.y+currentBounds.height-tmpStartY,currentBounds.width,area.height);
		}
		
		topLabel.setSize(area1.width*(0.8f),area1.height*(0.6f));
		topLabel.setPosition(area1.x+area1.width*(0.1f),area1.y+area1.height*(0.15f));
			
		// The done button spans the middle half of the strip's width and runs from 22% of its
		// height up to its top.
		done.set(area3.x+area3.width*(0.25f), area3.y+area3.height*(0.22f), area3.width*(0.5f), area3.height*(0.78f),false);
		
		// The close button is a square 1.1 times margin, placed so it overhangs the top-right
		// corner slightly. With mindim 1000 the margin is 80, so the button is 88 wide and starts
		// 80 from the right edge.
		close.set(currentBounds.x+currentBounds.width*1-margin, currentBounds.y+currentBounds.height*1-margin*0.95f, margin*1.1f, margin*1.1f,true);
		
		close.setWobbleReact(true);
		done.setWobbleReact(true);
		
		if (engine.landscape) {
			topLabel.setMaxFontScale(engine.game.assetProvider.fontScaleMedium);
		}
		else {
			topLabel.setMaxFontScale(engine.game.assetProvider.fontScaleXXLarge);
		}
		
	}

	@Override
	public void preload() {
		super.preload();
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		
		// Nothing is drawn until the loading wait has passed
		waitAgeWhileLoading += delta;
		// Only render advances waitAgeWhileLoading, so input and open updates also stay blocked
		// until frames have been drawn for 0.8 seconds.
		if (waitAgeWhileLoading < this.waitTimeWhileLoading) {
			return;
		}
		
		super.render(batch,delta);
		
		renderAge += delta;
		
		batch.begin();
		
		
		
		batch.setColor(1,1,1,1);
		if (engine.storeManager.getFocusShopMachine().shopMachineBg!=null) {
			engine.storeManager.getFocusShopMachine().shopMachineBg.render(batch, delta,this.currentBounds);
		}
		
		
		
		//Dark strip behind the title
		float x = currentBounds.x;
		// With the zero factors, the strip spans the full width at exactly the title label's
		// height and position.
		float y = topLabel.getY() - currentBounds.height*(0.0f);
		float width = currentBounds.width;
		float height = topLabel.getHeight() + currentBounds.height*(0.0f);
		batch.setColor(0,0,0, 0.8f);
		
		batch.draw(engine.game.assetProvider.pane, x,y,width,height);
		batch.setColor(1,1,1, 0.7f);
		
		age += delta;
		topLabel.render(batch, delta, 1);
		
			// The shared font is darkened for the done text and set back to white below, so the
			// card labels draw in white.
			engine.game.assetProvider.fontMain.setColor(0.15f,0.15f,0.15f,1);
		done.render(batch, delta);
		done.renderGildedBorder(batch, delta);
		
		if (engine.landscape) {
			done.renderText(batch, engine.game.assetProvider.fontMain, 0.74f, engine.game.assetProvider.fontScaleLarge);
		}
		else {
			done.renderText(batch, engine.game.assetProvider.fontMain, 0.74f, engine.game.assetProvider.fontScaleXXLarge*1.1f);
		}
		
		engine.game.assetProvider.fontMain.setColor(1,1,1,1);
		
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
		
		boolean drew = false;
		
		int index = 0;
		for (CapsuleCard charmCard : charmIds) {
			// A card is drawn only where the mask system allows drawing under its mask, and only
			// once readyAndLoadedForMask is set; only thumbnails set drew.
			if (maskSystem.shouldRenderUnderMask(index)) {
				if (charmCard.cacheable!=null) {
					if (charmCard.readyAndLoadedForMask) {
						charmCard.cacheable.render(batch,delta,charmCard.bounds.x,charmCard.bounds.y+0,charmCard.bounds.width);
						drew = true;
					}
				}
				else if (charmCard.currencySprite!=null) {
					if (charmCard.readyAndLoadedForMask) {
						charmCard.currencySprite.draw(batch,1);
					}
				}
			}
			index++;
			
		}
		
		// Label backdrops and names appear once a thumbnail has been drawn, or after 0.2 seconds
		// when the capsule holds no charm or item cards.
		if (drew||(collectionCards ==0 && this.renderAge > 0.2f)) {
			batch.setColor(0,0,0,0.5f);
			for (Label label : charmLabels ){
				batch.draw(engine.game.assetProvider.pane, label.getX(), label.getY(), label.getWidth(), label.getHeight());
			}
			
			
			for (Label label : charmLabels) {
				label.render(batch, delta,1);
			}
		}
		
		
		// The batch is ended and flushed before maskSystem.render, so the masks are drawn after,
		// and over, everything above.
		batch.end();
		batch.flush();
		
		maskSystem.render(batch, delta);
		
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		
		if (waitAgeWhileLoading < this.waitTimeWhileLoading) {
			 
			 return;
		}
		
		
		// While the close button is held down, no other input is handled.
		if (close.depressed) {
			return;
		}
		
		if (done.checkInput()) {
			// Reports how many charm and item cards were counted, then closes.
			if (collectionCards>0) {
				engine.alertManager.alert(" You added "+(collectionCards)+" cards to your collection.");
			}
			
			close();
		}
		
		

			//Handle mask clicking
			int i = 0;
			for (Button charmButton : charmButtons) {
				// The counter i is advanced outside the try, so it stays aligned with charmIds and
				// the mask indices even when one card's handling throws; any exception is caught
				// and ignored.
				if (charmButton.checkInput()) {
					try {
					FallApartMask4 mask = maskSystem.getMask(i);
					SmartLog.log("Mask isErasing/isErased: "+mask.isErasing()+"/"+mask.isErased());
					// A first tap on a covered card starts erasing its mask and announces the
					// reward. Rarities 1 to 5 each pick a sound, and any rarity other than 2 to 5
					// is described as normal.
					if (!mask.isErasing()&&!mask.isErased()) {
						mask.startErasing();
						
						CapsuleCard charmCard = charmIds.get(i);

						if (!charmCard.isCharm) {
							if (charmCard.isItem) {
								
								StoreManager.ItemBase ib = engine.storeManager.getItemBase(charmCard.id);
								
								if (ib.getRarity()==1) {
									engine.game.assetProvider.playSound(engine.game.assetProvider.shopRevealCard, 1f);
								}
								else if (ib.getRarity()==2) {
									engine.game.assetProvider.playSound(engine.game.assetProvider.shopCardRare, 1f);
								}
								else if (ib.getRarity()==3) {
									engine.game.assetProvider.playSound(engine.game.assetProvider.shopCardSuperRare, 1f);
								}
								else if (ib.getRarity()==4) {
									engine.game.assetProvider.playSound(engine.game.assetProvider.shopCardEpic, 1f);
								}
								else if (ib.getRarity()==5) {
									engine.game.assetProvider.playSound(engine.game.assetProvider.shopCardLegendary, 1f);
								}
								
								String rareString = "a normal";
								if (ib.getRarity()==2) {
									rareString = "a rare";
								}
								else if (ib.getRarity()==3) {
									rareString = "a super-rare";
								}
								else if (ib.getRarity()==4) {
									rareString = "an epic";
								}
								else if (ib.getRarity()==5) {
									rareString = "a legendary";
								}
								
								engine.alertManager.alert("You received "+rareString+" "+ib.name+" item!");
								
							}
							else if (charmCard.isSoftCurrency) {
								
								// Currency cards play two sounds and send a flock of currencyCount
								// from the centre of the card square.
								engine.game.assetProvider.playSound(engine.game.assetProvider.shopRevealCard, 1f);
								engine.game.assetProvider.playSound(engine.game.assetProvider.wheelGumObtained, 1f);
								engine.storeManager.flySoftCurrencyFlock(charmCard.currencyCount, charmCard.bounds.x +charmCard.bounds.width*0.5f, charmCard.bounds.y + charmCard.bounds.height*0.5f);
							}
							else if (charmCard.isHardCurrency) {

								engine.game.assetProvider.playSound(engine.game.assetProvider.shopRevealCard, 1f);
								engine.game.assetProvider.playSound(engine.game.assetProvider.wheelGemsObtained, 1f);
								engine.storeManager.flyHardCurrencyFlock(charmCard.currencyCount, charmCard.bounds.x +charmCard.bounds.width*0.5f, charmCard.bounds.y + charmCard.bounds.height*0.5f);
							
							}
							
						}
						else {
							
							StoreManager.CharmBase cb = engine.storeManager.getCharmBase(charmCard.id);
							
							if (cb.getRarity()==1) {
								engine.game.assetProvider.playSound(engine.game.assetProvider.shopRevealCard, 1f);
							}
							else if (cb.getRarity()==2) {
								engine.game.assetProvider.playSound(engine.game.assetProvider.shopCardRare, 1f);
							}
							else if (cb.getRarity()==3) {
								engine.game.assetProvider.playSound(engine.game.assetProvider.shopCardSuperRare, 1f);
							}
							else if (cb.getRarity()==4) {
								engine.game.assetProvider.playSound(engine.game.assetProvider.shopCardEpic, 1f);
							}
							else if (cb.getRarity()==5) {
								engine.game.assetProvider.playSound(engine.game.assetProvider.shopCardLegendary, 1f);
							}
							
							String rareString = "a normal";
							if (cb.getRarity()==2) {
								rareString = "a rare";
							}
							else if (cb.getRarity()==3) {
								rareString = "a super-rare";
							}
							else if (cb.getRarity()==4) {
								rareString = "an epic";
							}
							else if (cb.getRarity()==5) {
								rareString = "a legendary";
							}
							
							

							engine.alertManager.alert("You received "+rareString+" "+cb.name+" charm!");
						}
						
					}
					else {
						// Later taps, while the mask is erasing or once it is erased, open the
						// details of a charm or item; currency cards do nothing here.
						CapsuleCard charmCard = charmIds.get(i);
						if (charmCard.isCharm) {
							StoreManager.CharmBase cb = engine.storeManager.getCharmBase(charmCard.id);
							// The base charm becomes the focus and the user charm focus is cleared
							// before the focus fragment opens.
							engine.storeManager.setFocusCharmBase(cb);
							engine.storeManager.forgetUserCharmFocus();
							engine.game.openFragment(EngineController.FragmentStateType.USER_CHARM_FOCUS,true);
						}
						if (charmCard.isItem) {
							StoreManager.ItemBase cb = engine.storeManager.getItemBase(charmCard.id);
							engine.storeManager.setFocusItemBase(cb);
							engine.storeManager.forgetUserItemFocus();
							engine.game.openFragment(EngineController.FragmentStateType.USER_ITEM_FOCUS,true);
						}
						
						
					}
					}
					catch (Exception e) {
						
					}
				}
				i++;
			}
			
		
	}

	@Override
	public void updateOpen(float delta) {
		
		// Skips the base open update until render has drawn for the full loading wait.
		if (waitAgeWhileLoading < this.waitTimeWhileLoading) {
			 
			 return;
		}
		
		super.updateOpen(delta);
	}
}
