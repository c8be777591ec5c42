/*
 * A moderator popup that gathers a duration in days and hours plus a comment, then asks the
 * network manager to disable the focused user's bio for that many hours. init builds every widget
 * once with placeholder bounds, open lays them out inside currentBounds for landscape or portrait
 * and resets the counters, render draws the whole popup in one batch pass, and updateInput steps
 * the counters or submits. dayCount and hourCount are shared by updateInput, updateTimeLabel and
 * the submit step. init must run before open, render or updateInput, because those use widgets
 * that are only assigned in init.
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

public class ModDisableBioFragment extends PopupFragmentBase {

    /**
     * Dismisses the popup, and is checked before every other control so that a close tap ends
     * input handling for that frame.
     */
    Button close;
    Button mute;

    InputField inputField;

    Label muteDaysLabel;
    Label muteHoursLabel;
    Label muteLabel;

    Button removePic;
    Button removeUpload;

    Button muteHoursPlus;
    Button muteHoursMinus;

    /**
     * Kept in 0..24 by updateInput; together with dayCount it gives the total hours dayCount * 24
     * + hourCount, at most 10 * 24 + 24 = 264.
     */
    int hourCount;
    int dayCount;

    boolean blockChecked;

    public ModDisableBioFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    /**
     * The labels only show the text they were last given, so this has to run after every change to
     * dayCount or hourCount, or the display drifts from the values that get submitted.
     */
    private void updateTimeLabel() {
        muteDaysLabel.setContent(dayCount + " days");
        muteHoursLabel.setContent(hourCount + " hours");
    }
	
	@Override
    public void close() {
        super.close();
    }

	@Override
	public void init() {
        super.init();

        // These bounds are temporary; open replaces them with a rectangle relative to
        // currentBounds.
        inputField = new InputField(engine);
        inputField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        inputField.set(engine.width * .1f, engine.height * .56f, engine.width * .5f, engine.mindim * .14f );
        inputField.setPlaceholderContent("Comments");
        // Caps comments at 244 characters; the submit step also requires at least 3.
        inputField.setMaxChars(244);
        inputField.setNormalFontColor(new Color(.9f,.9f,.9f,1f));
        inputField.setPlaceholderFontColor(new Color(.9f,.9f,.9f,.4f));
        inputField.setBackgroundColor(new Color(.45f,.45f,.45f,1));
        inputField.setUseShapeBackground(true);

        // Shared grey fill for the two count labels and the four step buttons.
        Color color = new Color(.7f,.7f,.7f,1);

        muteDaysLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * .9f);
        muteDaysLabel.setMinFontScale( engine.game.assetProvider.fontScaleXXSmall * .7f);
        muteDaysLabel.setColor(Color.BLACK);
        muteDaysLabel.setBackgroundColor(color);
        muteDaysLabel.setSingleLine(false);
        muteDaysLabel.setAlign(Align.center);
        muteDaysLabel.setContent("0 days");
        muteDaysLabel.setCenterVertically(true);

        muteHoursLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * .9f);
        muteHoursLabel.setMinFontScale( engine.game.assetProvider.fontScaleXXSmall * .7f);
        muteHoursLabel.setColor(Color.BLACK);
        muteHoursLabel.setBackgroundColor(color);
        muteHoursLabel.setSingleLine(false);
        muteHoursLabel.setAlign(Align.center);
        // Matches the 3-hour reset in open, although open overwrites this text through
        // updateTimeLabel anyway.
        muteHoursLabel.setContent("3 hours");
        muteHoursLabel.setCenterVertically(true);

        muteLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * .9f);
        muteLabel.setMinFontScale( engine.game.assetProvider.fontScaleXXSmall * .7f);
        muteLabel.setColor(Color.WHITE);
        muteLabel.setSingleLine(false);
        muteLabel.setAlign(Align.top | Align.left);
        muteLabel.setContent("Disable BIO");
        muteLabel.setCenterVertically(true);

        Color colorRed = new Color(1f,.1f,.1f,1);

        // Every button starts at 0,0,1,1; open sets the real rectangles before anything is drawn
        // or checked.
        removePic = new Button(engine, 0,0,1,1,false);
        removePic.setTexture(engine.game.assetProvider.buttonShaded);
        removePic.setColor(color);
        removePic.setColorDepressed(new Color(.35f,.35f,.35f,1));
        removePic.setWobbleReact(true);
        removePic.setTextAlignment(Align.center);
        removePic.setLabel("-");
        removePic.setSound(engine.game.assetProvider.buttonSound);

        removeUpload= new Button(engine, 0,0,1,1,false);
        removeUpload.setTexture(engine.game.assetProvider.buttonShaded);
        removeUpload.setColor(color);
        removeUpload.setColorDepressed(new Color(.35f,.35f,.35f,1));
        removeUpload.setWobbleReact(true);
        removeUpload.setTextAlignment(Align.center);
        removeUpload.setLabel("+");
        removeUpload.setSound(engine.game.assetProvider.buttonSound);


        muteHoursPlus = new Button(engine, 0,0,1,1,false);
        muteHoursPlus.setTexture(engine.game.assetProvider.buttonShaded);
        muteHoursPlus.setColor(color);
        muteHoursPlus.setColorDepressed(new Color(.35f,.35f,.35f,1));
        muteHoursPlus.setWobbleReact(true);
        muteHoursPlus.setTextAlignment(Align.center);
        muteHoursPlus.setLabel("+");
        muteHoursPlus.setSound(engine.game.assetProvider.buttonSound);

        muteHoursMinus= new Button(engine, 0,0,1,1,false);
        muteHoursMinus.setTexture(engine.game.assetProvider.buttonShaded);
        muteHoursMinus.setColor(color);
        muteHoursMinus.setColorDepressed(new Color(.35f,.35f,.35f,1));
        muteHoursMinus.setWobbleReact(true);
        muteHoursMinus.setTextAlignment(Align.center);
        muteHoursMinus.setLabel("-");
        muteHoursMinus.setSound(engine.game.assetProvider.buttonSound);


        mute = new Button(engine, 0,0,1,1,false);
        mute.setTexture(engine.game.assetProvider.buttonShaded);
        mute.setColor(colorRed);
        mute.setColorDepressed(new Color(.35f,.35f,.35f,1));
        mute.setWobbleReact(true);
        mute.setTextAlignment(Align.center);
        mute.setLabel("");
        mute.setIcon(engine.game.assetProvider.modMute);
        mute.setIconShrinker(.12f);
        mute.setSound(engine.game.assetProvider.buttonSound);
		
		close = new Button(engine, 0,0,1,1,true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1,1,1,1));
        close.setColorDepressed(new Color(.35f,.35f,.35f,1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);
	}
	
	@Override
	public void open(boolean forceOpen) {
        super.open(forceOpen);

        // Derived from the smaller screen dimension so the close button stays square in both
        // orientations, e.g. mindim 1000 gives 78, and the drawn side is 78 * .9 = 70.2.
        float widthDynamic = engine.mindim * .078f;

        float widthDyn = widthDynamic;

        // Landscape uses a panel 60% wide and 78% tall, portrait one 90% wide and 64% tall; e.g.
        // 1920x1080 landscape gives x 384, y 129.6, w 1152, h 842.4.
        if ( engine.landscape) {
            currentBounds.set(engine.width * .2f, engine.height * .12f, engine.width * .6f, engine.height * .78f );
        } else {
            currentBounds.set(engine.width * .05f, engine.height * .22f, engine.width * .90f, engine.height * .64f );
        }

        // Rows sit at fractions of panel height from the bottom: submit at 6%, days at 27%, hours
        // at 42%, comment at 64%. Minus buttons start at 20% of the width and plus buttons at 65%,
        // each 15% wide, which leaves 35%..65% for the count label.
        removePic.set(currentBounds.x + currentBounds.width * .2f, currentBounds.y + currentBounds.height * .27f, currentBounds.width * .15f, currentBounds.height * .14f, false );
        removeUpload.set(currentBounds.x + currentBounds.width * .65f, currentBounds.y + currentBounds.height * .27f, currentBounds.width * .15f, currentBounds.height * .14f, false);

        muteHoursMinus.set(currentBounds.x + currentBounds.width * .2f, currentBounds.y + currentBounds.height * .42f, currentBounds.width * .15f, currentBounds.height * .14f, false );
        muteHoursPlus.set(currentBounds.x + currentBounds.width * .65f, currentBounds.y + currentBounds.height * .42f, currentBounds.width * .15f, currentBounds.height * .14f, false);


        // Sized from the button bounds, so the buttons must be placed first; height .92 with a .04
        // offset centres the label in the row (.04 + .92 + .04 = 1).
        muteDaysLabel.setSize(currentBounds.width * .3f, removeUpload.bounds.height * .92f);
        muteDaysLabel.setPosition(currentBounds.x + currentBounds.width * .35f, removeUpload.bounds.y + removeUpload.bounds.height * .04f);

        muteHoursLabel.setSize(currentBounds.width * .3f, muteHoursPlus.bounds.height * .92f);
        muteHoursLabel.setPosition(currentBounds.x + currentBounds.width * .35f, muteHoursPlus.bounds.y + muteHoursPlus.bounds.height * .04f);

        mute.set(currentBounds.x + currentBounds.width * .2f, currentBounds.y + currentBounds.height * .06f, currentBounds.width * .6f, currentBounds.height * .12f, false);
        muteLabel.setSize(mute.bounds.width * .7f, mute.bounds.height * .8f);
        // Starts a quarter of the way across the submit button and leaves that left part of the
        // button uncovered.
        muteLabel.setPosition(mute.bounds.x + mute.bounds.width * .25f, mute.bounds.y + mute.bounds.height * .1f);

        // The right edge of the panel minus widthDynamic, with a .9 width, leaves a gap of .1 *
        // widthDynamic at the right; the top gap is .05 * widthDynamic.
        close.set(currentBounds.x + currentBounds.width * 1f - widthDynamic, currentBounds.y + currentBounds.height * 1f - widthDynamic * .95f, widthDyn*.9f, widthDyn * .9f, true);
        close.setWobbleReact(true);

        removePic.setWobbleReact(true);
        removeUpload.setWobbleReact(true);

        mute.setWobbleReact(true);

        inputField.set(currentBounds.x + currentBounds.width * .05f, currentBounds.y + currentBounds.height * .64f, currentBounds.width * .90f, currentBounds.height * .22f);

        // Every open starts again at 0 days 3 hours, so an earlier selection is not carried over.
        // The comment text is not cleared here.
        blockChecked = false;
        dayCount = 0;
        hourCount = 3;
        updateTimeLabel();
	}
	
	@Override
	public void preload() {
        super.preload();
	}
	
	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		
		// All of this fragment's drawing happens between a single begin and end, after the base
		// class has rendered.
		batch.begin();

        batch.setColor(1,1,1, .7f);
        batch.setColor(1,1,1, .7f);

        // fontMain is shared. This black colour and small scale carry into the step-button text
        // below, and the font is left white at small * .9 scale when render returns.
        engine.game.assetProvider.fontMain.setColor(0,0,0,1);
        engine.game.assetProvider.fontMain.getData().setScale( engine.game.assetProvider.fontScaleSmall );

        removePic.render(batch, delta);
        removeUpload.render(batch, delta);

        removePic.renderText(batch, engine.game.assetProvider.fontMain, .64f, engine.game.assetProvider.fontScaleLarge );
        removeUpload.renderText(batch, engine.game.assetProvider.fontMain, .64f, engine.game.assetProvider.fontScaleLarge );

        muteHoursPlus.render(batch, delta);
        muteHoursPlus.renderText(batch, engine.game.assetProvider.fontMain, .64f, engine.game.assetProvider.fontScaleLarge );

        muteHoursMinus.render(batch, delta);
        muteHoursMinus.renderText(batch, engine.game.assetProvider.fontMain, .64f, engine.game.assetProvider.fontScaleLarge );


        mute.render(batch, delta);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);

        close.render(batch, delta);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale( engine.game.assetProvider.fontScaleMedium * .7f );
        // Reads engine.state.focusUser.username each frame, so a focus user has to be set while
        // the popup is shown.
        engine.game.assetProvider.fontMain.draw(batch, "Disabling Bio " + engine.state.focusUser.username, currentBounds.x + currentBounds.width * .15f, currentBounds.y + currentBounds.height * .94f, currentBounds.width * .7f, Align.center, true);

        engine.game.assetProvider.fontMain.getData().setScale( engine.game.assetProvider.fontScaleSmall * .9f );
        engine.game.assetProvider.fontMain.draw(batch, "Select Bio Disable Duration", currentBounds.x + currentBounds.width * .15f, currentBounds.y + currentBounds.height * .61f, currentBounds.width * .7f, Align.center, true);

        // This text matches the 10-day clamp in updateInput.
        engine.game.assetProvider.fontMain.draw(batch, "No more than 10 days", currentBounds.x + currentBounds.width * .15f, currentBounds.y + currentBounds.height * .23f, currentBounds.width * .7f, Align.center, true);

        // Each count label draws its background before its text; muteLabel has no background
        // colour and so draws only its text.
        muteDaysLabel.renderBg(batch, delta, 1);
        muteDaysLabel.render(batch, delta, 1);

        muteHoursLabel.renderBg(batch, delta, 1);
        muteHoursLabel.render(batch, delta, 1);

        muteLabel.render(batch, delta, 1);

        // Drawn last, so the comment field sits above everything else.
        inputField.render(batch, engine.game.assetProvider.fontInput, delta);
		
		batch.end();
	}

	/**
	 * Prefills the comment. Because open does not clear the field, text set before or after
	 * opening stays.
	 */
	public void setMuteReason(String s) {
	    inputField.setContent(s);
    }

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);

        // The field is updated every frame, before any button, including the frame in which close
        // is pressed.
        inputField.updateInput(delta, false);
		
		boolean input = true;
		
		// Once close fires, the method returns, so no other control can change the counters or
		// submit in that same frame.
		if ( close.checkInputWide() ) {
			close();
            input = false;
		}

        if ( !input ) {
            return;
        }

        // Each step is applied first and then clamped, so pressing minus at 0 leaves 0 and
        // pressing plus at the cap leaves the cap.
        if ( removePic.checkInput()) {
            dayCount--;
            if ( dayCount < 0 ) {
                dayCount = 0;
            }
            updateTimeLabel();
        }

        if ( !input ) {
            return;
        }

        if ( removeUpload.checkInput()) {
            dayCount++;
            if ( dayCount > 10 ) {
                dayCount = 10;
            }
            updateTimeLabel();

        }

        if ( !input ) {
            return;
        }

        if ( muteHoursMinus.checkInput()) {
            hourCount--;
            if ( hourCount < 0 ) {
                hourCount = 0;
            }
            updateTimeLabel();
        }

        if ( !input ) {
            return;
        }

        // The hours cap is 24 rather than 23, so 0 days 24 hours and 1 day 0 hours both give 24
        // total hours.
        if ( muteHoursPlus.checkInput()) {
            hourCount++;
            if ( hourCount > 24 ) {
                hourCount = 24;
            }
            updateTimeLabel();

        }

        if ( !input ) {
            return;
        }

        if ( mute.checkInput()) {
            // Folds both counters into a single hour count, e.g. 2 days 5 hours gives 53; 0 days 0
            // hours gives 0, which triggers the alert below.
            int tHours = dayCount * 24 + hourCount;
            if (tHours < 1) {
                engine.alertManager.alert("Must disable for at least 1 hour!");
            } else {
                // Counts raw characters, so whitespace counts toward the minimum of 3.
                if (inputField.getContent().length() < 3) {
                    engine.alertManager.alert("Comments needed to disable user bio");
                } else {

                    // On success the popup closes, and the request is sent with the focused user,
                    // the total hours and the comment text.
                    close();
                    engine.netManager.modDisableBioUser(engine.state.focusUser, tHours, inputField.getContent());
                }
            }

        }
		
	}

}
