/*
 * A popup that shows the invite text stored in user preferences above a single glittering button
 * that starts the friend-invite flow. open refuses to show anything when that text is null or
 * empty. Otherwise it sizes a panel with a fixed 1 to 1.156 width-to-height ratio and places the
 * label, button and close mark inside it. Every close clears the wall manager's three
 * submit-request flags. The close mark and the button each report an event through the action
 * resolver, tagged with the raw invite string.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Glitterer;
import com.briradex.engine.ui.element.Label;

public class FacebookInviteReminderFragment extends PopupFragmentBase {

    /**
     * Holds the invite text, which is copied in from user preferences on each open.
     */
    Label theseAreTheRules;
    Button yep;
    Button close;

    public FacebookInviteReminderFragment(EngineController engine, EngineController.FragmentStateType stateType)
    {
        super(engine, stateType);
    }

    /**
     * The flags are cleared after the base close, so any path that closes the popup also resets
     * them.
     */
    @Override
    public void close()
    {
        super.close();

        engine.wallManager.replySubmitRequested = false;
        engine.wallManager.postSubmitRequested = false;
        engine.wallManager.threadSubmitRequested = false;
    }

    @Override
    public void init()
    {
        super.init();

        theseAreTheRules = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXXLarge * 0.99f);
        theseAreTheRules.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        theseAreTheRules.setColor(Color.WHITE);
        theseAreTheRules.setSingleLine(false);
        theseAreTheRules.setAlign(Align.center);
        // A single space stands in until open sets the real invite text.
        theseAreTheRules.setContent(" ");

        // The size given here is replaced when open calls set.
        yep = new Button(engine, 0, 0, engine.mindim * 0.6f, engine.mindim * 0.12f, true);
        yep.setTexture(engine.game.assetProvider.inviteFriendsButton);
        yep.setTextAlignment(1);
        yep.setLabel(engine.languageManager.getLang("POPUP_REVIEW_OKAY"));
        yep.setWobbleReact(true);
        yep.setSound(engine.game.assetProvider.buttonSound);
        yep.setGlitterer(new Glitterer(engine, yep));

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xMarkClose);
        close.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // background and showCrescent are base-popup fields, and this popup swaps in its own image
        // and turns the crescent off.
        background = engine.game.assetProvider.invitePopupBg;
        showCrescent = false;
    }

    @Override
    public void open(boolean forceOpen)
    {
        // Both checks return before super.open, so the popup stays closed when there is no invite
        // text.
        if(engine.userPrefs.getFacebookInviteString() == null) {
            return;
        }
        if(engine.userPrefs.getFacebookInviteString().length() < 1) {
            return;
        }

        super.open(forceOpen);

        float mindim = engine.mindim;

        // In landscape the height is 85% of the screen and the width follows from the ratio. A
        // screen 1000 high gives a panel 850 tall and about 735 wide. In portrait the width is 88%
        // of the screen, so 1000 wide gives a panel about 1017 tall. The panel is always centred
        // horizontally and placed 70% of the leftover height from the bottom.
        if(engine.landscape) {
            float height = engine.height * 0.85f;
            float width = height / 1.156f;
            currentBounds.set((engine.width - width) * 0.5f, (engine.height - height) * 0.7f, width, height);
        } else {
            float width = engine.width * 0.88f;
            float height = width * 1.156f;
            currentBounds.set((engine.width - width) * 0.5f, (engine.height - height) * 0.7f, width, height);
        }

        // closeSize scales with the panel height here, not with mindim.
        float closeSize = currentBounds.height * 0.078f;

        yep.set(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.03f,
                currentBounds.width * 0.7f, engine.mindim * 0.12f, true);

        // The mark is 1.4 closeSize square. Its right edge sits 0.3 closeSize in from the panel
        // side, and its top sits 0.15 closeSize below the panel top.
        close.set(currentBounds.x + currentBounds.width - closeSize * 1.7f, currentBounds.y + currentBounds.height * 1.0f - closeSize * 1.55f,
                closeSize * 1.4f, closeSize * 1.4f, true);

        theseAreTheRules.setContent(engine.userPrefs.getFacebookInviteString());
        // The text fills the middle 70% of the width, from 68% to 87% of the panel height,
        // wrapping across lines.
        theseAreTheRules.setSize(currentBounds.width * 0.7f, currentBounds.height * 0.19f);
        theseAreTheRules.setPosition(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.68f);

        close.setWobbleReact(true);
        yep.setWobbleReact(true);
    }

    @Override
    public void preload()
    {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float delta)
    {
        super.render(batch, delta);

        batch.begin();

        batch.setColor(1.0f, 1.0f, 1.0f, 0.7f);
        batch.setColor(1.0f, 1.0f, 1.0f, 0.7f);

        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        // The batch colour is reset to opaque white so the button texture is drawn without the
        // translucent tint.
        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        yep.render(batch, delta);
        yep.renderText(batch, engine.game.assetProvider.fontMain, 0.56f + 0.13f, engine.game.assetProvider.fontScaleLarge);

        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        theseAreTheRules.render(batch, delta, 1.0f);

        close.render(batch, delta);

        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);

        batch.end();
    }

    @Override
    public void updateInput(float delta)
    {
        super.updateInput(delta);

        boolean runChecks = true;

        // A close-mark hit closes the popup and logs a dismissal, then returns before the button
        // is checked.
        runChecks = !close.checkInputWide() && runChecks;
        if(!runChecks) {
            close();
            engine.actionResolver.trackEvent("Facebook", "Invite Popup Dismissed", "Lang: " + engine.userPrefs.getFacebookInviteStringRaw());
        }

        if(!runChecks) {
            return;
        }

        // The click is logged before the invite flow starts. close then runs afterwards, which
        // clears the submit flags.
        if(yep.checkInput()) {
            engine.actionResolver.trackEvent("Facebook", "Invite Popup Clicked", "Lang: " + engine.userPrefs.getFacebookInviteStringRaw());

            engine.game.goToFacebookInviteFriends();
            close();
        }
    }
}
