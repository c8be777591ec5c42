/*
 * Shows one chat message as a scrollable row with the sender's avatar, a username column and a
 * wrapped message body. A tap on the row expands a panel with three action buttons for the sender:
 * view profile, send a private message, or report/block. init reads the message, picks the colors,
 * sets the first geometry and then calls initExtra to build the buttons, so it must run before any
 * other method. updateUi then lays the row out on each pass: it measures the message text once,
 * sets up the username label once, and sizes the row from the measured text. render,
 * renderCachebles and renderText draw the row, all sliding and fading in through tweenAlpha, while
 * updateInput turns taps into open/close toggles and engine actions.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlideChat extends SlideBase {

    /**
     * Message shown by this row; its user supplies the name, colors and avatar, and is the target
     * of every button action.
     */
    public ChatMessage post;

    /**
     * Twice marginX and marginY, computed once in init. updateUi subtracts them from marginBounds
     * to get drawBounds.
     */
    float doubleMarginX;
    float doubleMarginY;

    /**
     * Side length of the square avatar, 6.8% of engine.mindim.
     */
    float avSize;

    public int rank;
    public int exp;

    /**
     * Set once the message has been measured in updateUi, so the wrap and height are computed only
     * once.
     */
    boolean messageSet;;


    public Rectangle avatarBounds;
    Rectangle textBounds;
    Rectangle usernameBounds;


    /**
     * Lower limit on row height, 8.4% of mindim, which still leaves room for the 6.8% avatar when
     * a message is a single short line.
     */
    float minHeight;
    float age;
    /**
     * Entrance offsets. They shrink to zero as tweenAlpha rises from 0 to 1 at 4 per second, so
     * the slide-in takes a quarter second.
     */
    float tweenedX;
    float tweenedY;
    float tweenAlpha;
    float extraButtonHeight;


    Label titleLabel;
    Label unLabel;

    Color chatColor;
    Color unColor;

    String username;

    /**
     * Vertical padding added to the username label, 2.4% of mindim, refreshed on every updateUi.
     */
    float unLabelPadder;
    float textSpacer;

    boolean isGrayedOut;
    /**
     * Set once the username label has been sized and filled in updateUi.
     */
    boolean usernameSet;

    public SlideChat(EngineController engine) {
        super(engine);

    }


    public void init(ChatMessage post, int rank, float xx, float yy, float ww, Pane pane) {
        this.post = post;
        this.title = post.getMessage();


        // The message label wraps over several lines and may shrink to 90% of the extra-small font
        // scale. The username label below may shrink further, to 60%, and has no emoticons or side
        // padding.
        titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        titleLabel.setSingleLine(false);
        titleLabel.setAlign(Align.left);
        titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.9f);
        titleLabel.setShowEmoticons(true);
        titleLabel.setTopPadding(0);
        titleLabel.setBottomPadding(0);

        unLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        unLabel.setSingleLine(false);
        unLabel.setAlign(Align.left);
        unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.6f);
        unLabel.setShowEmoticons(false);
        unLabel.setTopPadding(0);
        unLabel.setBottomPadding(0);
        unLabel.setSidePadding(0);


        // Defaults are a blue username and white text. A VIP user can override either color, but
        // only when their own color is non-null.
        unColor = new Color(0.0f,0.6f,1.0f,1.0f);
        chatColor = Color.WHITE;

        if(post.getUser().isHasVip()){
            if(post.getUser().getChatColor()!=null){
                chatColor = post.getUser().getChatColor();
            }

            if(post.getUser().getUsernameColor()!= null){
                unColor = post.getUser().getUsernameColor();
            }
        }


        titleLabel.setColor(chatColor);
        unLabel.setColor(unColor);

        this.setParentPane(pane);
        this.rank = rank;
        // username starts empty so that setUsername's early return does not fire. It stays empty
        // when the user has no name.
        username = "";

        if(post.getUser()!=null && post.getUser().username!=null && post.getUser().username.length()>0) {
            setUsername();
        }

        // Resets the inherited open state so a reused slide starts collapsed.
        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0.0f;
        wobbleIntensity = 0.0f;


        avSize = engine.mindim * 0.068f;

        minHeight = engine.mindim * 0.084f;
        extraTargetHeight = engine.mindim * 0.1f;
        // First guess at height is 16% of the width. yy is taken as the top edge and becomes the
        // bottom, so the row hangs below it. With ww=1000: hh=160, marginX=20, marginY=12.8, and
        // drawBounds is 960 by 134.4.
        float hh = ww * 0.16f;

        yy -= hh;



        age = 0.0f;
        tweenedX = 0;
        tweenedY = 0;
        tweenAlpha = 0.0f;
        marginBounds.set(xx,yy,ww,hh);

        marginX = ww * 0.02f;
        marginY = hh * 0.08f;
        doubleMarginY = marginY * 2.0f;
        doubleMarginX = marginX * 2.0f;

        depressed = false;

        buttons = new ArrayList<Button>();

        drawBounds.set(xx + marginX, yy + marginY, ww - marginX * 2, hh - marginY * 2);

        avatarBounds = new Rectangle(
                drawBounds.x + drawBounds.width * 0.005f,
                drawBounds.y + drawBounds.height * 0.05f,
                avSize,avSize);

        // Horizontal distance from the row's left edge to just past the avatar, with 0.8 avatar
        // widths of gap. Everything to its right is split 24% to the username column and 76% to
        // the message.
        float leftOffset = avatarBounds.x + avatarBounds.width * 1.8f - xx;
        float textWidth = (ww - leftOffset);

        float unWidth = textWidth * 0.24f;
        float textWidthModded = (textWidth - 0);



        // The message starts after the avatar, a small gap and the username column. Both heights
        // stay 0 until updateUi measures the labels.
        textBounds = new Rectangle(avatarBounds.x + avatarBounds.width * 1.3f + unWidth,0,textWidthModded * 0.76f,0);
        usernameBounds = new Rectangle(avatarBounds.x + avatarBounds.width * 1.05f,0,unWidth,0);

        sound = engine.game.assetProvider.buttonSound;

        // Replaces the mindim-based value set above with 80% of the draw height. The panel's
        // target sits just below drawBounds, while extraDrawBounds starts at zero height at
        // drawBounds.y, i.e. collapsed.
        extraTargetHeight = drawBounds.height * 0.8f;
        extraTargetBounds.set(drawBounds.x + drawBounds.width * 0.02f, drawBounds.y - extraTargetHeight, drawBounds.width * 0.999f - drawBounds.width * 0.04f, extraTargetHeight);
        extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0);

        initExtra();
    }

    @Override
    public void initExtra(){

        // The shaded texture is optional; if it is null, the buttons keep their default look.
        TextureRegion buttonTextureShaded = engine.game.assetProvider.buttonShaded;

        // Open profile
        float u0 = 0.02f;
        float v0 = 0.52f;
        float uSize = 0.44f;
        float vSize = 0.30f;
        // Every button is created at the same spot inside the still zero-height panel. updateUi
        // moves them into three columns once the row is on screen.
        extraButtonTL = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * u0,extraDrawBounds.y + extraDrawBounds.height * v0, extraDrawBounds.width * uSize, extraDrawBounds.height * vSize,false);
        extraButtonTL.setIcon(engine.game.assetProvider.personOnline);
        if(buttonTextureShaded!=null){
            extraButtonTL.setTexture(buttonTextureShaded);
        }
        extraButtonTL.setColor(new Color(1.0f,1.0f,1.0f,1.0f));
        extraButtonTL.setIconShrinker(0.16f);
        extraButtonTL.setWobbleReact(true);
        extraButtonTL.setLabel("View Profile");
        extraButtonTL.setTextAlignment(Align.center);
        extraButtonTL.setSound(engine.game.assetProvider.buttonSound);



        TextureRegion mailIcon = engine.game.assetProvider.mailProf;
        u0 = 0.02f;
        v0 = 0.52f;
        uSize = 0.44f;
        vSize = 0.30f;
        extraButtonTR = new Button(engine,extraDrawBounds.x + extraDrawBounds.width * u0,extraDrawBounds.y + extraDrawBounds.height * v0, extraDrawBounds.width * uSize, extraDrawBounds.height * vSize,false);
        if(mailIcon!=null){
            extraButtonTR.setIcon(mailIcon);
        }
        if(buttonTextureShaded!=null){
            extraButtonTR.setTexture(buttonTextureShaded);
        }
        extraButtonTR.setColor(new Color(1.0f,1.0f,1.0f,1.0f));
        extraButtonTR.setIconShrinker(0.16f);

        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("Message");
        extraButtonTR.setTextAlignment(Align.center);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);



        u0 = 0.02f;
        v0 = 0.52f;
        uSize = 0.44f;
        vSize = 0.30f;
        extraButtonBR = new Button(engine,extraDrawBounds.x + extraDrawBounds.width * u0,extraDrawBounds.y + extraDrawBounds.height * v0, extraDrawBounds.width * uSize, extraDrawBounds.height * vSize,false);
        extraButtonBR.setIcon(engine.game.assetProvider.reportProf);
        if(buttonTextureShaded!=null){
            extraButtonBR.setTexture(buttonTextureShaded);
        }
        extraButtonBR.setColor(new Color(1.0f,1.0f,1.0f,1.0f));
        extraButtonBR.setIconShrinker(0.15f);
        extraButtonBR.setWobbleReact(true);
        extraButtonBR.setLabel("Report|Block");
        extraButtonBR.setTextAlignment(Align.center);
        extraButtonBR.setSound(engine.game.assetProvider.buttonSound);

        // This list is what updateInput scans for held buttons.
        buttons.add(extraButtonTL);
        buttons.add(extraButtonTR);
        buttons.add(extraButtonBR);

    }

    @Override
    public void onOpenClicked(){
        // Toggles the row. The slide sound plays whether the row opens or closes.
        if (isOpen) {
            close();
        }else{
            open();
        }
        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound,engine.game.assetProvider.getDefaultSlideVolume());
    }

    @Override
    public void open(){
        super.open();
        extraButtonTL.setWobbleReact(true);
        extraButtonTR.setWobbleReact(true);
        extraButtonBR.setWobbleReact(true);

        // Picks up a username that was missing at init time. It has no effect if a name is already
        // stored.
        setUsername();

    }

    @Override
    public synchronized void render(final SpriteBatch batch,  float dt) {
        age += dt;
        tweenAlpha += dt * 4.0f;
        if(tweenAlpha>1.0f){
            tweenAlpha = 1.0f;
        }

        // In landscape the row slides in from the right and from above by 29% and 8% of mindim; in
        // portrait from 5% right and 23% below. Example, landscape, mindim 1000, tweenAlpha 0.5:
        // tweenedX=145, tweenedY=40.
        if (engine.landscape) {
            tweenedX = 0 + engine.mindim * 0.29f * (1.0f - tweenAlpha);
            tweenedY = 0 + engine.mindim * 0.08f * (1.0f - tweenAlpha);
        } else {
            tweenedX = 0 + engine.mindim * 0.05f * (1.0f - tweenAlpha);
            tweenedY = 0 - engine.mindim * 0.23f * (1.0f - tweenAlpha);
        }


        // Baseline just above the top of the draw area, where the divider strips sit.
        float yyUse = drawBounds.y + tweenedY + drawBounds.height + engine.mindim * 0.006f;

        // Two divider strips, 35% and 25% of the width, each at 7% alpha. They start at the same
        // x, so in the first quarter their alphas stack.
        batch.setColor(1.0f, 1.0f, 1.0f, tweenAlpha * 0.07f * modAlpha);
        batch.draw(engine.game.assetProvider.dividerLine, drawBounds.x + tweenedX + drawBounds.width * 0.04f, yyUse, drawBounds.width * 0.35f, engine.mindim * 0.0017f);
        batch.draw(engine.game.assetProvider.pane, drawBounds.x + tweenedX + drawBounds.width * 0.04f, yyUse + engine.mindim * 0.0009f, drawBounds.width * 0.35f, engine.mindim * 0.0017f);

        batch.setColor(1.0f, 1.0f, 1.0f, tweenAlpha * 0.07f * modAlpha);
        batch.draw(engine.game.assetProvider.dividerLine, drawBounds.x + tweenedX + drawBounds.width * 0.04f, yyUse, drawBounds.width * 0.25f, engine.mindim * 0.0017f);
        batch.draw(engine.game.assetProvider.pane, drawBounds.x + tweenedX + drawBounds.width * 0.04f, yyUse + engine.mindim * 0.0009f, drawBounds.width * 0.25f, engine.mindim * 0.0017f);

        if(isOpen){

            // The panel background is drawn at 15% alpha and left out while locked. The buttons
            // still render with the combined tween and mod alpha.
            batch.setColor(1.0f, 1.0f, 1.0f, tweenAlpha * 0.15f * modAlpha);
            if (!locked) {
                batch.draw(engine.game.assetProvider.button, extraDrawBounds.x + tweenedX, extraDrawBounds.y + tweenedY, extraDrawBounds.width, extraDrawBounds.height);
            }
            batch.setColor(1.0f, 1.0f, 1.0f, tweenAlpha * 1.0f * modAlpha);

            extraButtonTL.renderWithAlpha(batch, dt, tweenAlpha * modAlpha);
            extraButtonTR.renderWithAlpha(batch, dt, tweenAlpha * modAlpha);
            extraButtonBR.renderWithAlpha(batch, dt, tweenAlpha * modAlpha);

        }

    }

    @Override
    public void renderCachebles(SpriteBatch batch, float dt) {
        batch.setColor(1.0f,1.0f,1.0f,tweenAlpha * 1.0f * modAlpha);
        // The avatar is drawn square at the tweened position, with avatarBounds.width as its size.
        post.getUser().avatar.render(batch,dt,avatarBounds.x + tweenedX, avatarBounds.y + tweenedY, avatarBounds.width);
    }

    @Override
    public void renderText(SpriteBatch batch, float dt){


        if(isOpen){
            //Titles
            float alpha = extraDrawBounds.height/ extraTargetBounds.height;
            if(alpha > 1.0f){
                alpha = 1.0f;
            }

            // Button labels use black from the shared font. The font color is set back to the chat
            // color before the message is drawn.
            engine.game.assetProvider.fontMain.setColor(0.0f,0.0f,0.0f,alpha * tweenAlpha * modAlpha);
            batch.setColor(1.0f,1.0f,1.0f,tweenAlpha * 1.0f * modAlpha);
            extraButtonTL.renderText(batch,engine.game.assetProvider.fontMain,0.65f,engine.game.assetProvider.fontScaleXSmall);
            extraButtonTR.renderText(batch,engine.game.assetProvider.fontMain,0.65f,engine.game.assetProvider.fontScaleXSmall);
            extraButtonBR.renderText(batch,engine.game.assetProvider.fontMain,0.65f,engine.game.assetProvider.fontScaleXSmall);
        }

        batch.setColor(1.0f,1.0f,1.0f,tweenAlpha * 1.0f * modAlpha);
        engine.game.assetProvider.fontMain.setColor(chatColor.r,chatColor.g,chatColor.b,tweenAlpha * modAlpha);
        // Both the message and the username labels are drawn only when a title exists.
        if(title!=null) {

            titleLabel.render(batch, dt, tweenAlpha * modAlpha);
            unLabel.render(batch, dt, tweenAlpha * modAlpha);

        }

    }


    public void setUsername(){
        // The name is filled only once; later calls keep the first name stored.
        if(username.length()>0){
            return;
        }

        if(post.getUser()!=null && post.getUser().username!=null && post.getUser().username.length()>0) {
            username = post.getUser().username;
            // Names longer than 32 characters are cut to their first 31; a name of exactly 32 is
            // kept whole.
            if(username.length()>32){
                username = username.substring(0,31);
            }
        }
    }

    @Override
    public void updateInput(){

        // While the parent is scrolling, any press is cleared and no taps are handled.
        if(probablyScrolling){
            depressed = false;
            return;
        }


        if(this.checkInput()){
            this.onOpenClicked();
        }

        if(isOpen){

            // The else-if chain handles at most one action per call. Each action sets the focus
            // user, starts its screen, collapses the row and calls engine.bindInput.
            if (extraButtonTL.checkInput()){
                engine.state.setFocusUser(post.getUser());
                engine.game.openProfile();
                this.close();
                engine.bindInput();
            }else if (extraButtonTR.checkInput()){
                engine.state.setFocusUser(post.getUser());
                engine.game.onSendUserPrivateMessageClicked(post.getUser());
                this.close();
                engine.bindInput();
            }else if (extraButtonBR.checkInput()){
                engine.state.setFocusUser(post.getUser());
                // A report targets the user in the public-chat context and passes the scroller,
                // pane, this slide and the message, so the report screen can refer back to them.
                engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                engine.transitionManager.setReportExtraTarget(ReportFragment.ReportExtraTarget.PUBLIC_CHAT);
                engine.transitionManager.setReportPublicChat(this.parentPane.parentScroller,this.parentPane,this,post);
                engine.game.openFragment(EngineController.FragmentStateType.REPORT,true);
                this.close();
                engine.bindInput();
            }




            // engine.bindInput is also called on every input pass while any of the three buttons
            // is held down.
            for (Button button : buttons) {
                if (button.depressed) {
                    engine.bindInput();
                }
            }
        }

    }


    @Override
    public synchronized void updateUi(float x, float y, float width, float parentAlpha){
        // The base update runs first; the rest of this method overwrites the bounds it may have
        // set.
        super.updateUi(x,y,width,parentAlpha);

        unLabelPadder = engine.mindim * 0.024f;
        textSpacer = engine.mindim * 0.013f;

        // The message is wrapped at the text width once. The scroller is then asked to relayout,
        // because the row height now depends on the measured text.
        if(!messageSet){
            titleLabel.setContent(post.getMessage(),textBounds.width);
            textBounds.height = titleLabel.getHeight();
            parentPane.parentScroller.scheduleUiUpdate();
            messageSet = true;
        }

        // Height is the label's padded height plus both vertical margins plus 1% of mindim,
        // floored at minHeight. Example, mindim 1000, marginY 12.8, padded height 30:
        // 30+25.6+10=65.6, raised to 84.
        float hh = titleLabel.getPaddedHeight() + doubleMarginY + engine.mindim * 0.01f;



        if(hh < minHeight){
            hh = minHeight;
        }

        // The given y is the top edge, so the row extends downward from it.
        y -= hh;



        if(!usernameSet) {
            // The username label is given the message's height plus the padder, and is top-aligned
            // with the message further down.
            usernameBounds.setHeight(textBounds.height + unLabelPadder);
            unLabel.setSize(usernameBounds.width,textBounds.height + unLabelPadder);
            unLabel.setContent(username);
            usernameSet = true;
        }

        // Calculate draw bounds
        marginBounds.set(x,y,width,hh);
        drawBounds.set(x + marginX, y + marginY, width - doubleMarginX, hh - doubleMarginY);
        // The expanded panel's target width is 110% of the parent pane's draw width. It sits
        // extraTargetHeight below drawBounds.
        extraTargetBounds.set(marginBounds.x + drawBounds.width * 0.02f, drawBounds.y - extraTargetHeight, parentPane.drawBounds.width * 1.10f, extraTargetHeight);

        // An open or close animation in progress is advanced by the engine's frame time.
        if (opening) {
            updateOpen(engine.getDt(),true);
        } else if (closing) {
            updateClose(engine.getDt(),true);
        }

        // Once settled, a fully open row snaps the panel to its target. Otherwise the panel is
        // pinned to the row's bottom and the target height is zeroed.
        if (!opening && !closing) {
            if (openAlpha == 1.0f) {
                extraDrawBounds.y = extraTargetBounds.y;
                extraDrawBounds.height = extraTargetBounds.height;
            } else {
                extraDrawBounds.y = marginBounds.y;
                extraTargetBounds.height = 0;
            }

        }

        // fullBounds runs from the panel's bottom up through the row, covering both.
        fullBounds.set(marginBounds.x,extraDrawBounds.y,marginBounds.width,marginBounds.height + extraDrawBounds.height);

        super.updateOnScreen();
        // The buttons, avatar and labels are repositioned only while the row is on screen.
        if (isOnScreen()) {

            float xu = 0;
            float yu = 0;

            extraButtonHeight = extraDrawBounds.height * 0.81f;

            // Three equal columns at 1%, 34% and 67% of the width, each 32% wide. They are lifted
            // 6% into the panel and are 81% of its current height.
            extraButtonTL.set(drawBounds.x + drawBounds.width * (xu + 0.01f), extraDrawBounds.y + extraDrawBounds.height * (yu + 0.06f), drawBounds.width * 0.32f, extraButtonHeight);

            extraButtonTR.set(drawBounds.x + drawBounds.width * (xu + 0.34f), extraDrawBounds.y + extraDrawBounds.height * (yu + 0.06f), drawBounds.width * 0.32f, extraButtonHeight);

            extraButtonBR.set(drawBounds.x + drawBounds.width * (xu + 0.67f), extraDrawBounds.y + extraDrawBounds.height * (yu + 0.06f), drawBounds.width * 0.32f, extraButtonHeight);


            // The avatar is aligned to the top of the draw area, so a tall message grows the row
            // downward under it.
            avatarBounds.set(x + drawBounds.width * 0.005f,
                    drawBounds.y + drawBounds.height - avSize,
                    avSize, avSize);


            textBounds.setY(drawBounds.y);
            usernameBounds.setY(drawBounds.y - unLabelPadder);
            // Both labels are top-aligned to the draw area; the username's own bounds sit one
            // padder below the message's.
            titleLabel.setPosition(textBounds.x, drawBounds.y + drawBounds.height - titleLabel.getHeight());
            unLabel.setPosition(usernameBounds.x, drawBounds.y + drawBounds.height - unLabel.getHeight());


            updateOverscrollAlpha(parentAlpha);
        }
    }

}
