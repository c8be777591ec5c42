/*
 * Shows a popup for one room group: a banner with the group name, an optional featured image, a
 * description pane, one join button and name label per room, plus close and like buttons. init
 * builds the widgets once, open sets the size fields and a provisional layout, clears the room
 * list and may ask netManager for group info, and onNewRooms rebuilds the full layout and per-room
 * buttons from a room list. render draws nothing until rooms is non-empty and relays the banner on
 * the first frame after each layout. updateInput maps a pressed button back to its room to join
 * it, and handles close and like. init must run before open, and open before onNewRooms, because
 * each reads state the previous one sets.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

public class RoomGroupFragment extends PopupFragmentBase {
	/**
	 * Edge length of the like button and base size of the close button, set in open from
	 * engine.mindim.
	 */
	float bHeightTop;
	Button close, likeButton, submit;
	Label roomDescriptionLabel;
	/**
	 * roomButtons, rooms and langLabels are parallel lists: onNewRooms builds one button and one
	 * label per room in room order, and updateInput maps a pressed button's index straight back
	 * into rooms.
	 */
	List<Button> roomButtons;
	List<RoomCG> rooms;
	List<Label> langLabels;
	Label customBanner;
	RoomGroupCG roomGroup;
	Rectangle imageBounds;
	Color joinGreen;
	float boardHeight, bannerHeight;
	Color middlePaneColor;
	Rectangle topArea;
	Rectangle bottomArea;
	float resizeAge;
	/**
	 * Set by open and onNewRooms and cleared by render after its first pass, so the banner is
	 * relaid exactly once per new layout, on the next drawn frame.
	 */
	boolean bannerNeedsRenderResize;
	float popupWidth;
	float imageWidth;
	/**
	 * True when roomGroup has a featured image; when false the image pane gets zero height.
	 */
	boolean hasPic;

	
	public RoomGroupFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
	}

	/**
	 * Places and sizes the banner label. When small is false it first reruns onNewRooms with the
	 * current rooms and description; that call sets bannerNeedsRenderResize and calls back here
	 * with small true, which lays out the banner without recursing further.
	 */
	private void resizeBanner(boolean small) {
		if (!bannerNeedsRenderResize) return;
		if (rooms == null || customBanner == null) return;
		
		if (!small) {
			this.onNewRooms(rooms, roomDescriptionLabel.getContent(), true);
		}
		
		customBanner.reset();
		// The banner hangs from the top of topArea: its bottom sits 7% of topArea height plus 83%
		// of bannerHeight below that edge, shifted left by 0.8% of the popup width.
		customBanner.setPosition(
						topArea.x - (currentBounds.width * 0.008f), 
						topArea.y + topArea.height 
							- (topArea.height * 0.07f)
							- (bannerHeight * 0.83f));
		
		customBanner.setSizeForceResize(currentBounds.width*0.50f, bannerHeight);
		customBanner.setTopPadding(bannerHeight * 0.29f);
		customBanner.setBottomPadding(bannerHeight * 0.26f);
		customBanner.setContent(roomGroup.getName() + " Rooms");
		customBanner.scheduleRescale();
	}	
	
	
	@Override
	public void close() {
		super.close();
	}

	@Override
	public void init() {
		super.init();
		
		joinGreen = Color.valueOf("2dbd41");
		middlePaneColor = Color.valueOf("d8d8d8");
		
		langLabels = new ArrayList<Label>();
		roomButtons = new ArrayList<Button>();
		rooms = new ArrayList<RoomCG>();
		
		topArea = new Rectangle(0, 0, 1, 1);
		bottomArea  = new Rectangle(0, 0, 1, 1);
		
		submit = new Button(engine, 0, 0, 1, 1, false);
		submit.setColor(Color.valueOf("2cbc40"));
		// The pressed colour is the submit green mixed halfway toward white.
		submit.setColorDepressed(Color.valueOf("2cbc40").lerp(
				Color.WHITE, 0.5f));
		submit.setTexture(engine.game.assetProvider.buttonShaded);
		submit.setIconShrinker(0.13f);
		submit.setWobbleReact(true);
		submit.setTextAlignment(Align.center);
		submit.setIgnoreIconForText(true);
		submit.setLabel(engine.languageManager
				.getLang("GENERAL_SIGNUP_JOIN"));
		submit.setSound(engine.game.assetProvider.buttonSound);
		
		likeButton = new Button(engine, 0, 0, 1, 1, true);
		likeButton.setColor(Color.WHITE);
		likeButton.setTexture(engine.game.assetProvider.happyFaceEmpty);
		likeButton.setIconShrinker(0.01f);
		likeButton.setWobbleReact(true);
		likeButton.setSound(engine.game.assetProvider.buttonSound);
		
		close = new Button(engine, 0, 0, 1, 1, true);
		close.setTexture(engine.game.assetProvider.roomPopupClose);
		
		close.setColor(new Color(1f, 1f, 1f, 1f));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));

		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
		
		roomDescriptionLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
		roomDescriptionLabel.setCenterVertically(false);
		
		roomDescriptionLabel.setColor(Color.BLACK);
		roomDescriptionLabel.setAlign(Align.top | Align.left);
		roomDescriptionLabel.setSidePadding(engine.mindim * 0.095f);
		roomDescriptionLabel.setTopPadding(engine.mindim * 0.05f);
		roomDescriptionLabel.setBottomPadding(engine.mindim * 0.02f);
		roomDescriptionLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		roomDescriptionLabel.setSingleLine(false);
		
		customBanner = new Label(
				engine,
				engine.game.assetProvider.fontMain,
				engine.game.assetProvider.fontScaleLarge);

		customBanner.setColor(Color.BLACK);
		customBanner.setAlign(Align.left);
		customBanner.setSidePadding(engine.mindim * 0.03f);
		customBanner.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall);
		customBanner.setSingleLine(true);
		customBanner.setCenterVertically(true);
		
		imageBounds = new Rectangle(0, 0, 1, 1);
		
		// The popup draws its own panels in render instead of the base background.
		this.setBgVisible(false);
	}
	
	
	/**
	 * Rebuilds the whole layout from a room list. It reads bannerHeight, popupWidth, imageWidth
	 * and bHeightTop, which only open sets, so open must have run first.
	 */
	public void onNewRooms(List<RoomCG> newRooms, String description, boolean skipBannerResize) {
		SmartLog.log("RoomGroupFragment onNewRooms()");
		bannerNeedsRenderResize = true;
		this.rooms = newRooms;
		langLabels.clear();
		roomButtons.clear();
		
		// The room count picks a size band: more than 10 is lots, 7 to 10 is many, 2 to 6 is few,
		// and 0 or 1 falls through to the smallest join pane.
		boolean lots =false,  many = false, few = false;
		if (newRooms.size() > 10) {
			lots = true;
		} else if (newRooms.size() > 6) {
			many = true;
		} else if (newRooms.size() > 1){
			few = true;
		}
		
		this.roomGroup = engine.roomManager.getPopupRoomGroup();
		
		roomDescriptionLabel.setContent(description);
		
		hasPic = false;
		if (roomGroup.getFeaturedImage() != null) {
			hasPic = true;
		}
				
		float padding = engine.mindim * 0.07f;
		float paneHeight = imageWidth * 0.65f;
		if (engine.landscape) paneHeight = engine.mindim * 0.25f;
		
		float descHeight = engine.mindim * 0.23f;
		if (engine.landscape) descHeight = engine.mindim * 0.12f;
		// Without a featured image the image pane collapses to zero height, so the description
		// moves up directly under the banner.
		if (hasPic == false) {
			paneHeight = 0;
		}
		
		float imageFrameHeight =paneHeight * 0.97f;
		float imageFrameWidth = imageWidth * 0.97f;
		
		float joinPaneHeight = 0;
		if (lots) {
			if (engine.landscape) joinPaneHeight = engine.mindim * 0.35f;
			else joinPaneHeight = engine.mindim * 0.55f;
		} else if (many) {
			if (engine.landscape) joinPaneHeight = engine.mindim * 0.30f;
			else joinPaneHeight = engine.mindim * 0.48f;
		} else if (few) {
			if (engine.landscape) joinPaneHeight = engine.mindim * 0.25f;
			else joinPaneHeight = engine.mindim * 0.32f;
		} else {
			if (engine.landscape) joinPaneHeight = engine.mindim * 0.2f;
			else joinPaneHeight = engine.mindim * 0.25f;
		}

		// Popup height stacks banner, image pane, description, join pane and padding; for example,
		// portrait with 8 rooms gives a join pane of mindim*0.48 on top of the other parts.
		float height = bannerHeight + paneHeight + descHeight + joinPaneHeight + padding;
	
		// The bottom edge sits at 70% of the leftover vertical space; y grows upward here, as the
		// top area placement at y plus height shows, so more free space is left below the popup
		// than above.
		if (engine.landscape) {
			this.currentBounds.set(
					engine.width * 0.25f, 
					(engine.height - height) * 0.7f, 
					popupWidth, 
					height);
			
			submit.set(
					currentBounds.x + (currentBounds.width * 0.55f), 
					currentBounds.y + (currentBounds.height * 0.01f), 
					(currentBounds.width * 0.44f), 
					engine.mindim*0.1f, 
					false);
		} else {
			this.currentBounds.set(
					engine.width * 0.03f, 
					(engine.height - height) * 0.7f, 
					popupWidth, 
					height);
			
			submit.set(
					currentBounds.x + (currentBounds.width * 0.62f), 
					currentBounds.y + (currentBounds.height * 0.01f), 
					(currentBounds.width * 0.35f), 
					engine.mindim*0.1f, 
					false);
		}

		
		//layout rects
		if (engine.landscape) {
			imageBounds.set(
					currentBounds.x + ((popupWidth - imageFrameWidth) * 0.5f), 
					currentBounds.y + currentBounds.height - (bannerHeight) - paneHeight - (padding*0.12f),
					imageFrameWidth,
					imageFrameHeight);
		} else {
			imageBounds.set(
					currentBounds.x + ((popupWidth - imageFrameWidth) * 0.5f), 
					currentBounds.y + currentBounds.height - (bannerHeight) - paneHeight - (padding*0.12f),
					imageFrameWidth,
					imageFrameHeight);
		}
		
		
		if (hasPic) {
			roomDescriptionLabel.setPosition(
					currentBounds.x - (currentBounds.width * 0.015f), 
					currentBounds.y + currentBounds.height - bannerHeight - paneHeight - (descHeight) - (padding*0.55f));
			
			roomDescriptionLabel.setSize(currentBounds.width*1.03f, (descHeight));
		} else {
			roomDescriptionLabel.setPosition(
					currentBounds.x - (currentBounds.width * 0.015f), 
					currentBounds.y + currentBounds.height - bannerHeight - paneHeight - (descHeight) - (padding*0.55f));
			
			roomDescriptionLabel.setSize(currentBounds.width*1.03f, (descHeight));
		}
		
		close.setWobbleReact(true);
		submit.setWobbleReact(true);
		
		// More than 4 rooms switches the join list to two columns.
		boolean columns = false;
		if (newRooms.size() > 4) {
			columns = true;
		}
		
		// topArea spans the banner, image pane and half the padding at the top of the popup;
		// bottomArea spans the join pane at the bottom. render draws their backgrounds from these.
		topArea.set(
				currentBounds.x, 
				currentBounds.y -bannerHeight 
						+ currentBounds.height 
						- paneHeight - (padding*0.5f), 
				currentBounds.width, 
				bannerHeight + paneHeight + (padding*0.5f)); 
		
		bottomArea.set(
				currentBounds.x, 
				currentBounds.y, 
				currentBounds.width, 
				joinPaneHeight + (padding * 0.45f));
		
		boardHeight = topArea.width * 0.045f;
		
		// The banner has to be placed before likeButton, whose y is taken from the banner's
		// position.
		resizeBanner(true);
		
		close.set(currentBounds.x + (currentBounds.width * 1f) - (bHeightTop*1.1f), 
				currentBounds.y + (currentBounds.height * 1f) - (bHeightTop*1.1f), 
				bHeightTop*1.4f, bHeightTop*1.4f, true);
		
		likeButton.set(currentBounds.x + (currentBounds.width * 1f) - (bHeightTop*2.75f), 
				customBanner.getY() + (customBanner.getHeight()*0.2f), 
				bHeightTop, bHeightTop, true);
		
		float padding2 = (padding* 0.88f);
		// Row height is the join pane split by the row count; in column mode there are ceil(n/2)
		// rows, e.g. 5 rooms give (5+1)/2 = 3 rows. With 0 rooms the loop below never runs, so the
		// value is unused.
		float iconHeight = joinPaneHeight / rooms.size();
		if (columns) {
			iconHeight = joinPaneHeight / (((rooms.size() % 2 == 0) ? rooms.size() : (rooms.size() + 1)) / 2f);
		}

		// The width band for every join button comes from the first room's name, as 5 plus its
		// length. A name under 8 characters gives the narrow band, 8 to 12 the medium one, and 13
		// or more the wide one; with no first room the default of 18 also gives the wide one.
		int identicalBAndLStamp = 18;
		if (rooms.size() > 0 && rooms.get(0) != null) {
			identicalBAndLStamp = 5 + rooms.get(0).getName().length();
		}
		
		 // x is a vertical cursor that starts just below the description pane. It drops one row
		 // height per room, or in column mode only on even indices so each pair shares a row.
		 float x = currentBounds.y + currentBounds.height - bannerHeight - paneHeight - (descHeight) - padding2;
		int i = 0;
		for (RoomCG r : rooms) {
			if (columns == false || (i % 2 == 0)) {
				x -= iconHeight;
			}
			Button b;
			b = new Button(engine, 0, 0, 1, 1, false);
			
			b.setTexture(engine.game.assetProvider.buttonShaded);
			b.setColor(new Color(.9f, .9f, .9f, 1f));
			b.setWobbleReact(true);
			b.setSound(engine.game.assetProvider.buttonSound);
			
			// Replaces the light grey set a few lines above.
			b.setColor(joinGreen);
			
			Label lb = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.99f);
			lb.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
			lb.setColor(Color.DARK_GRAY);
			lb.setSingleLine(true);
			lb.setCenterVertically(true);
			lb.setContent(r.getName() + " (" + r.getUserCount(true) +")");

			float xPos = 	currentBounds.x 
						+ (currentBounds.width * 0.68f);
			float width = 	currentBounds.width * 0.53f;
			height= 	currentBounds.width * 0.25f;
			
			if (identicalBAndLStamp< 13) {
				// short first room name: narrower label
				width = 	currentBounds.width * 0.37f;
				xPos = 	currentBounds.x 
					+ (currentBounds.width * 0.50f);
			} else if (identicalBAndLStamp < 18) {
				// medium first room name: medium label
				width = 	currentBounds.width * 0.45f;
				xPos = 	currentBounds.x 
						+ (currentBounds.width * 0.62f);
			}
			
			if (columns) {
				//calculate offset for left side or right side
				width= 	currentBounds.width * 0.30f;
				height= 	currentBounds.width * 0.11f;
				xPos = 	currentBounds.x 
						+ (currentBounds.width * ((i %2 == 0) ? 0.38f : 0.81f));
			}
			
			// Button height is 90% of the row, capped at mindim*0.07 so short lists with tall rows
			// don't get oversized buttons.
			float height2 = iconHeight * 0.9f;
			if (height2 > engine.mindim * 0.07f) {
				height2 = engine.mindim * 0.07f;
			}
			if (columns) {
				if (height2 > engine.mindim *  0.09f) {
					height2 = engine.mindim *  0.09f;
				}
			}

			// The button is centred vertically in its row. Its label sits 1.04 button widths to
			// its left and shows the room name and user count.
			b.set(xPos, x + (iconHeight * 0.5f) - (height2 * 0.5f), width, height2, false);
			
			b.setWobbleReact(true);
			lb.setPosition(xPos + (width * -1.04f), x + (iconHeight * 0.5f)- (height2 * 0.5f * 0.95f));
			lb.setSize(width, height2 * 0.95f);
			
			b.setLabel(engine.languageManager
					.getLang("GENERAL_SIGNUP_JOIN"));
			langLabels.add(lb);
			
			roomButtons.add(b);
			i++;
		}
		
		
		updateFavButtonDisplay();
	}

	@Override
	public void open(boolean forceOpen) {
		super.open(forceOpen);
		
		// This uses roomGroup as it stood before the call; the field is reloaded from roomManager
		// further down.
		if (forceOpen) {
			if (roomGroup != null) {
				engine.netManager.getRoomGroupInfo(roomGroup);
			}
		}
		resizeAge = 0;
		bannerNeedsRenderResize = true;
		
		// These lists are cleared here, and onNewRooms clears the buttons and labels before rebuilding them.
		langLabels.clear();
		roomButtons.clear();
		// Emptying rooms makes render return early until onNewRooms supplies a list.
		rooms.clear();
		
		// These sizes feed the layout in onNewRooms; in landscape the popup takes half the screen
		// width instead of 94%.
		bannerHeight = (engine.mindim * 0.14f);
		popupWidth = engine.width * 0.94f;
		if (engine.landscape) popupWidth = engine.width * 0.5f;
		
		imageWidth = popupWidth * 0.7f;
		if (engine.landscape) imageWidth = popupWidth * 0.64f;
		
		bHeightTop = engine.mindim * 0.07f;

		
		roomGroup = engine.roomManager.getPopupRoomGroup();
		
		customBanner.setContent("");
		roomDescriptionLabel.setContent(
				roomGroup.getName() +
				"rooms afdas werkljklwer jklerewr jlkwerjwe fdslfsjdfkl wejrklej lkwer mds,m, jklsdfjsd werkewjr msdfklsdf");
		
		hasPic = false;
		if (roomGroup.getFeaturedImage() != null) {
			hasPic = true;
		}
		
		// These are provisional bounds used before rooms arrive; onNewRooms replaces them with
		// bounds computed from the room count.
		if (engine.landscape) {
			if (hasPic) {
				currentBounds.set(
					engine.width * 0.03f,
					engine.height * 0.21f,
					engine.width * 0.94f,
					engine.height * 0.73f
					);
			} else {
				currentBounds.set(
					engine.width * 0.03f,
					engine.height * 0.38f,
					engine.width * 0.94f,
					engine.height * 0.37f
					);
			}
			
			submit.set(
					currentBounds.x + (currentBounds.width * 0.55f), 
					currentBounds.y + (currentBounds.height * 0.01f), 
					(currentBounds.width * 0.44f), 
					engine.mindim*0.1f, 
					false);
		} else {
			if (hasPic) {
				currentBounds.set(
					engine.width * 0.03f,
					engine.height * 0.25f,
					engine.width * 0.94f,
					engine.height * 0.66f
					);
			} else {
				currentBounds.set(
					engine.width * 0.03f,
					engine.height * 0.45f,
					engine.width * 0.94f,
					engine.height * 0.36f
					);
			}
			
			submit.set(
					currentBounds.x + (currentBounds.width * 0.62f), 
					currentBounds.y + (currentBounds.height * 0.01f), 
					(currentBounds.width * 0.35f), 
					engine.mindim*0.1f, 
					false);
		}
		
		
		
		close.set(currentBounds.x + (currentBounds.width * 1f) - (bHeightTop*1.25f), 
				currentBounds.y + (currentBounds.height * 1f) - (bHeightTop*1.3f), 
				bHeightTop, bHeightTop, true);
		
		likeButton.set(currentBounds.x + (currentBounds.width * 1f) - (bHeightTop*2.65f), 
				currentBounds.y + (currentBounds.height * 1f) - (bHeightTop*1.3f), 
				bHeightTop, bHeightTop, true);
		
		
		if (hasPic) {
			roomDescriptionLabel.setPosition(
					currentBounds.x - (currentBounds.width * 0.015f), 
					currentBounds.y + (currentBounds.height * 0.40f));
			
			roomDescriptionLabel.setSize(currentBounds.width*1.03f, (currentBounds.height*0.1f));
		} else {
			roomDescriptionLabel.setPosition(
					currentBounds.x - (currentBounds.width * 0.015f), 
					currentBounds.y + (currentBounds.height * 0.64f));
			
			roomDescriptionLabel.setSize(currentBounds.width*1.03f, (currentBounds.height*0.2f));
		}
		
		close.setWobbleReact(true);
		submit.setWobbleReact(true);
	}

	@Override
	public void preload() {
		super.preload();
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		// Nothing is drawn, not even the base popup, while rooms is empty.
		if (rooms.size() < 1) return;
		
		super.render(batch, delta);
		
		
		
		// On the first frame after a layout change the banner is relaid through
		// resizeBanner(false), which reruns onNewRooms; the flag is then cleared so this happens
		// once.
		if (bannerNeedsRenderResize) resizeBanner(false);
		bannerNeedsRenderResize = false;
		
		batch.begin();
		batch.setColor(1f, 1f, 1f, 0.7f);
		
		batch.setColor(1f, 1f, 1f, 1f);
		
		
		//top area
		batch.draw(engine.game.assetProvider.roomPopupTop, 
				topArea.x, 
				topArea.y - (engine.mindim *0.01f), 
				topArea.width, 
				topArea.height + (engine.mindim * 0.01f));
		
		
		batch.draw(engine.game.assetProvider.roomPopupBottom, 
				bottomArea.x, 
				bottomArea.y - (bottomArea.height * 0.1f), 
				bottomArea.width, 
				bottomArea.height * 1.2f);
		
		//draw board
		if (hasPic) {
			batch.draw(engine.game.assetProvider.roomPopupBoard, 
					topArea.x, 
					topArea.y 
					+ topArea.height 
					- (topArea.height * 0.07f), 
					
					topArea.width, 
					boardHeight);
		} else {
			batch.draw(engine.game.assetProvider.roomPopupBoard, 
					topArea.x, 
					topArea.y 
					+ topArea.height 
					- (topArea.height * 0.14f), 
					
					topArea.width, 
					boardHeight);
		}
		
		
		//banner
		batch.draw(engine.game.assetProvider.roomPopupBanner, 
				customBanner.getX(), 
				customBanner.getY() + (customBanner.getHeight() * 0.03f), 
				customBanner.getWidth(), 
				customBanner.getHeight() * 0.7f);
		
		
		// fontMain is a shared asset; its colour and scale are set before each group of text and
		// stay at those values after this method returns.
		engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		// The frame is drawn a little larger than imageBounds (3% further left, 6% lower, 107%
		// wide, 110% tall), then the featured image is rendered inside it.
		if (roomGroup.getFeaturedImage() != null) {
			if (hasPic) {
				batch.setColor(1f, 1f, 1f, 1f);
				batch.draw(engine.game.assetProvider.roomPopupFrame,
						imageBounds.getX() - (imageBounds.getWidth()*0.03f),
								imageBounds.getY() - (imageBounds.getHeight() * 0.06f),
								imageBounds.getWidth()*1.07f,
								imageBounds.getHeight()*1.10f
								);
				
				roomGroup.getFeaturedImage().render(
						batch,
						 delta, 
						 imageBounds);
			}
		}
		
		
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
	
		engine.game.assetProvider.fontMain.setColor(.1f, .1f, .1f, 1f);
		batch.setColor(1f, 1f, 1f, 1f);
		
		engine.game.assetProvider.fontMain.setColor(.1f, .1f, .1f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.92f);
		batch.setColor(1f, 1f, 1f, 0.5f);
		// A thin half-alpha shadow strip along the pane's lower edge; the middle pane drawn next
		// covers its upper part.
		batch.draw(engine.game.assetProvider.paneShadow, 
				roomDescriptionLabel.getX(),
				roomDescriptionLabel.getY() - (engine.mindim*0.005f), 
				roomDescriptionLabel.getWidth(), 
				engine.mindim * 0.012f);
		
		batch.setColor(middlePaneColor);
		batch.setColor(1f, 1f, 1f, 1f);
		
		batch.draw(engine.game.assetProvider.roomPopupMiddle,
				roomDescriptionLabel.getX(),
				roomDescriptionLabel.getY(),
				roomDescriptionLabel.getWidth(),
				roomDescriptionLabel.getHeight());
		
		roomDescriptionLabel.render(batch, delta, 1f);
		
		customBanner.render(batch, delta, 1f);
		
		
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		if (roomButtons != null) {
			if (roomButtons.size() > 0) {
				// Each join button is drawn with its text, and all room labels are drawn after the
				// buttons.
				for (Button b: roomButtons) {
					b.render(batch, delta);
					b.renderTextLabel(batch, 
							engine.game.assetProvider.fontMain, 
							engine.game.assetProvider.fontScaleMedium * 0.6f, 
							1f,
							delta);
				}
				for (Label l: langLabels) {
					l.render(batch, delta, 1f);
				}
			}
		}
		
		close.render(batch, delta);
		likeButton.render(batch, delta);
		
		batch.end();
	}
	
	/**
	 * Toggles the favourite state, keeping the self favourites list, netManager, the roomGroup
	 * flag and the game notification in step. The contains checks avoid duplicate entries and
	 * removing absent ones. The icon is then refreshed, and tracking errors are swallowed so they
	 * don't interrupt the toggle.
	 */
	public void starPressed() {
		if (!roomGroup.isFavorite()) {
			if (!engine.initializer.getSelf().favorites.contains(roomGroup)) {
				engine.initializer.getSelf().favorites.add(roomGroup);
			}
			
			engine.netManager.setFavoriteRoomGroup(roomGroup, true);
			roomGroup.setFavorite(true);
			engine.game.roomLikingUpdatedInPopup(roomGroup);
		} else {
			if (engine.initializer.getSelf().favorites.contains(roomGroup)) {
				engine.initializer.getSelf().favorites.remove(roomGroup);
			}
			
			engine.netManager.setFavoriteRoomGroup(roomGroup, false);
			roomGroup.setFavorite(false);
			engine.game.roomLikingUpdatedInPopup(roomGroup);
		}
		updateFavButtonDisplay();
		try {
		engine.actionResolver.trackEvent("Room Group Popup", "fav: " + roomGroup.getName(), "like: " + roomGroup.isFavorite());
		} catch (Exception e) {}
	}
	
	/**
	 * Sets the like button to the empty face when the group is not a favourite and the filled face
	 * when it is; does nothing while no group is loaded.
	 */
	public void updateFavButtonDisplay() {
		if (roomGroup == null) return;
		
		if (roomGroup.isFavorite() == false) {
			likeButton.setTexture(
					engine.game.assetProvider.happyFaceEmpty);
		} else {
			likeButton.setTexture(
					engine.game.assetProvider.happyFace);
		}
	}
	
	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		int i;
		boolean passFlag = true;
		try {
		if (roomButtons != null) {
			if (roomButtons.size() > 0) {
				i = 0;
				// Index i matches rooms because both lists are built in the same order. The first
				// pressed button joins its room, closes the room list fragment and this popup,
				// moves to HOME and stops the scan. Any exception, such as rooms being shorter
				// than the buttons, is logged instead of thrown.
				for (Button r: roomButtons) {
					if (r.checkInput()) {
						RoomCG room = rooms.get(i);
						engine.netManager.joinRoom(room, roomGroup);
						engine.game.closeFragment(EngineController.FragmentStateType.ROOM_LIST_TILES);
						close();
						engine.transitionManager.transitionTo(EngineController.EngineStateType.HOME, false);
						break;
					}
					i++;
				}
			}
		}
		} catch (Exception e) {
			SmartLog.logError(e);
		}
		
		submit.checkInput();
		boolean temp = submit.depressed;
		// Pressing close clears passFlag, so the like button is not checked in the same frame
		// after the popup has closed.
		if (close.checkInputWide()) {
			this.close();
			passFlag = false;
		}

		if (!passFlag) return;
		
		if (likeButton.checkInput()) {
			starPressed();
		}

		if (!passFlag) return;
		
		submit.checkInput();
	}

	}
