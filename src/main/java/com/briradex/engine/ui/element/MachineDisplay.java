/*
 * Shows one shop machine: its image fills bounds and a price button sits along the bottom edge.
 * setMachine must come before render, since render reads the machine's image and button. The price
 * button starts with a shared shop texture and a tint, then switches once to the machine's own
 * button image when it has loaded. setBounds or setX place both buttons, and the price button
 * fades in over about half a second.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.ShopMachine;

public class MachineDisplay {

	public String		timeLeft;
    public Label        label;

	public boolean		empty;
	public long			machineId;
	public ShopMachine shopMachine;

    public Button       button;
	EngineController engine;

	public Button priceButton;

    float priceFontScale;

    boolean usingBasicButton;

	public Rectangle	bounds;

	float buttonAlpha;

    public MachineDisplay(EngineController engine) {

		this.engine = engine;

        this.bounds = new Rectangle(0,0, 1, 1);
        this.button = new Button(engine, 0,0, 1, 1, false);

		// Landscape uses a smaller price font scale.
		priceFontScale = engine.game.assetProvider.fontScaleMedium;
		if (engine.landscape) {
			priceFontScale = engine.game.assetProvider.fontScaleXXSmall;
		}

        // Tint for the shared button texture, parsed from a hex string.
        Color matchColor = Color.valueOf("a872a6");

        usingBasicButton = true;
        priceButton = new Button(engine, 0, 0, 1, 1, false);
        priceButton.setTexture(engine.game.assetProvider.shopButtonInside);
        priceButton.setIcon(engine.game.assetProvider.softCur);
        priceButton.setColor(matchColor);
        priceButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        priceButton.setWobbleReact(true);
        priceButton.setLabel("");
        priceButton.setIgnoreIconForText(true);

        priceButton.setLabel("", engine.game.assetProvider.fontMain, priceFontScale);
        priceButton.setTextAlignment(Align.center);
        priceButton.setAutoPlacement(true);
        priceButton.setIconShrinker(-0.13f);
    }

    public void render(SpriteBatch batch, float delta) {

        // The swap happens once: clearing usingBasicButton stops repeats and ends the gilded
        // border drawn below.
        if (usingBasicButton && shopMachine.shopMachineButton != null  && shopMachine.shopMachineButton.isLoaded) {
            usingBasicButton = false;
            priceButton.setTexture(shopMachine.shopMachineButton.getRegion());
            priceButton.setColor(Color.WHITE);
        }

        shopMachine.shopMachineImage.render(batch, delta, bounds.x, bounds.y, bounds.width, bounds.height, 1);

        // Alpha rises by 2 per second, so after 0.25 s it is 0.5 and after 0.5 s it stays 1.
        buttonAlpha += delta * 2.0f;

        if (buttonAlpha > 1) {
            buttonAlpha = 1;
        }

        priceButton.renderAuto(batch, delta, buttonAlpha);

        // The batch colour stays at the fade alpha for the gilded border and later draws.
        batch.setColor(1,1,1,buttonAlpha);

        if (usingBasicButton) {
            priceButton.renderGildedBorder(batch, delta);
        }
    }

	public void setBounds(float x, float y, float width, float height) {

		this.bounds.set(x, y, width, height);

        this.button.set(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);

        // The price button spans the middle 80% of the width, 17% of the height, starting 4% below
        // bounds: bounds (0,0,100,200) give (10,-8,80,34).
        priceButton.set(this.bounds.x + this.bounds.width * 0.1f, this.bounds.y + this.bounds.height * -0.04f, this.bounds.width * 0.8f, this.bounds.height * 0.17f, false);
    }

	public void setMachine(ShopMachine machine) {

		shopMachine = machine;

		machineId = machine.id;

        // The label shows the soft currency cost as a plain number.
        priceButton.setLabel(machine.getSoftCurrencyCost() + "", engine.game.assetProvider.fontMain, priceFontScale);
	}

	public void setX(float x) {

		this.bounds.setX(x);

        this.button.set(this.bounds.x, button.bounds.y);

        // The price button keeps its current y, and its x uses the width from the last setBounds.
        priceButton.set(this.bounds.x + this.bounds.width * 0.1f, priceButton.bounds.y);
    }
}
