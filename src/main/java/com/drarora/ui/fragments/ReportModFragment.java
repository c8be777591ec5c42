/*
 * Builds and runs a moderation popup for the user held in engine.state.focusUser. init creates the
 * labels and buttons once, and open lays them out each time the popup appears. render draws them,
 * and updateInput turns a click into a moderation step: it stores an action or reason on
 * engine.initializer and opens another fragment. updateUserModReportView copies the shared
 * engine.initializer.genericModInfoHolder into currentUserModInfo and recolours the toggle
 * buttons, so updateInput's upload and bio branches need it to have run first. blockChecked makes
 * the first render after each open refresh the block button from the user's isBlocked flag.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.Initializer;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class ReportModFragment extends PopupFragmentBase
{
    /**
     * Action buttons in top-to-bottom layout order, plus close, which is drawn in the top-right
     * corner of the popup.
     */
    Button block, removePic, removeBgPic, removeUpload, removeBio, disableBio, mute, userHistory, close;
    /**
     * One text label per action button; open sizes each label inside its button's bounds.
     */
    Label blockLabel, removePicLabel, removeBgPicLabel, removeUploadLabel, removeBioLabel, disableBioLabel, muteLabel, userHistoryLabel;
    /**
     * Reset to false by open so that the first render after opening calls updateBlockButtonDisplay
     * once; later refreshes come from the block click handler.
     */
    boolean blockChecked;
    /**
     * buttonColor is the red tint for an action that applies a restriction; buttonColorUndo is the
     * green tint updateUserModReportView uses when the restriction is already active and the
     * button would lift it.
     */
    Color buttonColor, buttonColorUndo;
    /**
     * Filled by updateUserModReportView, which resets them to an empty string first; render draws
     * only muteTimeLeft, and usernameString is captured in open for the title.
     */
    String uplDisTimeLeft, bioDisTimeLeft, muteTimeLeft, usernameString;
    /**
     * Assigned only in updateUserModReportView from the shared
     * engine.initializer.genericModInfoHolder; updateInput reads its uploadDisabled and
     * bioDisabled flags.
     */
    Initializer.ModTempUserInfo currentUserModInfo;


    /**
     * Passes the engine and fragment type to the base popup; all widgets are created later in
     * init.
     */
    public ReportModFragment(EngineController engine, EngineController.FragmentStateType type)
    {
        super(engine, type);
    }

    @Override
    public void close()
    {
        super.close();
    }

    @Override
    public void init()
    {
        // The base init runs first, so base popup state exists before the widgets below are built.
        super.init();

        // Most labels use 0.90 of the medium font scale and may shrink to 0.7 of the
        // extra-extra-small scale; the mute and history labels start smaller, at 0.70.
        blockLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.90f);
        blockLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        blockLabel.setColor(Color.WHITE);
        // Multi-line with vertical centring, so a longer caption such as "Disable Upload Ability"
        // can wrap and still sit in the middle of its button.
        blockLabel.setSingleLine(false);
        blockLabel.setAlign(Align.topLeft);
        blockLabel.setCenterVertically(true);
        blockLabel.setContent("Block");

        removePicLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.90f);
        removePicLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        removePicLabel.setColor(Color.WHITE);
        removePicLabel.setSingleLine(false);
        removePicLabel.setAlign(Align.topLeft);
        removePicLabel.setContent("Remove Avatar Pic");
        removePicLabel.setCenterVertically(true);

        removeBgPicLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.90f);
        removeBgPicLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        removeBgPicLabel.setColor(Color.WHITE);
        removeBgPicLabel.setSingleLine(false);
        removeBgPicLabel.setAlign(Align.topLeft);
        removeBgPicLabel.setContent("Remove Background Pic");
        removeBgPicLabel.setCenterVertically(true);

        removeUploadLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.90f);
        removeUploadLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        removeUploadLabel.setColor(Color.WHITE);
        removeUploadLabel.setSingleLine(false);
        removeUploadLabel.setAlign(Align.topLeft);
        removeUploadLabel.setContent("Disable Upload Ability");
        removeUploadLabel.setCenterVertically(true);

        removeBioLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.90f);
        removeBioLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        removeBioLabel.setColor(Color.WHITE);
        removeBioLabel.setSingleLine(false);
        removeBioLabel.setAlign(Align.topLeft);
        removeBioLabel.setContent("Remove Bio");
        removeBioLabel.setCenterVertically(true);

        disableBioLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.90f);
        disableBioLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        disableBioLabel.setColor(Color.WHITE);
        disableBioLabel.setSingleLine(false);
        disableBioLabel.setAlign(Align.topLeft);
        disableBioLabel.setContent("Bio Disable");
        disableBioLabel.setCenterVertically(true);

        muteLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.70f);
        muteLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        muteLabel.setColor(Color.WHITE);
        muteLabel.setSingleLine(false);
        muteLabel.setAlign(Align.topLeft);
        muteLabel.setContent("Global Mute");
        muteLabel.setCenterVertically(true);

        userHistoryLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.70f);
        userHistoryLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        userHistoryLabel.setColor(Color.WHITE);
        userHistoryLabel.setSingleLine(false);
        userHistoryLabel.setAlign(Align.topLeft);
        userHistoryLabel.setContent("User History");
        userHistoryLabel.setCenterVertically(true);

        // Opaque colours (alpha 1): red (1, 0.1, 0.1) for applying an action and green (0, 0.7, 0)
        // for undoing one.
        buttonColor = new Color(1, 0.1f, 0.1f, 1);
        buttonColorUndo = new Color(0, 0.7f, 0, 1);

        // Built at a 1x1 placeholder rectangle at the origin; open assigns the real bounds each
        // time the popup is shown. Every action button shares the shaded texture, red tint, grey
        // pressed tint and click sound, and differs only in its icon and icon shrink factor.
        block = new Button(engine, 0,0,1,1, false);
        block.setTexture(engine.game.assetProvider.buttonShaded);
        block.setColor(buttonColor);
        block.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        block.setWobbleReact(true);
        block.setTextAlignment(Align.center);
        block.setLabel("");
        block.setIcon(engine.game.assetProvider.blockFriend);
        block.setIconShrinker(0.12f);
        block.setSound(engine.game.assetProvider.buttonSound);

        removePic = new Button(engine, 0,0,1,1, false);
        removePic.setTexture(engine.game.assetProvider.buttonShaded);
        removePic.setColor(buttonColor);
        removePic.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        removePic.setWobbleReact(true);
        removePic.setTextAlignment(Align.center);
        removePic.setLabel("");
        removePic.setIcon(engine.game.assetProvider.modPic);
        removePic.setIconShrinker(0.12f);
        removePic.setSound(engine.game.assetProvider.buttonSound);

        removeBgPic = new Button(engine, 0,0,1,1, false);
        removeBgPic.setTexture(engine.game.assetProvider.buttonShaded);
        removeBgPic.setColor(buttonColor);
        removeBgPic.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        removeBgPic.setWobbleReact(true);
        removeBgPic.setTextAlignment(Align.center);
        removeBgPic.setLabel("");
        removeBgPic.setIcon(engine.game.assetProvider.modPic);
        removeBgPic.setIconShrinker(0.12f);
        removeBgPic.setSound(engine.game.assetProvider.buttonSound);

        removeUpload = new Button(engine, 0,0,1,1, false);
        removeUpload.setTexture(engine.game.assetProvider.buttonShaded);
        removeUpload.setColor(buttonColor);
        removeUpload.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        removeUpload.setWobbleReact(true);
        removeUpload.setTextAlignment(Align.center);
        removeUpload.setLabel("");
        removeUpload.setIcon(engine.game.assetProvider.modUpload);
        removeUpload.setIconShrinker(0.12f);
        removeUpload.setSound(engine.game.assetProvider.buttonSound);

        removeBio = new Button(engine, 0,0,1,1, false);
        removeBio.setTexture(engine.game.assetProvider.buttonShaded);
        removeBio.setColor(buttonColor);
        removeBio.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        removeBio.setWobbleReact(true);
        removeBio.setTextAlignment(Align.center);
        removeBio.setLabel("");
        removeBio.setIcon(engine.game.assetProvider.popupAtoZ);
        removeBio.setIconShrinker(0.32f);
        removeBio.setSound(engine.game.assetProvider.buttonSound);

        disableBio = new Button(engine, 0,0,1,1, false);
        disableBio.setTexture(engine.game.assetProvider.buttonShaded);
        disableBio.setColor(buttonColor);
        disableBio.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        disableBio.setWobbleReact(true);
        disableBio.setTextAlignment(Align.center);
        disableBio.setLabel("");
        disableBio.setIcon(engine.game.assetProvider.popupAtoZ);
        disableBio.setIconShrinker(0.32f);
        disableBio.setSound(engine.game.assetProvider.buttonSound);

        mute = new Button(engine, 0,0,1,1, false);
        mute.setTexture(engine.game.assetProvider.buttonShaded);
        mute.setColor(buttonColor);
        mute.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        mute.setWobbleReact(true);
        mute.setTextAlignment(Align.center);
        mute.setLabel("");
        mute.setIcon(engine.game.assetProvider.modMute);
        mute.setIconShrinker(0.12f);
        mute.setSound(engine.game.assetProvider.buttonSound);

        userHistory = new Button(engine, 0,0,1,1, false);
        userHistory.setTexture(engine.game.assetProvider.buttonShaded);
        userHistory.setColor(buttonColor);
        userHistory.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        userHistory.setWobbleReact(true);
        userHistory.setTextAlignment(Align.center);
        userHistory.setLabel("");
        userHistory.setIcon(engine.game.assetProvider.friendsIcon);
        userHistory.setIconShrinker(0.32f);
        userHistory.setSound(engine.game.assetProvider.buttonSound);

        // Unlike the action buttons, close is created with true as its last constructor flag,
        // draws the xmark texture directly and keeps a white tint.
        close = new Button(engine, 0,0,1,1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1, 1, 1, 1));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

    }

    @Override
    public void open(boolean forceOpen) {
        // Base open runs before layout so that currentBounds can then be set for this popup.
        super.open(forceOpen);

        // Requests the focused user's moderation info through netManager; open neither waits for
        // nor reads the result.
        engine.netManager.getUserModInfo(engine.state.focusUser);

        usernameString = engine.state.focusUser.username;

        // Side length basis for the close button, taken from engine.mindim rather than from the
        // popup bounds.
        float titleHeight = engine.mindim * 0.078f;

        // Landscape uses a tall centred panel (60% wide, 92% high); portrait uses a wide panel
        // (90% wide, 76% high) starting at 15% of the screen height.
        if(engine.landscape)
        {
            currentBounds.set(engine.width*0.2f, engine.height*0.06f, engine.width*0.6f, engine.height*0.92f);
        }
        else
        {
            currentBounds.set(engine.width*0.05f, engine.height*0.15f, engine.width*0.9f, engine.height*0.76f);
        }

        // Slots are spaced 1.1 button heights apart down from 91% of the panel height. Example: a
        // panel 1000 high gives buttonHeight 95 and heightDown 910, so block's bottom is at 910 -
        // 104.5 = 805.5, and slot nine's bottom is at 910 - 836 = 74 above the panel bottom.
        float buttonHeight = currentBounds.height * 0.095f;
        float heightDown = currentBounds.height * 0.91f;

        // Each button is 60% of the panel width, starting at 20% of it, so the column is
        // horizontally centred with 20% margins.
        block.set(currentBounds.x + currentBounds.width*0.2f, currentBounds.y + heightDown - buttonHeight * 1.10f, currentBounds.width * 0.6f, buttonHeight, false);
        removePic.set(currentBounds.x + currentBounds.width*0.2f, currentBounds.y + heightDown - buttonHeight * 2.20f, currentBounds.width * 0.6f, buttonHeight, false);
        removeBgPic.set(currentBounds.x + currentBounds.width*0.2f, currentBounds.y + heightDown - buttonHeight * 3.3f, currentBounds.width * 0.6f, buttonHeight, false);
        removeUpload.set(currentBounds.x + currentBounds.width*0.2f, currentBounds.y + heightDown - buttonHeight * 4.4f, currentBounds.width * 0.6f, buttonHeight, false);
        removeBio.set(currentBounds.x + currentBounds.width*0.2f, currentBounds.y + heightDown - buttonHeight * 5.5f, currentBounds.width * 0.6f, buttonHeight, false);

        // mute is only shown to higher level moderators; otherwise it goes to the last slot
        if(engine.userPrefs.moderatorLevel > 1)
        {
            disableBio.set(currentBounds.x + currentBounds.width*0.2f, currentBounds.y + heightDown - buttonHeight * 6.60f, currentBounds.width * 0.6f, buttonHeight, false);
            mute.set(currentBounds.x + currentBounds.width*0.2f, currentBounds.y + heightDown - buttonHeight * 7.70f, currentBounds.width * 0.6f, buttonHeight, false);
            userHistory.set(currentBounds.x + currentBounds.width*0.2f, currentBounds.y + heightDown - buttonHeight * 8.80f, currentBounds.width * 0.6f, buttonHeight, false);
        }
        else
        {
            disableBio.set(currentBounds.x + currentBounds.width*0.2f, currentBounds.y + heightDown - buttonHeight * 6.60f, currentBounds.width * 0.6f, buttonHeight, false);
            userHistory.set(currentBounds.x + currentBounds.width*0.2f, currentBounds.y + heightDown - buttonHeight * 7.70f, currentBounds.width * 0.6f, buttonHeight, false);
            mute.set(currentBounds.x + currentBounds.width*0.2f, currentBounds.y + heightDown - buttonHeight * 8.80f, currentBounds.width * 0.6f, buttonHeight, false);
        }

        // Each label covers 70% of its button's width starting at 25%, so it ends at 95% and
        // leaves the left quarter of the button free; height is 80% with a 10% bottom inset.
        // Example: a 600 x 95 button gives a 420 x 76 label offset by (150, 9.5).
        blockLabel.setSize(block.bounds.width*0.70f, block.bounds.height*0.80f);
        blockLabel.setPosition(block.bounds.x+block.bounds.width*0.25f, block.bounds.y+block.bounds.height*0.10f);

        removePicLabel.setSize(removePic.bounds.width*0.70f, removePic.bounds.height*0.80f);
        removePicLabel.setPosition(removePic.bounds.x+removePic.bounds.width*0.25f, removePic.bounds.y+removePic.bounds.height*0.10f);

        removeBgPicLabel.setSize(removeBgPic.bounds.width*0.70f, removeBgPic.bounds.height*0.80f);
        removeBgPicLabel.setPosition(removeBgPic.bounds.x+removeBgPic.bounds.width*0.25f, removeBgPic.bounds.y+removeBgPic.bounds.height*0.10f);

        removeUploadLabel.setSize(removeUpload.bounds.width*0.70f, removeUpload.bounds.height*0.80f);
        removeUploadLabel.setPosition(removeUpload.bounds.x+removeUpload.bounds.width*0.25f, removeUpload.bounds.y+removeUpload.bounds.height*0.10f);

        removeBioLabel.setSize(removeBio.bounds.width*0.70f, removeBio.bounds.height*0.80f);
        removeBioLabel.setPosition(removeBio.bounds.x+removeBio.bounds.width*0.25f, removeBio.bounds.y+removeBio.bounds.height*0.10f);

        disableBioLabel.setSize(disableBio.bounds.width*0.70f, disableBio.bounds.height*0.80f);
        disableBioLabel.setPosition(disableBio.bounds.x+disableBio.bounds.width*0.25f, disableBio.bounds.y+disableBio.bounds.height*0.10f);

        muteLabel.setSize(mute.bounds.width*0.70f, mute.bounds.height*0.80f);
        muteLabel.setPosition(mute.bounds.x+mute.bounds.width*0.25f, mute.bounds.y+mute.bounds.height*0.10f);

        userHistoryLabel.setSize(userHistory.bounds.width*0.70f, userHistory.bounds.height*0.80f);
        userHistoryLabel.setPosition(userHistory.bounds.x+userHistory.bounds.width*0.25f, userHistory.bounds.y+userHistory.bounds.height*0.10f);

        // Square close button with side 0.9 * titleHeight. Its left edge is titleHeight in from
        // the right, leaving a 0.1 * titleHeight margin, and its top sits 0.05 * titleHeight below
        // the panel top.
        close.set(currentBounds.x+currentBounds.width*1.0f-titleHeight, currentBounds.y+currentBounds.height*1.0f-titleHeight*0.95f, titleHeight*0.9f, titleHeight*0.9f, true);

        close.setWobbleReact(true);
        removePic.setWobbleReact(true);
        removeBgPic.setWobbleReact(true);
        removeUpload.setWobbleReact(true);
        removeBio.setWobbleReact(true);
        disableBio.setWobbleReact(true);
        mute.setWobbleReact(true);
        userHistory.setWobbleReact(true);

        // Forces render to sync the block icon and text with the current user's isBlocked flag on
        // the first frame after this opening.
        blockChecked = false;
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        // The base popup renders before this method opens its own batch; the begin/end pair below
        // must stay balanced.
        super.render(batch, delta);

        batch.begin();
        // Tints the batch to 70% alpha before the buttons draw; the font colour and scale are set
        // separately, because fontMain is shared and keeps whatever scale was last given to it.
        batch.setColor(1,1,1,0.7f);
        batch.setColor(1, 1, 1, 0.7f);
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        block.render(batch, delta);
        removePic.render(batch, delta);
        removeBgPic.render(batch, delta);
        removeUpload.render(batch, delta);
        removeBio.render(batch, delta);
        disableBio.render(batch, delta);
        userHistory.render(batch, delta);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        close.render(batch, delta);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium*0.87f);
        // Title text, centred in a box covering 15% to 85% of the panel width, with its top at 95%
        // of the panel height; the wrap flag lets a long username go onto extra lines.
        engine.game.assetProvider.fontMain.draw(batch, "Report " + usernameString, currentBounds.x+currentBounds.width*0.15f, currentBounds.y+currentBounds.height*0.95f, currentBounds.width*0.7f, Align.center, true);

        blockLabel.render(batch, delta, 1.0f);
        removePicLabel.render(batch, delta, 1.0f);
        removeBgPicLabel.render(batch, delta, 1.0f);
        removeUploadLabel.render(batch, delta, 1.0f);
        removeBioLabel.render(batch, delta, 1.0f);
        disableBioLabel.render(batch, delta, 1.0f);
        userHistoryLabel.render(batch, delta, 1.0f);

        // mute and its label are drawn only for moderators above level 1, matching the input check
        // in updateInput.
        if(engine.userPrefs.moderatorLevel > 1) {
            mute.render(batch, delta);
            muteLabel.render(batch, delta, 1.0f);
        }


        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        // Both texts below are placed from mute.bounds and right-aligned within 96% of its width,
        // so they stay beside the mute slot wherever open put it. The time-left string falls back
        // to empty when updateUserModReportView has not filled it.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 1.03f);
        engine.game.assetProvider.fontMain.draw(batch, muteTimeLeft == null ? "" : muteTimeLeft, mute.bounds.x, mute.bounds.y + mute.bounds.getHeight() * 0.3f, mute.bounds.width * 0.96f, Align.right, true);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 1.03f);
        engine.game.assetProvider.fontMain.draw(batch, "muted "+ engine.state.focusUser.muteCount + " times", mute.bounds.x, mute.bounds.y + mute.bounds.getHeight() * 0.89f, mute.bounds.width * 0.96f, Align.right, true);

        // Picks one caption line under the mute slot. If the last mod's name is known and there is
        // either no comment or no active mute, it shows "Last mute by <name>". If there is a name,
        // a comment and an active mute, it shows "<name>:  <comment>". Without a name, it shows
        // the comment only when a mute is active; otherwise it draws nothing.
        if(engine.state.focusUser.lastMuteModUn != null)
        {
            // include last mod un
            if(engine.state.focusUser.lastModMuteComment == null || !engine.state.focusUser.getGlobalMuted())
            {
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 1.03f);
                // This caption starts at 24% of the panel width, while the comment variants below
                // start at 4% so that the longer text has more room before wrapping.
                engine.game.assetProvider.fontMain.draw(batch, "Last mute by " + engine.state.focusUser.lastMuteModUn, currentBounds.x + currentBounds.width*0.24f, mute.bounds.y - mute.bounds.getHeight() * 0.02f, currentBounds.width*0.92f, Align.left, true);
            }
            else
            {
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 1.03f);
                engine.game.assetProvider.fontMain.draw(batch, "" + engine.state.focusUser.lastMuteModUn + ":  " + engine.state.focusUser.lastModMuteComment, currentBounds.x + currentBounds.width*0.04f, mute.bounds.y - mute.bounds.getHeight() * 0.02f, currentBounds.width*0.92f, Align.left, true);
            }
        }
        else if(engine.state.focusUser.lastModMuteComment != null && engine.state.focusUser.getGlobalMuted())
        {
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 1.03f);
            engine.game.assetProvider.fontMain.draw(batch, "" + "Last mute mod:  " + engine.state.focusUser.lastModMuteComment, currentBounds.x + currentBounds.width*0.04f, mute.bounds.y - mute.bounds.getHeight() * 0.02f, currentBounds.width*0.92f, Align.left, true);
        }

        // The batch is ended before updateBlockButtonDisplay runs, so that refresh happens outside
        // any drawing.
        batch.end();

        // Runs once per opening: the flag is set before the call, and open is the only place in
        // this class that sets it back to false.
        if(!blockChecked)
        {
            blockChecked = true;
            updateBlockButtonDisplay();
        }
    }

    /**
     * Sets the block button's icon and caption from focusUser.isBlocked; it changes only the
     * display and sends nothing over the network.
     */
    public void updateBlockButtonDisplay()
    {
        if(!engine.state.focusUser.isBlocked)
        {
            // not blocked, show block text
            block.setIcon(engine.game.assetProvider.blockFriend);
            blockLabel.setContent("Block");
        }
        else
        {
            // blocked, show un block text
            block.setIcon(engine.game.assetProvider.addFriend);
            blockLabel.setContent("Unblock");
        }
    }

    @Override
    public void updateInput(float delta)
    {
        // The base input is handled first; every check below is a separate if, so each widget is
        // tested on every call.
        super.updateInput(delta);

        // check input for menu elements
        if(close.checkInputWide()) {
            close();
        }

        // Each of the three remove actions records a ModAction on engine.initializer, opens the
        // shared confirm-with-comments fragment, then closes this popup; that fragment is expected
        // to read the stored action.
        if(removePic.checkInput()) {
            engine.initializer.setModAction(Initializer.ModAction.DELETE_PROFILE_PIC);
            engine.game.openFragment(EngineController.FragmentStateType.MOD_CONFIRM_ACTION_COMMENTS, true);
            close();
        }

        if(removeBgPic.checkInput()) {
            engine.initializer.setModAction(Initializer.ModAction.DELETE_BACKGROUND_PIC);
            engine.game.openFragment(EngineController.FragmentStateType.MOD_CONFIRM_ACTION_COMMENTS, true);
            close();
        }

        if(removeBio.checkInput()) {
            engine.initializer.setModAction(Initializer.ModAction.DELETE_BIO);
            engine.game.openFragment(EngineController.FragmentStateType.MOD_CONFIRM_ACTION_COMMENTS, true);
            close();
        }

        // Chooses between restore and disable from currentUserModInfo.uploadDisabled, which must
        // already be set by updateUserModReportView. When uploads are already disabled, it opens
        // the general are-you-sure popup with the restore message and type; otherwise it opens the
        // upload-disable fragment. Both branches clear the reason text.
        if(removeUpload.checkInput()) {
            if(currentUserModInfo.uploadDisabled)
            {
                close();
                engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_RESTORE_UPL_USER"));
                engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.RESTORE_UPL_ARE_YOU_SURE);
                engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
                engine.initializer.setModReason("");
            }
            else
            {
                close();
                engine.game.openFragment(EngineController.FragmentStateType.MOD_DISABLE_PIC_UPLOAD, true);
                engine.game.setMuteReason("");
            }


            // Re-reads the shared mod info holder and recolours the toggle buttons after the
            // branch has run.
            updateUserModReportView();

        }

        // Same pattern as the upload toggle, driven by currentUserModInfo.bioDisabled, with the
        // bio restore message and type or the bio-disable fragment.
        if(disableBio.checkInput()) {
            if(currentUserModInfo.bioDisabled)
            {
                close();
                engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_RESTORE_BIO_USER"));
                engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.RESTORE_BIO_ARE_YOU_SURE);
                engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
                engine.initializer.setModReason("");
            }
            else
            {
                close();
                engine.game.openFragment(EngineController.FragmentStateType.MOD_DISABLE_BIO, true);
                engine.game.setMuteReason("");
            }

            updateUserModReportView();
        }

        if(engine.userPrefs.moderatorLevel > 1)
        {
            if(mute.checkInput()) {
                // Mute state comes from the user object's getGlobalMuted, not from
                // currentUserModInfo; a muted user gets the unmute confirmation and an unmuted
                // user gets the mute fragment.
                if(engine.state.focusUser.getGlobalMuted())
                {
                    close();
                    engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_UNMUTE_USER"));
                    engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.UNMUTE_ARE_YOU_SURE);
                    engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
                    engine.initializer.setModReason("");
                }
                else
                {
                    close();
                    engine.game.openFragment(EngineController.FragmentStateType.MUTE_MOD_FRAGMENT, true);
                    engine.game.setMuteReason("");
                }


                updateUserModReportView();

            }
        }


        // Closes this popup, then opens the history fragment for the same focused user.
        if(userHistory.checkInput()) {
            close();

            engine.game.openFragment(EngineController.FragmentStateType.MOD_USER_HISTORY, true);
        }


        if(block.checkInput()) {
            // Toggles blocking on the focused user. Each branch makes the network call, keeps the
            // user's entry in the self blocked list and sets the user's own flag, so the three
            // stay in step.
            UserCG user = engine.state.focusUser;

            if(!user.isBlocked)
            {
                // block user
                engine.netManager.deleteCorrespondenceHistory(user);
                // The contains check stops the same user from being added twice when the block is
                // repeated.
                if(!engine.initializer.getSelf().blocked.contains(user)) engine.initializer.getSelf().blocked.add(user);
                engine.netManager.blockUser(user);
                user.setIsBlocked(true);
            }
            else
            {
                // unblock user
                if(engine.initializer.getSelf().blocked.contains(user)) engine.initializer.getSelf().blocked.remove(user);
                engine.netManager.unblockUser(user);
                user.setIsBlocked(false);
            }

            // Refreshes the icon and caption right away from the flag just set.
            updateBlockButtonDisplay();
        }
    }

    /**
     * Syncs the toggle buttons with the current moderation state; updateInput calls it after each
     * toggle, and it is public so other code can also call it. A restriction that is already
     * active turns its button green and relabels it to undo; otherwise the button stays red with
     * the apply caption.
     */
    public void updateUserModReportView()
    {
        // Cleared first so that time-left text from an earlier user or state does not carry over
        // when the matching restriction is no longer active.
        muteTimeLeft = "";
        bioDisTimeLeft = "";
        uplDisTimeLeft = "";

        // Takes the shared holder from engine.initializer rather than a copy made here, so the
        // values read are whatever the holder contains at call time.
        currentUserModInfo = engine.initializer.genericModInfoHolder;

        if(engine.state.focusUser.getGlobalMuted())
        {
            // restore mute ablility
            mute.setColor(buttonColorUndo);
            muteLabel.setContent("Unmute");

            // Example: a muted user gets the green "Unmute" button, and render shows this
            // time-left string right-aligned in the mute slot.
            muteTimeLeft = engine.state.focusUser.getMuteTimeLeft();
        }
        else
        {
            // mute ability
            mute.setColor(buttonColor);
            muteLabel.setContent("Global Mute");
        }

        if(currentUserModInfo.bioDisabled)
        {
            // restore bio ability
            disableBio.setColor(buttonColorUndo);
            disableBioLabel.setContent("Restore Bio");

            // current temp time left
            bioDisTimeLeft = currentUserModInfo.bioDisExpPretty;
        }
        else
        {
            // disable bio ability
            disableBio.setColor(buttonColor);
            disableBioLabel.setContent("Bio Disable");
        }

        if(currentUserModInfo.uploadDisabled)
        {
            // restore picture upload ability
            removeUpload.setColor(buttonColorUndo);
            removeUploadLabel.setContent("Restore Upload Ability");

            // current temp time left
            uplDisTimeLeft = currentUserModInfo.uplDisExpPretty;
        }
        else
        {
            // disable picture upload ability
            removeUpload.setColor(buttonColor);
            removeUploadLabel.setContent("Disable Upload Ability");
        }
    }
}
