/*
 * Shows a moderator popup for disabling a focused user's picture uploads for a chosen length of
 * time, along with a required comment. init builds every button, label and the input field once,
 * and open must run after it, because open places those widgets inside currentBounds and resets
 * the duration to 0 days and 3 hours. render draws the widgets, the title and the hints each
 * frame. updateInput steps and clamps the day and hour counts, checks the duration and comment,
 * then closes the popup and sends the request as a total number of hours.
 */
package com.drarora.ui.fragments.mod;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class ModDisableUploadFragment extends PopupFragmentBase {


    /**
     * removePic lowers dayCount and removeUpload raises it, while muteHoursMinus and muteHoursPlus
     * lower and raise hourCount.
     */
    Button removePic,removeUpload;
    Label muteDaysLabel,muteHoursLabel;
    Button muteHoursMinus,muteHoursPlus;
    Button close,mute;
    Label muteLabel;

    InputField inputField;

    /**
     * updateInput keeps dayCount within 0..10 and hourCount within 0..24, and open resets them to
     * 0 and 3.
     */
    int dayCount,hourCount;

    boolean blockChecked;

    public ModDisableUploadFragment(EngineController engine, EngineController.FragmentStateType stateType) {
        super(engine, stateType);
    }

    /**
     * Call this after every change to dayCount or hourCount so the two labels show the values that
     * will be sent.
     */
    private void updateTimeLabel(){
        muteDaysLabel.setContent(dayCount + " days");
        muteHoursLabel.setContent(hourCount + " hours");
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);

        // The close button's inset and size scale with the smaller screen dimension; with mindim
        // 1000 this gives 78, and the button is 70.2 square.
        float yGapClose = engine.mindim*0.078f;

        // Landscape uses a centred box 60% wide and 78% tall, while portrait uses a box 90% wide
        // and 64% tall.
        if(engine.landscape == true){
            currentBounds.set(engine.width*0.20f,engine.height*0.12f,engine.width*0.60f,engine.height*0.78f);
        }else{
            currentBounds.set(engine.width*0.05f,engine.height*0.22f,engine.width*0.90f,engine.height*0.64f);
        }



        // Each row puts a button at 20% and another at 65% of the popup width, both 15% wide. With
        // portrait x=50 and width=900, removePic starts at 230 and is 135 wide.
        removePic.set(currentBounds.x + currentBounds.width*0.20f, currentBounds.y + currentBounds.height*0.27f, currentBounds.width*0.15f, currentBounds.height*0.14f, false);
        removeUpload.set(currentBounds.x + currentBounds.width*0.65f, currentBounds.y + currentBounds.height*0.27f, currentBounds.width*0.15f, currentBounds.height*0.14f, false);

        muteHoursMinus.set(currentBounds.x + currentBounds.width*0.20f, currentBounds.y + currentBounds.height*0.42f, currentBounds.width*0.15f, currentBounds.height*0.14f, false);
        muteHoursPlus.set(currentBounds.x + currentBounds.width*0.65f, currentBounds.y + currentBounds.height*0.42f, currentBounds.width*0.15f, currentBounds.height*0.14f, false);



        // Each count label fills the 35%..65% gap between its row's buttons, at 92% of the button
        // height and raised by 4%, so it is centred vertically. The day label follows the
        // removeUpload row at 27% and the hour label follows the muteHoursPlus row at 42%.
        muteDaysLabel.setSize(currentBounds.width*0.30f,removeUpload.bounds.height*0.92f);
        muteDaysLabel.setPosition(currentBounds.x + currentBounds.width*0.35f, removeUpload.bounds.y + removeUpload.bounds.height*0.04f);

        muteHoursLabel.setSize(currentBounds.width*0.30f,muteHoursPlus.bounds.height*0.92f);
        muteHoursLabel.setPosition(currentBounds.x + currentBounds.width*0.35f, muteHoursPlus.bounds.y + muteHoursPlus.bounds.height*0.04f);

        // The action button spans the middle 60% near the bottom, and its label starts a quarter
        // of the way in, leaving the left part for the icon.
        mute.set(currentBounds.x + currentBounds.width*0.2f, currentBounds.y + currentBounds.height*0.06f, currentBounds.width*0.6f, currentBounds.height*0.12f, false);
        muteLabel.setSize(mute.bounds.width*0.70f,mute.bounds.height*0.8f);
        muteLabel.setPosition(mute.bounds.x + mute.bounds.width*0.25f, mute.bounds.y + mute.bounds.height*0.1f);

        // Anchors the close button to the top-right corner, moved in by yGapClose horizontally and
        // by 0.95 of it vertically.
        close.set(currentBounds.x+currentBounds.width*1.0f-yGapClose, currentBounds.y+currentBounds.height*1.0f-yGapClose*0.95f,yGapClose*0.90f, yGapClose*0.90f, true);
        close.setWobbleReact(true);

        removePic.setWobbleReact(true);
        removeUpload.setWobbleReact(true);
        mute.setWobbleReact(true);


        // Replaces the placeholder position from init with a box across the upper part of the
        // popup, from 64% to 86% of its height.
        inputField.set(currentBounds.x + currentBounds.width*0.05f, currentBounds.y + currentBounds.height*0.64f, currentBounds.width*0.90f, currentBounds.height*0.22f);

        blockChecked = false;

        // Each open starts from 0 days and 3 hours, the same values the labels get in init.
        dayCount = 0;

            hourCount = 3;


        updateTimeLabel();
    }

    @Override
    public void init() {
        super.init();

        inputField = new InputField(engine);
        inputField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        inputField.set(engine.width*0.1f,engine.height*0.56f,engine.width*0.5f,engine.mindim * 0.14f);
        inputField.setPlaceholderContent("Comments");
        // Comments are capped at 244 characters, and updateInput needs at least 3 before it sends
        // anything.
        inputField.setMaxChars(244);
        inputField.setNormalFontColor(new Color(0.9f,0.9f,0.9f,1.0f));
        inputField.setPlaceholderFontColor(new Color(0.9f,0.9f,0.9f,0.4f));
        inputField.setBackgroundColor(new Color(0.45f,0.45f,0.45f,1.0f));
        inputField.setUseShapeBackground(true);


        Color labelColor = new Color(0.7f,0.7f,0.7f,1.0f);

        Color modRedColor = new Color(1.0f,0.1f,0.1f,1.0f);


        muteDaysLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium*0.9f);
        muteDaysLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        muteDaysLabel.setColor(Color.BLACK);
        muteDaysLabel.setBackgroundColor(labelColor);
        muteDaysLabel.setSingleLine(false);
        muteDaysLabel.setAlign(Align.center);
        muteDaysLabel.setContent("0 days");
        muteDaysLabel.setCenterVertically(true);


        muteHoursLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium*0.9f);
        muteHoursLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
        muteHoursLabel.setColor(Color.BLACK);
        muteHoursLabel.setBackgroundColor(labelColor);
        muteHoursLabel.setSingleLine(false);
        muteHoursLabel.setAlign(Align.center);
        muteHoursLabel.setContent("3 hours");
        muteHoursLabel.setCenterVertically(true);

        muteLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium*0.9f);
        muteLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        muteLabel.setColor(Color.WHITE);
        muteLabel.setSingleLine(false);
        muteLabel.setAlign(Align.top | Align.left);
        muteLabel.setContent("Disable Pic Upload");
        muteLabel.setCenterVertically(true);



        // The unit bounds given here are placeholders that open overwrites with real positions.
        removePic = new Button(engine,0.0f,0.0f,1.0f,1.0f,false);
        removePic.setTexture(engine.game.assetProvider.buttonShaded);
        removePic.setColor(labelColor);
        removePic.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.0f));
        removePic.setWobbleReact(true);
        removePic.setTextAlignment(Align.center);
        removePic.setLabel("-");
        removePic.setSound(engine.game.assetProvider.buttonSound);

        removeUpload = new Button(engine,0.0f,0.0f,1.0f,1.0f,false);
        removeUpload.setTexture(engine.game.assetProvider.buttonShaded);
        removeUpload.setColor(labelColor);
        removeUpload.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.0f));
        removeUpload.setWobbleReact(true);
        removeUpload.setTextAlignment(Align.center);
        removeUpload.setLabel("+");
        removeUpload.setSound(engine.game.assetProvider.buttonSound);


        muteHoursPlus = new Button(engine,0.0f,0.0f,1.0f,1.0f,false);
        muteHoursPlus.setTexture(engine.game.assetProvider.buttonShaded);
        muteHoursPlus.setColor(labelColor);
        muteHoursPlus.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.0f));
        muteHoursPlus.setWobbleReact(true);
        muteHoursPlus.setTextAlignment(Align.center);
        muteHoursPlus.setLabel("+");
        muteHoursPlus.setSound(engine.game.assetProvider.buttonSound);

        muteHoursMinus = new Button(engine,0.0f,0.0f,1.0f,1.0f,false);
        muteHoursMinus.setTexture(engine.game.assetProvider.buttonShaded);
        muteHoursMinus.setColor(labelColor);
        muteHoursMinus.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.0f));
        muteHoursMinus.setWobbleReact(true);
        muteHoursMinus.setTextAlignment(Align.center);
        muteHoursMinus.setLabel("-");
        muteHoursMinus.setSound(engine.game.assetProvider.buttonSound);


        // The action button is tinted red and shows the modMute icon instead of a text label;
        // muteLabel supplies its caption.
        mute = new Button(engine,0.0f,0.0f,1.0f,1.0f,false);
        mute.setTexture(engine.game.assetProvider.buttonShaded);
        mute.setColor(modRedColor);
        mute.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.0f));
        mute.setWobbleReact(true);
        mute.setTextAlignment(Align.center);
        mute.setLabel("");
        mute.setIcon(engine.game.assetProvider.modMute);
        mute.setIconShrinker(0.12f);

        mute.setSound(engine.game.assetProvider.buttonSound);

        close = new Button(engine,0.0f,0.0f,1.0f,1.0f,true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1.0f,1.0f,1.0f,1.0f));
        close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.0f));
        close.setWobbleReact(true);

        close.setSound(engine.game.assetProvider.buttonSound);


    }

    @Override
    public void render(SpriteBatch batch, float dl) {
        super.render(batch, dl);


        batch.begin();


        batch.setColor(1.0f,1.0f,1.0f,0.7f);



        batch.setColor(1.0f,1.0f,1.0f,0.7f);



        // Sets black text and a small scale before the step buttons draw their symbols, which
        // renderText then draws at fontScaleLarge.
        engine.game.assetProvider.fontMain.setColor(0.0f,0.0f,0.0f,1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        removePic.render(batch, dl); // -
        removeUpload.render(batch, dl); // +
        removePic.renderText(batch,engine.game.assetProvider.fontMain,0.64f,engine.game.assetProvider.fontScaleLarge);
        removeUpload.renderText(batch,engine.game.assetProvider.fontMain,0.64f,engine.game.assetProvider.fontScaleLarge);

        muteHoursPlus.render(batch,dl); // +
        muteHoursPlus.renderText(batch,engine.game.assetProvider.fontMain,0.64f,engine.game.assetProvider.fontScaleLarge);
        muteHoursMinus.render(batch,dl); // -
        muteHoursMinus.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);

        mute.render(batch,dl);

        // Switches the shared font to white for the close button and for the title and hints drawn
        // after it.
        engine.game.assetProvider.fontMain.setColor(1.0f,1.0f,1.0f,1.0f);
        close.render(batch,dl);

        engine.game.assetProvider.fontMain.setColor(1.0f,1.0f,1.0f,1.0f);


        // Title
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium*0.7f);

        // Reads engine.state.focusUser on every frame, so a focus user must be set while this
        // popup is open.
        engine.game.assetProvider.fontMain.draw(batch, "Disabling Pic Upload " + engine.state.focusUser.username, currentBounds.x + currentBounds.width*0.15f, currentBounds.y + currentBounds.height*0.94f, currentBounds.width*0.70f, Align.center, true);

        // Duration hints
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall*0.9f);


        // The hint sits just below the input field at 61% of the height, above the step rows.
        engine.game.assetProvider.fontMain.draw(batch,"Select Pic Disable Duration", currentBounds.x + currentBounds.width*0.15f, currentBounds.y + currentBounds.height*0.61f, currentBounds.width*0.70f,Align.center,true);


        engine.game.assetProvider.fontMain.draw(batch,"No more than 10 days", currentBounds.x + currentBounds.width*0.15f, currentBounds.y + currentBounds.height*0.23f, currentBounds.width*0.70f,Align.center,true);


        // Each background is drawn before its text so the text stays visible on top of it.
        muteDaysLabel.renderBg(batch, dl, 1.0f);
        muteDaysLabel.render(batch, dl, 1.0f);

        muteHoursLabel.renderBg(batch, dl, 1.0f);
        muteHoursLabel.render(batch, dl, 1.0f);

        muteLabel.render(batch, dl, 1.0f);

        // The input field is drawn last and uses its own input font rather than fontMain.
        inputField.render(batch,engine.game.assetProvider.fontInput, dl);


        batch.end();
    }

    /**
     * Prefills the comments field, for example with a reason that is already known.
     */
    public void setMuteReason(String muteReason){
        inputField.setContent(muteReason);
    }

    @Override
    public void updateInput(float dl) {
        super.updateInput(dl);

        // Feeds input to the text field before the buttons are checked.
        inputField.updateInput(dl,false);


        // false once the popup has been closed; remaining buttons are then skipped
        boolean inputHandled = true;

        // The close button uses the wider hit test. Closing the popup clears inputHandled, and
        // each later check then returns before any other button can react.
        if(this.close.checkInputWide()) {
            this.close();
            inputHandled = false;
        }

        if(inputHandled == false) return;

        // Counts are clamped after each step, so taps past a limit leave the value unchanged, for
        // example removePic at 0 days stays at 0.
        if(removePic.checkInput() == true){
            dayCount -= 1;
            if(dayCount < 0) dayCount = 0;
            updateTimeLabel();
        }

        if(inputHandled == false) return;

        // Ten days is the upper limit, which matches the hint drawn in render.
        if(removeUpload.checkInput() == true){
            dayCount += 1;
            if(dayCount > 10) dayCount = 10;
            updateTimeLabel();
        }

        if(inputHandled == false) return;

        if(muteHoursMinus.checkInput() == true){
            hourCount -= 1;
            if(hourCount < 0) hourCount = 0;
            updateTimeLabel();
        }

        if(inputHandled == false) return;

        // Hours go up to 24, so the largest total is 10*24+24 = 264 hours.
        if(muteHoursPlus.checkInput() == true) {
            hourCount += 1;
            if(hourCount > 24) hourCount = 24;
            updateTimeLabel();
        }

        if(inputHandled == false) return;

        if(mute.checkInput() == true){


            // The duration is counted in hours. For example, 0 days and 0 hours gives 0 and shows
            // the alert, while 1 day and 3 hours gives 27.
            if(dayCount*24 + hourCount < 1) {
                engine.alertManager.alert("Must disable pics for at least 1 hour!");
            } else if(inputField.getContent().length() < 3){
                engine.alertManager.alert("Comments needed to disable user upload");
            } else {
                // Closes the popup first and then sends the request, using the same total in hours
                // that was checked above.
                this.close();
                engine.netManager.modDisablePicUploadUser(engine.state.focusUser, (dayCount * 24 + hourCount), inputField.getContent());
            }

        }

    }
}
