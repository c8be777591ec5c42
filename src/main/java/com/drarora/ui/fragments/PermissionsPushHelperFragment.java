/*
 * Shows a popup asking the user to unblock notifications, with a how-to image, a continue button
 * and a close mark. init builds the labels and buttons once. open sizes the popup for the current
 * orientation, lays out every element inside it and requests the view's asset paths.
 * onAssetPathsForViewReceived then creates the image and starts loading it. updateInput closes the
 * popup, and on continue also opens the device's app permission settings; render draws the image,
 * buttons and labels with one batch.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;
import com.smartfoxserver.v2.entities.data.ISFSObject;

public class PermissionsPushHelperFragment extends PopupFragmentBase {

    Label mainLabel;
    Label yesLabel;
    Label noLabel;

    Button yep;
    Button naw;
    GenericCacheableImage graphicHowTo;
    Button close;

    /**
     * Box the how-to image is fitted into; set in open and read in render, where its height
     * decides the drawn size.
     */
    Rectangle graphicBounds;
    float graphicWOH;
    boolean graphicMeasured;

    String exitString;

    public PermissionsPushHelperFragment(EngineController controller, EngineController.FragmentStateType type) {
        super(controller, type);
    }

    @Override
    public void init() {
        super.init();

        // The embedded newline only breaks the text because mainLabel is set to multi-line below.
        exitString = "You are missing out on important notifications while you are away!\nPlease consider unblocking notifications.";

        mainLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.4f);
        mainLabel.setSingleLine(false);
        mainLabel.setAlign(Align.center);
        mainLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.3f);
        mainLabel.setColor(Color.WHITE);
        mainLabel.setCenterVertically(false);
        mainLabel.setContent(exitString);

        yesLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.4f);
        yesLabel.setSingleLine(true);
        yesLabel.setAlign(Align.center);
        yesLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.3f);
        yesLabel.setColor(Color.WHITE);
        yesLabel.setCenterVertically(true);
        yesLabel.setContent("Continue");
        yesLabel.setTopPadding(0);
        yesLabel.setBottomPadding(0);
        yesLabel.setSidePadding(0);

        noLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.4f);
        noLabel.setSingleLine(true);
        noLabel.setAlign(Align.center);
        noLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.3f);
        noLabel.setColor(Color.WHITE);
        noLabel.setCenterVertically(true);
        noLabel.setContent(engine.languageManager.getLang("POPUP_PERMISSION_NAH"));
        noLabel.setTopPadding(0);
        noLabel.setBottomPadding(0);
        noLabel.setSidePadding(0);


        // Buttons start with placeholder 1x1 bounds; open assigns the real geometry each time, so
        // layout follows the current screen size and orientation.
        yep = new Button(engine, 0f, 0f, 1f, 1f, false);
        yep.setTexture(engine.game.assetProvider.buttonShaded);
        yep.setColor(Colors.get("buttonBlue"));
        yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        yep.setWobbleReact(true);
        yep.setTextAlignment(Align.center);
        yep.setSound(engine.game.assetProvider.buttonSound);

        naw = new Button(engine, 0f, 0f, 1f, 1f, false);
        naw.setTexture(engine.game.assetProvider.buttonShaded);
        naw.setColor(Colors.get("buttonBlue"));
        naw.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        naw.setWobbleReact(true);
        naw.setTextAlignment(Align.center);
        naw.setSound(engine.game.assetProvider.buttonSound);


        close = new Button(engine, 0f, 0f, 1f, 1f, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // Placeholder only; open overwrites it before render uses it.
        graphicBounds = new Rectangle(0, 0, 1, 1);
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void onAssetPathsForViewReceived(ISFSObject resObj) {
        super.onAssetPathsForViewReceived(resObj);
        SmartLog.log("PermissionsFrag onAssetPaths resobj dump: " + resObj.getDump());
        String image = resObj.getUtfString("permission_push_helper_popup");
        // Only the first callback creates and loads the image; later callbacks keep the existing
        // instance, so a different image name arriving later is ignored.
        if (graphicHowTo == null) {
            graphicHowTo = new GenericCacheableImage(engine);
            graphicHowTo.setLoadingPlaceholder(engine.assets.pane);
            graphicHowTo.setImageName(image);
            engine.assetCacher.loadCachableAsset(image, graphicHowTo);
        }
    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);
        // Close-button unit of 7.8% of the smaller screen side, e.g. mindim 1000 gives bw 78, a
        // 70.2 square inset 78 from the right edge and 74.1 from the top.
        float bw = engine.mindim * 0.078f;

        // Passes this fragment so the returned asset paths reach onAssetPathsForViewReceived.
        engine.assetCacherStore.getAssetsForViewIfNeeded(this, "permissionPushHelperPopup");

        // Landscape centres a 60% by 80% panel; portrait uses 94% width and 63% height from 15%
        // up, e.g. 1000x2000 gives x 30, y 300, w 940, h 1260.
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.2f, engine.height * 0.08f, engine.width * 0.6f, engine.height * 0.8f);
        } else {
            currentBounds.set(engine.width * 0.03f, engine.height * 0.15f, engine.width * 0.94f, engine.height * 0.63f);
        }

        // y grows upward from the panel bottom, so buttons sit 6% above it; yep is centred because
        // 0.28 + 0.44 / 2 = 0.5.
        yep.set(currentBounds.x + currentBounds.width * 0.28f, currentBounds.y + currentBounds.height * 0.06f, currentBounds.width * 0.44f, currentBounds.height * 0.1f, false);
        naw.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.06f, currentBounds.width * 0.43f, currentBounds.height * 0.1f, false);
        close.set(currentBounds.x + currentBounds.width * 1f - bw, currentBounds.y + currentBounds.height * 1f - bw * 0.95f, bw * 0.9f, bw * 0.9f, true);

        // Text block starts 75% up the panel, which puts it near the top edge.
        mainLabel.setSize(currentBounds.width * 0.8f, currentBounds.height * 0.2f);
        mainLabel.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.75f);
        // Each label is inset 10% on every side of its button, taking the middle 80%.
        yesLabel.setSize(yep.bounds.width * 0.8f, yep.bounds.height * 0.8f);
        yesLabel.setPosition(yep.bounds.x + yep.bounds.width * 0.1f, yep.bounds.y + yep.bounds.height * 0.1f);
        noLabel.setSize(naw.bounds.width * 0.8f, naw.bounds.height * 0.8f);
        noLabel.setPosition(naw.bounds.x + naw.bounds.width * 0.1f, naw.bounds.y + naw.bounds.height * 0.1f);
        // Image band runs from 24% to 67% up, between the buttons (ending at 16%) and the text
        // (starting at 75%).
        graphicBounds.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.24f, currentBounds.width * 0.6f, currentBounds.height * 0.43f);

        close.setWobbleReact(true);
        yep.setWobbleReact(true);
        naw.setWobbleReact(true);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void updateInput(float dt) {
        super.updateInput(dt);
        // Close is tested first and returns, so a frame that closes the popup never also reaches
        // the continue check.
        if (close.checkInputWide()) {
            close();
            return;
        }
        if (yep.checkInput()) {
            // The popup is closed before handing off to the device settings screen.
            close();
            engine.actionResolver.goToDeviceAppPermissions();
        }
    }

    @Override
    public void render(SpriteBatch batch, float dt) {
        super.render(batch, dt);
        batch.begin();
        batch.setColor(1f, 1f, 1f, 1f);

        // The image exists only after the asset paths callback has run, so nothing is drawn for it
        // until then.
        if (graphicHowTo != null) {
            if (graphicHowTo.isReadyToRender()) {
                // Once loaded, width comes from the box height and the image aspect, then the
                // image is centred, e.g. height 400 and ratio 0.5 give w 200 placed at the box
                // middle minus 100.
                float w = graphicBounds.height * graphicHowTo.getWidthOverHeight();
                graphicHowTo.render(batch, dt, graphicBounds.x + graphicBounds.width * 0.5f - w * 0.5f, graphicBounds.y, w, graphicBounds.height, 1f);
            } else {
                // Until the image is ready, the loading placeholder fills the whole box.
                graphicHowTo.render(batch, dt, graphicBounds.x, graphicBounds.y, graphicBounds.width, graphicBounds.height, 1f);
            }
        }

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        // fontMain is shared, so its colour and scale are set again before each draw rather than
        // relying on earlier state.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        yep.render(batch, dt);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        close.render(batch, dt);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        // Larger scale set last for the label draws that follow.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
        mainLabel.render(batch, dt, 1f);
        yesLabel.render(batch, dt, 1f);
        batch.end();
    }
}
