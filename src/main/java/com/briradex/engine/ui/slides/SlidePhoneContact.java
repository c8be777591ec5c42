/*
 * Shows one phone contact as a selectable row in a scrolling list: a shaded bar with the contact's
 * name and a check button whose texture matches the contact's isSelected flag. A tap on the row,
 * detected by checkInput in updateInput, toggles that flag through select or deSelect and records
 * a tracking event. init must be called first, because it creates the bounds and the check button.
 * updateUi re-lays out the row from the given top y and width. open, close and lockOpen are empty,
 * so the row never expands.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.PhoneContact;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlidePhoneContact extends SlideBase
{

    /**
     * The contact whose isSelected flag this row reads and writes directly.
     */
    public PhoneContact user;

    public Rectangle avatarBounds;

    public Button checkButton;
    boolean isGrayedOut;

    public SlidePhoneContact(EngineController engine)
    {
        super(engine);
    }

    /**
     * Clears the flag and switches to the unchecked texture; select does the reverse. Both must
     * change together, because render shows selection only through the texture.
     */
    public void deSelect()
    {
        user.isSelected = false;
        checkButton.setTexture(engine.game.assetProvider.checkNo);
    }

    /**
     * Toggles selection and records which direction the toggle went.
     */
    @Override
    public void onOpenClicked()
    {
        if (user.isSelected) {

            engine.actionResolver.trackEvent("Main-Friends", "Phone Contact", "Deselected");

            deSelect();
        } else {

            engine.actionResolver.trackEvent("Main-Friends", "Phone Contact", "Selected");

            select();
        }

    }

    public void init(PhoneContact theUser, float x, float y, float width, Pane myParentPane, int anim)
    {

        user = theUser;

        title = theUser.name;

        setParentPane(myParentPane);

        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0;
        wobbleIntensity = 0;

        // The row is 16% of the width tall. With width 1000: height 160, marginX 40, marginY 12.8,
        // so drawBounds is 920 by 134.4.
        float height = width * 0.16f;

        // The incoming y is the row's top edge; it is converted to the bottom edge.
        y = y - height;

        marginBounds.set(x, y , width, height);
        marginX = width * 0.04f;
        marginY = height *  0.08f;
        depressed = false;

        buttons = new ArrayList<Button>();

        drawBounds.set(x+marginX, y+marginY, width-2*marginX, height-2*marginY);

        avatarBounds =
                new Rectangle(
                               drawBounds.x + drawBounds.width * 0.02f,
                               drawBounds.y + drawBounds.height * 0.05f,
                               drawBounds.height * 0.9f,
                               drawBounds.height * 0.9f);

        sound = engine.game.assetProvider.buttonSound;

        checkButton = new Button(engine,
                                  drawBounds.x + drawBounds.width * 0.87f,
                                  drawBounds.y + drawBounds.height * 0.1f,
                                  drawBounds.height * 0.8f,
                                  drawBounds.height * 0.8f,
                                  false);
        // The starting texture follows the contact's current flag, so a rebuilt row keeps its
        // selection.
        checkButton.setTexture(theUser.isSelected ? engine.game.assetProvider.checkYes : engine.game.assetProvider.checkNo);
        checkButton.setColor(new Color(0f, 0f, 0f, 1f));
        checkButton.setWobbleReact(true);
        checkButton.setLabel(" ");
        checkButton.setSound(engine.game.assetProvider.buttonSound);

        SmartLog.log("SlidePhoneContact init()");
    }

    @Override
    public void render(SpriteBatch batch, float delta)
    {

        batch.setColor(1f, 1f, 1f, 1f * modAlpha);

        if (depressed) {
            batch.setColor(depressedColor);
        }

        batch.draw(engine.game.assetProvider.buttonShaded,
                   drawBounds.x, drawBounds.y,
                   drawBounds.width, drawBounds.height
        );

        engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 1f*modAlpha);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);

        engine.game.assetProvider.fontMain.draw(batch,
                                                title,
                                                drawBounds.x+drawBounds.width*0.08f,
                                                drawBounds.y+drawBounds.height*0.6f,
                                                drawBounds.width*0.8f,
                                                Align.topLeft, true
        );

        // The check button fades with the row's alpha.
        checkButton.renderWithAlpha(batch, delta, 1f * modAlpha);

    }

    public void select() {
        user.isSelected = true;
        checkButton.setTexture(engine.game.assetProvider.checkYes);
    }

    @Override
    public void updateInput ()
    {
        // A tap anywhere on the row counts, not only on the check button.
        if (checkInput()) {
            onOpenClicked();
        }
    }


    @Override
    public void updateUi(float x, float y, float width, float parentAlpha)
    {

        // marginX and marginY keep their values from init, so a later width change does not
        // rescale the margins.
        super.updateUi(x, y, width, parentAlpha);

        updateOverscrollAlpha(parentAlpha);

        float height = width * 0.16f;

        y = y - height;

        marginBounds.set(x, y , width, height);
        drawBounds.set(x+marginX, y+marginY, width-2*marginX, height-2*marginY);

        avatarBounds.set(drawBounds.x + drawBounds.width * 0.02f,
                          drawBounds.y + drawBounds.height * 0.05f,
                          drawBounds.height * 0.9f,
                          drawBounds.height * 0.9f);

        // Only the position moves here; the button keeps the size it got in init.
        checkButton.set(drawBounds.x + drawBounds.width * 0.88f,
                         drawBounds.y + drawBounds.height * 0.1f
                        );

        // The touch and visibility area stretches down to extraDrawBounds.y and grows by its
        // height.
        fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height+extraDrawBounds.height);

        super.updateOnScreen();

    }


    /**
     * Empty, so the row has no open or closed state to animate.
     */
    @Override
    public void close() {
        ;
    }

    @Override
    public void open() {
        ;
    }

    @Override
    public void lockOpen() {
        ;
    }
}
