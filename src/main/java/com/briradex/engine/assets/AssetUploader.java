/*
 * Crops, rotates and uploads pictures chosen by the user. A picked path is stored by
 * imageSelectedFromGallery and opened by onResume, which decodes the full image into sourcePic,
 * builds a reduced and rotated copy for display, fits it to the screen and places a crop rectangle
 * with four corner handles. Each frame, updateEditorInput moves the handles, drags or pinch-zooms
 * the picture, and renderEditor draws it. onSelectionFinished maps the crop back onto the
 * full-size image and writes one or two scaled files into scratch storage. It then uploads them at
 * once, raises a scheduled flag for a later check...Upload call that copies the files to names
 * carrying room, thread, post or user ids and uploads them, or only notifies the requesting
 * screen. init() must run before any of this, since it creates the rectangles, vectors and handle
 * list the other methods use.
 */
package com.briradex.engine.assets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Timer;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.constants.Constants;
import com.briradex.engine.input.MyInputProcessor;
import com.briradex.engine.ui.element.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * All editing, extraction and upload state lives in the fields below and is shared between these
 * steps; only openImageEditor and onResume are synchronized, and nothing else guards the fields.
 */
public class AssetUploader {

    /**
     * Upload flags. onSelectionFinished sets one to true for post, thread, response, room main and
     * room background pictures, and the matching check...Upload method returns false while it is
     * false; only the public setters change them, so the check methods leave them set after
     * uploading.
     */
    boolean responseFeaturePicUploadScheduled;
    boolean postFeaturePicUploadScheduled;
    boolean threadFeaturePicUploadScheduled;
    boolean customRoomMainPicUploadScheduled;
    boolean customRoomBgPicUploadScheduled;
    EngineController engine;
    MyInputProcessor inputProcessor;
    /**
     * Full-resolution decoded picture, never rotated; extractPixmapFromSelection reads the crop
     * from it so the output is not limited by the reduced display copy, and onRotatePressed
     * rebuilds the display copy from it.
     */
    Pixmap sourcePic;
    Pixmap sourceDrawPic; //shrunken and rotated copy of the source pic
    /**
     * Result of the most recent extraction, already scaled and rotated; it is the pixmap the
     * current preview texture wraps, and the next extraction disposes it.
     */
    Pixmap destPic;
    /**
     * Scaled but unrotated copy made by shrinkAndRotate; kept so it can be disposed on rotate or
     * clear.
     */
    Pixmap shrunkenPlaceholder;
    Pixmap outlineBaker;
    /**
     * GPU copy of sourceDrawPic that renderEditor draws and whose width and height give the fitted
     * aspect in initNewSourceImage.
     */
    Texture sourcePicTexture;
    /**
     * Preview of the latest primary extraction; on desktop renderEditor draws it in the
     * bottom-left corner.
     */
    Texture destPicTexture;
    Texture destPicSecondaryTexture; //holds bgs of custom rooms (not member variable of custom rooms, but here).
    /**
     * Screen rectangle the picture is actually drawn in, with y growing upward; drags move it, and
     * extraction measures the crop relative to it.
     */
    Rectangle sourceDrawRect;
    /**
     * Zoom base: updateDisplay resizes it about its own center and copies the result into
     * sourceDrawRect, while drags move only sourceDrawRect.
     */
    Rectangle prettySourceDrawRect;
    /**
     * Fitted size at zoom 1, set once per image by initNewSourceImage; zoom multiplies its width
     * and height.
     */
    Rectangle origDrawRect;
    /**
     * Crop rectangle in the same bottom-up screen coordinates; the handles sit on its corners and
     * the darkened panes surround it.
     */
    Rectangle selectionDraw;
    Sprite sourceDrawSprite;
    /**
     * Crop size; every method that resizes the crop writes these together with selectionDraw's
     * width and height.
     */
    float selectionWidth;
    float selectionHeight;
    /**
     * The four corner handles in the order TR, BR, TL, BL once created; updateEditorInput gives
     * the drag to the first pressed one in this order.
     */
    List<Button> dots;
    /**
     * Display scale relative to origDrawRect, reset to 1 per image and held within 0.25 to 3 by
     * onPinchZoom.
     */
    float zoom;
    //drags:
    boolean draggingImage;
    boolean pinchingImage;
    /**
     * First and second finger positions for this frame and the previous one, with y flipped to
     * count upward from the bottom of the screen.
     */
    Vector2 lastTouch;
    Vector2 thisTouch;
    Vector2 lastTouch2;
    Vector2 thisTouch2;
    Vector2 thisDrag;
    //zoom:
    float lastPinchDist;
    //dot dragging:
    Button cornerBL;
    Button cornerTL;
    Button cornerBR;
    Button cornerTR;
    //controls:
    boolean buttonsInitialized;
    float editAreaHeight;
    /**
     * Chooses PNG instead of JPEG for profile pictures; imageSelectedFromGallery resets it to
     * false each time a picture is picked.
     */
    boolean useTransparentUpload;
    int currentPicOrientation;      //current yet for this instance of editing pic
    String scheduledPicPath;        //picked pic, opened in onResume()
    int scheduledPicOrientation;    //rotation of the picked pic, used in onResume()
    boolean forceSquare;            //for profile pics and thread features
    /**
     * When above 0 this is crop height divided by width; 0 leaves the crop free unless forceSquare
     * is set.
     */
    float forceRatio;               //other ratios
    boolean isSecondarySelection;   //extracted pic goes to the secondary texture


    /**
     * Only stores the engine; init() must be called before any method that touches the rectangles,
     * vectors or handle list, which are null until then.
     */
    public AssetUploader(EngineController engine) {
        this.engine = engine;
    }

    /**
     * Moves the crop so its center sits under the current touch, keeping its size, then moves the
     * handles onto the new corners.
     */
    private void centerSelectionOnTouch() {
        selectionDraw.setCenter(thisTouch.x, thisTouch.y);
        updateSelectionDots();
    }

    /**
     * Creates the four corner handles once, each 7.5% of the smaller screen side (81 px when that
     * side is 1080). It does nothing when cornerTR already exists, and also when the initial
     * assets are not loaded yet, in which case the corners stay null until a later openImageEditor
     * call; updateSelectionDots and renderEditor use the corners without a null check.
     */
    private void checkButtonsInitialized() {
        if (cornerTR != null) {
            return;
        }
        if (!engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
            return;
        }
        float dotSelection = engine.mindim * 0.075f;
        cornerTR = new Button(engine, 0, 0, dotSelection, dotSelection, true);
        cornerTR.setTexture(engine.game.assetProvider.numberBubble);
        cornerTR.setColor(Color.WHITE);
        cornerTR.setColorDepressed(Color.GRAY);
        cornerTR.setWobbleReact(true);
        cornerTR.setSound(engine.game.assetProvider.buttonSound);
        cornerTL = new Button(engine, 0, 0, dotSelection, dotSelection, true);
        cornerTL.setTexture(engine.game.assetProvider.numberBubble);
        cornerTL.setColor(Color.WHITE);
        cornerTL.setColorDepressed(Color.GRAY);
        cornerTL.setWobbleReact(true);
        cornerTL.setSound(engine.game.assetProvider.buttonSound);
        cornerBR = new Button(engine, 0, 0, dotSelection, dotSelection, true);
        cornerBR.setTexture(engine.game.assetProvider.numberBubble);
        cornerBR.setColor(Color.WHITE);
        cornerBR.setColorDepressed(Color.GRAY);
        cornerBR.setWobbleReact(true);
        cornerBR.setSound(engine.game.assetProvider.buttonSound);
        cornerBL = new Button(engine, 0, 0, dotSelection, dotSelection, true);
        cornerBL.setTexture(engine.game.assetProvider.numberBubble);
        cornerBL.setColor(Color.WHITE);
        cornerBL.setColorDepressed(Color.GRAY);
        cornerBL.setWobbleReact(true);
        cornerBL.setSound(engine.game.assetProvider.buttonSound);
        // The handles are added to dots only here, so the list receives them only on the call that
        // creates them.
        dots.add(cornerTR);
        dots.add(cornerBR);
        dots.add(cornerTL);
        dots.add(cornerBL);
    }

    /**
     * Stops the waiting overlay and logs any exception instead of throwing; the feature upload
     * checks run it from a timer task ten seconds after starting the overlay.
     */
    private void clearWaitingWithDelay() {
        try {
            engine.stopWaitingOverlay();
        } catch (Exception ex) {
            SmartLog.logError(ex);
        }
    }

    /**
     * Moves the drawn picture by the finger's movement since the previous frame: last touch (100,
     * 200) and this touch (130, 190) shift sourceDrawRect by +30 and -10. prettySourceDrawRect is
     * not moved, and the next updateDisplay call positions the picture from it.
     */
    private void dragSourceRect() {
        SmartLog.log("AssetUploader dragSourceRect x: " + thisDrag.x);
        thisDrag.x = thisTouch.x - lastTouch.x;
        thisDrag.y = thisTouch.y - lastTouch.y;
        SmartLog.log("AssetUploader dragSourceRect x: " + thisDrag.x);
        SmartLog.log("AssetUploader dragSourceRect y: " + thisDrag.y);
        sourceDrawRect.setPosition(sourceDrawRect.x + thisDrag.x, sourceDrawRect.y + thisDrag.y);
    }

    /**
     * Maps the crop back onto the full-size sourcePic and returns a new pixmap whose longer side
     * is maxSize, rotated like the display. The crop's offset inside sourceDrawRect becomes
     * fractions of the drawn size, so zoom and drag cancel out. Example at orientation 0:
     * sourceDrawRect (100, 200, 800, 600) and a 400x300 crop at (300, 350) give fractions 0.25,
     * 0.25, 0.5, 0.5; on a 4000x3000 source that is a 2000x1500 rectangle at (1000, 750), measured
     * with y upward from the bottom.
     */
    private Pixmap extractPixmapFromSelection(int maxSize) {
        Rectangle trueRect = new Rectangle();
        trueRect.setPosition(selectionDraw.x - sourceDrawRect.x, selectionDraw.y - sourceDrawRect.y);
        trueRect.width = selectionWidth;
        trueRect.height = selectionHeight;
        //extract the selection from sourceDrawRect...
        float ratioX = trueRect.x / sourceDrawRect.width;
        float ratioY = trueRect.y / sourceDrawRect.height;
        float ratioHeight = trueRect.height / sourceDrawRect.height;
        float ratioWidth = trueRect.width / sourceDrawRect.width;
        float sourceSelectionWidth = 0, sourceSelectionHeight = 0;
        float sourceSelectionX = 0, sourceSelectionY = 0;
        SmartLog.log("AssetUploader extractPixmapFromSelection() currentPicOrientation: " + currentPicOrientation);
        // The display copy is the source turned by currentPicOrientation, so for 90 and 270 the
        // width and height fractions swap, and for 180 both offsets are measured from the far edge
        // minus the crop size.
        switch (currentPicOrientation) {
            case 0:
                sourceSelectionWidth = ratioWidth * sourcePic.getWidth();
                sourceSelectionHeight = ratioHeight * sourcePic.getHeight();
                sourceSelectionX = ratioX * sourcePic.getWidth();
                sourceSelectionY = ratioY * sourcePic.getHeight();
                break;
            case 90:
                sourceSelectionWidth = ratioHeight * sourcePic.getWidth();
                sourceSelectionHeight = ratioWidth * sourcePic.getHeight();
                sourceSelectionX = ratioY * sourcePic.getWidth();
                sourceSelectionY = (1 - ratioX) * sourcePic.getHeight() - sourceSelectionHeight;
                break;
            case 180:
                sourceSelectionWidth = ratioWidth * sourcePic.getWidth();
                sourceSelectionHeight = ratioHeight * sourcePic.getHeight();
                sourceSelectionX = (1 - ratioX) * sourcePic.getWidth() - sourceSelectionWidth;
                sourceSelectionY = (1 - ratioY) * sourcePic.getHeight() - sourceSelectionHeight;
                break;
            case 270:
                sourceSelectionWidth = ratioHeight * sourcePic.getWidth();
                sourceSelectionHeight = ratioWidth * sourcePic.getHeight();
                sourceSelectionX = (1 - ratioY) * sourcePic.getWidth() - sourceSelectionWidth;
                sourceSelectionY = ratioX * sourcePic.getHeight();
                break;
        }
        SmartLog.log("AssetUploader onSelectionFinished() sourceSelectionWidth: " + sourceSelectionWidth);
        SmartLog.log("AssetUploader onSelectionFinished() sourceSelectionHeight: " + sourceSelectionHeight);
        int destWidth;
        int destHeight;
        // The longer side of the source rectangle becomes maxSize and the other keeps the ratio,
        // truncated: 2000x1500 with maxSize 500 gives 500x375. A square crop takes the portrait
        // branch and gives maxSize by maxSize.
        if (sourceSelectionWidth > sourceSelectionHeight) { //landscape selection
            destWidth = maxSize;
            destHeight = (int) (maxSize * (sourceSelectionHeight / sourceSelectionWidth));
        } else { //portrait selection
            destHeight = maxSize;
            destWidth = (int) (maxSize * (sourceSelectionWidth / sourceSelectionHeight));
        }
        if (destPic != null && !destPic.isDisposed()) {
            destPic.dispose();
        }
        destPic = new Pixmap(destWidth, destHeight, Pixmap.Format.RGBA8888);
        // Pixmap rows count down from the top, so the bottom-up source y is flipped: 3000 - 750 -
        // 1500 = 750 for the example above; drawPixmap scales that region into the whole
        // destination.
        destPic.drawPixmap(sourcePic, (int) sourceSelectionX, sourcePic.getHeight() - (int) sourceSelectionY - (int) sourceSelectionHeight, (int) sourceSelectionWidth, (int) sourceSelectionHeight, 0, 0, destWidth, destHeight);
        // rotatePixmap2 returns a new pixmap, so the scaled unrotated one is freed here; a quarter
        // turn swaps width and height, so maxSize still bounds the longer side.
        Pixmap unrotatedPic = destPic;
        destPic = rotatePixmap2(unrotatedPic, currentPicOrientation);
        unrotatedPic.dispose();
        // The texture wraps destPic without mipmaps, does not dispose it, and is managed. Each
        // call disposes and replaces the texture field (screens fetch it through the getters when
        // they draw), so the last extraction in a sequence is the one left for display.
        if (isSecondarySelection) {
            if (destPicSecondaryTexture != null) {
                destPicSecondaryTexture.dispose();
            }
            destPicSecondaryTexture = new Texture(new PixmapTextureData(destPic, destPic.getFormat(), false, false, true));
        } else {
            if (destPicTexture != null) {
                destPicTexture.dispose();
            }
            destPicTexture = new Texture(new PixmapTextureData(destPic, destPic.getFormat(), false, false, true));
        }
        // The returned pixmap stays owned by this object: the next extraction or
        // clearEdittingCache disposes it.
        return destPic;
    }

    /**
     * Rebuilds the display copy and its texture from sourcePic at currentPicOrientation, then
     * refits the picture; initNewSourceImage reads the texture size, so the texture must exist
     * first, and it also resets zoom and the crop.
     */
    private void generateEditPixmaps() {
        SmartLog.logMethod();
        shrinkAndRotate();
        // The texture does not dispose sourceDrawPic; onRotatePressed and clearEdittingCache free
        // the pixmap and the texture separately.
        sourcePicTexture = new Texture(new PixmapTextureData(sourceDrawPic, sourceDrawPic.getFormat(),
                false, false, true));
        initNewSourceImage();
    }

    /**
     * Flags a pixel as outside the rounded shape when its distance from the center, truncated to
     * an integer, exceeds 69% of the width. For a 100x100 pixmap the corner (0, 0) is 70.7 away,
     * truncated to 70, so it is flagged; (10, 10) is 56.6 away and kept.
     */
    private boolean isRoundedPixel(int x, int y, int width, int height) {
        Vector2 v2ThisPixel = new Vector2();
        v2ThisPixel.set(Math.abs((width / 2) - x), Math.abs((height / 2) - y));
        float len = v2ThisPixel.len();
        int intersectRadius = (int) len;
        if (intersectRadius > width * 0.69f) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets orientation and crop shape for the requesting photo type, decodes the file into
     * sourcePic, builds the display copy and opens the editor screen. forceSquare and forceRatio
     * are reset first so a previous session's shape does not carry over; an exception during
     * decoding or setup is logged and shown as an image-format alert without reaching
     * openFragment.
     */
    private synchronized void openImageEditor(FileHandle f, String absPath, int orientationDegrees) {
        SmartLog.logMethod();
        try {
            // On desktop this object's processor is installed; updateEditorInput reads scroll
            // amounts from it there.
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                Gdx.input.setInputProcessor(inputProcessor);
            }
            this.currentPicOrientation = orientationDegrees;
            forceSquare = false;
            forceRatio = 0;
            // Profile pictures and thread features get square crops, profile backgrounds and
            // custom room pictures use ratios from Constants, and post and response features stay
            // free.
            switch (engine.assetCacher.getRequestingPhotoType()) {
                case PROFILE_PIC:
                    forceSquare = true;
                    break;
                case PROFILE_BG_PIC:
                    forceRatio = Constants.bgProfPicRatio;
                    break;
                case POST_FEATURE:
                    break;
                case THREAD_FEATURE:
                    forceSquare = true;
                    break;
                case RESPONSE_FEATURE:
                    break;
                case CUSTOM_ROOM_MAIN:
                    forceRatio = Constants.customRoomMainPicRatio;
                    break;
                case CUSTOM_ROOM_BG:
                    forceRatio = Constants.customRoomBgPicRatio;
                    break;
                case CUSTOM_ROOM_ADDITIONAL_BG:
                    forceRatio = Constants.customRoomBgPicRatio;
                    break;
            }
            checkButtonsInitialized();
            // The logging steps catch their own exceptions, so a failing exists() or readBytes()
            // does not stop the decode below; readBytes reads the whole file only to log its
            // length.
            try {
                SmartLog.log("AssetUploader openImageEditor() file to Pixmap " + f.name());
                SmartLog.log("file path: " + f.path());
                SmartLog.log("file exists: " + f.exists());
            } catch (Exception ex) {
                SmartLog.logError(ex);
            }
            try {
                SmartLog.log("file bytes len: " + f.readBytes().length);
            } catch (Exception ex) {
                SmartLog.logError(ex);
            }
            // A decoding failure throws here and reaches the outer catch.
            sourcePic = new Pixmap(f);
            SmartLog.log("AssetUploader openImageEditor() sourcePic.width" + sourcePic.getWidth());
            SmartLog.log("AssetUploader openImageEditor() sourcePic.height" + sourcePic.getHeight());
            generateEditPixmaps();
            engine.game.openFragment(EngineController.FragmentStateType.IMAGE_EDITOR, false);
        } catch (Exception ex) {
            SmartLog.logError("error", ex);
            engine.alertManager.alert("Error loading image format");
        }
    }

    /**
     * Turns the change in distance between the two fingers into a zoom step: the change divided by
     * the smaller screen side, times 2. With that side at 1000 px, fingers moving from 400 to 450
     * px apart add 0.1 to zoom.
     */
    private void pinchSourceRect() {
        SmartLog.log("AssetUploader pinchSourceRect x: " + thisDrag.x);
        thisDrag.x = thisTouch.x - lastTouch.x;
        thisDrag.y = thisTouch.y - lastTouch.y;
        float len = (float) Math.sqrt(Math.pow(thisTouch.x - thisTouch2.x, 2) + Math.pow(thisTouch.y - thisTouch2.y, 2));
        if (lastPinchDist != 0) {
            onPinchZoom((len - lastPinchDist) / engine.mindim * 2);
        }
        lastPinchDist = len;
    }

    /**
     * Returns a new pixmap of the same size and format in which pixels flagged by isRoundedPixel
     * are left unwritten and all others are copied; the caller owns both pixmaps.
     */
    private Pixmap roundPixmapCorners(Pixmap in) {
        //goal check radius from center against circle size.
        int width = in.getWidth();
        int height = in.getHeight();
        Pixmap pixmap = new Pixmap(width, height, in.getFormat());
        for (int y = 0, h = pixmap.getHeight(); y < h; y++) {
            for (int x = 0, w = pixmap.getWidth(); x < w; x++) {
                if (!isRoundedPixel(x, y, width, height)) {
                    pixmap.drawPixel(x, y, in.getPixel(x, y));
                }
            }
        }
        return pixmap;
    }

    /**
     * Makes the reduced, rotated display copy. A picture whose longer side is under 1020 is copied
     * at its own size. Otherwise, if the width exceeds 1020 the width becomes 1020, else the
     * height does, and the other side follows the aspect ratio: 4000x3000 becomes 1020x765, and
     * 3000x4000 becomes 1020x1360 because the width is checked first.
     */
    private void shrinkAndRotate() {
        SmartLog.logMethod();
        int picSize = Math.max(sourcePic.getWidth(), sourcePic.getHeight());
        int MAX_PIX = 1020;
        if (picSize < MAX_PIX) {
            shrunkenPlaceholder = new Pixmap(sourcePic.getWidth(), sourcePic.getHeight(), Pixmap.Format.RGBA8888);
        } else {
            float aspectRatio = (float) ((float) sourcePic.getWidth() / (float) sourcePic.getHeight());
            if (sourcePic.getWidth() > MAX_PIX) {
                shrunkenPlaceholder = new Pixmap(MAX_PIX, (int) (MAX_PIX / aspectRatio), Pixmap.Format.RGBA8888);
            } else {
                shrunkenPlaceholder = new Pixmap((int) (MAX_PIX * aspectRatio), MAX_PIX, Pixmap.Format.RGBA8888);
            }
        }
        int sourceX = 0;
        int sourceY = 0;
        int sourceWidth = sourcePic.getWidth();
        int sourceHeight = sourcePic.getHeight();
        int destX = 0;
        int destY = 0;
        int destWidth = shrunkenPlaceholder.getWidth();
        int destHeight = shrunkenPlaceholder.getHeight();
        // drawPixmap scales the whole source into the whole placeholder.
        shrunkenPlaceholder.drawPixmap(sourcePic,
                sourceX, sourceY, sourceWidth, sourceHeight,
                destX, destY, destWidth, destHeight
        );
        // Rotation runs on the reduced copy rather than the full source; shrunkenPlaceholder stays
        // allocated until a rotate or clear disposes it.
        sourceDrawPic = rotatePixmap2(shrunkenPlaceholder, currentPicOrientation);
    }

    /**
     * Resizes the picture to origDrawRect times zoom while keeping the center of
     * prettySourceDrawRect, and writes the same rectangle to both fields. Example:
     * prettySourceDrawRect (100, 100, 800, 600) with orig 800x600 and zoom 1.5 gives 1200x900,
     * shifted by half of -400 and -300 to (-100, -50).
     */
    private void updateDisplay() {
        float newX = prettySourceDrawRect.x;
        float newY = prettySourceDrawRect.y;
        float newWidth = origDrawRect.width * zoom;
        float newHeight = origDrawRect.height * zoom;
        float widthDif = prettySourceDrawRect.width - newWidth;
        float heightDif = prettySourceDrawRect.height - newHeight;
        newX = newX + widthDif * 0.5f;
        newY = newY + heightDif * 0.5f;
        sourceDrawRect.set(newX, newY, newWidth, newHeight);
        prettySourceDrawRect.set(newX, newY, newWidth, newHeight);
    }

    /**
     * Resizes the crop from a dragged corner while the opposite corner stays put. The first block
     * rejects a touch that reaches or crosses the crop's opposite edges, so width and height stay
     * positive and nothing changes that frame. Square mode uses the larger drag extent for both
     * sides; ratio mode keeps whichever raw extent is larger and derives the other from
     * forceRatio; free mode takes both extents as they are.
     */
    private void updateSelectionSquareFromMovedDot(Button but) {
        boolean selectionPossible = true;
        //check possibility first:
        if (but == cornerTR) {
            if (thisTouch.x <= selectionDraw.x) {
                selectionPossible = false;
            }
            if (thisTouch.y <= selectionDraw.y) {
                selectionPossible = false;
            }
        }
        if (but == cornerTL) {
            if (thisTouch.x >= selectionDraw.x + selectionWidth) {
                selectionPossible = false;
            }
            if (thisTouch.y <= selectionDraw.y) {
                selectionPossible = false;
            }
        }
        if (but == cornerBR) {
            if (thisTouch.x <= selectionDraw.x) {
                selectionPossible = false;
            }
            if (thisTouch.y >= selectionDraw.y + selectionHeight) {
                selectionPossible = false;
            }
        }
        if (but == cornerBL) {
            if (thisTouch.x >= selectionDraw.x + selectionWidth) {
                selectionPossible = false;
            }
            if (thisTouch.y >= selectionDraw.y + selectionHeight) {
                selectionPossible = false;
            }
        }
        //change the x, y, and width...
        if (selectionPossible) {
            float newWidth = 0;
            float newHeight = 0;
            // Top-right: the bottom-left corner is selectionDraw's position, so only the size
            // changes. Square example: crop at (100, 100) and touch at (300, 250) give max(200,
            // 150) = 200 for both sides. With forceRatio 0.5, extents 400 by 100 give 400 by 200,
            // while 100 by 300 give 600 by 300.
            if (but == cornerTR) {
                if (forceSquare) {
                    newWidth = Math.max(thisTouch.x - selectionDraw.x, thisTouch.y - selectionDraw.y);
                    newHeight = newWidth;
                } else if (forceRatio > 0) {
                    newWidth = thisTouch.x - selectionDraw.x;
                    newHeight = thisTouch.y - selectionDraw.y;
                    if (newWidth > newHeight) {
                        newHeight = newWidth * forceRatio;
                    } else {
                        newWidth = newHeight / forceRatio;
                    }
                } else {
                    newWidth = thisTouch.x - selectionDraw.x;
                    newHeight = thisTouch.y - selectionDraw.y;
                }
                selectionWidth = newWidth;
                selectionHeight = newHeight;
                selectionDraw.width = newWidth;
                selectionDraw.height = newHeight;
            }
            // Top-left: the right edge stays fixed, so x moves by the change in width, and the
            // bottom edge anchors the height.
            if (but == cornerTL) {
                if (forceSquare) {
                    newWidth = Math.max(selectionDraw.x + selectionWidth - thisTouch.x, thisTouch.y - selectionDraw.y);
                    newHeight = newWidth;
                } else if (forceRatio > 0) {
                    newWidth = (selectionDraw.x + selectionWidth) - thisTouch.x;
                    newHeight = thisTouch.y - selectionDraw.y;
                    if (newWidth > newHeight) {
                        newHeight = newWidth * forceRatio;
                    } else {
                        newWidth = newHeight / forceRatio;
                    }
                } else {
                    newWidth = (selectionDraw.x + selectionWidth) - thisTouch.x;
                    newHeight = thisTouch.y - selectionDraw.y;
                }
                if (forceSquare) {
                    selectionDraw.x = selectionDraw.x + selectionDraw.width - newWidth;
                } else if (forceRatio > 0) {
                    selectionDraw.x = selectionDraw.x + selectionDraw.width - newWidth;
                } else {
                    selectionDraw.x = thisTouch.x;
                }
                selectionWidth = newWidth;
                selectionHeight = newHeight;
                selectionDraw.width = newWidth;
                selectionDraw.height = newHeight;
            }
            // Bottom-right: the left edge and the top edge stay fixed, so y moves by the change in
            // height.
            if (but == cornerBR) {
                if (forceSquare) {
                    newWidth = Math.max(thisTouch.x - selectionDraw.x, (selectionDraw.y + selectionHeight) - thisTouch.y);
                    newHeight = newWidth;
                } else if (forceRatio > 0) {
                    newWidth = thisTouch.x - selectionDraw.x;
                    newHeight = (selectionDraw.y + selectionHeight) - thisTouch.y;
                    if (newWidth > newHeight) {
                        newHeight = newWidth * forceRatio;
                    } else {
                        newWidth = newHeight / forceRatio;
                    }
                } else {
                    newWidth = thisTouch.x - selectionDraw.x;
                    newHeight = (selectionDraw.y + selectionHeight) - thisTouch.y;
                }
                if (forceSquare) {
                    selectionDraw.y = selectionDraw.y + selectionDraw.height - newHeight;
                } else if (forceRatio > 0) {
                    selectionDraw.y = selectionDraw.y + selectionDraw.height - newHeight;
                } else {
                    selectionDraw.y = thisTouch.y;
                }
                selectionWidth = newWidth;
                selectionHeight = newHeight;
                selectionDraw.width = newWidth;
                selectionDraw.height = newHeight;
            }
            // Bottom-left: the top-right corner stays fixed, so both x and y move by the change in
            // size.
            if (but == cornerBL) {
                if (forceSquare) {
                    newWidth = Math.max((selectionDraw.x + selectionWidth) - thisTouch.x, (selectionDraw.y + selectionHeight) - thisTouch.y);
                    newHeight = newWidth;
                } else if (forceRatio > 0) {
                    newWidth = (selectionDraw.x + selectionWidth) - thisTouch.x;
                    newHeight = (selectionDraw.y + selectionHeight) - thisTouch.y;
                    if (newWidth > newHeight) {
                        newHeight = newWidth * forceRatio;
                    } else {
                        newWidth = newHeight / forceRatio;
                    }
                } else {
                    newWidth = (selectionDraw.x + selectionWidth) - thisTouch.x;
                    newHeight = (selectionDraw.y + selectionHeight) - thisTouch.y;
                }
                if (forceSquare) {
                    selectionDraw.x = selectionDraw.x + selectionDraw.width - newWidth;
                    selectionDraw.y = selectionDraw.y + selectionDraw.height - newHeight;
                } else if (forceRatio > 0) {
                    selectionDraw.x = selectionDraw.x + selectionDraw.width - newWidth;
                    selectionDraw.y = selectionDraw.y + selectionDraw.height - newHeight;
                } else {
                    selectionDraw.x = thisTouch.x;
                    selectionDraw.y = thisTouch.y;
                }
                selectionWidth = newWidth;
                selectionHeight = newHeight;
                selectionDraw.width = newWidth;
                selectionDraw.height = newHeight;
            }
            // Handles are repositioned only when the move was accepted.
            updateSelectionDots();
        }

    }

    /**
     * Uploads the thumbnail and large files that onSelectionFinished wrote for an additional room
     * background. Each scratch file is copied to a name carrying the room id between @ signs in
     * the customRg folder, and that copy is sent to the HTTP upload address of the connection's
     * client; the thumbnail goes before the large file.
     */
    private void uploadCustomRoomBgAdditionalPic(int customRoomId, int userId) {
        SmartLog.log("AssetUploader uploadCustomRoomBgPic()");
        String basePath = "Drarora/scratch/";
        String basePath2 = "Drarora/scratch/customRg/";
        String filename_In = basePath + "uploadCustomRoomBgLive_Tn.nqjpg";
        String filename_Out = basePath2 + "uploadCustomRoomLiveBg_Tn@" + customRoomId + "@.nqjpg";
        FileHandle in = engine.assetCacher.resolveFileScratch(filename_In);
        FileHandle out = engine.assetCacher.resolveFileScratch(filename_Out);
        in.copyTo(out);
        engine.actionResolver.uploadSfsFile(out.file(), engine.connectionManager.getSfsClient().getHttpUploadURI(), "");
        filename_In = basePath + "uploadCustomRoomBgLive_Lg.nqjpg";
        filename_Out = basePath2 + "uploadCustomRoomLiveBg_Lg@" + customRoomId + "@.nqjpg";
        in = engine.assetCacher.resolveFileScratch(filename_In);
        out = engine.assetCacher.resolveFileScratch(filename_Out);
        in.copyTo(out);
        engine.actionResolver.uploadSfsFile(out.file(), engine.connectionManager.getSfsClient().getHttpUploadURI(), "");
    }

    /**
     * Same copy-and-upload steps for the main room background: with room id 12 the thumbnail goes
     * out as uploadCustomRoomBg_Tn@12@.nqjpg.
     */
    private void uploadCustomRoomBgPic(int customRoomId, int userId) {
        SmartLog.log("AssetUploader uploadCustomRoomBgPic()");
        String basePath = "Drarora/scratch/";
        String basePath2 = "Drarora/scratch/customRg/";
        String filename_In = basePath + "uploadCustomRoomBg_Tn.nqjpg";
        String filename_Out = basePath2 + "uploadCustomRoomBg_Tn@" + customRoomId + "@.nqjpg";
        FileHandle in = engine.assetCacher.resolveFileScratch(filename_In);
        FileHandle out = engine.assetCacher.resolveFileScratch(filename_Out);
        in.copyTo(out);
        engine.actionResolver.uploadSfsFile(out.file(), engine.connectionManager.getSfsClient().getHttpUploadURI(), "");
        filename_In = basePath + "uploadCustomRoomBg_Lg.nqjpg";
        filename_Out = basePath2 + "uploadCustomRoomBg_Lg@" + customRoomId + "@.nqjpg";
        in = engine.assetCacher.resolveFileScratch(filename_In);
        out = engine.assetCacher.resolveFileScratch(filename_Out);
        in.copyTo(out);
        engine.actionResolver.uploadSfsFile(out.file(), engine.connectionManager.getSfsClient().getHttpUploadURI(), "");
    }

    /**
     * Same steps for the room's main picture, using the _Tn and _Lg files from the
     * CUSTOM_ROOM_MAIN branch of onSelectionFinished.
     */
    private void uploadCustomRoomMainPic(int customRoomId, int userId) {
        SmartLog.log("AssetUploader uploadCustomRoomMainPic()");
        String basePath = "Drarora/scratch/";
        String basePath2 = "Drarora/scratch/customRg/";
        String filename_In = basePath + "uploadCustomRoomMain_Tn.nqjpg";
        String filename_Out = basePath2 + "uploadCustomRoomMain_Tn@" + customRoomId + "@.nqjpg";
        FileHandle in = engine.assetCacher.resolveFileScratch(filename_In);
        FileHandle out = engine.assetCacher.resolveFileScratch(filename_Out);
        in.copyTo(out);
        engine.actionResolver.uploadSfsFile(out.file(), engine.connectionManager.getSfsClient().getHttpUploadURI(), "");
        filename_In = basePath + "uploadCustomRoomMain_Lg.nqjpg";
        filename_Out = basePath2 + "uploadCustomRoomMain_Lg@" + customRoomId + "@.nqjpg";
        in = engine.assetCacher.resolveFileScratch(filename_In);
        out = engine.assetCacher.resolveFileScratch(filename_Out);
        in.copyTo(out);
        engine.actionResolver.uploadSfsFile(out.file(), engine.connectionManager.getSfsClient().getHttpUploadURI(), "");
    }

    /**
     * Uploads the post feature pair; the uploaded names carry user, thread and list size, so
     * userId 7, threadId 42 and listSize 3 give postFeaturePicTn@7@42@3@.nqjpg in the post folder.
     */
    private void uploadPostFeaturePic(int listSize, int threadId, int userId) {
        SmartLog.log("AssetUploader uploadPostFeaturePic()");
        String basePath = "Drarora/scratch/";
        String basePath2 = "Drarora/scratch/post/";
        String filename_In = basePath + "uploadPostFeature_Tn.nqjpg";
        String filename_Out = basePath2 + "postFeaturePicTn@" + userId + "@" + threadId + "@" + listSize + "@.nqjpg";
        FileHandle in = engine.assetCacher.resolveFileScratch(filename_In);
        FileHandle out = engine.assetCacher.resolveFileScratch(filename_Out);
        in.copyTo(out);
        engine.actionResolver.uploadSfsFile(out.file(), engine.connectionManager.getSfsClient().getHttpUploadURI(), "");
        filename_In = basePath + "uploadPostFeature_Lg.nqjpg";
        filename_Out = basePath2 + "postFeaturePicLg@" + userId + "@" + threadId + "@" + listSize + "@.nqjpg";
        in = engine.assetCacher.resolveFileScratch(filename_In);
        out = engine.assetCacher.resolveFileScratch(filename_Out);
        in.copyTo(out);
        engine.actionResolver.uploadSfsFile(out.file(), engine.connectionManager.getSfsClient().getHttpUploadURI(), "");
    }

    /**
     * Uploads the single profile background file straight from scratch, without a renamed copy,
     * then closes the editor screen.
     */
    private void uploadProfileBackgroundPic() {
        SmartLog.log("AssetUploader uploadProfileBackgroundPic()");
        String filename = "Drarora/scratch/uploadProfBGPic_Md.nqjpg";
        File out = engine.assetCacher.resolveFileScratch(filename).file();
        engine.actionResolver.uploadSfsFile(out, engine.connectionManager.getSfsClient().getHttpUploadURI(), "");
        engine.game.getFragment(EngineController.FragmentStateType.IMAGE_EDITOR).close();
    }

    /**
     * Uploads the large and then the small profile picture, choosing PNG or JPEG names by the same
     * useTransparentUpload flag onSelectionFinished used when writing them, then closes the editor
     * screen.
     */
    private void uploadProfilePic() {
        SmartLog.log("AssetUploader uploadResponseFeaturePic()");
        String filename = "Drarora/scratch/uploadProfPic_Lg.nqjpg";
        if (useTransparentUpload) {
            filename = "Drarora/scratch/uploadProfPic_Lg.nqpng";
        }
        File out = engine.assetCacher.resolveFileScratch(filename).file();
        engine.actionResolver.uploadSfsFile(out, engine.connectionManager.getSfsClient().getHttpUploadURI(), "");
        filename = "Drarora/scratch/uploadProfPic.nqjpg";
        if (useTransparentUpload) {
            filename = "Drarora/scratch/uploadProfPic.nqpng";
        }
        out = engine.assetCacher.resolveFileScratch(filename).file();
        engine.actionResolver.uploadSfsFile(out, engine.connectionManager.getSfsClient().getHttpUploadURI(), "");
        engine.game.getFragment(EngineController.FragmentStateType.IMAGE_EDITOR).close();
    }

    /**
     * Response feature pair; names carry user, post, thread and list size in that order, for
     * example respFeaturePicLg@7@5@42@3@.nqjpg.
     */
    private void uploadResponseFeaturePic(int listSize, int threadId, int postId, int userId) {
        SmartLog.log("AssetUploader uploadResponseFeaturePic()");
        String basePath = "Drarora/scratch/";
        String basePath2 = "Drarora/scratch/response/";
        String filename_In = basePath + "uploadRespFeature_Tn.nqjpg";
        String filename_Out = basePath2 + "respFeaturePicTn@" + userId + "@" + postId + "@" + threadId + "@" + listSize + "@.nqjpg";
        FileHandle in = engine.assetCacher.resolveFileScratch(filename_In);
        FileHandle out = engine.assetCacher.resolveFileScratch(filename_Out);
        in.copyTo(out);
        engine.actionResolver.uploadSfsFile(out.file(), engine.connectionManager.getSfsClient().getHttpUploadURI(), "");
        filename_In = basePath + "uploadRespFeature_Lg.nqjpg";
        filename_Out = basePath2 + "respFeaturePicLg@" + userId + "@" + postId + "@" + threadId + "@" + listSize + "@.nqjpg";
        in = engine.assetCacher.resolveFileScratch(filename_In);
        out = engine.assetCacher.resolveFileScratch(filename_Out);
        in.copyTo(out);
        engine.actionResolver.uploadSfsFile(out.file(), engine.connectionManager.getSfsClient().getHttpUploadURI(), "");
    }

    /**
     * Thread feature pair; names carry only the thread id and list size.
     */
    private void uploadThreadFeaturePic(int listSize, int threadId) {
        SmartLog.log("AssetUploader uploadThreadFeaturePic()");
        String basePath = "Drarora/scratch/";
        String basePath2 = "Drarora/scratch/thread/";
        String filename_In = basePath + "uploadThreadFeature_Tn.nqjpg";
        String filename_Out = basePath2 + "threadFeaturePicTn@" + threadId + "@" + listSize + "@.nqjpg";
        FileHandle in = engine.assetCacher.resolveFileScratch(filename_In);
        FileHandle out = engine.assetCacher.resolveFileScratch(filename_Out);
        in.copyTo(out);
        engine.actionResolver.uploadSfsFile(out.file(), engine.connectionManager.getSfsClient().getHttpUploadURI(), "");
        filename_In = basePath + "uploadThreadFeature_Lg.nqjpg";
        filename_Out = basePath2 + "threadFeaturePicLg@" + threadId + "@" + listSize + "@.nqjpg";
        in = engine.assetCacher.resolveFileScratch(filename_In);
        out = engine.assetCacher.resolveFileScratch(filename_Out);
        in.copyTo(out);
        engine.actionResolver.uploadSfsFile(out.file(), engine.connectionManager.getSfsClient().getHttpUploadURI(), "");
    }

    /**
     * Uploads the additional room background pair without checking any scheduled flag, since none
     * exists for that type, and always returns true; the overlay is stopped as soon as the upload
     * calls return.
     */
    public boolean checkCustomRoomBgLivePicUpload(int customRoomId) {
        SmartLog.logMethod();
        engine.startWaitingOverlay("Uploading BG PIC ADDITIONAL image...");
        uploadCustomRoomBgAdditionalPic(customRoomId, engine.initializer.getSelf().id);
        engine.stopWaitingOverlay();
        return true;
    }

    /**
     * Returns false and does nothing unless a room background upload was scheduled; otherwise
     * uploads with the current user's id under the waiting overlay and returns true, leaving the
     * flag set.
     */
    public boolean checkCustomRoomBgPicUpload(int customRoomId) {
        if (!isCustomRoomBgPicUploadScheduled()) {
            return false;
        }
        engine.startWaitingOverlay("Uploading image...");
        uploadCustomRoomBgPic(customRoomId, engine.initializer.getSelf().id);
        engine.stopWaitingOverlay();
        return true;
    }

    /**
     * Same pattern for the room's main picture, gated by its own scheduled flag.
     */
    public boolean checkCustomRoomMainPicUpload(int customRoomId) {
        if (!isCustomRoomMainPicUploadScheduled()) {
            return false;
        }
        engine.startWaitingOverlay("Uploading image...");
        uploadCustomRoomMainPic(customRoomId, engine.initializer.getSelf().id);
        engine.stopWaitingOverlay();
        return true;
    }

    /**
     * Same pattern for post features, except the overlay stays up and is cleared by a timer task
     * ten seconds later; a failure to schedule is logged and the method still returns true.
     */
    public boolean checkPostFeaturePickUpload(int listSize, int threadId, int userId) {
        if (!isPostFeaturePicUploadScheduled()) {
            return false;
        }
        engine.startWaitingOverlay("Uploading image...");
        uploadPostFeaturePic(listSize, threadId, userId);
        try {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    clearWaitingWithDelay();
                }
            }, 10.0f);
        } catch (Exception ex) {
            SmartLog.logError(ex);
        }
        return true;
    }

    /**
     * Response feature variant of the timed-overlay upload.
     */
    public boolean checkResponseFeaturePickUpload(int listSize, int threadId, int postId, int userId) {
        if (!isResponseFeaturePicUploadScheduled()) {
            return false;
        }
        engine.startWaitingOverlay("Uploading image...");
        uploadResponseFeaturePic(listSize, threadId, postId, userId);
        try {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    clearWaitingWithDelay();
                }
            }, 10.0f);
        } catch (Exception ex) {
            SmartLog.logError(ex);
        }
        return true;
    }

    /**
     * Thread feature variant of the timed-overlay upload.
     */
    public boolean checkThreadFeaturePickUpload(int listSize, int threadId) {
        if (!isThreadFeaturePicUploadScheduled()) {
            return false;
        }
        engine.startWaitingOverlay("Uploading image...");
        uploadThreadFeaturePic(listSize, threadId);
        try {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    clearWaitingWithDelay();
                }
            }, 10.0f);
        } catch (Exception ex) {
            SmartLog.logError(ex);
        }
        return true;
    }

    /**
     * Disposes the editing pixmaps and the display texture; the two extraction textures are
     * disposed only on a hard reset, so their previews survive a soft one. Fields are not set to
     * null, so each dispose swallows the GdxRuntimeException libGDX throws when a Pixmap is
     * disposed twice, and the getters keep returning the disposed objects afterwards.
     */
    public void clearEdittingCache(boolean hardReset) {
        if (hardReset) {
            if (destPicTexture != null) {
                try {
                    destPicTexture.dispose();
                } catch (GdxRuntimeException ex) {

                }
            }
        }
        if (hardReset) {
            if (destPicSecondaryTexture != null) {
                try {
                    destPicSecondaryTexture.dispose();
                } catch (GdxRuntimeException ex) {

                }
            }
        }
        if (sourcePic != null) {
            try {
                sourcePic.dispose();
            } catch (GdxRuntimeException ex) {

            }
        }
        if (sourceDrawPic != null) {
            try {
                sourceDrawPic.dispose();
            } catch (GdxRuntimeException ex) {

            }
        }
        if (sourcePicTexture != null) {
            try {
                sourcePicTexture.dispose();
            } catch (GdxRuntimeException ex) {

            }
        }
        if (destPic != null) {
            try {
                destPic.dispose();
            } catch (GdxRuntimeException ex) {

            }
        }
        if (shrunkenPlaceholder != null) {
            try {
                shrunkenPlaceholder.dispose();
            } catch (GdxRuntimeException ex) {

            }
        }
        if (outlineBaker != null) {
            try {
                outlineBaker.dispose();
            } catch (GdxRuntimeException ex) {

            }
        }
    }

    /**
     * Full teardown: a hard cache clear, then removal of whatever input processor is installed
     * application-wide, not only this one.
     */
    public void dispose() {
        clearEdittingCache(true);
        Gdx.input.setInputProcessor(null);
    }

    public int getCurrentPicOrientation() {
        return currentPicOrientation;
    }

    public Texture getDestPicSecondaryTexture() {
        return destPicSecondaryTexture;
    }

    public Texture getDestPicTexture() {
        return destPicTexture;
    }

    /**
     * Returns the reduced, rotated display pixmap, not the full-size source.
     */
    public Pixmap getProfPicCanvas() {
        return sourceDrawPic;
    }

    public Texture getSourcePicTexture() {
        return sourcePicTexture;
    }

    public boolean isCustomRoomBgPicUploadScheduled() {
        return customRoomBgPicUploadScheduled;
    }

    public boolean isCustomRoomMainPicUploadScheduled() {
        return customRoomMainPicUploadScheduled;
    }

    public boolean isPostFeaturePicUploadScheduled() {
        return postFeaturePicUploadScheduled;
    }

    public boolean isResponseFeaturePicUploadScheduled() {
        return responseFeaturePicUploadScheduled;
    }

    public boolean isThreadFeaturePicUploadScheduled() {
        return threadFeaturePicUploadScheduled;
    }

    /**
     * Only records the picked path and its rotation; nothing is decoded until onResume. The
     * rotation is normalized, so -90 becomes 270 and 360 becomes 0.
     */
    public void imageSelectedFromGallery(String absPath, int exifOrientation) {
        SmartLog.log("AssetUploader imageSelectedFromGallery() sourcePic rot:" + exifOrientation);
        setTransparencyUpload(false);
        scheduledPicPath = absPath;
        scheduledPicOrientation = getNormalizedRotation(exifOrientation);
        SmartLog.log("AssetUploader imageSelectedFromGallery() sourcePic normalized rot:" + scheduledPicOrientation);
    }

    /**
     * Creates the rectangles, touch vectors, handle list and input processor. A second call gives
     * a new empty handle list, and because the corners then already exist, checkButtonsInitialized
     * does not add them again.
     */
    public void init() {
        sourceDrawRect = new Rectangle(0, 0, 1, 1);
        prettySourceDrawRect = new Rectangle(0, 0, 1, 1);
        origDrawRect = new Rectangle(0, 0, 1, 1);
        selectionDraw = new Rectangle(0, 0, 1, 1);
        currentPicOrientation = 0;
        dots = new ArrayList<Button>();
        lastTouch = new Vector2(0, 0);
        thisTouch = new Vector2(0, 0);
        lastTouch2 = new Vector2(0, 0);
        thisTouch2 = new Vector2(0, 0);
        thisDrag = new Vector2(0, 0);
        inputProcessor = new MyInputProcessor(engine);
    }

    /**
     * Fits the display texture into the height left after subtracting 15% and 8.5% of the smaller
     * screen side, at 95% of that height or 92% of the width, centered, then places the crop.
     * Example: a 1080x1920 screen leaves 1666.2 px; a 1020x765 texture is wider than that area's
     * 0.648 ratio, so it is drawn 993.6x745.2 at (43.2, 460.5).
     */
    public void initNewSourceImage() {
        zoom = 1;
        float availableHeight = engine.height - (0.15f) * engine.mindim - engine.mindim * 0.085f;
        float availableWidth = engine.width;
        float targetAspectRatio = availableWidth / availableHeight;
        float textureAspectRatio = (float) sourcePicTexture.getWidth() / (float) sourcePicTexture.getHeight();
        if (textureAspectRatio < targetAspectRatio) { //fit by height
            prettySourceDrawRect.height = availableHeight * 0.95f;
            prettySourceDrawRect.width = prettySourceDrawRect.height * textureAspectRatio;
        } else {
            prettySourceDrawRect.width = availableWidth * 0.92f;
            prettySourceDrawRect.height = prettySourceDrawRect.width / textureAspectRatio;
        }
        prettySourceDrawRect.x = (availableWidth - prettySourceDrawRect.width) / 2f;
        prettySourceDrawRect.y = (availableHeight - prettySourceDrawRect.height) / 2f;
        SmartLog.log("AssetUploader initNewSourceImage() prettySourceDrawRect.x" + prettySourceDrawRect.x);
        SmartLog.log("AssetUploader initNewSourceImage() prettySourceDrawRect.y" + prettySourceDrawRect.y);
        SmartLog.log("AssetUploader initNewSourceImage() prettySourceDrawRect.width" + prettySourceDrawRect.width);
        SmartLog.log("AssetUploader initNewSourceImage() prettySourceDrawRect.height" + prettySourceDrawRect.height);
        // origDrawRect keeps this zoom-1 size as the base for every later zoom; updateDisplay at
        // zoom 1 then copies it into sourceDrawRect.
        origDrawRect.set(prettySourceDrawRect.x, prettySourceDrawRect.y, prettySourceDrawRect.width, prettySourceDrawRect.height);
        updateDisplay();
        // The initial crop is the largest square that fits, the full width with the forced ratio,
        // or the whole picture; with a ratio the height is not limited to the picture's height.
        if (forceSquare) {
            selectionWidth = Math.min(prettySourceDrawRect.width, prettySourceDrawRect.height);
            selectionHeight = selectionWidth;
        } else if (forceRatio > 0) {
            selectionWidth = prettySourceDrawRect.width;
            selectionHeight = selectionWidth * forceRatio;
        } else {
            selectionWidth = prettySourceDrawRect.width;
            selectionHeight = prettySourceDrawRect.height;
        }
        // Centered horizontally on the screen width and vertically on the available height, the
        // same center the picture uses.
        selectionDraw.set(engine.width * 0.5f - selectionWidth * 0.5f, availableHeight * 0.5f - selectionHeight * 0.5f, selectionWidth, selectionHeight);
        updateSelectionDots();
    }

    /**
     * Adds the amount to zoom, clamps it to 0.25..3 and resizes around the current center: 2.95
     * plus 0.1 gives 3.
     */
    public void onPinchZoom(float amount) {
        SmartLog.log("AssetUploader onPinchZoom amt: " + amount);
        zoom += amount;
        if (zoom < 0.25f) {
            zoom = 0.25f;
        }
        if (zoom > 3f) {
            zoom = 3f;
        }
        SmartLog.log("AssetUploader onPinchZoom new zoom: " + zoom);
        updateDisplay();
    }

    public synchronized void onResume() { //opens the pic picked in imageSelectedFromGallery(), if any.
        if (scheduledPicPath == null) {
            return;
        }
        // On Android the path is read as absolute, elsewhere as relative to external storage.
        FileHandle f = Gdx.files.external(scheduledPicPath);
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            f = Gdx.files.absolute(scheduledPicPath);
        }
        openImageEditor(f, scheduledPicPath, scheduledPicOrientation);
        // Cleared after the attempt whether or not opening succeeded, since openImageEditor
        // catches its own errors, so a later resume does not open it again.
        scheduledPicPath = null;
    }

    /**
     * Turns the picture a quarter turn and rebuilds the display copy from the full-size sourcePic,
     * so repeated turns do not lose quality; the old display pixmaps and texture are freed first.
     * Rebuilding refits the picture and resets zoom and the crop. Counterclockwise from 0 gives
     * -90, normalized to 270.
     */
    public void onRotatePressed(boolean counterclockwise) {
        int increment = 90;
        if (counterclockwise) {
            increment = -90;
        }
        currentPicOrientation = getNormalizedRotation(currentPicOrientation + increment);
        if (sourcePicTexture != null) {
            sourcePicTexture.dispose();
        }
        if (sourceDrawPic != null) {
            sourceDrawPic.dispose();
        }
        if (shrunkenPlaceholder != null) {
            shrunkenPlaceholder.dispose();
        }
        generateEditPixmaps();
    }

    /**
     * Writes the crop for the requested photo type into fixed scratch files, the smaller size
     * first and the larger second. Profile pictures and profile backgrounds are uploaded at once;
     * post, thread, response, room main and room background pictures close the editor, set their
     * scheduled flag and notify their screen for a later check...Upload call; additional room
     * backgrounds only close the editor and notify.
     */
    public void onSelectionFinished() {
        SmartLog.log("AssetUploader onSelectionFinished()");
        FileHandle f;
        String fn;
        switch (engine.assetCacher.getRequestingPhotoType()) {
            case PROFILE_PIC:
                // Profile pictures are written at 200 and 500 px, as PNG when transparency was
                // requested, otherwise as JPEG through actionResolver.
                destPic = extractPixmapFromSelection(200);
                if (useTransparentUpload) {
                    fn = "Drarora/scratch/uploadProfPic.nqpng";
                    PixmapIO.writePNG(engine.assetCacher.resolveFileScratch(fn), destPic);
                } else {
                    fn = "Drarora/scratch/uploadProfPic.nqjpg";
                    f = engine.assetCacher.resolveFileScratch(fn);
                    engine.actionResolver.writeJpeg(f, destPic);
                }

                destPic = extractPixmapFromSelection(500);
                if (useTransparentUpload) {
                    fn = "Drarora/scratch/uploadProfPic_Lg.nqpng";
                    PixmapIO.writePNG(engine.assetCacher.resolveFileScratch(fn), destPic);
                } else {
                    fn = "Drarora/scratch/uploadProfPic_Lg.nqjpg";
                    f = engine.assetCacher.resolveFileScratch(fn);
                    engine.actionResolver.writeJpeg(f, destPic);
                }
                SmartLog.log("AssetUploader onSelectionFinished() finalizing...");

                uploadProfilePic();
                break;
            case PROFILE_BG_PIC:
                int bgProfPicAppSize = 600;
                destPic = extractPixmapFromSelection(bgProfPicAppSize);
                fn = "Drarora/scratch/uploadProfBGPic_Md.nqjpg";
                f = engine.assetCacher.resolveFileScratch(fn);
                engine.actionResolver.writeJpeg(f, destPic);
                SmartLog.log("AssetUploader onSelectionFinished() finalizing...");
                uploadProfileBackgroundPic();
                break;
            case POST_FEATURE:
                int postPicAppSize = 550;
                destPic = extractPixmapFromSelection(postPicAppSize);
                fn = "Drarora/scratch/uploadPostFeature_Tn.nqjpg";
                f = engine.assetCacher.resolveFileScratch(fn);
                engine.actionResolver.writeJpeg(f, destPic);

                destPic = extractPixmapFromSelection(970);
                fn = "Drarora/scratch/uploadPostFeature_Lg.nqjpg";
                f = engine.assetCacher.resolveFileScratch(fn);
                engine.actionResolver.writeJpeg(f, destPic);

                engine.game.getFragment(EngineController.FragmentStateType.IMAGE_EDITOR).close();
                setPostFeaturePicUploadScheduled(true);
                engine.game.notifyNewPostFragmentOfPic();
                break;
            case THREAD_FEATURE:
                SmartLog.log("AssetUploader onSelectionFinished() submitting 1st...");
                int threadPicSize = 300;
                destPic = extractPixmapFromSelection(threadPicSize);
                fn = "Drarora/scratch/uploadThreadFeature_Tn.nqjpg";
                f = engine.assetCacher.resolveFileScratch(fn);
                engine.actionResolver.writeJpeg(f, destPic);

                destPic = extractPixmapFromSelection(800);
                fn = "Drarora/scratch/uploadThreadFeature_Lg.nqjpg";
                f = engine.assetCacher.resolveFileScratch(fn);
                engine.actionResolver.writeJpeg(f, destPic);

                SmartLog.log("AssetUploader onSelectionFinished() finalizing...");
                engine.game.getFragment(EngineController.FragmentStateType.IMAGE_EDITOR).close();
                setThreadFeaturePicUploadScheduled(true);
                engine.game.notifyNewThreadFragmentOfPic();
                SmartLog.log("AssetUploader onSelectionFinished() DONE!");
                break;
            case RESPONSE_FEATURE:
                int respPicAppSize = 550;
                destPic = extractPixmapFromSelection(respPicAppSize);
                fn = "Drarora/scratch/uploadRespFeature_Tn.nqjpg";
                f = engine.assetCacher.resolveFileScratch(fn);
                engine.actionResolver.writeJpeg(f, destPic);

                destPic = extractPixmapFromSelection(970);
                fn = "Drarora/scratch/uploadRespFeature_Lg.nqjpg";
                f = engine.assetCacher.resolveFileScratch(fn);
                engine.actionResolver.writeJpeg(f, destPic);


                engine.game.getFragment(EngineController.FragmentStateType.IMAGE_EDITOR).close();
                setResponseFeaturePicUploadScheduled(true);
                engine.game.notifyNewResponseFragmentOfPic();
                break;
            case CUSTOM_ROOM_MAIN:
                destPic = extractPixmapFromSelection(450);
                fn = "Drarora/scratch/uploadCustomRoomMain_Tn.nqjpg";
                f = engine.assetCacher.resolveFileScratch(fn);
                engine.actionResolver.writeJpeg(f, destPic);

                destPic = extractPixmapFromSelection(1000);
                fn = "Drarora/scratch/uploadCustomRoomMain_Lg.nqjpg";
                f = engine.assetCacher.resolveFileScratch(fn);
                engine.actionResolver.writeJpeg(f, destPic);
                engine.game.getFragment(EngineController.FragmentStateType.IMAGE_EDITOR).close();
                setCustomRoomMainPicUploadScheduled(true);
                engine.game.notifyNewCustomRoomFragmentOfPic();
                break;
            case CUSTOM_ROOM_BG:
                // Both room background extractions go to the secondary texture, leaving the main
                // room picture's preview in destPicTexture; the flag is cleared at the end of the
                // branch.
                isSecondarySelection = true;
                destPic = extractPixmapFromSelection(350);
                fn = "Drarora/scratch/uploadCustomRoomBg_Tn.nqjpg";
                f = engine.assetCacher.resolveFileScratch(fn);
                engine.actionResolver.writeJpeg(f, destPic);

                destPic = extractPixmapFromSelection(1000);
                fn = "Drarora/scratch/uploadCustomRoomBg_Lg.nqjpg";
                f = engine.assetCacher.resolveFileScratch(fn);
                engine.actionResolver.writeJpeg(f, destPic);
                engine.game.getFragment(EngineController.FragmentStateType.IMAGE_EDITOR).close();
                setCustomRoomBgPicUploadScheduled(true);
                engine.game.notifyNewCustomRoomFragmentOfBGPic();
                isSecondarySelection = false;
                break;
            case CUSTOM_ROOM_ADDITIONAL_BG:
                // Additional backgrounds use the primary texture and set no upload flag;
                // checkCustomRoomBgLivePicUpload uploads their files.
                isSecondarySelection = false;
                destPic = extractPixmapFromSelection(350);
                fn = "Drarora/scratch/uploadCustomRoomBgLive_Tn.nqjpg";
                f = engine.assetCacher.resolveFileScratch(fn);
                engine.actionResolver.writeJpeg(f, destPic);

                destPic = extractPixmapFromSelection(1000);
                fn = "Drarora/scratch/uploadCustomRoomBgLive_Lg.nqjpg";
                f = engine.assetCacher.resolveFileScratch(fn);
                engine.actionResolver.writeJpeg(f, destPic);
                engine.game.getFragment(EngineController.FragmentStateType.IMAGE_EDITOR).close();
                engine.game.notifyEditCustomRoomFragmentOfBGPic();
                isSecondarySelection = false;
                break;
        }
    }

    /**
     * Draws the picture, darkens everything outside the crop with four 70% black panes (left, top,
     * right, bottom), outlines the crop with yellow strips 1% of the smaller screen side thick,
     * then draws the handles. The left and right panes reach a thin margin above and below the
     * crop so they meet the top and bottom panes. On desktop the latest extraction preview is
     * drawn in the bottom-left corner.
     */
    public void renderEditor(SpriteBatch batch, Rectangle drawRect, float delta) {
        batch.draw(sourcePicTexture, sourceDrawRect.x, sourceDrawRect.y, sourceDrawRect.width, sourceDrawRect.height);
        batch.setColor(0, 0, 0, 0.7f);
        float dot = engine.mindim * 0.0023f;
        batch.draw(engine.game.assetProvider.pane, 0, selectionDraw.y - dot, selectionDraw.x, selectionDraw.height + dot * 2);
        batch.draw(engine.game.assetProvider.pane, 0, selectionDraw.y + selectionDraw.height, engine.width, engine.height - (selectionDraw.y + selectionDraw.height));
        batch.draw(engine.game.assetProvider.pane, selectionDraw.x + selectionDraw.width, selectionDraw.y - dot, engine.width - (selectionDraw.x + selectionDraw.width), selectionDraw.height + dot * 2);
        batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, selectionDraw.y);
        float dot2 = engine.mindim * 0.01f;
        batch.setColor(1, 1, 0, 0.4f);
        batch.draw(engine.game.assetProvider.pane, selectionDraw.x, selectionDraw.y, dot2, selectionDraw.height);
        batch.draw(engine.game.assetProvider.pane, selectionDraw.x, selectionDraw.y + selectionHeight - dot2, selectionDraw.width, dot2);
        batch.draw(engine.game.assetProvider.pane, selectionDraw.x + selectionWidth - dot2, selectionDraw.y, dot2, selectionDraw.height);
        batch.draw(engine.game.assetProvider.pane, selectionDraw.x, selectionDraw.y, selectionDraw.width, dot2);
        cornerBL.render(batch, delta);
        cornerTL.render(batch, delta);
        cornerBR.render(batch, delta);
        cornerTR.render(batch, delta);
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (destPicTexture != null) {
                batch.draw(destPicTexture, 0, 0, engine.mindim * 0.3f, engine.mindim * 0.3f);
            }
        }
    }

    /**
     * Returns a new pixmap holding the input turned by the given angle; the caller owns and
     * disposes both. The offsets reduce to: pixel (x, y) lands at (x, y) for 0, (y, width-1-x) for
     * 90, (width-1-x, height-1-y) for 180 and (height-1-y, x) for 270. A 4x2 input at 90 becomes
     * 2x4, and its pixel (0, 0) lands at (0, 3).
     */
    public Pixmap rotatePixmap2(Pixmap in, int nDegreesCW) {
        SmartLog.logMethod();
        int width = in.getWidth();
        int height = in.getHeight();
        int newWidth = width, newHeight = height;
        if (nDegreesCW == 90 || nDegreesCW == -90 || nDegreesCW == 270) {
            newWidth = height;
            newHeight = width;
        }
        Pixmap out = new Pixmap(newWidth, newHeight, in.getFormat());
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        int halfNewWidth = newWidth / 2;
        int halfNewHeight = newHeight / 2;

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int newX = 0, newY = 0;
                int offX = halfWidth - x;
                int offY = halfHeight - y;
                switch (nDegreesCW) {
                    case 0:
                        newX = halfNewWidth - offX;
                        newY = halfNewHeight - offY;
                        break;
                    case 90:
                        newX = halfNewWidth - offY;
                        newY = width - 1 - x;
                        break;
                    case 180:
                        newX = width - 1 - x;
                        newY = height - 1 - y;
                        break;
                    case 270:
                        newX = height - 1 - y;
                        newY = halfNewHeight - offX;
                        break;
                }
                // Copies one pixel at a time, so cost grows with the pixel count of the input.
                out.drawPixel(newX, newY, in.getPixel(x, y));
            }
        }
        return out;
    }

    public void setCurrentPicOrientation(int n) {
        currentPicOrientation = n;
    }

    public void setCustomRoomBgPicUploadScheduled(boolean customRoomBgPicUploadScheduled) {
        this.customRoomBgPicUploadScheduled = customRoomBgPicUploadScheduled;
    }

    public void setCustomRoomMainPicUploadScheduled(boolean customRoomMainPicUploadScheduled) {
        this.customRoomMainPicUploadScheduled = customRoomMainPicUploadScheduled;
    }

    public void setEditAreaHeight(float height) {
        editAreaHeight = height;
    }

    public void setPostFeaturePicUploadScheduled(boolean postFeaturePicUploadScheduled) {
        this.postFeaturePicUploadScheduled = postFeaturePicUploadScheduled;
    }

    public void setProfPicCanvas(Pixmap sourceDrawPic) {
        this.sourceDrawPic = sourceDrawPic;
    }

    public void setResponseFeaturePicUploadScheduled(boolean responseFeaturePicUploadScheduled) {
        this.responseFeaturePicUploadScheduled = responseFeaturePicUploadScheduled;
    }

    public void setSourcePicTexture(Texture sourcePicTexture) {
        this.sourcePicTexture = sourcePicTexture;
    }

    public void setThreadFeaturePicUploadScheduled(boolean threadFeaturePicUploadScheduled) {
        this.threadFeaturePicUploadScheduled = threadFeaturePicUploadScheduled;
    }

    public void setTransparencyUpload(boolean b) {
        useTransparentUpload = b;
    }

    /**
     * Runs once per frame. Every handle gets the frame's input first, and any hit stops the
     * picture gestures; the first pressed handle in dots order then follows the finger. With no
     * handle involved, a touch on the crop while idle recenters the crop, and a fresh touch
     * elsewhere below the top 18% starts a drag, or a pinch if a second finger is down. A drag
     * becomes a pinch when a second finger appears; a pinch ends when it lifts, and the remaining
     * finger does nothing until a new touch begins.
     */
    public void updateEditorInput() {
        boolean anyDotTouched = false;
        for (int i = 0; i < dots.size(); i++) {
            Button but = dots.get(i);
            if (but.checkInputWide(2, 2)) {
                anyDotTouched = true;
            }
        }
        for (int i = 0; i < dots.size(); i++) {
            Button but = dots.get(i);
            if (but.depressed) {
                if (Gdx.input.justTouched()) {
                    // Input y counts down from the top, so it is flipped to match the bottom-up
                    // coordinates of the rectangles.
                    thisTouch.x = Gdx.input.getX();
                    thisTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
                } else if (Gdx.input.isTouched()) {
                    thisTouch.x = Gdx.input.getX();
                    thisTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
                }
                updateSelectionSquareFromMovedDot(but);
                anyDotTouched = true;
                break;
            }
        }
        if (!anyDotTouched) {
            boolean touchedThisFrame = false;
            boolean firstTouch = false;
            if (Gdx.input.justTouched()) {
                firstTouch = true;
                thisTouch.x = Gdx.input.getX();
                thisTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
                touchedThisFrame = true;
            } else if (Gdx.input.isTouched()) {
                thisTouch.x = Gdx.input.getX();
                thisTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
                touchedThisFrame = true;
            }
            boolean doubleTouch = false;
            if (Gdx.input.isTouched(1)) {
                doubleTouch = true;
                thisTouch2.x = Gdx.input.getX(1);
                thisTouch2.y = Gdx.graphics.getHeight() - Gdx.input.getY(1);
            }
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    Gdx.input.setInputProcessor(inputProcessor);
                }
                // On desktop the mouse wheel zooms: the last scroll value times -0.01 is the zoom
                // step, so a value of 5 zooms out by 0.05.
                float scrollAmount = (float) inputProcessor.getLastScrolled() * -0.01f;
                if (scrollAmount != 0) {
                    onPinchZoom(scrollAmount);
                }
            }
            if (touchedThisFrame) {
                // A touch inside the crop moves the crop only while no picture gesture is running,
                // so a drag that passes over the crop keeps moving the picture.
                if (selectionDraw.contains(thisTouch) && !draggingImage&& !pinchingImage) {
                    centerSelectionOnTouch();
                } else if (draggingImage) { //check double touch transition:
                    if (doubleTouch) {
                        pinchingImage = true;
                        draggingImage = false;
                        lastPinchDist = 0;
                    } else {
                        dragSourceRect();
                    }
                } else if (pinchingImage) { //check single touch transition.
                    if (doubleTouch == false) {
                        pinchingImage = false;
                    } else {
                        pinchSourceRect();
                    }
                } else {
                    if (firstTouch && thisTouch.y < engine.height * 0.82f) { //touches in the top 18% don't start a drag.
                        //check double touch transition:
                        if (doubleTouch) {
                            pinchingImage = true;
                            lastPinchDist = 0;
                        } else {
                            draggingImage = true;
                        }
                    }
                }
            } else {
                //reset for next touch:
                draggingImage = false;
                pinchingImage = false;
                lastPinchDist = 0;
            }
        }
        // Stored every frame, handle drags included, so the next frame's drag delta is measured
        // from this frame.
        lastTouch.x = thisTouch.x;
        lastTouch.y = thisTouch.y;
        lastTouch2.x = thisTouch2.x;
        lastTouch2.y = thisTouch2.y;
    }

    /**
     * Centers each handle on its corner; all four use cornerBL's width for the offset, so 81 px
     * handles sit 40.5 px left of and below each corner point.
     */
    public void updateSelectionDots() {
        cornerBL.set(selectionDraw.x - cornerBL.bounds.width * 0.5f, selectionDraw.y - cornerBL.bounds.width * 0.5f);
        cornerTL.set(selectionDraw.x - cornerBL.bounds.width * 0.5f, selectionDraw.y + selectionDraw.height - cornerBL.bounds.width * 0.5f);
        cornerTR.set(selectionDraw.x + selectionDraw.width - cornerBL.bounds.width * 0.5f, selectionDraw.y + selectionDraw.height - cornerBL.bounds.width * 0.5f);
        cornerBR.set(selectionDraw.x + selectionDraw.width - cornerBL.bounds.width * 0.5f, selectionDraw.y - cornerBL.bounds.width * 0.5f);
    }

    /**
     * Wraps an angle by whole turns: negatives are raised to 0 or more, then anything above 270 is
     * lowered by whole turns. Multiples of 90 end in 0, 90, 180 or 270 (-90 gives 270, 450 gives
     * 90); other values can end outside that range, for example 300 gives -60.
     */
    public int getNormalizedRotation(int exifOrientation) {
        while (exifOrientation < 0) {
            exifOrientation += 360;
        }
        while (exifOrientation > 270) {
            exifOrientation -= 360;
        }
        return exifOrientation;
    }
}
