/*
 * Shows one large image in a popup and lets the user drag, pinch or scroll to move and zoom it.
 * setFocusPhotoType must be called before open, which sizes the popup, picks which of four image
 * holders becomes cacheImage and requests its large load. render shows animated loading text until
 * cacheImage reports loaded, then on the first loaded frame fits the image to the screen through
 * setOriginalImageBounds and draws it inside imageBounds. Each frame updateInput runs
 * updateEditorInput, which turns touches and desktop scrolling into drag and pinch moves that keep
 * imageBounds, prettySourceDrawRect, currentBounds and the close button in step. setFullyClosed
 * unloads the image unless it is the profile background.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineTools;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.input.MyInputProcessor;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.PostFeatureImageLarge;
import com.briradex.engine.ui.element.ProfBgImage;
import com.briradex.engine.ui.element.ProfPicImageLarge;
import com.briradex.engine.ui.element.ResponseFeatureImageLarge;

public class ImageFocusFragment extends PopupFragmentBase {

    PostFeatureImageLarge image;
    ResponseFeatureImageLarge imageResponse;
    ProfPicImageLarge imageProfile;
    ProfBgImage profBgImage;
    /**
     * The holder that open picked for focusPhotoType; render and setFullyClosed act only on it, so
     * open must have run with a type set before the first render.
     */
    Cacheable cacheImage;
    AssetCacher.PhotoType focusPhotoType;


    // editor params
    Rectangle prettySourceDrawRect;
    /**
     * Screen rectangle the image is drawn into, in bottom-up coordinates; updateEditorInput also
     * uses it to decide whether a new touch landed on the image.
     */
    Rectangle imageBounds;
    Button close;
    /**
     * Scale applied to prettySourceDrawRect, kept within 0.25 to 3 by onPinchZoom and reset to 1
     * on each open.
     */
    float zoom;
    /**
     * Touch positions use a bottom-up y, flipped from the top-down y that Gdx.input reports; the
     * last* values let the next frame compute deltas.
     */
    Vector2 lastTouch, lastTouch2,
            thisTouch, thisTouch2, thisDrag;
    MyInputProcessor inputProcessor;
    /**
     * At most one of these is true at a time; the gesture logic in updateEditorInput switches
     * between them.
     */
    boolean pinchingImage, draggingImage;
    /**
     * Zero means no baseline distance yet, so the next pinch frame only records a distance instead
     * of zooming.
     */
    float lastPinchDist;
    /**
     * Stays false until the first loaded frame fits the image to the screen; open clears it so
     * each reopen refits.
     */
    boolean assetSized;
    /**
     * Base size for the close button, set in open to 7.8% of the smaller screen dimension.
     */
    float bHeight;
    /**
     * Accumulates seconds while loading; its fractional part picks how many dots follow "Loading".
     */
    float loadingAlpha;;
    String loadingString;

    Button yep, naw;
    boolean buttonsInitialized;

    public ImageFocusFragment(EngineController engine, EngineController.FragmentStateType fragmentState) {
        super(engine, fragmentState);

    }

    /**
     * Moves the image by the finger's travel since last frame, e.g. thisTouch (300,400) and
     * lastTouch (290,410) give a drag of (10,-10). prettySourceDrawRect is shifted too, so later
     * zooming scales about the dragged position rather than snapping back.
     */
    private void dragSourceRect() {
        SmartLog.log("AssetUploader dragSourceRect x: " + thisDrag.x);
        thisDrag.x = thisTouch.x - lastTouch.x;
        thisDrag.y = thisTouch.y - lastTouch.y;
        SmartLog.log("AssetUploader dragSourceRect x: " + thisDrag.x);
        SmartLog.log("AssetUploader dragSourceRect y: " +thisDrag.y);
        imageBounds.setPosition(imageBounds.x + thisDrag.x, imageBounds.y + thisDrag.y);
        prettySourceDrawRect.setPosition(prettySourceDrawRect.x + thisDrag.x, prettySourceDrawRect.y + thisDrag.y);
        this.currentBounds.set(imageBounds.x, imageBounds.y,
                imageBounds.width, imageBounds.height);
        updateClosePosition();

    }
    /**
     * Zooms by the change in distance between the two fingers, scaled to screen size: with mindim
     * 1000, a spread from 200 to 250 pixels adds 50 / 1000 * 2 = 0.1 to zoom.
     */
    private void pinchSourceRect() {
        SmartLog.log("AssetUploader pinchSourceRect x: " + thisDrag.x);
        thisDrag.x = thisTouch.x - lastTouch.x;
        thisDrag.y = thisTouch.y - lastTouch.y;
        float thisPinchDist = (float) Math.sqrt(Math.pow(thisTouch.x-thisTouch2.x, 2) + Math.pow(thisTouch.y-thisTouch2.y, 2));
        // The first pinch frame has no baseline, and measuring from 0 would jump the zoom by the
        // whole finger distance.
        if(lastPinchDist != 0f) {
            float pinchChange = thisPinchDist - lastPinchDist;
            onPinchZoom(pinchChange / engine.mindim * 2f);
        }
        lastPinchDist = thisPinchDist;
    }

    /**
     * Places the close button at the top-right corner inside currentBounds, e.g. bHeight 78 and
     * bounds x 100, width 800 give x 822 with a side of about 75, then pulls it back onto the
     * screen if the image extends past the top or right edge.
     */
    private void updateClosePosition() {
        close.set(currentBounds.x + currentBounds.width *1f - bHeight, currentBounds.y + currentBounds.height *1f - bHeight*.98f,
                bHeight * .96f, bHeight * .96f, true);

        // align with screen if necessary
        if(close.bounds.y + close.bounds.height > engine.height)
            close.setY(engine.height - close.bounds.height);
        // The two-argument set moves the button without changing its size.
        if(close.bounds.x + close.bounds.width > engine.width)
            close.set(engine.width - close.bounds.width, close.bounds.y);
    }


    /**
     * Scales prettySourceDrawRect about its centre. With width 800 and zoom 1.5 the new width is
     * 1200 and x moves left by 200. imageBounds is rebuilt from that rect, which follows the
     * dragged position.
     */
    private void updateZoomDisplay() {
        float newWidth = prettySourceDrawRect.width * zoom;
        float newHeight = prettySourceDrawRect.height * zoom;

        imageBounds.set(prettySourceDrawRect.x + (prettySourceDrawRect.width - newWidth)*.5f, prettySourceDrawRect.y + (prettySourceDrawRect.height - newHeight)*.5f,
                newWidth, newHeight);
        // updateZoomDisplay does not move the close button itself; onPinchZoom calls
        // updateClosePosition after it so the button follows the new currentBounds.
        currentBounds.set(imageBounds.x, imageBounds.y,
                imageBounds.width, imageBounds.height);
    }


    public AssetCacher.PhotoType getFocusPhotoType() {
        return focusPhotoType;
    }

    @Override
    public void init() {
        super.init();
        // Buttons start at placeholder 1x1 bounds; open gives them their real size and position.
        yep = new Button(engine, 0, 0, 1, 1, false);
        yep.setTexture(engine.game.assetProvider.buttonShaded);
        yep.setColor(new Color(0, 0, 1, 1));
        yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        yep.setWobbleReact(true);
        yep.setTextAlignment(Align.center);
        yep.setLabel("exit");
        yep.setSound(engine.game.assetProvider.buttonSound);
        naw = new Button(engine, 0, 0, 1, 1, false);
        naw.setTexture(engine.game.assetProvider.buttonShaded);
        naw.setColor(new Color(0, 0, 1, 1));
        naw.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        naw.setWobbleReact(true);
        naw.setTextAlignment(Align.center);
        naw.setLabel("stay");
        naw.setSound(engine.game.assetProvider.buttonSound);

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(0f, .1f, .1f, .13f));
        close.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // Placeholder rectangles until setOriginalImageBounds fits them to the loaded image.
        imageBounds = new Rectangle(0, 0, 1, 1);
        prettySourceDrawRect = new Rectangle(0, 0, 1, 1); // so i can preserve zoom level
        lastTouch = new Vector2(0, 0);
        thisTouch = new Vector2(0, 0);
        lastTouch2 = new Vector2(0, 0);
        thisTouch2 = new Vector2(0, 0);
        thisDrag = new Vector2(0, 0);
        // Only used on desktop, where updateEditorInput reads scroll-wheel movement from it.
        inputProcessor = new MyInputProcessor(engine);

        image = new PostFeatureImageLarge(engine);
        imageResponse = new ResponseFeatureImageLarge(engine);
        imageProfile = new ProfPicImageLarge(engine);
        profBgImage = new ProfBgImage(engine);

        setBgVisible(false);
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the popup and reports the press as handled.
        close();
        return true;
    }

    /**
     * Adds amt and clamps, e.g. zoom 2.95 plus 0.1 becomes 3; both pinch and scroll input route
     * through here.
     */
    public void onPinchZoom(float amt) {
        SmartLog.log("ImageFocusFragment onPinchZoom amt: " + amt);
        zoom += amt;
        if(zoom < .25f) {
            zoom = .25f;
        }
        if(zoom > 3f) {
            zoom = 3f;
        }
        updateZoomDisplay();
        updateClosePosition();
    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);
        // Recomputed on each open so the button size follows the current screen dimensions.
        bHeight = .078f * engine.mindim;

        // These popup bounds only frame the loading text; setOriginalImageBounds replaces
        // currentBounds once the image is loaded.
        if(engine.landscape) {
            currentBounds.set(engine.width * .2f, engine.height * .12f, engine.width * .6f, engine.height * .78f);
            yep.set(currentBounds.x + currentBounds.width * .05f, currentBounds.y + currentBounds.height * .2f, currentBounds.width * .4f, engine.mindim * .14f, false);
            naw.set(currentBounds.x + currentBounds.width * .55f, currentBounds.y + currentBounds.height * .2f, currentBounds.width * .4f, engine.mindim * .14f, false);
        } else {
            currentBounds.set(engine.width * .05f, engine.height * .22f, engine.width * .9f, engine.height * .58f);
            yep.set(currentBounds.x + currentBounds.width * .05f, currentBounds.y + currentBounds.height * .2f, currentBounds.width * .4f, engine.mindim * .14f, false);
            naw.set(currentBounds.x + currentBounds.width * .55f, currentBounds.y + currentBounds.height * .2f, currentBounds.width * .4f, engine.mindim * .14f, false);
        }

        // Same placement and screen clamping as updateClosePosition, applied to the popup bounds
        // just set.
        close.set(currentBounds.x + currentBounds.width *1f - bHeight, currentBounds.y + currentBounds.height *1f - bHeight*.98f,
                bHeight * .96f, bHeight * .96f, true);

        // align with screen if necessary
        if(close.bounds.y + close.bounds.height > engine.height)
            close.setY(engine.height - close.bounds.height);
        if(close.bounds.x + close.bounds.width > engine.width)
            close.set(engine.width - close.bounds.width, close.bounds.y);

        close.setWobbleReact(true);
        yep.setWobbleReact(true);
        naw.setWobbleReact(true);

        // Reset so a reopened popup refits the image and starts unzoomed.
        assetSized = false;
        this.zoom = 1f;

        if(focusPhotoType == AssetCacher.PhotoType.POST_FEATURE) {
            cacheImage = image;

            // Loading is skipped when forceOpen is set or when the image is already loaded. The
            // profile picture is requested on every unforced open, whether or not it is
            // loaded.
            if (!forceOpen && !cacheImage.isLoaded) {
                String path = EngineTools.getLargePath(engine.wallManager.getFocusWallPost().getImagePath());
                SmartLog.log("ImageFocusFrag getting enlarged photo at path: " + path);
                engine.assetCacher.loadPostFeatureImageLarge(path, image);
            }
        } else if(focusPhotoType == AssetCacher.PhotoType.RESPONSE_FEATURE) {
            cacheImage = imageResponse;

            if (!forceOpen && !cacheImage.isLoaded) {
                String path = EngineTools.getLargePath(engine.wallManager.getFocusWallResponse().getImagePath());
                engine.assetCacher.loadResponseFeatureImageLarge(path, imageResponse);
            }
        } else if(focusPhotoType == AssetCacher.PhotoType.PROFILE_PIC) {
            cacheImage = imageProfile;

            if (!forceOpen) {
                engine.assetCacher.loadProfPicImageLarge(engine.state.focusUser, imageProfile);
            }
        } else if(focusPhotoType == AssetCacher.PhotoType.PROFILE_BG_PIC) { // uses the focus user's bg image directly, nothing to load here
            // Assigns both profBgImage and cacheImage to the user's own background image object.
            cacheImage = profBgImage = engine.state.focusUser.getProfBgImage();
        }
    }

    @Override
    public void render(SpriteBatch batch, float deltaTime) {
        super.render(batch, deltaTime);

        batch.begin();
        batch.setColor(1f, 1f, 1f, .7f);

        batch.setColor(1f, 1f, 1f, .7f);


        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);


        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);

        // While not loaded only the loading text and close button are drawn.
        if(!cacheImage.isLoaded) {
            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);

            // animate trailing dots while the image loads
            String str;
            // e.g. loadingAlpha 1.6 has fractional part 0.6, which falls in the 0.5 to 0.75 band
            // and shows "Loading..".
            loadingAlpha += deltaTime;
            if(loadingAlpha % 1f < .25f) {
                str = "Loading";
            } else if(loadingAlpha % 1f < .50f) {
                str = "Loading.";
            } else if(loadingAlpha % 1f < .75f) {
                str = "Loading..";
            } else {
                str = "Loading...";
            }
            loadingString = str;

            engine.game.assetProvider.fontMain.draw(batch, loadingString, currentBounds.x + currentBounds.width * .40f, currentBounds.y + currentBounds.height * .87f, currentBounds.width * .70f, Align.left, true);

        } else {
            // Runs once per open, on the first frame where the image reports loaded, since its
            // aspect ratio is needed for fitting.
            if(!assetSized) {
                setOriginalImageBounds();
            }
            cacheImage.render(batch, deltaTime, imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height);

        }

        close.render(batch, deltaTime);

        batch.end();
    }
    public void setFocusPhotoType(AssetCacher.PhotoType photoType) {
        this.focusPhotoType = photoType;
    }

    @Override
    public void setFullyClosed() {
        super.setFullyClosed();

        // Any exception while unloading is logged and swallowed so closing still completes.
        try {
            if (focusPhotoType != AssetCacher.PhotoType.PROFILE_BG_PIC) { // the bg image belongs to the user, so it is not unloaded here
                cacheImage.unload();
            }
        } catch(Exception e) {
            SmartLog.log("exception error closing ImageFocusFragment unloading cacheImage");
        }
    }

    /**
     * Fits the image to the whole screen while keeping its aspect ratio, centres it, and resets
     * prettySourceDrawRect to match, which is the zoom-1 starting point.
     */
    public void setOriginalImageBounds() {
        if(cacheImage != null) {
            assetSized = true;

            float wDrawn;
            float hDrawn;

            // Determine biggest dimension and "preserve aspect ratio" by scaling to that dimension
            if (engine.width / engine.height > cacheImage.getWidthOverHeight()) {
                // landscape dominant
                hDrawn = engine.height;
                wDrawn = hDrawn * cacheImage.getWidthOverHeight();

            } else {
                wDrawn = engine.width;
                hDrawn = wDrawn / cacheImage.getWidthOverHeight();
            }

            // center the image on screen
            imageBounds.set((engine.width - wDrawn) * .5f, (engine.height - hDrawn) * .5f,
                    wDrawn, hDrawn);

            // precompute the prettySource each time i update the editor rect
            prettySourceDrawRect.set(imageBounds.x, imageBounds.y,
                    imageBounds.width, imageBounds.height);
            currentBounds.set(imageBounds.x, imageBounds.y,
                    imageBounds.width, imageBounds.height);
            updateClosePosition();

        }
    }

    /**
     * Reads up to two pointers, handles desktop scroll zoom, and runs the drag and pinch state
     * changes, ending by saving this frame's touches for next frame's deltas.
     */
    public void updateEditorInput() {

        boolean touch1Down = false;
        boolean touch2Down = false;
        boolean firstTouchDown = false;

        if(Gdx.input.justTouched()) {
            thisTouch.x = Gdx.input.getX();
            thisTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            // A new touch outside the drawn image closes the popup and skips the rest of this
            // frame's input.
            if(!imageBounds.contains(thisTouch)) {
                // touch off image, close the "editor"
                close();
                return;
            }
            firstTouchDown = true;
            touch1Down = true;
        } else if(Gdx.input.isTouched()) {
            thisTouch.x = Gdx.input.getX();
            thisTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            touch1Down = true;
        }

        // Second pointer for pinching; its position is tracked whether or not the first pointer is
        // down.
        if(Gdx.input.isTouched(1)) {
            thisTouch2.x = Gdx.input.getX(1);
            thisTouch2.y = Gdx.graphics.getHeight() - Gdx.input.getY(1);
            touch2Down = true;
        }

        // desktop input processing
        if(Gdx.app.getType() == Application.ApplicationType.Desktop) {

            // activate desktop input processor if is on desktop
            if(Gdx.app.getType() == Application.ApplicationType.Desktop)
                Gdx.input.setInputProcessor(inputProcessor);

            // Scroll is negated and scaled, so a scroll amount of 5 changes zoom by -0.05.
            float lastScrolled = -.01f * inputProcessor.getLastScrolled();
            if(lastScrolled != 0f) {
                SmartLog.log("AssetUploader getLastScrolled: " + lastScrolled, SmartLog.LogFocus.INPUT);
                onPinchZoom(lastScrolled);
            }

        }

        // A second finger turns a drag into a pinch with a fresh baseline; lifting it ends the
        // pinch, and no new drag starts until all fingers lift and touch again.
        if(touch1Down) {
            if(draggingImage) {
                if(touch2Down) {
                    pinchingImage = true;
                    draggingImage = false;
                    lastPinchDist = 0f;
                } else {
                    dragSourceRect();
                }
            } else if (pinchingImage) {
                if (!touch2Down) {
                    pinchingImage = false;
                } else {
                    pinchSourceRect();
                }
            } else {
                // only start a drag or pinch below the top part of the screen
                if(firstTouchDown && thisTouch.y < (engine.height * .82f)) {
                    if (touch2Down) {
                        pinchingImage = true;
                        lastPinchDist = 0f;
                    } else {
                        draggingImage = true;
                    }
                }
            }
        } else {
            // With no touch, both gestures end and the pinch baseline is cleared.
            draggingImage = false;
            pinchingImage = false;
            lastPinchDist = 0f;
        }

        // Saved every frame, even without a gesture, so a drag's first delta is measured from the
        // previous frame's position.
        lastTouch.x = thisTouch.x;
        lastTouch.y = thisTouch.y;
        lastTouch2.x = thisTouch2.x;
        lastTouch2.y = thisTouch2.y;
    }

    @Override
    public void updateInput(float deltaTime) {
        // Editor input runs first and may already close the popup; the close button is checked
        // next, and engine.bindInput is reached only when the button did not close it.
        super.updateInput(deltaTime);

        updateEditorInput();

        boolean allow = true;
        if(close.checkInputWide()) {
            close();
            allow = false;
        }

        if(!allow) {
            return;
        }

        if(!allow) {
            return;
        }

        engine.bindInput();
    }

}
