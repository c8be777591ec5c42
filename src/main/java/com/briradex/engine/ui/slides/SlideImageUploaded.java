/*
 * Shows the toolbar slide used while an image is edited before upload: a header strip across the
 * top of the pane holds crop, rotate, transparency and submit buttons. render first lets the asset
 * uploader draw its editor into marginBounds, then paints the strip and buttons over it.
 * updateInput sends button presses to the uploader and passes touches on to the editor only when
 * no button took them. init must run before updateUi and render, because it creates the buttons
 * those methods lay out and draw, and updateUi positions them from the parent scroller's bounds.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlideImageUploaded extends SlideBase {

	public UserCG user;

	public Rectangle avatarBounds;
	public Rectangle friendButtonBounds;

	Color friendAddColor;
	Color friendRemoveColor;

	Color topColor;
	boolean isGrayedOut;

	boolean userIsSelf;

	Button okay;
	Button rotateLeft;
	Button crop;
	Button transparency;

	Sprite pencilSprite;

	InputField textField;
	boolean enteringMessage;
	boolean addingPost;
	boolean allowTransparency;

	float postingAge;
	float postingOverlayAlpha;

	float subTabHeight;
	float textFieldHeight;
	float keyboardHeight;

	boolean transparencyChecked;

	public SlideImageUploaded(EngineController eng) {
		super(eng);
	}

	/**
	 * Height comes from the parent pane's drawBounds, and y is lowered by it so the slide hangs
	 * down from the given top edge. Both margins are zero, so drawBounds matches marginBounds. All
	 * four buttons start at the same spot and get their real places in updateUi.
	 */
	public void init(float x, float y, float width, Pane parentPaneIn) {

		user = engine.initializer.getSelf();
		title = "";
		setParentPane(parentPaneIn);

		float height = parentPaneIn.drawBounds.height;
		y -= height;

		marginBounds.set(x, y, width, height);
		marginX = width * 0f;
		marginY = height * 0f;

		depressed = false;
		transparencyChecked = false;
        // Both flags are reset on every init, so the toggle starts unchecked and stays hidden
        // unless the profile-picture check below turns it on.
        allowTransparency = false;

		// transparency is only offered for profile pictures
		if (engine.assetCacher.getRequestingPhotoType() == AssetCacher.PhotoType.PROFILE_PIC) {
            allowTransparency = true;
        }

		buttons = new ArrayList<Button>();

		drawBounds.set(x + marginX, y + marginY, width - (2 * marginX), height - (2 * marginY));

		// Square whose side is 90% of the draw height; for a height of 1000 it is 900 by 900,
		// raised 50 from the bottom. updateUi overwrites it with a size based on mindim.
		avatarBounds = new Rectangle(drawBounds.x + (drawBounds.width * 0.02f), drawBounds.y + (drawBounds.height * 0.05f), drawBounds.height * 0.9f, drawBounds.height * 0.9f);


		// Shared by the three buttons with a top icon; for mindim 720 it is 14.4.
		float iconSpacer = engine.mindim * 0.02f;


		topColor = Color.valueOf("e6e7e7");

		okay = new Button(engine, drawBounds.x + (drawBounds.width * 0.84f), drawBounds.y + (drawBounds.height * 0.05f), engine.mindim * 0.25f, engine.mindim * 0.1f, false);
		okay.setIcon(engine.game.assetProvider.challengeCompleted);
		okay.setIconShrinker(0.1f);
		okay.setColor(new Color(0.0f, 0.6f, 0f, 1f));
		okay.setColorDepressed(new Color(0.5f, 0.5f, 0.5f, 1f));
		okay.setWobbleReact(true);
		okay.setLabel("Submit");
		okay.setSound(engine.game.assetProvider.buttonSound);

		rotateLeft = new Button(engine, drawBounds.x + (drawBounds.width * 0.84f), drawBounds.y + (drawBounds.height * 0.05f), engine.mindim * 0.25f, engine.mindim * 0.1f, false);
		rotateLeft.setTopIcon(engine.game.assetProvider.rotate);
		rotateLeft.setExtraIconSpacer(iconSpacer);
		rotateLeft.setIconShrinker(0.03f);
		rotateLeft.setColor(new Color(0.1f, 0.1f, 0.9f, 1f));
		rotateLeft.setColorDepressed(new Color(0.5f, 0.5f, 0.5f, 1f));
		rotateLeft.setWobbleReact(true);
		rotateLeft.setLabel("rotate");
		rotateLeft.setSound(engine.game.assetProvider.buttonSound);
		rotateLeft.setTextAlignment(Align.center);

		crop = new Button(engine, drawBounds.x + (drawBounds.width * 0.84f), drawBounds.y + (drawBounds.height * 0.05f), engine.mindim * 0.25f, engine.mindim * 0.1f, false);
		crop.setTexture(engine.game.assetProvider.pane);
		crop.setTopIcon(engine.game.assetProvider.crop);
		crop.setIconColor(Color.WHITE);
		crop.setExtraIconSpacer(iconSpacer);
		crop.setIconShrinker(0.03f);
		crop.setColor(Color.valueOf("c7e7f8"));
		crop.setColorDepressed(new Color(0.5f, 0.5f, 0.5f, 1f));
		crop.setWobbleReact(true);
		crop.setLabel("crop");
		crop.setSound(engine.game.assetProvider.buttonSound);
		crop.setTextAlignment(Align.center);

        transparency = new Button(engine, drawBounds.x + (drawBounds.width * 0.84f), drawBounds.y + (drawBounds.height * 0.05f), engine.mindim * 0.25f, engine.mindim * 0.1f, false);
        transparency.setTopIcon(engine.game.assetProvider.checkNo);
        transparency.setIconColor(new Color(0.4f, 0.4f, 0.4f, 1f));
        transparency.setExtraIconSpacer(iconSpacer);
        transparency.setIconShrinker(0f);
        transparency.setColor(new Color(0.1f, 0.1f, 0.9f, 1f));
        transparency.setColorDepressed(new Color(0.5f, 0.5f, 0.5f, 1f));
        transparency.setWobbleReact(true);
        transparency.setLabel("transparency");
        transparency.setSound(engine.game.assetProvider.buttonSound);
        transparency.setTextAlignment(Align.center);

		// Height of the header strip, read by render and updateUi; for mindim 720 it is 108.
		subTabHeight = engine.mindim * 0.15f;
    }

	@Override
	public void onOpenClicked(){

	}

	@Override
	public void render(SpriteBatch batch, float dt) {

        // The editor is drawn first so the strip and buttons paint on top of it.
        engine.assetUploader.renderEditor(batch, marginBounds, dt);

      	batch.setColor(topColor.r, topColor.g, topColor.b, modAlpha * 1f);
		// The strip sits under the top edge of fullBounds, which only updateUi sets, so updateUi
		// must run before the first render.
		batch.draw(engine.game.assetProvider.pane, fullBounds.x, fullBounds.y + (fullBounds.height * 1) - subTabHeight, fullBounds.width, subTabHeight);

		// Resets the tint so the buttons are not shaded with the strip's grey.
		batch.setColor(1f, 1f, 1f, modAlpha * 1f);

        engine.game.assetProvider.fontMain.setColor(0.45f, 0.45f, 0.45f, modAlpha * 1f);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.95f);
        okay.renderWithAlpha(batch, dt, modAlpha);
		okay.renderText(batch, engine.game.assetProvider.fontMain, 0.51f, engine.game.assetProvider.fontScaleMedium * 0.95f);

        // The three tool labels use a darker font and are drawn at XXSmall scale after all the
        // button backgrounds, so no background covers a label.
        engine.game.assetProvider.fontMain.setColor(0.25f, 0.25f, 0.25f, modAlpha * 1f);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.95f);
		rotateLeft.renderWithAlpha(batch, dt, modAlpha);
		crop.renderWithAlpha(batch, dt, modAlpha);
		if (allowTransparency) {
			transparency.renderWithAlpha(batch, dt, modAlpha);
		}

		rotateLeft.renderText(batch, engine.game.assetProvider.fontMain, 0.19f, engine.game.assetProvider.fontScaleXXSmall);
		crop.renderText(batch, engine.game.assetProvider.fontMain, 0.19f, engine.game.assetProvider.fontScaleXXSmall);
        if (allowTransparency) {
            transparency.renderText(batch, engine.game.assetProvider.fontMain, 0.19f, engine.game.assetProvider.fontScaleXXSmall);
        }

    }

	@Override
	public void updateInput() {

        // Set when any button reacted during this call, so the editor skips the same touch.
        boolean cancel = false;

        if(okay.checkInput()){
			engine.assetUploader.onSelectionFinished();
            cancel = true;
		}

		if(rotateLeft.checkInput()){
			engine.assetUploader.onRotatePressed(false);
            cancel = true;
		}

		// Pressing crop only takes the touch; nothing is sent to the uploader here.
		if(crop.checkInput()){
            cancel = true;
		}

        if (allowTransparency) {
            if (transparency.checkInput()) {
                cancel = true;
                // The flag, the icon and the uploader setting change together, so the checkbox
                // always shows what will be uploaded.
                if (this.transparencyChecked) {
                    this.transparencyChecked = false;
                    transparency.setTopIcon(engine.game.assetProvider.checkNo);
                    engine.assetUploader.setTransparencyUpload(false);
                } else {
                    this.transparencyChecked = true;
                    transparency.setTopIcon(engine.game.assetProvider.checkYes);
                    engine.assetUploader.setTransparencyUpload(true);
                }
            }
        }

        // the editor only takes input when no button consumed it
        if(!okay.depressed && !rotateLeft.depressed && !cancel){
            engine.assetUploader.updateEditorInput();
        }



	}

	@Override
	public void updateUi(float x, float y, float width, float parentAlpha) {

		this.modAlpha = parentAlpha;

		// The y and width passed in are replaced by the parent scroller's drawBounds, so the slide
		// fills the scroller and only x comes from the caller.
		float height = parentPane.parentScroller.drawBounds.height;
		y = parentPane.parentScroller.drawBounds.y;
		width = parentPane.parentScroller.drawBounds.width;

		marginBounds.set(x, y, width, height);
		drawBounds.set(x + marginX, y + marginY, width - (2 * marginX), height - (2 * marginY));

		width = drawBounds.width;
		height = drawBounds.height;

		// A square of 0.28 mindim whose top sits 0.02 mindim under the slide's top; for mindim 720
		// it is 201.6 wide, 14.4 down.
		avatarBounds.set(drawBounds.x + (engine.mindim * 0.02f), marginBounds.y + marginBounds.height - (engine.mindim * 0.3f), engine.mindim * 0.28f, engine.mindim * 0.28f);

		fullBounds.set(marginBounds.x, marginBounds.y, marginBounds.width, marginBounds.height);

		// For a width of 1000 the buttons run left to right: crop 10 to 210, rotate 210 to 410,
		// transparency 410 to 610, okay 660 to 940. Okay is 80% of the strip height. Transparency
		// is placed even while it is hidden.
		okay.set(fullBounds.x + (fullBounds.width * 0.66f), fullBounds.y + (fullBounds.height * 1) - subTabHeight, fullBounds.width * 0.28f, subTabHeight * 0.8f);
		rotateLeft.set(fullBounds.x + (fullBounds.width * 0.21f), fullBounds.y + (fullBounds.height * 1) - subTabHeight, fullBounds.width * 0.2f, subTabHeight);
		crop.set(fullBounds.x + (fullBounds.width * 0.01f), fullBounds.y + (fullBounds.height * 1) - subTabHeight, fullBounds.width * 0.2f, subTabHeight);
		transparency.set(fullBounds.x + (fullBounds.width * 0.41f), fullBounds.y + (fullBounds.height * 1) - subTabHeight, fullBounds.width * 0.2f, subTabHeight);
	}
}
