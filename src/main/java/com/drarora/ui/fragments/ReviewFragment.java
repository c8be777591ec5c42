/*
 * Shows a popup asking the player to rate the app, with a randomly chosen localized request, a
 * banner, a confirm button and a close button. init creates the widgets and calls
 * initReviewPhrases to load seventeen translated phrases, so it must run before open, which reads
 * that list. Each open picks a phrase and lays the widgets out as fractions of a popup rectangle
 * sized for landscape or portrait. render draws them each frame, and updateInput lets the close
 * button win over the others; confirming closes the popup, starts the rating flow and turns off
 * future review requests.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Glitterer;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

public class ReviewFragment extends PopupFragmentBase
{
    Button banner;
    Label theseAreTheRules;
    Button yep;
    Button close;
    /**
     * Phrase picked by the latest open; initReviewPhrases resets it to an empty string.
     */
    String reviewPhrase ;
    /**
     * Rebuilt by initReviewPhrases; open draws one entry at random.
     */
    List<String> reviewPhrases;

    public ReviewFragment(EngineController engine, EngineController.FragmentStateType fragmentStateType)
    {
        super(engine, fragmentStateType);
    }

    @Override
    public void init()
	{
		super.init();

        // Multi-line centered label that holds the chosen phrase; its content stays a single space
        // until open replaces it.
        theseAreTheRules = new Label(engine,
                engine.game.assetProvider.fontMain,
                0.99f * engine.game.assetProvider.fontScaleXXLarge);
        theseAreTheRules.setMinFontScale(0.7f * engine.game.assetProvider.fontScaleXXSmall);
        theseAreTheRules.setColor(Color.DARK_GRAY);
        theseAreTheRules.setSingleLine(false);
        theseAreTheRules.setAlign(Align.center);
        theseAreTheRules.setContent(" ");

        // Placeholder bounds; open assigns the real position and size each time.
        banner = new Button(engine, 0f, 0f, 1f, 1f, false);
        banner.setTexture(
                engine.game.assetProvider.reviewBanner);
        banner.setIconShrinker(0.2f);
        banner.setIgnoreIconForText(false);
        banner.setColor(new Color(1f, 1f, 1f, 1f));
        banner.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        banner.setWobbleReact(true);
        banner.setTextAlignment(Align.center);
        banner.setSound(engine.game.assetProvider.buttonSound);

        yep = new Button(engine, 0f, 0f, 0.35f * engine.mindim, 0.35f * engine.mindim, true);
        yep.setTexture(engine.game.assetProvider.reviewButton);
        yep.setTextAlignment(Align.center);
        yep.setLabel(engine.languageManager.getLang("POPUP_REVIEW_OKAY"));
        yep.setWobbleReact(true);
        yep.setSound(engine.game.assetProvider.buttonSound);
        yep.setGlitterer(new Glitterer(engine, yep));

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xMarkClose);
        close.setColor(new Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        background = engine.game.assetProvider.reviewPopupBg;
        showCrescent = false;
		
		initReviewPhrases();
	}
	
	/**
	 * Rebuilds the list instead of appending, so calling it again leaves seventeen entries rather
	 * than duplicating them.
	 */
	public void initReviewPhrases()
    {
		reviewPhrases = new ArrayList<>();
        reviewPhrase = "";
		reviewPhrases.add(engine.languageManager.getLang("REVIEW_REQUEST_1"));
		reviewPhrases.add(engine.languageManager.getLang("REVIEW_REQUEST_2"));
		reviewPhrases.add(engine.languageManager.getLang("REVIEW_REQUEST_3"));
		reviewPhrases.add(engine.languageManager.getLang("REVIEW_REQUEST_4"));
		reviewPhrases.add(engine.languageManager.getLang("REVIEW_REQUEST_5"));
		reviewPhrases.add(engine.languageManager.getLang("REVIEW_REQUEST_6"));
		reviewPhrases.add(engine.languageManager.getLang("REVIEW_REQUEST_7"));
		reviewPhrases.add(engine.languageManager.getLang("REVIEW_REQUEST_8"));
		reviewPhrases.add(engine.languageManager.getLang("REVIEW_REQUEST_9"));
		reviewPhrases.add(engine.languageManager.getLang("REVIEW_REQUEST_10"));
		reviewPhrases.add(engine.languageManager.getLang("REVIEW_REQUEST_11"));
		reviewPhrases.add(engine.languageManager.getLang("REVIEW_REQUEST_12"));
		reviewPhrases.add(engine.languageManager.getLang("REVIEW_REQUEST_13"));
		reviewPhrases.add(engine.languageManager.getLang("REVIEW_REQUEST_14"));
		reviewPhrases.add(engine.languageManager.getLang("REVIEW_REQUEST_15"));
		reviewPhrases.add(engine.languageManager.getLang("REVIEW_REQUEST_16"));
		reviewPhrases.add(engine.languageManager.getLang("REVIEW_REQUEST_17"));
    }
	
    @Override
    public void open(boolean forceOpen)
    {
        super.open(forceOpen);

        // nextInt(size) gives an index from 0 to size - 1, so with seventeen phrases any of
        // indices 0 to 16 can be chosen.
        int phraseIndex = engine.generator.nextInt(reviewPhrases.size());

        reviewPhrase  = reviewPhrases.get(phraseIndex);
        if(engine.landscape)
        {
            // In landscape the height drives the size: with engine.height 1000 the popup is 850
            // tall and 850 / 1.156 ≈ 735 wide. Leftover space is split evenly sideways and 70/30
            // vertically, e.g. y = (1000 - 850) * 0.7 = 105.
            float height = engine.height * 0.85f;
            float width = height / 1.156f;
            currentBounds.set(
                    (engine.width-width) * 0.5f,
                    (engine.height-height) * 0.7f ,
                    width,
                    height);

        }
        else
        {
            // In portrait the width drives the size with the same 1.156 ratio: width 1000 gives
            // 880 wide and about 1017 tall.
            float width = engine.width * 0.88f;
            float height = width * 1.156f;
            currentBounds.set(
                    (engine.width-width) * 0.5f,
                    (engine.height-height) * 0.7f,
                    width,
                    height);
        }

        // The banner is 7.8% of the popup height and sits below the top edge with a gap of 10% of
        // its own height; at height 850 it is about 66 tall with a gap of about 6.6.
        banner.set(
                currentBounds.x + currentBounds.width * 0.23f,
                currentBounds.y + currentBounds.height * 1f - currentBounds.height * 0.078f * 1.1f,
                currentBounds.width * 0.57f,
                currentBounds.height * 0.078f,
                true
        );

        yep.set(
                currentBounds.x + currentBounds.width * 0.29f,
                currentBounds.y + currentBounds.height * 0.21f,
                currentBounds.width * 0.45f,
                engine.mindim * 0.12f,
                true
        );

        // Close is 1.4 banner heights square and starts 1.1 banner heights left of the right edge,
        // so it overhangs that edge by 0.3 banner heights; its bottom lies 2.85 banner heights
        // below the top.
        close.set(
                currentBounds.x + currentBounds.width - currentBounds.height * 0.078f * 1.1f,
                currentBounds.y + currentBounds.height * 1f - currentBounds.height * 0.078f * 2.85f,
                currentBounds.height * 0.078f * 1.4f,
                currentBounds.height * 0.078f * 1.4f,
                true
        );

        theseAreTheRules.setContent(reviewPhrase);
        theseAreTheRules.setSize(currentBounds.width * 0.7f, currentBounds.height * 0.22f);
        theseAreTheRules.setPosition(
                currentBounds.x + currentBounds.width * 0.15f,
                currentBounds.y + currentBounds.height * 0.41f
        );

        // Wobble reaction is switched back on for all three buttons every time the popup opens.
        close.setWobbleReact(true);
        banner.setWobbleReact(true);
        yep.setWobbleReact(true);
    }

    @Override
    public void preload()
    {
        super.preload();
    }

    @Override
    public void render(SpriteBatch spriteBatch, float dt)
    {
        super.render(spriteBatch, dt);
        spriteBatch.begin();

        spriteBatch.setColor(Color.WHITE.r,Color.WHITE.g,Color.WHITE.b, 0.7f);
        engine.game.assetProvider.fontMain.setColor(Color.BLACK.r,Color.BLACK.g,Color.BLACK.b, 1f);
        engine.game.assetProvider.fontMain.getData().setScale((engine.game.assetProvider.fontScaleSmall));

        spriteBatch.setColor(Color.WHITE.r,Color.WHITE.g,Color.WHITE.b, 1f);
        banner.render(spriteBatch, dt);
        yep.render(spriteBatch, dt);
        // Sets the shared font to white just before the confirm button's caption is drawn, so the
        // caption is drawn white.
        engine.game.assetProvider.fontMain.setColor(Color.WHITE.r,Color.WHITE.g,Color.WHITE.b, 1f);
        yep.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);

        engine.game.assetProvider.fontMain.setColor(Color.WHITE.r,Color.WHITE.g,Color.WHITE.b, 1f);
        theseAreTheRules.render(spriteBatch, dt, 1f);
        close.render(spriteBatch, dt);

        spriteBatch.end();
    }

    @Override
    public void updateInput(float dt)
    {
        super.updateInput(dt);
        // Once the close button consumes a tap, the banner and confirm button are not checked this
        // frame, so one tap cannot both dismiss and confirm.
        boolean active = true;
        if(active && close.checkInputWide())
        {
            close();
            active = false;
        }

        if(active)
        {
            // The result is ignored; the banner gets input checking but starts no action here.
            banner.checkInput();
        }

        if(active)
        {
            if(yep.checkInput())
            {
                SmartLog.log("ReviewFragment facebook clicked", SmartLog.LogFocus.UI);
                // Closes first, then asks the platform to start rating, then stores that the
                // request should not be shown again.
                close();
                engine.actionResolver.startRate();
                engine.userPrefs.setShouldShowReviewRequest(false);
            }
        }
    }
}
