/*
 * Shows one private-message conversation as a row in a scrolling pane: the other user's avatar, a
 * "from"/"to" line, a shortened preview of the message and how long ago it was sent. Tapping the
 * row expands a four-button panel beneath it: view profile, open the conversation, report/block
 * and delete. init must run first, because it picks the other participant, builds the label,
 * bounds and buttons through initExtra, and registers the row with the bubble guide; updateUi then
 * recomputes the layout whenever the scroller schedules it. Each frame renderShapes advances the
 * open/close animation and the fade-in tween, and renderCachebles, render and renderText read the
 * offsets and alpha it stores. updateInput turns taps on the row into open/close toggles and taps
 * on the panel buttons into profile, messaging, report or delete actions.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.PopoverManager;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

/**
 * Font scale and color are set on the shared fontMain right before each measurement or draw,
 * because the same font object is reconfigured several times within one pass.
 */
public class SlidePrivateMessageThread extends SlideBase {

    Label titleLabel;

    boolean isGrayedOut;
    /**
     * The message whose preview, timestamp and participants this row shows; init sets it.
     */
    public PrivateMessage post;
    public Rectangle avatarBounds;
    /**
     * True when the sender is not the logged-in user; it chooses the "from" or "to" prefix.
     */
    boolean wasReceived;
    Button buttonForBubble;
    /**
     * The participant other than the logged-in user. Its id keys the bubble-guide registration and
     * the delete-thread focus, so it must be non-null by the time init reaches the button setup.
     */
    UserCG otherUser;
    float timeAgoHeight;
    String timeAgoMessage;

    float age;

    Rectangle timeBounds;

    Rectangle usernameBounds;

    Rectangle textBounds;

    /**
     * Guards the one-time hand-off of the preview text to titleLabel in updateUi.
     */
    boolean messageSet;

    /**
     * Fade-in state: tweenAlpha rises from 0 to 1, and tweenedX/tweenedY are the slide-in offsets
     * derived from it, which reach zero when it reaches 1.
     */
    float tweenedX, tweenedY, tweenAlpha;

    public SlidePrivateMessageThread(EngineController engine) {
        super(engine);
    }

    /**
     * Records the other user as the focus user and USER as the report target before opening the
     * report fragment, so both are in place when it opens; then collapses this row.
     */
    public void blockPressed() {
        UserCG user = otherUser;
        engine.state.setFocusUser(user);
        engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
        engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
        close();
    }

    /**
     * Resets open/close and tween state so the row can be set up for the given message. x and y
     * are the top-left corner, and the row is built downward from y; the index argument is not
     * read here.
     */
    public void init(PrivateMessage post, int index, float x, float y, float width, Pane parentPane) {
        this.post = post;
        this.title = post.getMessage();
        // Users are compared with ==, so the logged-in user must be the very object the message
        // holds for a message to count as sent.
        if (post.getFromUser() == engine.initializer.getSelf()) {
            otherUser = post.getToUser();
            wasReceived = false;
        } else {
            wasReceived = true;
            otherUser = post.getFromUser();
        }
        // Shorten long previews, appending an ellipsis unless the cut text already ends in one
        int charLimit = 28;
        // Example: a 40-character message is cut to its first 25 characters, and " ... " is
        // appended unless characters 22 to 24 of the cut text already contain "...", giving 30
        // characters.
        if (title.length() > charLimit) {
            title = title.substring(0, charLimit - 3);
            if (!title.substring(charLimit - 6, charLimit - 3).contains("...")) {
                title = title + " ... ";
            }
        }

        timeAgoMessage = "";

        setParentPane(parentPane);
        if (post.getFromUser() != engine.initializer.getSelf()) {
            wasReceived = true;
        }
        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0;
        wobbleIntensity = 0;

        // Provisional height of 16% of the width: for a width of 500 that is 80, with marginX 10
        // and marginY 11.2. updateUi replaces it with a height based on the content.
        float height = width * 0.16f;
        y = y - height;

        age = 0;
        tweenedX = 0;
        tweenedY = 0;
        tweenAlpha = 0;

        // marginBounds is the outer slot in the pane; drawBounds is the same slot inset by marginX
        // and marginY on every side.
        marginBounds.set(x, y, width, height);
        marginX = width * 0.020f;
        marginY = height * 0.14f;

        depressed = false;

        this.buttons = new ArrayList();

        timeBounds = new Rectangle(0.0f, 0.0f, 1.0f, 1.0f);

        drawBounds.set(x + marginX, y + marginY, width - (marginX * 2f), height - (marginY * 2f));

        // The avatar is a square 90% of the inner height, nudged slightly right of and above the
        // inner corner.
        float avatarSize = drawBounds.height * 0.9f;
        avatarBounds = new Rectangle(drawBounds.x + (drawBounds.width * 0.008f), drawBounds.y + (drawBounds.height * 0.05f), avatarSize, avatarSize);

        final float padLeft = drawBounds.width * 0.18f;
        final float textWidth = width * 0.61f;
        final float textWidthModsWidth = width * 0.66f;

        // The text and username boxes start right of the avatar, at 18% of the inner width;
        // updateUi fills in their y.
        textBounds = new Rectangle(drawBounds.x + padLeft, 0, textWidth, 0);

        usernameBounds = new Rectangle(drawBounds.x + padLeft, 0, textWidthModsWidth, 0);

        GlyphLayout layout = new GlyphLayout();
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 0.9f);
        // Measures the preview wrapped at textWidth to get a first height for the text box;
        // updateUi later replaces this with the label's own measurement.
        layout.setText(engine.game.assetProvider.fontMain, title, Color.WHITE, textWidth, Align.left, true);
        textBounds.height = layout.height;

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 0.9f);
        // A fixed phrase laid out without wrapping gives the height of one line at this scale,
        // which is used for the username line whatever the actual name is.
        layout.setText(engine.game.assetProvider.fontMain, "shouldn't wrap", Color.WHITE, textWidthModsWidth, Align.left, false);
        usernameBounds.height = layout.height;

        sound = engine.game.assetProvider.buttonSound;

        // The expand area sits directly below the row and is twice its height. extraDrawBounds
        // starts at the row's bottom edge with zero height, so the panel begins collapsed.
        final float expandHeight = drawBounds.height * 2.0f;
        extraTargetHeight = expandHeight;
        final float buttonSpacer = drawBounds.width * 0.14f;

        this.extraTargetBounds.set(drawBounds.x + marginX + buttonSpacer, drawBounds.y - expandHeight, drawBounds.width * 0.86f - (marginX * 2.0f), expandHeight);
        extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0.0f);
        // initExtra sizes its buttons from extraDrawBounds, so it must follow the line above; the
        // buttons start with zero height until updateUi lays them out.
        initExtra();

        // This button covers the row and is registered with the bubble guide under the other
        // user's id; the guide entry is then adjusted with zero offsets.
        buttonForBubble = new Button(engine, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height, false);
        buttonForBubble.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        buttonForBubble.registerWithBubble(BubbleGuide.BubbleType.SPECIFIC_MESSAGE_THREAD, otherUser.id);
        engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.SPECIFIC_MESSAGE_THREAD, otherUser.id, engine.width * 0.0f, engine.height * 0.0f, 0.0f, 0.0f);

        // titleLabel draws the preview on one line, left-aligned, with emoticons and no padding;
        // updateUi sets its content later.
        titleLabel = new Label(this.engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        titleLabel.setSingleLine(true);
        titleLabel.setAlign(Align.left);
        titleLabel.setMinFontScale(this.engine.game.assetProvider.fontScaleSmall);

        titleLabel.setShowEmoticons(true);

        titleLabel.setTopPadding(0.0f);
        titleLabel.setBottomPadding(0.0f);
        titleLabel.setSidePadding(0.0f);
        titleLabel.setColor(Color.WHITE);
    }

    /**
     * Creates the four panel buttons, all at the same starting rectangle; updateUi moves them into
     * a two-by-two grid. A texture or icon is applied only when its region is non-null.
     */
    @Override
    public void initExtra() {
        final TextureRegion expandViewTex = engine.game.assetProvider.buttonShaded;

        extraButtonTL = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.44f, extraDrawBounds.height * 0.30f, false);
        extraButtonTL.setIcon(engine.game.assetProvider.personOnline);
        if (expandViewTex != null) {
            extraButtonTL.setTexture(expandViewTex);
        }
        extraButtonTL.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        extraButtonTL.setIconShrinker(0.16f);
        extraButtonTL.setWobbleReact(true);
        extraButtonTL.setLabel(engine.languageManager.getLang("POPUP_AVATAR_VIEW_PROFILE"));
        extraButtonTL.setTextAlignment(Align.center);
        extraButtonTL.setSound(engine.game.assetProvider.buttonSound);

        final TextureRegion viewPMTex = engine.game.assetProvider.mailProf;
        final TextureRegion pmTex = engine.game.assetProvider.buttonShaded;

        extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.44f, extraDrawBounds.height * 0.30f, false);
        if (viewPMTex != null) {
            extraButtonTR.setIcon(viewPMTex);

        }
        if (pmTex != null) {
            extraButtonTR.setTexture(pmTex);
        }
        extraButtonTR.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        extraButtonTR.setIconShrinker(0.19f);
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel(engine.languageManager.getLang("MESSAGE_THREAD_VIEW_MESSAGE"));
        extraButtonTR.setTextAlignment(Align.center);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        final TextureRegion reportBlockTex = engine.game.assetProvider.reportProf;
        final TextureRegion reportBlockTex2 = engine.game.assetProvider.buttonShaded;

        extraButtonBL = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.30f, false);
        if (reportBlockTex != null) {
            extraButtonBL.setIcon(reportBlockTex);
        }
        if (reportBlockTex2 != null) {
            extraButtonBL.setTexture(reportBlockTex2);
        }
        extraButtonBL.setIconShrinker(0.16f);
        extraButtonBL.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        // The report/block and delete buttons dim when pressed.
        extraButtonBL.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonBL.setWobbleReact(true);
        extraButtonBL.setLabel(engine.languageManager.getLang("POPUP_AVATAR_REPORT_BLOCK"));
        extraButtonBL.setTextAlignment(Align.center);
        extraButtonBL.setSound(engine.game.assetProvider.buttonSound);


        final TextureRegion deleteThreadTex = engine.game.assetProvider.xmark;
        final TextureRegion deleteThreadTex2 = engine.game.assetProvider.buttonShaded;

        extraButtonBR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.30f, false);
        if (deleteThreadTex != null) {
            extraButtonBR.setIcon(deleteThreadTex);
        }
        if (deleteThreadTex2 != null) {
            extraButtonBR.setTexture(deleteThreadTex2);
        }
        extraButtonBR.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        extraButtonBR.setIconShrinker(0.19f);
        extraButtonBR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonBR.setWobbleReact(true);
        extraButtonBR.setLabel(engine.languageManager.getLang("MESSAGE_THREAD_DELETE"));
        extraButtonBR.setTextAlignment(Align.center);
        extraButtonBR.setSound(engine.game.assetProvider.buttonSound);

        // Adds the buttons to the list that init recreated empty just before calling this method.
        buttons.add(extraButtonTL);
        buttons.add(extraButtonTR);
        buttons.add(extraButtonBR);
        buttons.add(extraButtonBL);

        // Runs last because it rewrites the report/block button created above.
        updateBlockButtonDisplay();

    }

    @Override
    public void onOpenClicked() {
        if (isOpen) {
            close();
        } else {
            open();
        }

        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
        engine.actionResolver.trackEvent("Main-Message", "Expand Message Thread", "expanding:" + opening);
    }

    @Override
    public void lockOpen() {

    }

    @Override
    public void open() {
        updateBlockButtonDisplay();
        if (locked) {
            return;
        }
        super.open();
    }

    @Override
    public void render(SpriteBatch batch, float delta) {

        // The buttons draw only while open and once the top-left button has moved below the row's
        // bottom edge, so they never overlap the row. Their alpha is the product of the fade-in,
        // modAlpha and the open progress.
        if (isOpen && extraButtonTL.bounds.getY() < drawBounds.getY()) {
            extraButtonTL.renderWithAlpha(batch, delta, tweenAlpha * modAlpha * openAlpha);
            extraButtonTR.renderWithAlpha(batch, delta, tweenAlpha * modAlpha * openAlpha);
            extraButtonBR.renderWithAlpha(batch, delta, tweenAlpha * modAlpha * openAlpha);
            extraButtonBL.renderWithAlpha(batch, delta, tweenAlpha * modAlpha * openAlpha);
        }

        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f * tweenAlpha * modAlpha);

        buttonForBubble.renderOverlayEffects(batch, delta);

    }


    @Override
    public void renderCachebles(SpriteBatch batch, float delta) {
        // The avatar follows both slide-in offsets, so it moves with the text.
        if (otherUser != null) {
            if (otherUser.avatar != null) {
                otherUser.avatar.render(batch, delta, avatarBounds.x + tweenedX, avatarBounds.y + tweenedY, avatarBounds.width);
            }
        }
    }

    @Override
    public synchronized void renderShapes(SpriteBatch batch, float delta) {
        if (opening) {
            updateOpen(delta, true);
        } else if (closing) {
            updateClose(delta, true);
        }
        age += delta;

        // tweenAlpha grows by 3 per second, so the fade-in lasts about a third of a second,
        // roughly 21 frames at 60 fps. While it is below 1, the scroller is asked for another
        // layout pass every frame.
        tweenAlpha += delta * 3f;
        if (tweenAlpha > 1) {
            tweenAlpha = 1;
        } else {
            parentPane.parentScroller.scheduleUiUpdate();
        }

        if (tweenAlpha < 1f && tweenAlpha > 0.5f) {
            final float f = (float) Math.cos((tweenAlpha - 0.5f) * 6.285f) * engine.mindim;
        }

        // The offsets shrink linearly to zero as tweenAlpha reaches 1. Example with mindim 1000
        // and tweenAlpha 0.5: portrait gives x 25 and y -115, landscape gives x 145 and y 40.
        if (engine.landscape) {
            tweenedX = 0f + (1.0f - tweenAlpha) * engine.mindim * 0.29f;
            tweenedY = 0f + (1.0f - tweenAlpha) * engine.mindim * 0.08f;
        } else {
            tweenedX = 0f + (1.0f - tweenAlpha) * engine.mindim * 0.05f;
            tweenedY = 0f - (1.0f - tweenAlpha) * engine.mindim * 0.23f;
        }
        // The background box uses only the horizontal offset.
        engine.shapeHelper.drawRoundedRectMid(batch, 0.0f, 0.5f, 0.9f, 1.0f, drawBounds.x + tweenedX, drawBounds.y, drawBounds.width, drawBounds.height, engine.mindim * 0.02f, tweenAlpha * modAlpha);
    }

    @Override
    public void renderText(SpriteBatch batch, float delta) {
        // Uses the same visibility rule as render; button labels are drawn in black with the
        // combined alpha.
        if (isOpen && extraButtonTL.bounds.getY() < drawBounds.getY()) {
            engine.game.assetProvider.fontMain.setColor(0.0f, 0.0f, 0.0f, tweenAlpha * modAlpha * openAlpha);

            batch.setColor(1.0f, 1.0f, 1.0f, tweenAlpha * modAlpha * openAlpha);
            extraButtonTL.renderText(batch, engine.game.assetProvider.fontMain, 0.6f, engine.game.assetProvider.fontScaleXSmall);
            extraButtonTR.renderText(batch, engine.game.assetProvider.fontMain, 0.6f, engine.game.assetProvider.fontScaleXSmall);
            extraButtonBR.renderText(batch, engine.game.assetProvider.fontMain, 0.6f, engine.game.assetProvider.fontScaleXSmall);
            extraButtonBL.renderText(batch, engine.game.assetProvider.fontMain, 0.6f, engine.game.assetProvider.fontScaleXSmall);
        }
        // The username line is drawn in green at 90% of the small scale, prefixed "from " for
        // received messages and "to " for sent ones.
        engine.game.assetProvider.fontMain.setColor(0.0f, 1.0f, 0.0f, 1.0f * tweenAlpha * modAlpha);
        if (otherUser != null) {
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 0.9f);
            if (otherUser.username != null) {
                if (wasReceived) {

                    engine.game.assetProvider.fontMain.draw(batch, "from " + otherUser.getTrimmedUsername(), usernameBounds.x + tweenedX, avatarBounds.y + engine.mindim * 0.043f + tweenedY, usernameBounds.width * 1.0f, Align.topLeft, true);
                } else {
                    engine.game.assetProvider.fontMain.draw(batch, "to " + otherUser.getTrimmedUsername(), usernameBounds.x + tweenedX, avatarBounds.y + engine.mindim * 0.043f + tweenedY, usernameBounds.width * 1.0f, Align.topLeft, true);
                }
            }
        }
        titleLabel.render(batch, delta, tweenAlpha * modAlpha);

        // The time-ago text is computed once, on the first text pass, from the current clock and
        // the message's create time. init does not reset the flag, so the text stays as first
        // computed for the life of this object.
        if (!timeAgoStringSet) {
            timeAgoMessage = PopoverManager.getTimeAgoString(System.currentTimeMillis(), post.getCreateTime());
            timeAgoStringSet = true;
        }

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.85f);
        engine.game.assetProvider.fontMain.setColor(0.22f, 0.22f, 0.22f, 1.0f * tweenAlpha * modAlpha);
        engine.game.assetProvider.fontMain.draw(batch, timeAgoMessage, timeBounds.x + tweenedX, timeBounds.y + timeBounds.height * 0.94f + tweenedY, timeBounds.width, Align.left, true);

    }

    boolean timeAgoStringSet;

    /**
     * Blocked and unblocked users get the same report/block icon and label. The method needs
     * extraButtonBL and a non-null otherUser, so it can run only after initExtra.
     */
    public void updateBlockButtonDisplay() {
        if (!otherUser.isBlocked) {
            extraButtonBL.setIcon(engine.game.assetProvider.reportProf);
            extraButtonBL.setLabel(engine.languageManager.getLang("POPUP_AVATAR_REPORT_BLOCK"));
        } else {
            extraButtonBL.setIcon(engine.game.assetProvider.reportProf);
            extraButtonBL.setLabel(engine.languageManager.getLang("POPUP_AVATAR_REPORT_BLOCK"));
        }
    }

    @Override
    public void updateInput() {
        if (checkInput()) {
            onOpenClicked();
        }

        if (isOpen) {
            if (extraButtonTL.checkInput()) {
                engine.state.setFocusUser(otherUser);
                engine.game.openProfile();
                close();
                engine.actionResolver.trackEvent("Main-Message", "Thread > View Profile", "");
            } else if (extraButtonTR.checkInput()) {
                engine.state.setFocusUser(otherUser);
                engine.game.onSendUserPrivateMessageClicked(otherUser);
                engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SPECIFIC_MESSAGE_THREAD, otherUser.id);
                engine.netManager.setUserCorrespondenceViewed(otherUser);
                close();
                engine.actionResolver.trackEvent("Main-Message", "Thread > View PM", "");
            } else if (extraButtonBL.checkInput()) {
                // blockPressed already closes the row. The tracked label records the user's
                // blocked flag as it stands right after the report screen is opened.
                blockPressed();
                close();
                engine.actionResolver.trackEvent("Main-Message", "Thread > Block", "blocked:" + otherUser.isBlocked);
            } else if (extraButtonBR.checkInput()) {
                // Delete does not remove anything here: it stores the user id as the focus thread
                // and opens a general confirmation fragment whose message ends with the username
                // and a question mark; the row stays open.
                engine.privateMessageManager.setFocusPrivateMessageThread(otherUser.id);
                engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_DELETE_CORRESPONDENCE") + " " + otherUser.username + "?");
                engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.DELETE_CORRESPONDENCE);
                engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
                engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SPECIFIC_MESSAGE_THREAD, otherUser.id);
                engine.actionResolver.trackEvent("Main-Message", "Thread > Delete", "");
            }
        }
    }

    @Override
    public void updateUi(float x, float y, float width, float parentAlpha) {
        super.updateUi(x, y, width, parentAlpha);

        updateOverscrollSafe(parentAlpha);
        setSpacer(0.0f);
        float avatarSize = engine.mindim * 0.088f;

        timeAgoHeight = engine.mindim * 0.017f;

        // On the first pass the preview goes to titleLabel, and the label's measured height
        // replaces the GlyphLayout estimate; the row's height changes with it, so another layout
        // pass is scheduled.
        if (!messageSet) {
            titleLabel.setContent(title, textBounds.width);
            textBounds.height = titleLabel.getHeight();
            parentPane.parentScroller.scheduleUiUpdate();
            messageSet = true;
        }

        // Example with mindim 1000: avatarSize is 88 and timeAgoHeight 17. Text 40 and username 20
        // give 48+40+20+17 = 125, above the floor of 105.6; text 10 and username 10 give 85, which
        // is raised to 105.6.
        float height = engine.mindim * 0.048f + textBounds.height + usernameBounds.height + timeAgoHeight;

        if (height < (avatarSize * 1.2f)) {
            height = avatarSize * 1.2f;
        }
        // Uses marginY as it stands before the reassignment below; on the first call that is the
        // value init derived from the provisional height.
        float superHeight = marginY * 2f + height;

        float newY = y - height;

        marginX = width * 0.02f;
        marginY = engine.mindim * 0.011f;

        drawBounds.set(x + marginX, newY + marginY, width - (marginX * 2f), height);
        marginBounds.set(x, newY, width, superHeight);

        final float expandHeight = engine.mindim * 0.18f;
        extraTargetHeight = expandHeight;
        final float buttonSpacer = drawBounds.width * 0.14f;
        this.extraTargetBounds.set(drawBounds.x + marginX + buttonSpacer, drawBounds.y - expandHeight, drawBounds.width * 0.86f - (marginX * 2.0f), expandHeight);

        // While opening, the panel position is left to the open animation. Otherwise a closing
        // panel gets a zero-time close step, a fully open panel snaps to its target below the row,
        // and a closed panel is parked at the row's bottom edge.
        if (!opening) {
            if (closing) {
                updateClose(0.0f, false);
            } else {
                if (openAlpha == 1.0f) {
                    extraDrawBounds.y = extraTargetBounds.y;
                } else {
                    extraDrawBounds.y = marginBounds.y;
                }
            }

        }

        // In the two-by-two grid each button is 48% wide and 49% tall, with the left column at 1%,
        // the right at 51% and the top row starting at half height. Example: a 400 by 180 panel
        // gives 192 by 88.2 buttons, the right column 204 in from the left.
        final float vPadding = extraDrawBounds.height * 0.49f;
        final float hPadding = extraDrawBounds.width * 0.01f;
        extraButtonTL.set(extraDrawBounds.x + hPadding, extraDrawBounds.y + extraDrawBounds.height * 0.5f, extraDrawBounds.width * 0.48f, vPadding);
        extraButtonTR.set(extraDrawBounds.x + extraDrawBounds.width * 0.51f, extraDrawBounds.y + extraDrawBounds.height * 0.5f, extraDrawBounds.width * 0.48f, vPadding);
        extraButtonBL.set(extraDrawBounds.x + hPadding, extraDrawBounds.y + extraDrawBounds.height * 0.0f, extraDrawBounds.width * 0.48f, vPadding);
        extraButtonBR.set(extraDrawBounds.x + extraDrawBounds.width * 0.51f, extraDrawBounds.y + extraDrawBounds.height * 0.0f, extraDrawBounds.width * 0.48f, vPadding);
        buttonForBubble.set(drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);

        // The avatar's top sits 15% of its size below the top of the inner box.
        this.avatarBounds.set(x + drawBounds.width * 0.045f, newY + marginY + drawBounds.height - avatarSize * 1.15f, avatarSize, avatarSize);

        usernameBounds.setY(drawBounds.y + drawBounds.height - engine.mindim * 0.013f - textBounds.height + timeAgoHeight * 0.8f);
        textBounds.setY(avatarBounds.y + avatarBounds.height * 0.97f - textBounds.height + timeAgoHeight * 0.2f);

        titleLabel.setPosition(textBounds.x, textBounds.y);

        // fullBounds runs from the bottom of the expand panel to the top of the row, so the
        // visibility test covers the open panel too.
        fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height + extraDrawBounds.height);

        timeBounds.set(textBounds.x + titleLabel.getSidePadding(), avatarBounds.y + engine.mindim * 0.01f - timeAgoHeight * 1.1f, textBounds.width - titleLabel.getSidePadding() * 2f, timeAgoHeight);

        // The overlap test is on the vertical axis only. With a scroller spanning y 0 to 1000, a
        // row from -50 to 50 counts as on screen because its top is above 0 and its bottom is
        // below 1000.
        if (fullBounds.y + fullBounds.height > parentPane.parentScroller.drawBounds.y && fullBounds.y < parentPane.parentScroller.drawBounds.y + parentPane.parentScroller.drawBounds.height) {
            setIsOnScreen(true);
        } else {
            setIsOnScreen(false);
        }

    }

}
