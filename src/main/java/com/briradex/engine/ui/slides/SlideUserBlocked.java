/*
 * Builds one row of a pane's list for a blocked user and then, each frame, lays it out, draws it
 * and handles its input. init must run first, because it sets the user, the row geometry and the
 * unblock button, and through initExtra it creates the two buttons of the expandable area and the
 * buttons list. After that, updateUi recomputes every bound from the pane's current position,
 * render draws the fading expand area, the row, the title, the avatar and the unblock button, and
 * updateInput turns taps into state changes and fragment openings. All of these share the bounds
 * rectangles and the animation flags inherited from SlideBase.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.drarora.AssetProvider;
import com.briradex.engine.EngineController;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Avatar;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlideUserBlocked extends SlideBase {

    public UserCG user;
    public Rectangle avatarBounds;

    public Button remove;
    public Rectangle friendButtonBounds;
    /**
     * True when the current user's friends list contained this user at the moment init ran; it is
     * not refreshed later.
     */
    boolean isUserFriend;
    boolean isGrayedOut;

    public SlideUserBlocked(EngineController gum) {
        super(gum);
    }

    /**
     * The y argument is the row's top edge and the row extends downward: width 500 gives a height
     * of 80, marginX 20 and marginY 6.4, so drawBounds ends up 460 by 67.2.
     */
    public void init(UserCG u, float x, float y, float width, Pane pane) {
        this.user = u;
        this.title = u.username;
        setParentPane(pane);

        // This checks the friends list of the engine's own user, so init needs that user to be
        // available already.
        if(engine.initializer.getSelf().friends.contains(user)) {
            isUserFriend = true;
        } else {
            isUserFriend = false;
        }
        // Titles longer than 18 characters keep only their first 17; a 20-character username
        // therefore shows 17.
        if(this.title.length() > 18) this.title = this.title.substring(0, 17) + "";
        this.color = new Color(0.03f,0.8f,1f,1f);

        // These resets put a reused slide back into the closed, unpressed state.
        isOpen = false;
        opening = false;
        closing = false;

        openAge = 0;
        wobbleIntensity = 0f;


        float height = width * 0.16f;
        y = y - height;
        marginBounds.set(x, y, width, height);
        marginX = width * 0.04f;
        marginY = height* 0.08f;

        depressed = false;

        buttons = new ArrayList<Button>();

        drawBounds.set(x + marginX, y + marginY, width - (marginX * 2), height - (marginY * 2));
        // The avatar is a square 90% of the draw height, inset 2% of the width from the left.
        avatarBounds = new Rectangle(drawBounds.x + drawBounds.width * 0.02f, drawBounds.y + drawBounds.height * 0.05f, drawBounds.height * 0.9f, drawBounds.height * 0.9f);

        this.extraTargetHeight = drawBounds.height * 1.0f ;
        // The expand area sits below the row, indented 14% plus a margin, and is as tall as the
        // row; its drawn copy starts at zero height on the row's bottom edge.
        extraTargetBounds.set(drawBounds.x + marginX + drawBounds.width * 0.14f, drawBounds.y - extraTargetHeight, drawBounds.width * 0.86f - (marginX * 2), extraTargetHeight);
        extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0f);

        this.friendButtonBounds = new Rectangle(0f, 0f, engine.width * 0.07f, engine.height);

        // The unblock button starts 84% across the row; updateUi later moves it but keeps its
        // size.
        remove = new Button(engine, drawBounds.x + drawBounds.width*0.84f, drawBounds.y + drawBounds.height * 0.05f, drawBounds.height*0.6f, drawBounds.height, true);

        remove.setTexture(this.engine.game.assetProvider.xmark);
        remove.setColor(new Color(1f,1f,1f,1f));
        remove.setColorDepressed(new Color(1f, 1f, 1f, 1f));
        remove.setWobbleReact(true);
        remove.setLabel(" ");
        remove.setSound(this.engine.game.assetProvider.buttonSound);

        this.sound = engine.game.assetProvider.buttonSound;

        initExtra();
    }

    @Override
    public void initExtra() {

        TextureRegion buttonBg = this.engine.game.assetProvider.buttonShaded;
        // Both extra buttons are created at the same spot from a zero-height area; updateUi places
        // them side by side once the area has a height.
        extraButtonTL = new Button(engine, extraDrawBounds.x + extraDrawBounds.width*0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
        TextureRegion icon = this.engine.game.assetProvider.personOnline;
        extraButtonTL.setIcon(icon);
        if(buttonBg != null) extraButtonTL.setTexture(buttonBg);
        extraButtonTL.setColor(new Color(1f,1f,1f,1f));
        extraButtonTL.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonTL.setWobbleReact(true);
        extraButtonTL.setLabel("View Profile");
        // Both buttons pass the same alignment value, 10, that render gives to fontMain.draw.
        extraButtonTL.setTextAlignment(10);
        extraButtonTL.setSound(this.engine.game.assetProvider.buttonSound);

        icon = this.engine.game.assetProvider.mailProf;
        extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width*0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
        if(icon != null) extraButtonTR.setIcon(icon);
        if(buttonBg != null) extraButtonTR.setTexture(buttonBg);
        extraButtonTR.setColor(new Color(1f,1f,1f,1f));
        extraButtonTR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("Message");
        extraButtonTR.setTextAlignment(10);
        extraButtonTR.setSound(this.engine.game.assetProvider.buttonSound);

        // This list is created in init, so initExtra must not run before init.
        buttons.add(extraButtonTL);
        buttons.add(extraButtonTR);
    }

    @Override
    public void onOpenClicked() {

        // The focus user is set before the profile fragment opens.
        this.engine.state.setFocusUser(this.user);
        engine.game.openFragment(EngineController.FragmentStateType.PROFILE, true);
        this.engine.game.assetProvider.playSound(this.engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        // Opening and closing advance here with the real frame delta.
        if (opening) {
            updateOpen(delta, true);
        } else if (closing) {
            updateClose(delta, true);
        }

        if(isOpen) {
            // extra
            batch.setColor(0f,0f,0f,(modAlpha)*0.45f);
            // This is the share of the expand area revealed so far, capped at 1: 30 of 60 pixels
            // gives 0.5, so the button text fades in as the area grows.
            float mod = extraDrawBounds.height/extraTargetBounds.height * 1f;
            if(mod > 1f) mod = 1f;
            engine.game.assetProvider.fontMain.setColor(0f,0f,0f, (mod)*modAlpha);
            extraButtonTL.render(batch, delta);
            extraButtonTL.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleXSmall);
            extraButtonTR.render(batch, delta);
            extraButtonTR.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleXSmall);
        }

        batch.setColor(color);
        // This call replaces the tint set just above, so the row is always this blue scaled by
        // modAlpha, unless it is pressed.
        batch.setColor(0f, 0.5f, 0.9f, modAlpha*1f);
        if(depressed) batch.setColor(depressedColor.r, depressedColor.g, depressedColor.b, depressedColor.a * modAlpha);
        batch.draw(engine.game.assetProvider.slideShadow,drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, modAlpha*1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.95f);
        // The title starts 22% across, to the right of the avatar, and wraps within 75% of the row
        // width.
        engine.game.assetProvider.fontMain.draw(batch, title, drawBounds.x + (drawBounds.width*0.22f), drawBounds.y + getTextY(engine.game.assetProvider.fontMain), drawBounds.width * 0.75f, 10, true);

        if(user.getStatus() == UserCG.Status.ONLINE) engine.game.assetProvider.fontMain.setColor(0f, 1f, 0f, modAlpha*1f);
        else engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, modAlpha*1f);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.95f);

        batch.setColor(1f,1f,1f, modAlpha*1f);
        user.avatar.render(batch, delta, avatarBounds.x, avatarBounds.y, avatarBounds.width);
        // The unblock button is drawn last, so it sits on top of the row background.
        this.remove.renderWithAlpha(batch, delta, modAlpha*1f);
    }

    @Override
    public void updateInput() {
        // A tap here does not unblock. It stores the focus user and sets the message and the
        // confirmation type, then opens the general fragment that uses them.
        if(remove.checkInput()) {
            this.engine.actionResolver.trackEvent("button press", "friends fragment", "blocked user slide: unblock");
            this.engine.state.setFocusUser(this.user);
            engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_UNBLOCK_USER"));
            engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.UNBLOCK_ARE_YOU_SURE);
            this.engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
        }

        // While the unblock button is held, neither the extra buttons nor the row react, so one
        // press cannot also toggle the row.
        if(!remove.depressed) {
            if(isOpen) {
                // Through else-if, only one extra button acts per frame. Each action also closes
                // the row.
                if(extraButtonTL.checkInput()) {
                    this.engine.state.setFocusUser(this.user);
                    this.engine.game.openProfile();
                    this.close();
                    this.engine.actionResolver.trackEvent("button press", "friends fragment", "blocked user slide: view profile");
                } else if(extraButtonTR.checkInput()) {
                    this.engine.state.setFocusUser(this.user);
                    this.engine.game.onSendUserPrivateMessageClicked(this.user);
                    this.close();
                    this.engine.actionResolver.trackEvent("button press", "friends fragment", "blocked user slide: send message");
                }
            }

            boolean result = this.checkInput();
            if (result) {
                this.onOpenClicked();
            }
        }
    }

    @Override
    public void updateUi(float x, float y, float width, float parentAlpha) {

        updateOverscrollAlpha(parentAlpha);

        // This uses 15% of the width rather than init's 16%. A locked row shrinks to 2%, so width
        // 500 gives 75 pixels, or 10 when locked. The margins computed in init are reused here.
        float height = width * 0.15f;
        if(locked) height = width * 0.02f;
        y = y - height;
        marginBounds.set(x, y, width, height);
        drawBounds.set(x + marginX, y + marginY, width - (marginX * 2), height - (marginY * 2));

        // From here on, the expand height follows 10% of engine.mindim instead of the row height
        // used in init.
        this.extraTargetHeight = engine.mindim * 0.10f;
        extraTargetBounds.set(drawBounds.x + marginX + drawBounds.width * 0.14f, drawBounds.y - extraTargetHeight, drawBounds.width * 0.86f - (marginX * 2), extraTargetHeight);

        // During an animation the SlideBase update runs with zero delta; otherwise only the y of
        // the drawn area snaps to the target.
        if(this.opening) this.updateOpen(0f, false);
        else if(this.closing) this.updateClose(0f, false);
        else {
            extraDrawBounds.y = extraTargetBounds.y;
        }

        // Each extra button takes 48% of the width and 81% of the current height, leaving 1% at
        // the outer edges and a 2% gap between them.
        float hgt = extraDrawBounds.height*0.81f;
        extraButtonTL.set(extraDrawBounds.x + extraDrawBounds.width*0.01f, extraDrawBounds.y + extraDrawBounds.height*0.06f, extraDrawBounds.width*0.48f, hgt);
        extraButtonTR.set(extraDrawBounds.x + extraDrawBounds.width*0.51f, extraDrawBounds.y + extraDrawBounds.height*0.06f, extraDrawBounds.width*0.48f, hgt);

            avatarBounds.set(drawBounds.x + drawBounds.width * 0.03f, drawBounds.y + drawBounds.height * 0.15f, drawBounds.height * 0.7f, drawBounds.height * 0.7f);
            remove.set(drawBounds.x + drawBounds.width*0.84f, drawBounds.y + drawBounds.height * 0.1f);

        // The full bounds reach from the bottom of the expand area to the top of the row, so their
        // height is the row height plus the currently revealed extra height.
        fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height + extraDrawBounds.height);
    }


    /**
     * The override is empty and does not call the base version, so lockOpen does nothing for this
     * slide.
     */
    @Override
    public void lockOpen() {

    }
}
