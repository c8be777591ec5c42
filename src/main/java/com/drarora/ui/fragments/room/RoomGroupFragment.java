/*
 * Shows a popup for one room group: a title banner, an optional featured image, a description
 * pane, a join button and label per room, and close, like and owner-only edit buttons. open sizes
 * the popup from the screen, clears the room lists and sets a provisional layout. onNewRooms then
 * takes the rooms and description and computes the final height from room count, orientation and
 * image presence, building index-aligned roomButtons and langLabels. render draws nothing until
 * rooms arrive, and on the first frame after a layout request it lays out the banner. updateInput
 * turns presses into joining a room, closing, favoriting or editing.
 */
package com.drarora.ui.fragments.room;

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

/**
 * Both open and onNewRooms re-read the group from engine.roomManager.getPopupRoomGroup. Call open
 * before onNewRooms, because onNewRooms depends on bannerHeight, popupWidth, imageWidth and
 * bHeightTop, which only open sets.
 */
public class RoomGroupFragment extends PopupFragmentBase {

    Color middlePaneColor;

    /**
     * Holds one name label per room, in the same order as rooms and roomButtons. The list is
     * rebuilt on every onNewRooms and emptied by open.
     */
    List<Label> langLabels;

    Color joinGreen;

    /**
     * Set to 14% of engine.mindim in open. It feeds the popup's full height, the top area and the
     * banner label's size and padding.
     */
    float bannerHeight;

    /**
     * Set as a fraction of popupWidth in open, 70% in portrait or 64% in landscape. In portrait it
     * also sets the image height (65% of this width).
     */
    float imageWidth;

    /**
     * Side length of the like and edit icons; the close button is 1.4 times this after onNewRooms.
     * It is 7% of engine.mindim.
     */
    float bHeightTop;

    float popupWidth;

    /**
     * Height of the board strip drawn across the top in render, equal to 4.5% of topArea's width.
     */
    float boardHeight;

    Button submit;

    Button likeButton;

    Button editButton;

    /**
     * Regions for the top and bottom background art in render, set by onNewRooms relative to
     * currentBounds.
     */
    Rectangle topArea;

    Rectangle bottomArea;

    /**
     * Set by open and onNewRooms and cleared at the end of each render. While it is true,
     * resizeBanner does its work; otherwise it returns at once.
     */
    boolean bannerNeedsRenderResize;

    List<Button> roomButtons;

    List<RoomCG> rooms;

    RoomGroupCG roomGroup;

    float resizeAge;

    Button close;

    Label customBanner;

    Label roomDescriptionLabel;

    /**
     * True when the group has a featured image. When false, the image row collapses to zero height
     * and render skips the frame and image.
     */
    boolean hasPic;

    /**
     * True only when the group is custom and its ownerId equals the current user's id. It gates
     * both drawing and input of the edit button.
     */
    boolean showEditButton;

    Rectangle imageBounds;

    public RoomGroupFragment(EngineController gameIn, EngineController.FragmentStateType fragmentState) {
        super(gameIn, fragmentState);
    }

    /**
     * Creates every widget with placeholder 1x1 bounds and fixed styling. Real positions are
     * assigned later by open and onNewRooms.
     */
    public void init() {
        super.init();

        this.joinGreen = Color.valueOf("2dbd41");

        this.middlePaneColor = Color.valueOf("d8d8d8");

        this.langLabels = new ArrayList<Label>();

        this.roomButtons = new ArrayList<Button>();

        this.rooms = new ArrayList<RoomCG>();

        this.topArea = new Rectangle(0, 0, 1, 1);

        this.bottomArea = new Rectangle(0, 0, 1, 1);

        this.submit = new Button(engine, 0, 0, 1, 1, false);
        this.submit.setColor(Color.valueOf("2cbc40"));
        // The pressed colour is the same green blended halfway toward white.
        this.submit.setColorDepressed(Color.valueOf("2cbc40").lerp(Color.WHITE, 0.5f));
        this.submit.setTexture(engine.game.assetProvider.buttonShaded);
        this.submit.setIconShrinker(0.13f);
        this.submit.setWobbleReact(true);
        this.submit.setTextAlignment(Align.center);
        this.submit.setIgnoreIconForText(true);
        this.submit.setLabel(engine.languageManager.getLang("GENERAL_SIGNUP_JOIN"));
        this.submit.setSound(engine.game.assetProvider.buttonSound);

        // The texture starts as the empty face, and updateFavButtonDisplay swaps it to match the
        // group's favorite state.
        this.likeButton = new Button(engine, 0, 0, 1, 1, true);
        this.likeButton.setColor(Color.WHITE);
        this.likeButton.setTexture(engine.game.assetProvider.happyFaceEmpty);
        this.likeButton.setIconShrinker(0.01f);
        this.likeButton.setWobbleReact(true);
        this.likeButton.setSound(engine.game.assetProvider.buttonSound);

        this.editButton = new Button(engine, 0, 0, 1, 1, true);
        this.editButton.setColor(Color.WHITE);
        this.editButton.setTexture(engine.game.assetProvider.pencil);
        this.editButton.setIconShrinker(0.01f);
        this.editButton.setWobbleReact(true);
        this.editButton.setSound(engine.game.assetProvider.buttonSound);

        this.close = new Button(engine, 0, 0, 1, 1, true);
        this.close.setTexture(engine.game.assetProvider.roomPopupClose);
        this.close.setColor(new Color(1f, 1f, 1f, 1f));
        this.close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        this.close.setWobbleReact(true);
        this.close.setSound(engine.game.assetProvider.buttonSound);

        // Multi-line, top-left aligned and not vertically centered, so long descriptions wrap
        // downward from the top of the pane. The font may shrink to 70% of the extra-small scale
        // to fit.
        this.roomDescriptionLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        this.roomDescriptionLabel.setCenterVertically(false);
        this.roomDescriptionLabel.setColor(Color.BLACK);
        this.roomDescriptionLabel.setAlign(Align.topLeft);
        this.roomDescriptionLabel.setSidePadding(engine.mindim * 0.095f);
        this.roomDescriptionLabel.setTopPadding(engine.mindim * 0.05f);
        this.roomDescriptionLabel.setBottomPadding(engine.mindim * 0.02f);
        this.roomDescriptionLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        this.roomDescriptionLabel.setSingleLine(false);

        this.customBanner = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
        this.customBanner.setColor(Color.BLACK);
        this.customBanner.setAlign(Align.left);
        this.customBanner.setSidePadding(engine.mindim * 0.03f);
        this.customBanner.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall);
        this.customBanner.setSingleLine(true);
        this.customBanner.setCenterVertically(true);

        this.imageBounds = new Rectangle(0, 0, 1, 1);

        // The base background is turned off because render paints the popup's own top, middle and
        // bottom art.
        this.setBgVisible(false);
    }

    /**
     * With checkState false (the call from render), it first re-runs onNewRooms on the current
     * rooms and description so all geometry is recomputed. That inner run calls back here with
     * true, which skips the re-run, so there is no further recursion. onNewRooms leaves
     * bannerNeedsRenderResize true, and render clears it afterward.
     */
    private void resizeBanner(boolean checkState) {
        if (!this.bannerNeedsRenderResize) return;

        if (this.rooms == null || this.customBanner == null) return;

        if (!checkState) this.onNewRooms(this.rooms, this.roomDescriptionLabel.getContent(), true);

        this.customBanner.reset();
        // The banner starts slightly left of the top area. Its top sits 7% of the top area's
        // height below the area's top edge, and it lets 17% of its own height rise above that
        // point.
        this.customBanner.setPosition(this.topArea.x - this.currentBounds.width * 0.008f, this.topArea.y + this.topArea.height - this.topArea.height * 0.07f - this.bannerHeight * 0.83f);
        // Half the popup width wide, forced to resize so the scheduled rescale fits the text to
        // the new box.
        this.customBanner.setSizeForceResize(this.currentBounds.width * 0.5f, this.bannerHeight);
        this.customBanner.setTopPadding(this.bannerHeight * 0.29f);
        this.customBanner.setBottomPadding(this.bannerHeight * 0.26f);
        // roomGroup must be set here. The name is dereferenced without a check.
        this.customBanner.setContent(roomGroup.getName() + " Rooms");
        this.customBanner.scheduleRescale();
    }

    public void close() {
        super.close();

    }

    /**
     * Lays out the whole popup for the given rooms. The order matters: bounds first, then areas,
     * then the banner, then the icons that align to the banner, then one row per room.
     */
    public void onNewRooms(List<RoomCG> rooms, String description, boolean justResizeIt) {
        SmartLog.log("RoomGroupFragment onNewRooms()");

        this.bannerNeedsRenderResize = true;

        this.rooms = rooms;

        this.roomGroup = engine.roomManager.getPopupRoomGroup();
        this.showEditButton = false;
        // The edit button is reset to hidden on every layout and shown only when the current user
        // owns this custom group.
        if (roomGroup.isCustom && roomGroup.ownerId == engine.initializer.getSelf().id) {
            this.showEditButton = true;
        }

        boolean tooManyRooms = false;
        boolean kindaManyRooms = false;
        boolean notManyRooms = false;

        // Room-count bands: more than 10, 7 to 10, 2 to 6, and 0 or 1. Each band selects a list
        // height below, smaller in landscape.
        if (rooms.size() > 10) {
            tooManyRooms = true;
        } else if (rooms.size() > 6) {
            kindaManyRooms = true;
        } else if (rooms.size() > 1) {
            notManyRooms = true;
        }

        roomDescriptionLabel.setContent(description);
        this.hasPic = false;
        if (roomGroup.getFeaturedImage() != null) {
            this.hasPic = true;
        }

        float topPadding = engine.mindim * 0.07f;
        float image1Height = imageWidth * 0.65f;
        if (engine.landscape) image1Height = engine.mindim * 0.25f;
        float image2Height = engine.mindim * 0.23f;
        if (engine.landscape) image2Height = engine.mindim * 0.12f;

        // Without a picture the image row takes no height, which pulls the description and list up
        // under the banner.
        if (!hasPic) image1Height = 0;

        // The drawn image is 97% of its slot in both width and height, which leaves a margin for
        // the frame drawn around it in render.
        float imageFiddler = 0.97f;

        float fullHeight = 0;

        float listHeight;

        float imageHeight = image1Height * imageFiddler;

        float scaledImageWidth = imageWidth * imageFiddler;

        if (tooManyRooms) {
            listHeight = 0.55f;

            if (engine.landscape) listHeight = 0.35f;
        } else if (kindaManyRooms) {
            listHeight = 0.48f;

            if (engine.landscape) listHeight = 0.3f;
        } else if (notManyRooms) {
            listHeight = 0.32f;

            if (engine.landscape) listHeight = 0.25f;
        } else {
            listHeight = 0.25f;

            if (engine.landscape) listHeight = 0.2f;
        }

        // The list height is a fraction of mindim. For example, 8 rooms in portrait give 0.48 ×
        // mindim.
        listHeight *= engine.mindim;

        // For example, in portrait with mindim 1000, no picture and 3 rooms: 140 banner + 0 image
        // + 230 description + 320 list + 70 padding = 760.
        fullHeight += bannerHeight + image1Height + image2Height + listHeight + topPadding;

        if (engine.landscape) {
            // The popup's y puts 70% of the spare vertical space below it, so it sits above
            // center. Landscape uses x = 25% of width with popupWidth = 50%, and portrait uses x =
            // 3% with 94%, so both are horizontally centered.
            currentBounds.set(engine.width * 0.25f, (engine.height - fullHeight) * 0.7f, popupWidth, fullHeight);
            // The join button sits at the lower right, 1% of the popup height above its bottom
            // edge and 10% of mindim tall.
            this.submit.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 0.01f, currentBounds.width * 0.44f, engine.mindim * 0.1f, false);
        } else {
            currentBounds.set(engine.width * 0.03f, (engine.height - fullHeight) * 0.7f, popupWidth, fullHeight);
            this.submit.set(currentBounds.x + currentBounds.width * 0.62f, currentBounds.y + currentBounds.height * 0.01f, currentBounds.width * 0.35f, engine.mindim * 0.1f, false);
        }

        if (engine.landscape) {
            // The image is horizontally centered in the popup. Its slot starts just under the
            // banner and padding at the top.
            this.imageBounds.set(currentBounds.x + (popupWidth - scaledImageWidth) * 0.5f, currentBounds.y + currentBounds.height - bannerHeight - image1Height - topPadding * 0.12f, scaledImageWidth, imageHeight);
        } else {
            this.imageBounds.set(currentBounds.x + (popupWidth - scaledImageWidth) * 0.5f, currentBounds.y + currentBounds.height - bannerHeight - image1Height - topPadding * 0.12f, scaledImageWidth, imageHeight);
        }

        if (hasPic) {
            // The description pane sits directly below the image slot and is image2Height tall. It
            // is widened to 103% and shifted left by 1.5% so it overhangs both sides equally.
            this.roomDescriptionLabel.setPosition(currentBounds.x - currentBounds.width * 0.015f, currentBounds.y + currentBounds.height - bannerHeight - image1Height - image2Height - topPadding * 0.55f);
            this.roomDescriptionLabel.setSize(currentBounds.width * 1.03f, image2Height);
        } else {
            this.roomDescriptionLabel.setPosition(currentBounds.x - currentBounds.width * 0.015f, currentBounds.y + currentBounds.height - bannerHeight - image1Height - image2Height - topPadding * 0.55f);
            this.roomDescriptionLabel.setSize(currentBounds.width * 1.03f, image2Height);
        }

        this.close.setWobbleReact(true);
        this.submit.setWobbleReact(true);

        boolean splitByColumn = false;

        // More than 4 rooms switch to two columns, one room per column in each row.
        if (rooms.size() > 4) {
            splitByColumn = true;
        }

        // The top area spans the banner, the image and half the padding down from the popup's top.
        // The bottom area rises from the popup's bottom by the list height plus 45% of the
        // padding.
        this.topArea.set(currentBounds.x, currentBounds.y + currentBounds.height - bannerHeight - image1Height - topPadding * 0.5f, currentBounds.width, bannerHeight + image1Height + topPadding * 0.5f);
        this.bottomArea.set(currentBounds.x, currentBounds.y, currentBounds.width, listHeight + topPadding * 0.45f);

        this.boardHeight = topArea.width * 0.045f;

        // The banner must be positioned before the like and edit buttons below, because they read
        // customBanner's y and height. bannerNeedsRenderResize was just set true, so this call
        // does the work.
        this.resizeBanner(true);

        this.close.set(currentBounds.x + currentBounds.width * 1f - bHeightTop * 1.1f, currentBounds.y + currentBounds.height * 1f - bHeightTop * 1.1f, bHeightTop * 1.4f, bHeightTop * 1.4f, true);
        this.likeButton.set(currentBounds.x + currentBounds.width * 1f - bHeightTop * 2.75f, this.customBanner.getY() + this.customBanner.getHeight() * 0.2f, bHeightTop, bHeightTop, true);
        this.editButton.set(currentBounds.x + currentBounds.width * 1f - bHeightTop * 4.15f, this.customBanner.getY() + this.customBanner.getHeight() * 0.2f, bHeightTop, bHeightTop, true);

        // yDraw starts at the bottom of the description pane. Each row subtracts deltaY before
        // placing, so the first row fills the band from yDraw − deltaY up to yDraw.
        float yDraw = currentBounds.y + currentBounds.height - bannerHeight - image1Height - image2Height - topPadding * 0.88f;
        // With no rooms this divides by zero in float, but the loop below never runs, so the value
        // is never used.
        float deltaY = listHeight / rooms.size();

        // two rooms per row when split into columns
        if (splitByColumn) {
            // The row count is the room count rounded up to even, then halved. For example, 5
            // rooms give 6 / 2 = 3 rows, so deltaY = listHeight / 3.
            float rows = 0;
            if (rooms.size() % 2 == 0) {
                rows = rooms.size();
            } else {
                rows = rooms.size() + 1;
            }
            rows /= 2;
            deltaY = listHeight / rows;
        }

        // Only the first room's name length sets the single-column layout: 5 plus that length. For
        // example, "Lobby" gives 10, which is below 13, so labels are narrower and the buttons
        // start at 50% of the width. An empty list or a null first room falls back to 18, which
        // keeps the 68% default.
        float textSearch = 5f;

        if (rooms.size() > 0 && rooms.get(0) != null) {
            textSearch += rooms.get(0).getName().length();
        } else {
            textSearch = 18f;
        }

        this.langLabels.clear();
        this.roomButtons.clear();

        int i = 0;
        for (RoomCG room : rooms) {
            // In column mode the row advances only on even indices, so rooms 0 and 1 share a row,
            // then rooms 2 and 3, and so on.
            if (!splitByColumn || i % 2 == 0) yDraw -= deltaY;

            Button button = new Button(engine, 0, 0, 1, 1, false);
            button.setTexture(engine.game.assetProvider.buttonShaded);
            button.setColor(new Color(0.9f, 0.9f, 0.9f, 1f));
            button.setWobbleReact(true);
            button.setSound(engine.game.assetProvider.buttonSound);
            button.setColor(this.joinGreen);

            Label label = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.99f);
            label.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
            label.setColor(Color.DARK_GRAY);
            label.setSingleLine(true);
            label.setCenterVertically(true);
            // The label reads the room name followed by the value of getUserCount(true) in
            // parentheses.
            label.setContent(room.getName() + " (" + room.getUserCount(true) + ")");

            // Default single-column geometry: the button starts at 68% of the width and is 25%
            // wide, with a 53%-wide label to its left.
            float x1 = currentBounds.x + currentBounds.width * 0.68f;
            float width1 = currentBounds.width * 0.53f;
            float width2 = currentBounds.width * 0.25f;

            if (textSearch < 13f) {
                x1 = currentBounds.x + currentBounds.width * 0.5f;
                width1 = currentBounds.width * 0.37f;
            } else if (textSearch < 18) {
                x1 = currentBounds.x + currentBounds.width * 0.62f;
                width1 = currentBounds.width * 0.45f;
            }

            // Column mode overrides the name-length choice. Even indices put their button at 38%
            // of the width and odd indices at 81%. The buttons are 11% wide, with 30%-wide labels.
            if (splitByColumn) {
                x1 = currentBounds.x + currentBounds.width * 0.38f;
                width1 = currentBounds.width * 0.3f;
                width2 = currentBounds.width * 0.11f;

                if (i % 2 != 0) x1 = currentBounds.x + currentBounds.width * 0.81f;
            }

            // The label ends 4% of its own width before the button begins, so the label and button
            // never overlap.
            float xLabelPos = x1 - width1 * 1.04f;

            // The button is 90% of the row height, capped at 7% of mindim so sparse lists don't
            // get oversized buttons.
            float buttonHeight = deltaY * 0.9f;
            if (buttonHeight > engine.mindim * 0.07f) buttonHeight = engine.mindim * 0.07f;
            if (splitByColumn && buttonHeight > engine.mindim * 0.09f)
                buttonHeight = engine.mindim * 0.09f;

            // The button and label are both vertically centered in the row band. The label is 95%
            // of the button's height.
            button.set(x1, yDraw + deltaY * 0.5f - buttonHeight * 0.5f, width2, buttonHeight, false);
            button.setWobbleReact(true);
            label.setPosition(xLabelPos, yDraw + deltaY * 0.5f - buttonHeight * 0.95f * 0.5f);
            label.setSize(width1, buttonHeight * 0.95f);
            button.setLabel(engine.languageManager.getLang("GENERAL_SIGNUP_JOIN"));

            // updateInput maps the i-th button to rooms.get(i), so roomButtons must stay
            // index-aligned with rooms. Each layout pass clears these lists before the loop.
            this.langLabels.add(label);
            this.roomButtons.add(button);
            i++;
        }
        // Brings the like icon in line with the group's current favorite state after each layout.
        updateFavButtonDisplay();
    }

    /**
     * With forceOpen and a group already known, a fresh info request is sent for that group. At
     * this point roomGroup is still the group from the previous open or layout, since it is
     * re-read further down.
     */
    public void open(boolean forceOpen) {
        super.open(forceOpen);

        if (forceOpen) {
            if (this.roomGroup != null) {
                engine.netManager.getRoomGroupInfo(this.roomGroup);
            }
        }

        // The room lists are emptied here, so render returns immediately until onNewRooms supplies
        // rooms.
        this.resizeAge = 0f;
        this.bannerNeedsRenderResize = true;

        this.langLabels.clear();
        this.roomButtons.clear();
        this.rooms.clear();

        // Popup sizing: 94% of the width in portrait, 50% in landscape, with the banner at 14% of
        // mindim.
        this.bannerHeight = engine.mindim * 0.14f;
        this.popupWidth = engine.width * 0.94f;

        if (engine.landscape) {
            this.popupWidth = engine.width * 0.5f;
        }

        this.imageWidth = popupWidth * 0.7f;
        if (engine.landscape) {
            this.imageWidth = popupWidth * 0.64f;
        }

        this.bHeightTop = engine.mindim * 0.07f;

        // The popup group must be non-null here. Its name and featured image are read without
        // checks.
        roomGroup = engine.roomManager.getPopupRoomGroup();

        this.customBanner.setContent("");
        this.roomDescriptionLabel.setContent(roomGroup.getName() + "rooms afdas werkljklwer jklerewr jlkwerjwe fdslfsjdfkl wejrklej lkwer mds,m, jklsdfjsd werkewjr msdfklsdf");

        this.hasPic = false;
        if (roomGroup.getFeaturedImage() != null) {
            this.hasPic = true;
        }

        // Provisional bounds, taller when there is a picture. They apply only until onNewRooms
        // replaces them with the computed height.
        if (engine.landscape) {
            if (hasPic) {
                this.currentBounds.set(engine.width * 0.03f, engine.height * 0.21f, engine.width * 0.94f, engine.height * 0.73f);
            } else {
                this.currentBounds.set(engine.width * 0.03f, engine.height * 0.38f, engine.width * 0.94f, engine.height * 0.37f);
            }
            this.submit.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 0.01f, currentBounds.width * 0.44f, engine.mindim * 0.1f, false);
        } else {
            if (hasPic) {
                this.currentBounds.set(engine.width * 0.03f, engine.height * 0.25f, engine.width * 0.94f, engine.height * 0.66f);
            } else {
                this.currentBounds.set(engine.width * 0.03f, engine.height * 0.45f, engine.width * 0.94f, engine.height * 0.36f);
            }
            this.submit.set(currentBounds.x + currentBounds.width * 0.62f, currentBounds.y + currentBounds.height * 0.01f, currentBounds.width * 0.35f, engine.mindim * 0.1f, false);
        }

        // Close, like and edit are placed right to left along the top edge, spaced by multiples of
        // bHeightTop.
        this.close.set(currentBounds.x + currentBounds.width * 1f - bHeightTop * 1.25f, currentBounds.y + currentBounds.height * 1f - bHeightTop * 1.3f, bHeightTop, bHeightTop, true);
        this.likeButton.set(currentBounds.x + currentBounds.width * 1f - bHeightTop * 2.65f, currentBounds.y + currentBounds.height * 1f - bHeightTop * 1.3f, bHeightTop, bHeightTop, true);
        this.editButton.set(currentBounds.x + currentBounds.width * 1f - bHeightTop * 3.95f, currentBounds.y + currentBounds.height * 1f - bHeightTop * 1.3f, bHeightTop, bHeightTop, true);

        if (hasPic) {
            this.roomDescriptionLabel.setPosition(currentBounds.x - currentBounds.width * 0.015f, currentBounds.y + currentBounds.height * 0.4f);
            this.roomDescriptionLabel.setSize(currentBounds.width * 1.03f, currentBounds.height * 0.1f);
        } else {
            this.roomDescriptionLabel.setPosition(currentBounds.x - currentBounds.width * 0.015f, currentBounds.y + currentBounds.height * 0.64f);
            this.roomDescriptionLabel.setSize(currentBounds.width * 1.03f, currentBounds.height * 0.2f);
        }

        this.close.setWobbleReact(true);
        this.submit.setWobbleReact(true);
    }

    public void preload() {
        super.preload();
    }

    /**
     * Nothing, including the base fragment, is drawn while the room list is empty.
     */
    public void render(SpriteBatch sb, float delta) {
        if (this.rooms.size() < 1) return;

        super.render(sb, delta);
        // The first frame after open or onNewRooms recomputes the layout and banner once. Clearing
        // the flag right after prevents it from running every frame.
        if (this.bannerNeedsRenderResize) {
            this.resizeBanner(false);
        }
        bannerNeedsRenderResize = false;

        sb.begin();

        sb.setColor(1f, 1f, 1f, 0.7f);

        sb.setColor(1, 1, 1, 1);
        // The top art extends 1% of mindim below its area. The bottom art starts 10% of its height
        // lower and is drawn 20% taller, so the pieces overlap with no seams.
        sb.draw(engine.game.assetProvider.roomPopupTop, topArea.x, topArea.y - engine.mindim * 0.01f, topArea.width, topArea.height + engine.mindim * 0.01f);
        sb.draw(engine.game.assetProvider.roomPopupBottom, bottomArea.x, bottomArea.y - bottomArea.height * 0.1f, bottomArea.width, bottomArea.height * 1.2f);

        if (this.hasPic) {
            // The board strip sits lower in the top area when there is no picture (14% instead of
            // 7% of its height from the top).
            sb.draw(engine.game.assetProvider.roomPopupBoard, topArea.x, topArea.y + topArea.height - topArea.height * 0.07f, topArea.width, boardHeight);
        } else {
            sb.draw(engine.game.assetProvider.roomPopupBoard, topArea.x, topArea.y + topArea.height - topArea.height * 0.14f, topArea.width, boardHeight);
        }

        // The ribbon art is drawn behind the banner text at 70% of the label's height, just above
        // its bottom edge.
        sb.draw(engine.game.assetProvider.roomPopupBanner, this.customBanner.getX(), this.customBanner.getY() + this.customBanner.getHeight() * 0.03f, this.customBanner.getWidth(), this.customBanner.getHeight() * 0.7f);

        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        // The frame is drawn slightly larger than imageBounds on every side, then the image
        // renders into imageBounds on top of it.
        if (roomGroup.getFeaturedImage() != null && this.hasPic) {
            sb.setColor(1, 1, 1, 1);
            sb.draw(engine.game.assetProvider.roomPopupFrame, imageBounds.getX() - imageBounds.getWidth() * 0.03f, imageBounds.getY() - imageBounds.getHeight() * 0.06f, imageBounds.getWidth() * 1.07f, imageBounds.getHeight() * 1.1f);

            roomGroup.getFeaturedImage().render(sb, delta, imageBounds);
        }

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);

        sb.setColor(1, 1, 1, 1);

        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.92f);

        sb.setColor(1f, 1f, 1f, 0.5f);
        // A thin half-transparent shadow strip lies along the bottom edge of the description pane.
        sb.draw(engine.game.assetProvider.paneShadow, roomDescriptionLabel.getX(), roomDescriptionLabel.getY() - engine.mindim * 0.005f,
                roomDescriptionLabel.getWidth(), engine.mindim * 0.012f);

        sb.setColor(this.middlePaneColor);
        sb.setColor(1, 1, 1, 1);
        sb.draw(engine.game.assetProvider.roomPopupMiddle, roomDescriptionLabel.getX(), roomDescriptionLabel.getY(),
                roomDescriptionLabel.getWidth(), roomDescriptionLabel.getHeight());

        this.roomDescriptionLabel.render(sb, delta, 1f);
        this.customBanner.render(sb, delta, 1f);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        // All room buttons are drawn with their "join" text first, then all name labels, so labels
        // stay above the button art.
        if (this.roomButtons != null && this.roomButtons.size() > 0) {
            for (Button button : this.roomButtons) {
                button.render(sb, delta);
                button.renderTextLabel(sb, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.6f, 1f, delta);
            }

            for (Label label : this.langLabels) {
                label.render(sb, delta, 1f);
            }
        }

        this.close.render(sb, delta);
        this.likeButton.render(sb, delta);

        // The edit button is drawn only for the group's owner, matching the input check.
        if (showEditButton) {
            this.editButton.render(sb, delta);
        }

        sb.end();
    }

    /**
     * Toggles the group's favorite state. It keeps the user's local favorites list without
     * duplicates, tells the server, flips the flag, notifies the game and updates the icon.
     */
    public void starPressed() {
        if (!roomGroup.isFavorite()) {
            if (!engine.initializer.getSelf().favorites.contains(roomGroup))
                engine.initializer.getSelf().favorites.add(roomGroup);
            engine.netManager.setFavoriteRoomGroup(roomGroup, true);
            roomGroup.setFavorite(true);
            engine.game.roomLikingUpdatedInPopup(roomGroup);
        } else {
            if (engine.initializer.getSelf().favorites.contains(roomGroup))
                engine.initializer.getSelf().favorites.remove(roomGroup);
            engine.netManager.setFavoriteRoomGroup(roomGroup, false);
            roomGroup.setFavorite(false);
            engine.game.roomLikingUpdatedInPopup(roomGroup);
        }

        updateFavButtonDisplay();

        // Analytics tracking is wrapped so a failure there cannot undo or interrupt the favorite
        // change already made.
        try {
            engine.actionResolver.trackEvent("Room Group Popup", "fav: " + roomGroup.getName(), "like: " + roomGroup.isFavorite());
        } catch (Exception e) {
        }
    }

    /**
     * The null guard allows this to be called before any group has been loaded.
     */
    public void updateFavButtonDisplay() {
        if (this.roomGroup == null) return;
        if (!roomGroup.isFavorite()) {
            likeButton.setTexture(engine.game.assetProvider.happyFaceEmpty);
        } else {
            likeButton.setTexture(engine.game.assetProvider.happyFace);
        }
    }

    /**
     * The i-th room button joins rooms.get(i). Only the first pressed button acts, because of the
     * break.
     */
    public void updateInput(float delta) {
        super.updateInput(delta);

        boolean isClosed = false;

        try {
            if (this.roomButtons != null && this.roomButtons.size() > 0) {
                int i = 0;
                for (Button button : this.roomButtons) {
                    boolean clickedOnRoom = button.checkInput();
                    if (clickedOnRoom) {
                        RoomCG room = rooms.get(i);
                        // Joining also closes the room-list tiles fragment and this popup, then
                        // switches to the HOME state.
                        engine.netManager.joinRoom(room, roomGroup);
                        engine.game.closeFragment(EngineController.FragmentStateType.ROOM_LIST_TILES);
                        this.close();
                        engine.transitionManager.transitionTo(EngineController.EngineStateType.HOME, false);
                        break;
                    }
                    i++;
                }
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }

        this.submit.checkInput();
        boolean shouldNotClose = this.submit.depressed;

        // Closing returns early, so a like or edit press in the same frame is ignored.
        if (this.close.checkInputWide()) {
            this.close();
            isClosed = true;
        }

        if (isClosed) return;

        if (this.likeButton.checkInput()) {
            this.starPressed();
        }

        // Edit input is checked only when the button is shown. It opens the group editor and
        // closes this popup.
        if (this.showEditButton && this.editButton.checkInput()) {
            engine.game.onEditRoomGroupClicked(this.roomGroup);
            this.close();
        }

        if (isClosed) return;

        this.submit.checkInput();
    }
}
