/*
 * Provides a moderation popup for the focused thread, post or response, with buttons to hide or
 * reinstate the item or its picture and a text field for a reason. Each time `open` runs, it reads
 * the report target from the transition manager, resets per-item state, sets the title and content
 * label, and notes whether the item has an image. It then asks the net manager for board
 * moderation info and lays out every widget inside `currentBounds`. The hide buttons ignore input
 * until `updateBoardModReportView` supplies the current hidden flags; that call also recolours and
 * relabels the buttons. `updateInput` then turns a press into a `modHide*` call with the flag
 * inverted, except that reinstating content goes through a general confirmation fragment.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class ReportModBoardFragment extends PopupFragmentBase {

    /**
     * Red tint for the "Remove" state; `buttonColorUndo` is the green tint used once the item or
     * picture is already hidden.
     */
    Color buttonColor;
    Color buttonColorUndo;
    Button close;
    /**
     * False from every `open` until `updateBoardModReportView` runs, and while false neither
     * `removePic` nor `removeContent` reacts to presses.
     */
    boolean blockChecked;
    Label removePicLabel;
    Label removeContentLabel;
    InputField inputField;
    Button removePic;
    Button removeContent;
    String title;
    /**
     * Chooses which focused wall item (thread, post or response) every branch in this class reads;
     * if it matches none of the three, no label text or net call is made.
     */
    ReportFragment.ReportTarget target;
    /**
     * Last hidden states passed to `updateBoardModReportView`; `updateInput` inverts them into the
     * final `modHide*` argument, so each press asks for the opposite of the current state.
     */
    boolean contentHidden;
    boolean contentPicHidden;


    /**
     * Set in `open` when the focused item has an image; gates both drawing and input of the
     * picture button and its label.
     */
    boolean hasPic;

    public ReportModBoardFragment(EngineController engine, EngineController.FragmentStateType fragmentState) {
        super(engine, fragmentState);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void init() {
        super.init();
        // Widgets are built once here with placeholder geometry; `open` repositions all of them,
        // including a second `inputField.set` that replaces this one.
        inputField = new InputField(engine);
        inputField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        inputField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
        inputField.setPlaceholderContent("Additional information");
        inputField.setMaxChars(94);
        inputField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1f));
        inputField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.4f));
        inputField.setBackgroundColor(new Color(0.45f, 0.45f, 0.45f, 1f));
        inputField.setUseShapeBackground(true);

        removePicLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f);
        removePicLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        removePicLabel.setColor(Color.WHITE);
        removePicLabel.setSingleLine(false);
        removePicLabel.setAlign(10);
        removePicLabel.setContent("Hide Picture");
        removePicLabel.setCenterVertically(true);

        removeContentLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f);
        removeContentLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        removeContentLabel.setColor(Color.WHITE);
        removeContentLabel.setSingleLine(false);
        removeContentLabel.setAlign(10);
        removeContentLabel.setContent("Hide Tile");
        removeContentLabel.setCenterVertically(true);

        buttonColor = new Color(1f, 0.1f, 0.1f, 1f);
        buttonColorUndo = new Color(0f, 0.7f, 0f, 1f);

        // Created as a 1x1 button at the origin because the real bounds depend on `currentBounds`,
        // which is only known in `open`.
        removePic = new Button(engine, 0, 0, 1, 1, false);
        removePic.setTexture(engine.game.assetProvider.buttonShaded);
        removePic.setColor(buttonColor);
        removePic.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        removePic.setWobbleReact(true);
        removePic.setTextAlignment(1);
        removePic.setLabel("");
        removePic.setIcon(engine.game.assetProvider.modPic);
        removePic.setIconShrinker(0.12f);
        removePic.setSound(engine.game.assetProvider.buttonSound);

        removeContent = new Button(engine, 0, 0, 1, 1, false);
        removeContent.setTexture(engine.game.assetProvider.buttonShaded);
        removeContent.setColor(buttonColor);
        removeContent.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        removeContent.setWobbleReact(true);
        removeContent.setTextAlignment(1);
        removeContent.setLabel("");
        removeContent.setIcon(engine.game.assetProvider.editIcon);
        removeContent.setIconShrinker(0.12f);
        removeContent.setSound(engine.game.assetProvider.buttonSound);


        // The close button shows only the x-mark texture and carries no label or icon.
        close = new Button(engine, 0, 0, 1f, 1f, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);
    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);
        // The target is fetched on every open, so one fragment instance serves threads, posts and
        // responses alike.
        target = engine.transitionManager.getReportTarget();
        // These resets stop the previous item's picture flag and moderation state from carrying
        // over before fresh info arrives.
        hasPic = false;
        blockChecked = false;
        title = "Report this ";

        if (target == ReportFragment.ReportTarget.THREAD) {
            title += "tile";
            removeContentLabel.setContent("Remove Tile");
            if (engine.wallManager.getFocusWallThread().getThreadFeatureImage() != null) {
                hasPic = true;
            }
            // Requested only after `hasPic` and the label are set, so the popup can already render
            // its "Remove" state while waiting.
            engine.netManager.getBoardModInfo(engine.wallManager.getFocusWallThread());
        } else if (target == ReportFragment.ReportTarget.POST) {
            title += "post";
            removeContentLabel.setContent("Remove Post");
            if (engine.wallManager.getFocusWallPost().getImage() != null) {
                hasPic = true;
            }
            engine.netManager.getBoardModInfo(engine.wallManager.getFocusWallPost());
        } else if (target == ReportFragment.ReportTarget.RESPONSE) {
            title += "response";
            removeContentLabel.setContent("Remove Response");
            if (engine.wallManager.getFocusWallResponse().getImage() != null) {
                hasPic = true;
            }
            engine.netManager.getBoardModInfo(engine.wallManager.getFocusWallResponse());
        }

        // The close button size follows the smaller screen side; for example, with `mindim` 1000
        // the button is 70.2 square, inset 78 from the right edge and 74.1 from the top.
        float inputCloseSize = engine.mindim * 0.078f;

        // Clears any reason typed for a previous item.
        inputField.setContent("");

        // Example: at 1920x1080 landscape the panel is x 384, y 183.6, width 1152, height 734.4;
        // portrait uses a wider, lower panel.
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.2f, engine.height * 0.17f, engine.width * 0.6f, engine.height * 0.68f);
        } else {
            currentBounds.set(engine.width * 0.05f, engine.height * 0.37f, engine.width * 0.9f, engine.height * 0.54f);
        }

        // Both action buttons span the middle 60% of the panel width, with the picture button at
        // 15% of the height and the content button above it at 34%.
        removePic.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.15f, currentBounds.width * 0.6f, currentBounds.height * 0.14f, false);
        removeContent.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.34f, currentBounds.width * 0.6f, currentBounds.height * 0.14f, false);
        // Labels take 70% of their button width, starting a quarter in, so the left part of the
        // button stays clear for the icon.
        removePicLabel.setSize(removePic.bounds.width * 0.7f, removePic.bounds.height * 0.8f);
        removePicLabel.setPosition(removePic.bounds.x + removePic.bounds.width * 0.25f, removePic.bounds.y + removePic.bounds.height * 0.10f);
        removeContentLabel.setSize(removeContent.bounds.width * 0.7f, removeContent.bounds.height * 0.8f);
        removeContentLabel.setPosition(removeContent.bounds.x + removeContent.bounds.width * 0.25f, removeContent.bounds.y + removeContent.bounds.height * 0.10f);

        // Anchored to the panel's top-right corner, so the button follows the panel in both
        // orientations.
        close.set(currentBounds.x + currentBounds.width * 1f - inputCloseSize, currentBounds.y + currentBounds.height * 1f - inputCloseSize * 0.95f, inputCloseSize * 0.9f, inputCloseSize * 0.9f, true);
        close.setWobbleReact(true);
        removePic.setWobbleReact(true);
        removeContent.setWobbleReact(true);

        // The reason field fills 90% of the width, from 60% to 85% of the panel height, above both
        // buttons.
        inputField.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.6f, currentBounds.width * 0.9f, currentBounds.height * 0.25f);
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();

        batch.setColor(1, 1, 1, 0.7f);

        batch.setColor(1, 1, 1, 0.7f);

        // `fontMain` is shared state, so its colour and scale are set here before the buttons
        // draw.
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        // The picture button is skipped entirely when the focused item has no image.
        if (hasPic) {
            removePic.render(batch, delta);
        }
        removeContent.render(batch, delta);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1);
        close.render(batch, delta);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1);
        // The scale changes to the title size only after the buttons have drawn with the small
        // scale.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.9f);


        // Alignment 1 centres the title in a band 70% of the panel width, and wrapping lets long
        // titles fall onto a second line.
        engine.game.assetProvider.fontMain.draw(batch, title, currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.94f, currentBounds.width * 0.7f, 1, true);

        // Labels are drawn after their buttons so the text sits on top of the button texture.
        if (hasPic) {
            removePicLabel.render(batch, delta, 1);
        }
        removeContentLabel.render(batch, delta, 1);
        inputField.render(batch, engine.game.assetProvider.fontInput, delta);

        batch.end();
    }

    /**
     * Takes the current hidden flags for the focused item. A `true` flag turns the matching button
     * green with "Reinstate" text; `false` turns it red with "Remove" text. The call also opens
     * the buttons for input.
     */
    public void updateBoardModReportView(boolean contentData, boolean picData) {
        contentHidden = contentData;
        contentPicHidden = picData;
        blockChecked = true;

        if (contentHidden) {
            removeContent.setColor(buttonColorUndo);
            if (target == ReportFragment.ReportTarget.THREAD) {
                removeContentLabel.setContent("Reinstate Tile");
            } else if (target == ReportFragment.ReportTarget.POST) {
                removeContentLabel.setContent("Reinstate Post");
            } else if (target == ReportFragment.ReportTarget.RESPONSE) {
                removeContentLabel.setContent("Reinstate Response");
            }
        } else {
            removeContent.setColor(buttonColor);
            if (target == ReportFragment.ReportTarget.THREAD) {
                removeContentLabel.setContent("Remove Tile");
            } else if (target == ReportFragment.ReportTarget.POST) {
                removeContentLabel.setContent("Remove Post");
            } else if (target == ReportFragment.ReportTarget.RESPONSE) {
                removeContentLabel.setContent("Remove Response");
            }
        }

        if (contentPicHidden) {
            removePic.setColor(buttonColorUndo);
            if (target == ReportFragment.ReportTarget.THREAD) {
                removePicLabel.setContent("Reinstate Tile Pic");
            } else if (target == ReportFragment.ReportTarget.POST) {
                removePicLabel.setContent("Reinstate Post Pic");
            } else if (target == ReportFragment.ReportTarget.RESPONSE) {
                removePicLabel.setContent("Reinstate Response Pic");
            }

        } else {
            removePic.setColor(buttonColor);
            if (target == ReportFragment.ReportTarget.THREAD) {
                removePicLabel.setContent("Remove Tile Pic");
            } else if (target == ReportFragment.ReportTarget.POST) {
                removePicLabel.setContent("Remove Post Pic");
            } else if (target == ReportFragment.ReportTarget.RESPONSE) {
                removePicLabel.setContent("Remove Response Pic");
            }
        }
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        // Once one control acts, `allowProceed` stops every later control in this frame, so the
        // close button wins over the others.
        boolean allowProceed = true;

        // The text field takes input every frame, before any button is checked.
        inputField.updateInput(delta, false);

        if (allowProceed) {
            if (close.checkInputWide()) {
                close();
                allowProceed = false;
            }
        }

        if (allowProceed) {
            // Both gates are needed: no image means there is no picture to act on, and without
            // `blockChecked` the hidden state is still unknown.
            if (hasPic && blockChecked) {
                if (removePic.checkInput()) {
                    close();
                    allowProceed = false;
                    if (target == ReportFragment.ReportTarget.THREAD) {
                        // The third argument is true here and false in the content branch. The
                        // last argument is the inverse of the picture's hidden state; for example,
                        // a hidden picture (true) sends false.
                        engine.netManager.modHideThread(engine.wallManager.getFocusWallThread(), inputField.getContent(), true, !(contentPicHidden));
                        close();
                    } else if (target == ReportFragment.ReportTarget.POST) {
                        engine.netManager.modHidePost(engine.wallManager.getFocusWallPost(), inputField.getContent(), true, !(contentPicHidden));
                        close();
                    } else if (target == ReportFragment.ReportTarget.RESPONSE) {
                        engine.netManager.modHideResponse(engine.wallManager.getFocusWallResponse(), inputField.getContent(), true, !(contentPicHidden));
                        close();
                    }
                }
            }
        }

        if (allowProceed) {
            if (blockChecked && removeContent.checkInput()) {
                close();
                allowProceed = false;
                // Reinstating content is not sent from here. A general fragment asks for
                // confirmation, and only the reason text and the focused item are stored for it.
                if (contentHidden) {
                    engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_UNHIDE_CONTENT"));
                    engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.UNHIDE_CONTENT_ARE_YOU_SURE);
                    engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
                    engine.initializer.setModReason(inputField.getContent());
                    if (target == ReportFragment.ReportTarget.THREAD) {
                        engine.netManager.setPendingWallContent(engine.wallManager.getFocusWallThread());
                    } else if (target == ReportFragment.ReportTarget.POST) {
                        engine.netManager.setPendingWallContent(engine.wallManager.getFocusWallPost());
                    } else if (target == ReportFragment.ReportTarget.RESPONSE) {
                        engine.netManager.setPendingWallContent(engine.wallManager.getFocusWallResponse());
                    }
                } else {
                    // On this path the content is visible, so `!contentHidden` is always true and
                    // the request asks to hide the item with the typed reason.
                    if (target == ReportFragment.ReportTarget.THREAD) {
                        engine.netManager.modHideThread(engine.wallManager.getFocusWallThread(), inputField.getContent(), false, !(contentHidden));
                        close();
                    } else if (target == ReportFragment.ReportTarget.POST) {
                        engine.netManager.modHidePost(engine.wallManager.getFocusWallPost(), inputField.getContent(), false, !(contentHidden));
                        close();
                    } else if (target == ReportFragment.ReportTarget.RESPONSE) {
                        engine.netManager.modHideResponse(engine.wallManager.getFocusWallResponse(), inputField.getContent(), false, !(contentHidden));
                        close();
                    }
                }

            }
        }
    }
}
