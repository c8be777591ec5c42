/*
 * Builds and drives one collapsible room-group entry in a room list. init lays out the header, the
 * plus/minus toggle icon, the favorite star and one button per room, then calls initExtra to
 * create those room buttons. Each frame, updateUi recomputes the layout from a top y coordinate,
 * updateInput routes touches to the star, the header or a room button, and render draws the
 * sliding room panel under the header. open and close swap the toggle icon and subscribe to or
 * unsubscribe from the group on the network manager, using the group's name.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.AssetProvider;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

/**
 * Represents a single room group selectable piece in the room list
 */

public class SlideRoomGroup extends SlideBase {

    /**
     * Group whose name, rooms, user counts and favorite flag feed every label and network call
     * here; init must set it before anything else runs.
     */
    public RoomGroupCG roomGroup;
    /**
     * Toggle icon showing plus while collapsed and minus while expanded; open and close swap its
     * texture.
     */
    Button itemIcon;
    Button star;
    /**
     * Tint for the arrow icon on each room button, read by initExtra.
     */
    Color arrowColor;
    public Rectangle avatarBounds;
    Rectangle textBounds;
    boolean isGrayedOut;

    public int rank;
    public int exp;

    public SlideRoomGroup(EngineController engine) {
        super(engine);
    }

    /**
     * yPos is the top edge, so the slide is moved down by its own height. For width 1000, height
     * is 160, marginX is 20 and marginY is 12.8, which gives drawBounds of 960 by 134.4.
     * textBounds starts with y of 0; updateUi later sets its y.
     */
    public void init(RoomGroupCG roomGroup, float xPos, float yPos, float width, Pane parentPane) {
        this.roomGroup = roomGroup;
        this.title = roomGroup.getName();
        this.setParentPane(parentPane);

        this.isOpen = false;
        this.opening = false;
        this.closing = false;
        this.openAge = 0;
        this.wobbleIntensity = 0;

        // region Setup variables

        float heightMod = 0.16f;
        float height = width * heightMod;
        yPos -= height;
        float marginXMod = 0.02f;
        float marginYMod = 0.08f;

        this.marginBounds.set(xPos, yPos, width, height);
        this.marginX = width * marginXMod;
        this.marginY = height * marginYMod;

        // endregion

        this.depressed = false;

        this.buttons = new ArrayList<>();

        this.drawBounds.set(xPos+this.marginX, yPos+this.marginY, width-(this.marginX*2), height-(this.marginY*2));

        float avatarX = drawBounds.x+(drawBounds.width*(0.02f));
        float avatarY = drawBounds.y+(drawBounds.height*0.05f);

        this.avatarBounds = new Rectangle(avatarX, avatarY, drawBounds.height*0.9f, drawBounds.height*0.9f);


        float textWidth = width*0.73f;
        this.textBounds = new Rectangle(drawBounds.x+drawBounds.width*(0.1f), 0, textWidth, 0);
        GlyphLayout temp = new GlyphLayout();
        // Sets the shared font's scale before measuring, so the wrapped text height matches the
        // small scale that render uses.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        temp.setText(engine.game.assetProvider.fontMain, this.title, Color.WHITE, textWidth, 8,true);
        this.textBounds.height = temp.height;
        this.sound = engine.game.assetProvider.buttonSound;

        // region Setup extra Slide bounds

        this.extraTargetHeight = this.drawBounds.height*1.0f;
        // The extra panel sits below the header, starts 14% into its width and hangs down by
        // extraTargetHeight. extraDrawBounds starts at zero height, so the panel begins collapsed.
        this.extraTargetBounds.set(drawBounds.x+marginX+(0.14f*drawBounds.width), this.drawBounds.y-extraTargetHeight, (drawBounds.width*0.86f)-(marginX*2), extraTargetHeight);
        this.extraDrawBounds.set(this.extraTargetBounds.x, this.drawBounds.y, this.extraTargetBounds.width, 0);

        // endregion

        TextureRegion buttonBase = this.engine.game.assetProvider.plus;

        float bbHeight = (this.drawBounds.height*0.4f);
        // Keeps the texture's aspect ratio. For a header 134.4 tall, bbHeight is 53.76, and a 64
        // by 32 region gives a width of 107.52.
        float bbWidth = bbHeight * ((float)buttonBase.getRegionWidth()/buttonBase.getRegionHeight());

        // Both buttons start at the same spot; updateUi moves them to their real positions.
        itemIcon = new Button(this.engine, this.drawBounds.x + this.drawBounds.width * (0.87f), this.drawBounds.y + this.drawBounds.height * (0.10f), bbWidth, bbHeight, true);
        itemIcon.setTexture(buttonBase);
        itemIcon.setColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
        itemIcon.setIconShrinker(-0.3f);
        itemIcon.setWobbleReact(true);
        itemIcon.setLabel(" ");
        itemIcon.setSound(this.engine.game.assetProvider.buttonSound);

        buttonBase = this.engine.game.assetProvider.starEmpty;

        bbHeight = (this.drawBounds.height*0.4f);
        bbWidth = bbHeight * ((float)buttonBase.getRegionWidth()/buttonBase.getRegionHeight());

        star = new Button(this.engine, this.drawBounds.x + this.drawBounds.width * (0.87f), this.drawBounds.y + this.drawBounds.height * (0.10f), bbWidth, bbHeight, true);
        star.setTexture(buttonBase);
        star.setColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
        star.setIconShrinker(-0.3f);
        star.setWobbleReact(true);
        star.setLabel(" ");
        star.setSound(this.engine.game.assetProvider.buttonSound);

        // Makes the star show the group's current favorite state from the start.
        this.updateStarButtonDisplay();

        // Must be set before initExtra, because each room button's icon color is copied from it.
        this.arrowColor = Color.valueOf("db466d");

        initExtra();

    }

    @Override
    public void cancelTouch() {
        // Collapses the group and clears the pressed flag on the slide and on every child button,
        // so no pressed look stays after the touch is dropped.
        this.close();

        this.depressed = false;
        for (Button button : buttons) {
            button.depressed = false;
        }
    }

    /**
     * Called when the group has begun closing
     */
    @Override
    public void close() {
        // While locked, closing does nothing. Otherwise it starts the closing state with openAge
        // reset and full wobble, and stops the group subscription taken in open.
        if (!locked) {
            isOpen = true;
            opening = false;
            closing = true;
            openAge = 0;

            this.wobbleIntensity = 1.0f;

            this.itemIcon.setTexture(engine.game.assetProvider.plus);
            engine.netManager.unsubscribeToGroup(this.roomGroup.getName());
        }
    }

    @Override
    public void initExtra() {
        // Replaces the list, so calling this again rebuilds one button per room in getRooms()
        // order; updateInput relies on that order to match an index to a room. The starting bounds
        // here are replaced by updateUi.
        this.buttons = new ArrayList<>();

        for (RoomCG room : this.roomGroup.getRooms()) {
            Button button = new Button(this.engine, extraDrawBounds.x+(extraDrawBounds.width*0.02f), extraDrawBounds.y+(0.52f*extraDrawBounds.height), extraDrawBounds.width*(0.47f), extraDrawBounds.height * (0.3f), true);
            button.setIcon(engine.game.assetProvider.backArrowLeftSimple);
            button.setIconShrinker(0.29f);
            button.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
            button.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
            button.setIconColor(this.arrowColor);
            button.setTextIconPadding(engine.mindim * (0.03f));
            button.setWobbleReact(true);

            // The count is the room's user count, fetched with the argument true; render rebuilds
            // this label each frame so new counts appear.
            button.setLabel(room.getName()+" ("+room.getUserCount(true)+")");
            button.setTextAlignment(10);

            button.setSound(this.engine.game.assetProvider.buttonSound);
            buttons.add(button);
        }
    }

    @Override
    public void open() {

        // The order matters. First the room data is synced, then the group is subscribed unless
        // the user's current room already belongs to it, then user counts are requested. Only
        // after that does the base class start opening.
        SmartLog.log("SlideRoomGroup open(), group: "+this.roomGroup.getName(), SmartLog.LogFocus.UI);

        // Refresh user data for all rooms in this group
        this.roomGroup.syncAllRooms();

        // Subscribe to this group if you are not already in a room in it
        if (engine.roomManager.getCurrentRoom().getRoomGroup() != this.roomGroup) {
            engine.netManager.subscribeToGroup(this.roomGroup.getName());
        }

        // Request the user counts for the rooms of this group
        engine.netManager.getRoomGroupUCounts(this.roomGroup.getName());

        AssetProvider assAss = engine.game.assetProvider;
        assAss.playSound(assAss.popupSound, 0.23f);

        super.open();

        for (Button button: buttons) {
            button.setWobbleReact(true);
        }

        this.itemIcon.setTexture(engine.game.assetProvider.minus);
    }

    @Override
    public void render(SpriteBatch batch, float delta){
        if (opening) {
            this.updateOpen(delta, true);
        } else if (closing) {
            this.updateClose(delta, true);
        }

        if (isOpen) {
            batch.setColor(0.0f, 0, 0f, this.modAlpha*0.45f);

            // Ratio of the current panel height to its target, capped at 1 so text alpha never
            // goes above modAlpha. For example, 120 over 100 is clamped to 1.0, and 50 over 100
            // gives 0.5.
            float progress = this.extraDrawBounds.height/this.extraTargetBounds.height;
            if (progress > 1.0f) {
                progress = 1.0f;
            }
            engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, progress*this.modAlpha);

            int i = 0;
            // Buttons are paired with rooms by index. The loop stops at the first button without a
            // matching room, so a room list that has shrunk never causes an index error.
            for (Button button : buttons) {
                if (i < this.roomGroup.getRooms().size()) {
                    button.setLabel(this.roomGroup.getRooms().get(i).getName()+" ("+this.roomGroup.getRooms().get(i).getUserCount(true)+")");
                    button.renderWithAlpha(batch, delta, this.modAlpha);
                    AssetProviderBase ass = engine.game.assetProvider;
                    button.renderText(batch, ass.fontMain, 0.65f, ass.fontScaleSmall);
                } else {
                    break;
                }
                i++;
            }
        }

        // The header color is picked after the room buttons are drawn, so the batch tint depends
        // only on whether the header is pressed.
        batch.setColor(color);
        if (depressed)
            batch.setColor(depressedColor);

        this.itemIcon.renderWithAlpha(batch, delta, this.modAlpha);
        this.star.renderWithAlpha(batch, delta, this.modAlpha);

        // Render text
        engine.game.assetProvider.fontMain.setColor(0.0f, 0.0f, 0.0f, this.modAlpha*1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        // The header shows the title and the group user count, asked for with isOpen. The text is
        // drawn top-left inside textBounds and wraps at its width.
        engine.game.assetProvider.fontMain.draw(batch, this.title+" ("+this.roomGroup.getUserCount(isOpen)+")", textBounds.x, textBounds.y+textBounds.height-(engine.height*0.007f), textBounds.width*1.0f, Align.topLeft, true);

        // Restores a fixed font color after drawing, because the font is shared with other code.
        engine.game.assetProvider.fontMain.setColor(0.3f, 0.38f, 1.0f, 1.0f);
    }

    /**
     * Flips the group's favorite flag, keeps the self user's favorites list in step without adding
     * the same entry twice, and tells the server the new state. Tracking errors are caught and
     * ignored, so analytics never blocks the toggle.
     */
    public void starPressed() {
        if (!roomGroup.isFavorite()) {
            if (!engine.initializer.getSelf().favorites.contains(roomGroup)) {
                engine.initializer.getSelf().favorites.add(this.roomGroup);
            }
            engine.netManager.setFavoriteRoomGroup(roomGroup, true);
            roomGroup.setFavorite(true);
        } else {
            if (engine.initializer.getSelf().favorites.contains(roomGroup)) {
                engine.initializer.getSelf().favorites.remove(this.roomGroup);
            }
            engine.netManager.setFavoriteRoomGroup(roomGroup, false);
            roomGroup.setFavorite(false);
        }
        this.updateStarButtonDisplay();

        try {
            engine.actionResolver.trackEvent("Main-Room Group View", "fav: " + roomGroup.getName(), "like: " + roomGroup.isFavorite());
        } catch (Exception ex) {

        }

    }

    @Override
    public void updateInput() {
        if (star.checkInput()) {
            // A star press takes precedence over the slide's own input
            starPressed();
            return;
        }
        // While the star is held down, header and room clicks are ignored, so a single touch
        // cannot both favorite and expand the group.
        if (star.depressed) {
            // Do not allow slide main button to be clicked
            return;
        }
        if (this.checkInput()) {
            this.onOpenClicked();
        }

        // Room buttons only take input while expanded. The loop index i selects the room that has
        // the same position in getRooms() as the pressed button, that room is joined, and the room
        // list is left for the home screen.
        if (isOpen) {
            int i = 0;
            for (Button button : buttons) {
                if (button.checkInput()) {
                    engine.netManager.joinRoom(roomGroup.getRooms().get(i), this.roomGroup);
                    engine.game.closeFragment(EngineController.FragmentStateType.ROOM_LIST);
                    engine.transitionManager.transitionTo(EngineController.EngineStateType.HOME, false);

                    try {
                        engine.actionResolver.trackEvent("Main-Room Group View", ""+roomGroup.getName(), "");
                    } catch (Exception ex) {
                    }
                }
                i++;
            }
        }
    }

    @Override
    public void updateUi(float x, float y, float width, float parentAlpha) {
        // Lays out top-down from y: the header height comes from the measured text plus padding,
        // then the panel and the buttons go below it.
        this.updateOverscrollSafe(parentAlpha);

        int i = 0;
        this.setSpacer(0);
        float neededHeight = (engine.mindim * 0.04f) + textBounds.height + (marginY * 2);
        y -= neededHeight;
        this.marginBounds.set(x, y, width, neededHeight);
        this.drawBounds.set(x+marginX, y+marginY, width-(2*marginX), neededHeight-(2*marginY));
        marginBounds.set(x, y, width, neededHeight);

        // region Handle sliding panel child button sizing and positioning
        float itemMinHeight = engine.mindim * 0.08f;
        // The panel's target height is one row per button. With mindim 800, each row is 64, so 3
        // rooms make a target of 192.
        extraTargetHeight = buttons.size() * itemMinHeight;
        extraTargetBounds.set(drawBounds.x+marginX+(0.14f*drawBounds.width), this.drawBounds.y-extraTargetHeight, (drawBounds.width*0.86f)-(marginX*2), extraTargetHeight);
        extraDrawBounds.x = extraTargetBounds.x;

        if (opening) {
            this.updateOpen(0, false);
        } else if (closing) {
            this.updateClose(0, false);
        } else {
            this.extraDrawBounds.y = this.extraTargetBounds.y;
        }
        // Reset here and rebuilt below, so the panel height follows openAlpha. With 3 buttons,
        // rows of 64 and openAlpha 0.5, each row is 32 tall and the panel is 96 tall.
        this.extraDrawBounds.height = 0;

        for (Button button : buttons) {
            // Row i is raised by i scaled rows from the panel's bottom edge, so the rows fold
            // together as openAlpha shrinks.
            button.set(this.extraDrawBounds.x+(this.extraDrawBounds.width*0.04f), this.extraDrawBounds.y-(engine.mindim*0.005f)+(itemMinHeight*this.openAlpha*i), this.extraDrawBounds.width*(0.38f), itemMinHeight*this.openAlpha);
            i++;
            this.extraDrawBounds.height += itemMinHeight*this.openAlpha;
        }

        float avatarSize = engine.mindim*0.09f;
        this.avatarBounds.set(drawBounds.x+(drawBounds.width*(0.002f)), drawBounds.y+drawBounds.height-(avatarSize), avatarSize, avatarSize);

        this.textBounds.setY(drawBounds.y + (engine.mindim*0.03f));
        this.textBounds.setX(drawBounds.x+drawBounds.width*(0.10f));
        // endregion

        // region Handle Icon Resizing And Moving
        if (isOpen && !closing) {
            // Position the icon for the open state
            itemIcon.set(this.drawBounds.x + this.drawBounds.width * (-0.01f), this.drawBounds.y + this.drawBounds.height * (0.34f));
        } else {
            // Position the icon for the closed state
            itemIcon.set(this.drawBounds.x + this.drawBounds.width * (-0.01f), this.drawBounds.y + this.drawBounds.height * (0.06f));
        }

        // The star sits at a fixed spot, 67% across the header.
        this.star.set(this.drawBounds.x + this.drawBounds.width * (0.67f), this.drawBounds.y + this.drawBounds.height * (0.10f));


        // endregion

        // Region Resolve
        this.fullBounds.set(this.marginBounds.x, this.marginBounds.y-this.extraDrawBounds.height, this.marginBounds.width, this.marginBounds.height+this.extraDrawBounds.height);
    }

    /**
     * Picks the filled or empty star texture from the group's favorite flag; it must be called
     * after any change to that flag.
     */
    public void updateStarButtonDisplay() {
        if (!roomGroup.isFavorite()) {
            this.star.setTexture(engine.game.assetProvider.starEmpty);
        } else {
            this.star.setTexture(engine.game.assetProvider.starFull);
        }
    }

    @Override
    public void lockOpen() {

    }
}
