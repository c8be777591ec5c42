/*
 * Shows a rules-agreement popup: six tick boxes, each with its warning text, plus an agree button,
 * a close button and a tap area for the terms text. init builds every label and button with
 * placeholder 1x1 geometry, open lays them out inside currentBounds from the current screen size,
 * render draws them each frame, and updateInput handles taps. Six booleans hold the tick state,
 * and each check button's texture is swapped in step with its boolean. Pressing agree stores the
 * agreement and notifies the game only when all six booleans are true; any exit through close
 * clears the wall manager's three submit-request flags.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * Relies on PopupFragmentBase for currentBounds and for the base behaviour reached through each
 * super call.
 */
public class ProfileContentAgreementFragment extends PopupFragmentBase{

    ////////////////////////////Data
    boolean explicitChecked, rudeChecked, underageChecked, spamChecked, indecentChecked,termsChecked;
    ////////////////////////////UI Elements
    Button yep,close,checkExplicit,checkRude,checkUnderage,checkSpam,checkIndecent,checkTerms,linkTerms;
    /**
     * Localized texts cached once in init, so a language change after init is not picked up here;
     * render pairs each string with the check button in the same row by position.
     */
    String noSexString,noRudeString,noUnderageString,noSpamString,noIndecentString,termsString;
    Label theseAreTheRules,dontBreakRules;

    /**
     * Builds nothing beyond the base; every field stays null until init runs, so init must come
     * before open, render or updateInput.
     */
    public ProfileContentAgreementFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);

    }

    @Override
    public void close() {
        super.close();
        // Runs on both exits, the close button and a successful agreement, so the three
        // submit-request flags end up false whether or not the user agreed.
        engine.wallManager.replySubmitRequested=false;
        engine.wallManager.postSubmitRequested=false;
        engine.wallManager.threadSubmitRequested=false;

    }

    @Override
    public void init() {
        super.init();
        noSexString = engine.languageManager.getLang("POPUP_WARNING_SEX");
        noRudeString = engine.languageManager.getLang("POPUP_WARNING_RUDE");
        noUnderageString = engine.languageManager.getLang("POPUP_WARNING_UNDERAGE");
        noSpamString = engine.languageManager.getLang("POPUP_WARNING_SPAM");
        noIndecentString = engine.languageManager.getLang("POPUP_WARNING_INDECENT");
        termsString = engine.languageManager.getLang("TERMS_OF_USE");

        // The two labels share font, colour, wrapping and centring and differ only in base scale
        // (0.69 versus 0.8 of the medium scale) and in their text key.
        this.theseAreTheRules = new Label(this.engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium*0.69f);
        this.theseAreTheRules.setMinFontScale(this.engine.game.assetProvider.fontScaleXXSmall*0.7f);
        this.theseAreTheRules.setColor(Color.WHITE);
        this.theseAreTheRules.setSingleLine(false);
        this.theseAreTheRules.setAlign(Align.center);
        this.theseAreTheRules.setContent(engine.languageManager.getLang("POPUP_CONTENT_CONDITIONS"));

        this.dontBreakRules = new Label(this.engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium*0.8f);
        this.dontBreakRules.setMinFontScale(this.engine.game.assetProvider.fontScaleXXSmall*0.7f);
        this.dontBreakRules.setColor(Color.WHITE);
        this.dontBreakRules.setSingleLine(false);
        this.dontBreakRules.setAlign(Align.center);
        this.dontBreakRules.setContent(engine.languageManager.getLang("POPUP_CONTENT_WARNING"));

        // Buttons start at 0,0 with size 1x1 only as placeholders; open assigns their real
        // position and size each time the popup opens.
        yep = new Button(this.engine,0,0,1,1,false);
        yep.setTexture(engine.game.assetProvider.buttonShaded);
        yep.setColor(Colors.get("buttonBlue"));
        yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        yep.setWobbleReact(true);
        yep.setTextAlignment(Align.center);
        yep.setLabel(engine.languageManager.getLang("POPUP_AGREE"));
        yep.setSound(this.engine.game.assetProvider.buttonSound);

        linkTerms = new Button(this.engine,0,0,1,1,false);
        linkTerms.setTexture(engine.game.assetProvider.buttonShaded);
        linkTerms.setColor(Colors.get("buttonBlue"));
        linkTerms.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        linkTerms.setWobbleReact(true);
        linkTerms.setSound(this.engine.game.assetProvider.buttonSound);

        close = new Button(this.engine,0,0,1,1,true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1f,1f,1f,1f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));

        close.setWobbleReact(true);
        close.setSound(this.engine.game.assetProvider.buttonSound);

        // All six check buttons start with the checkNo texture, which matches the booleans'
        // default of false; the empty label keeps text from being drawn on them.
        checkExplicit = new Button(this.engine,0,0,1,1,false);
        checkExplicit.setTexture(engine.game.assetProvider.checkNo);
        checkExplicit.setColor(new Color(0.9f, 0.9f, 0.9f, 1));
        checkExplicit.setWobbleReact(true);
        checkExplicit.setLabel("");
        checkExplicit.setSound(this.engine.game.assetProvider.buttonSound);

        checkRude = new Button(this.engine,0,0,1,1,false);
        checkRude.setTexture(engine.game.assetProvider.checkNo);
        checkRude.setColor(new Color(0.9f, 0.9f, 0.9f, 1));
        checkRude.setWobbleReact(true);
        checkRude.setLabel("");
        checkRude.setSound(this.engine.game.assetProvider.buttonSound);

        checkUnderage = new Button(this.engine,0,0,1,1,false);
        checkUnderage.setTexture(engine.game.assetProvider.checkNo);
        checkUnderage.setColor(new Color(0.9f, 0.9f, 0.9f, 1));
        checkUnderage.setWobbleReact(true);
        checkUnderage.setLabel("");
        checkUnderage.setSound(this.engine.game.assetProvider.buttonSound);

        checkSpam = new Button(this.engine,0,0,1,1,false);
        checkSpam.setTexture(engine.game.assetProvider.checkNo);
        checkSpam.setColor(new Color(0.9f, 0.9f, 0.9f, 1));
        checkSpam.setWobbleReact(true);
        checkSpam.setLabel("");
        checkSpam.setSound(this.engine.game.assetProvider.buttonSound);

        checkIndecent = new Button(this.engine,0,0,1,1,false);
        checkIndecent.setTexture(engine.game.assetProvider.checkNo);
        checkIndecent.setColor(new Color(0.9f, 0.9f, 0.9f, 1));
        checkIndecent.setWobbleReact(true);
        checkIndecent.setLabel("");
        checkIndecent.setSound(this.engine.game.assetProvider.buttonSound);

        checkTerms = new Button(this.engine,0,0,1,1,false);
        checkTerms.setTexture(engine.game.assetProvider.checkNo);
        checkTerms.setColor(new Color(0.9f, 0.9f, 0.9f, 1));
        checkTerms.setWobbleReact(true);
        checkTerms.setLabel("");
        checkTerms.setSound(this.engine.game.assetProvider.buttonSound);

    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);

        // Sizes derive from mindim so they stay square in either orientation; with mindim 1000 a
        // button is 78 and a check box 50 units.
        float buttonSize = engine.mindim*0.078f;
        float checkSize = engine.mindim*0.05f;
        // The panel is inset 5% from each side and covers the band from 20% to 85% of screen
        // height.
        currentBounds.set(engine.width*0.05f,engine.height*0.2f,engine.width*0.9f,engine.height*0.65f);

        // Starting at 30% and spanning 40% of the width centres the agree button (30% to 70%) near
        // the bottom of the panel.
        yep.set(currentBounds.x+(currentBounds.width*0.3f),currentBounds.y+(currentBounds.height*0.06f),currentBounds.width*0.4f,engine.mindim*0.1f,false);
        // Pins the close button to the top-right corner; with buttonSize 78 its size is 70.2,
        // leaving 7.8 to the right edge and 3.9 to the top.
        close.set(currentBounds.x+currentBounds.width*1f -buttonSize,currentBounds.y+(currentBounds.height*1f)-(buttonSize*0.95f),buttonSize*0.9f,buttonSize*0.9f,true);

        // The check column sits at 70% of the width, with rows 9% of the panel height apart, from
        // 76% down to 31%; render's text rows follow this same order.
        checkExplicit.set((float)(currentBounds.x+(currentBounds.width*0.7f)),(float)(currentBounds.y+currentBounds.height*0.76f),checkSize,checkSize,true);
        checkRude.set((float)(currentBounds.x+(currentBounds.width*0.7f)),(float)(currentBounds.y+(currentBounds.height*0.67f)),checkSize,checkSize,true);
        checkUnderage.set((float)(currentBounds.x+(currentBounds.width*0.7f)),(float)(currentBounds.y+(currentBounds.height*0.58f)),checkSize,checkSize,true);
        checkSpam.set((float)(currentBounds.x+(currentBounds.width*0.7f)),(float)(currentBounds.y+(currentBounds.height*0.49f)),checkSize,checkSize,true);
        checkIndecent.set((float)(currentBounds.x+(currentBounds.width*0.7f)),(float)(currentBounds.y+(currentBounds.height*0.4f)),checkSize,checkSize,true);
        checkTerms.set((float)(currentBounds.x+(currentBounds.width*0.7f)),(float)(currentBounds.y+(currentBounds.height*0.31f)),checkSize,checkSize,true);
        // Placed after checkTerms.set because it reads checkTerms.drawBounds; it spans 20% to 65%
        // of the width and 1.3 check heights, starting 0.2 check heights below the terms box, so
        // it covers the terms text row. render never draws it, so only the coloured text shows
        // there.
        linkTerms.set((float)(currentBounds.x+(currentBounds.width*0.2f)),(float)(checkTerms.drawBounds.y-(checkSize*0.2f)),currentBounds.width*0.45f,checkSize*1.3f);
        // Both labels are 80% wide with a 10% margin each side; the rules text fills 81% to 94% of
        // the panel height and the warning 15% to 27%.
        theseAreTheRules.setSize(currentBounds.width*0.8f,currentBounds.height*0.13f);
        theseAreTheRules.setPosition(currentBounds.x+(currentBounds.width*0.1f),currentBounds.y+(currentBounds.height*0.81f));
        dontBreakRules.setSize(currentBounds.width*0.8f,currentBounds.height*0.12f);
        dontBreakRules.setPosition(currentBounds.x+(currentBounds.width*0.1f),currentBounds.y+(currentBounds.height*0.15f));

        close.setWobbleReact(true);
        yep.setWobbleReact(true);

    }

    @Override
    public void preload() {
        super.preload();

    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        // Base rendering runs before and outside this begin/end pair.
        super.render(batch, delta);

        batch.begin();
        batch.setColor(1,1,1,0.7f);

        batch.setColor(1,1,1,0.7f);

        this.engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
        // fontMain is shared through assetProvider, so its colour and scale are set here rather
        // than assumed from whoever drew last.
        this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleSmall);

        yep.render(batch,delta);

        // The agree label is drawn at the medium scale passed in, while the scale set above stays
        // on the font for later draws.
        yep.renderTextLabel(batch,this.engine.game.assetProvider.fontMain,this.engine.game.assetProvider.fontScaleMedium,Align.center,delta);
        this.engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);

        checkExplicit.render(batch,delta);
        checkRude.render(batch,delta);
        checkUnderage.render(batch,delta);
        checkSpam.render(batch,delta);
        checkIndecent.render(batch,delta);
        checkTerms.render(batch,delta);
        theseAreTheRules.render(batch,delta,1);
        dontBreakRules.render(batch,delta,1);

        // Text runs from the panel's left edge for 65% of its width and is right-aligned, so it
        // ends 5% of the width before the check column; with a width of 900 the text ends at x+585
        // and the boxes start at x+630.
        double availableTextWidth = currentBounds.width*0.65f;

        this.engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
        this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleSmall);

        // BitmapFont draws downward from y, so starting at 70% of the box height lines the first
        // text line up with its box; wrapping is on, so long translations continue onto lines
        // below.
        this.engine.game.assetProvider.fontMain.draw(batch, noSexString, (float)currentBounds.x, (float)(checkExplicit.bounds.y+(checkExplicit.bounds.height*0.7f)), (float)availableTextWidth, Align.right, true);
        this.engine.game.assetProvider.fontMain.draw(batch, noRudeString, (float)currentBounds.x, (float)(checkRude.bounds.y+(checkRude.bounds.height*0.7f)), (float)availableTextWidth, Align.right, true);
        this.engine.game.assetProvider.fontMain.draw(batch, noUnderageString, (float)currentBounds.x, (float)(checkUnderage.bounds.y+(checkUnderage.bounds.height*0.7f)), (float)availableTextWidth, Align.right, true);
        this.engine.game.assetProvider.fontMain.draw(batch, noSpamString, (float)currentBounds.x, (float)(checkSpam.bounds.y+(checkSpam.bounds.height*0.7f)), (float)availableTextWidth, Align.right, true);
        this.engine.game.assetProvider.fontMain.draw(batch, noIndecentString, (float)currentBounds.x, (float)(checkIndecent.bounds.y+(checkIndecent.bounds.height*0.7f)), (float)availableTextWidth, Align.right, true);
        // The terms line alone is drawn in light blue to mark the tappable text under linkTerms;
        // white is restored right after so the close button and later users of the font are
        // unaffected.
        this.engine.game.assetProvider.fontMain.setColor(0.5f,0.5f,1f,1f);
        this.engine.game.assetProvider.fontMain.draw(batch, termsString, (float)currentBounds.x, (float)(checkTerms.bounds.y+(checkTerms.bounds.height*0.7f)), (float)availableTextWidth, Align.right, true);
        this.engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);

        close.render(batch,delta);
        this.engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
        // Leaves the shared font at the extra-large scale, which is what the next code using
        // fontMain inherits unless it sets its own scale.
        this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleXLarge);
        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // Checked first and returned from, so a close tap in the same frame as any other tap wins
        // and nothing else is processed.
        if(this.close.checkInputWide()){
            this.close();
            return;
        }

        if(this.yep.checkInput()){

            // All five content boxes must be ticked, or the alert is shown. With those ticked,
            // agreement also needs termsChecked; without it the same alert is shown and the popup
            // stays open.
            if(
                    explicitChecked &&
                    rudeChecked &&
                    underageChecked &&
                    spamChecked &&
                    indecentChecked){
                if(termsChecked){
                    // Saving the preference and calling onProfileTermsAgreed come before close, so
                    // the submit-request flags are still set while the game handles the agreement
                    // and are cleared only afterwards. No return follows close, so the remaining
                    // checks still run this frame.
                    engine.userPrefs.toggleSetting(PrefType.AGREED_TO_PROFILE_CONTENT_TERMS);
                    engine.game.onProfileTermsAgreed();

                    this.close();
                }else{
                    this.engine.alertManager.alert(this.engine.languageManager.getLang("POPUP_WARNING_CONDITIONS_AGREE"));
                }
            }else{
                this.engine.alertManager.alert(this.engine.languageManager.getLang("POPUP_WARNING_CONDITIONS_AGREE"));
            }

        }

        // Opens the terms page through actionResolver; the popup stays open, and the tick states
        // are unchanged.
        if(this.linkTerms.checkInput()){
            this.engine.actionResolver.goToLink( "https://web.app.example/Terms-of-Use/");
        }

        // Each check flips its boolean and swaps its texture together, so what the box shows
        // always matches the state agree reads; two taps return a box to unchecked. None of these
        // booleans is reset in open, so ticks remain if the same instance is opened again.
        if(this.checkExplicit.checkInputWide()){
            if( explicitChecked == false){
                checkExplicit.setTexture(this.engine.game.assetProvider.checkYes);
                explicitChecked = true;
            }else{
                checkExplicit.setTexture(this.engine.game.assetProvider.checkNo);
                explicitChecked = false;
            }
        }

        if(this.checkRude.checkInputWide()){
            if( rudeChecked == false){
                checkRude.setTexture(this.engine.game.assetProvider.checkYes);
                rudeChecked = true;
            }else{
                checkRude.setTexture(this.engine.game.assetProvider.checkNo);
                rudeChecked = false;
            }
        }
        if(this.checkUnderage.checkInputWide()){
            if( underageChecked == false){
                checkUnderage.setTexture(this.engine.game.assetProvider.checkYes);
                underageChecked = true;
            }else{
                checkUnderage.setTexture(this.engine.game.assetProvider.checkNo);
                underageChecked = false;
            }
        }
        if(this.checkSpam.checkInputWide()){
            if( spamChecked == false){
                checkSpam.setTexture(this.engine.game.assetProvider.checkYes);
                spamChecked = true;
            }else{
                checkSpam.setTexture(this.engine.game.assetProvider.checkNo);
                spamChecked = false;
            }
        }
        if(this.checkIndecent.checkInputWide()){
            if( indecentChecked == false){
                checkIndecent.setTexture(this.engine.game.assetProvider.checkYes);
                indecentChecked = true;
            }else{
                checkIndecent.setTexture(this.engine.game.assetProvider.checkNo);
                indecentChecked = false;
            }
        }
        // termsChecked is the sixth condition agree requires, alongside the five content boxes;
        // ticking it does not open the terms page, which only linkTerms does.
        if(this.checkTerms.checkInputWide()){
            if( termsChecked == false){
                checkTerms.setTexture(this.engine.game.assetProvider.checkYes);
                termsChecked = true;
            }else{
                checkTerms.setTexture(this.engine.game.assetProvider.checkNo);
                termsChecked = false;
            }
        }
    }
}
