/*
 * Draws an admin screen that shows moderated users in a grid and handles its mouse input. Two
 * togglable category buttons choose which list to request page by page through
 * engine.actionResolver: users whose picture was removed, or muted users. The resulting list
 * arrives through scheduleGridUpdate. Right-click toggles multi-selection on avatars, while a
 * normal avatar click focuses one user, reports it to the AdminController and shows that user's
 * moderator in a side panel. render sets each avatar's input bounds, which updateInput then
 * hit-tests, and selectedUsers is rebuilt from the selection flags of gridUsers.
 */
package com.briradex.engine.admin.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.UserCGAdmin;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.element.Button;

import java.util.ArrayList;
import java.util.List;

public class UserModeratedView {
    EngineController engine;
    AdminController admin;

    Button hiddenPicUsers;
    Button mutedUsers;

    /**
     * Avatar side length, set in init to 7% of engine.mindim; it also sets the grid pitch and the
     * size of the selection marker.
     */
    float gridAvatarWidth;

    Button selectAll;
    Button next;
    Button last;

    /**
     * Target state for the next select-all press; it is not reset when users are deselected one by
     * one, so a press can deselect everyone even when nothing is selected.
     */
    boolean allSelected;

    /**
     * Zero-based page index passed to the lookups; renderMod shows it plus one.
     */
    int currentPage;

    List<UserCGAdmin> gridUsers;
    /**
     * Derived from gridUsers by updateSelectedList, in grid order; call that method after changing
     * any selection flag so this list and the on-screen count stay in step.
     */
    List<UserCGAdmin> selectedUsers;

    /**
     * Latch that makes a held right button toggle selection once per press rather than once per
     * frame.
     */
    boolean rightClickDown;

    /**
     * The grid user last clicked and its moderator; updateInput sets both together, so a non-null
     * moderatedFocusUser implies moderatorFocusUser is set too.
     */
    UserCGAdmin moderatedFocusUser;
    UserCGAdmin moderatorFocusUser;

    public UserModeratedView(EngineController engine, AdminController admin) {
        this.engine = engine;
        this.admin = admin;

        this.gridUsers = new ArrayList<UserCGAdmin>();
        this.selectedUsers = new ArrayList<UserCGAdmin>();
    }

    /**
     * Deselects only users currently listed, then rebuilds the list; users already deselected need
     * no reset.
     */
    private void clearSelectedList() {
        for (UserCGAdmin gridUser : selectedUsers) {
            gridUser.setSelected(false);
        }

        updateSelectedList();
    }

    /**
     * Draws the focus panel at 74% of the width; it draws nothing until an avatar has been
     * clicked.
     */
    private void renderModeratedZone(SpriteBatch sb, float dt) {

        if (moderatedFocusUser == null) return;

        float x = engine.width * .74f;
        float y = engine.height * .82f;

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * .65f);
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);

        engine.game.assetProvider.fontMain.draw(sb, "moderated by: ", x + engine.width * 0f, y + engine.height * .12f, engine.width * .25f, Align.topLeft, true);
        // The text wrap widths split the panel: the left column holds name, time and moderator
        // avatar, and the comments start 13% of the width further right.
        engine.game.assetProvider.fontMain.draw(sb, "" + moderatorFocusUser.user.getTrimmedUsername(), x + engine.width * .0f, y + engine.height * .10f, engine.width * .072f, Align.topRight, true);
        engine.game.assetProvider.fontMain.draw(sb, "" + moderatedFocusUser.lastFocusedAction.pretty_action_time, x + engine.width * .0f, y + engine.height * .05f, engine.width * .25f * .4f, Align.topRight, true);
        engine.game.assetProvider.fontMain.draw(sb, "mod comments: " + moderatedFocusUser.lastFocusedAction.mod_comments, x + engine.width * .13f, y + engine.height * .12f, engine.width * .25f * .6f, Align.topLeft, true);
        moderatorFocusUser.user.avatar.render(sb, dt, x +  engine.width * .08f, y +  engine.height * .06f, engine.mindim * .07f);
    }

    private void updateFocusModeratedZone(UserCGAdmin gridUser) {
        moderatedFocusUser = gridUser;
    }

    /**
     * Rebuilds selectedUsers from scratch by scanning the current grid, so a user no longer in
     * gridUsers drops out on the next call.
     */
    private void updateSelectedList() {
        selectedUsers.clear();

        for (UserCGAdmin gridUser : gridUsers) {
            if (gridUser.isSelected()) {
                selectedUsers.add(gridUser);
            } else {
                if (selectedUsers.contains(gridUser)) {
                    selectedUsers.remove(gridUser);
                }
            }
        }
    }

    /**
     * Must run before render or updateInput, since both dereference the buttons built here.
     */
    public void init() {
        gridAvatarWidth = engine.mindim * .07f;

        allSelected = false;

        currentPage = 0;

        hiddenPicUsers = new Button(engine, engine.width * 0.05f, engine.height * 0.88f, engine.width * 0.12f, engine.height * 0.05f,false);
        hiddenPicUsers.setTexture(engine.game.assetProvider.buttonShaded);
        hiddenPicUsers.setIconShrinker(0.2f);
        hiddenPicUsers.setColor(Color.WHITE);
        hiddenPicUsers.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        hiddenPicUsers.setWobbleReact(true);
        hiddenPicUsers.setLabel("removed pic");
        hiddenPicUsers.setSound(engine.game.assetProvider.buttonSound);
        hiddenPicUsers.setTextAlignment(Align.center);
        hiddenPicUsers.setTogglable(true);

        mutedUsers = new Button(engine, engine.width * 0.19f, engine.height * 0.88f, engine.width * 0.12f, engine.height * 0.05f,false);
        mutedUsers.setTexture(engine.game.assetProvider.buttonShaded);
        mutedUsers.setIconShrinker(0.2f);
        mutedUsers.setColor(Color.WHITE);
        mutedUsers.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        mutedUsers.setWobbleReact(true);
        mutedUsers.setLabel("muted");
        mutedUsers.setSound(engine.game.assetProvider.buttonSound);
        mutedUsers.setTextAlignment(Align.center);
        mutedUsers.setTogglable(true);

        selectAll = new Button(engine, engine.width * 0.05f, engine.height * 0.82f, engine.width * 0.10f, engine.height * 0.05f,false);
        selectAll.setTexture(engine.game.assetProvider.buttonShaded);
        selectAll.setIconShrinker(0.2f);
        selectAll.setColor(Color.WHITE);
        selectAll.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        selectAll.setWobbleReact(true);
        selectAll.setLabel("select all");
        selectAll.setSound(engine.game.assetProvider.buttonSound);
        selectAll.setTextAlignment(Align.center);

        last = new Button(engine, engine.width * 0.16f, engine.height * 0.82f, engine.width * 0.10f, engine.height * 0.05f,false);
        last.setTexture(engine.game.assetProvider.buttonShaded);
        last.setIconShrinker(0.2f);
        last.setColor(Color.WHITE);
        last.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        last.setWobbleReact(true);
        last.setLabel("last");
        last.setSound(engine.game.assetProvider.buttonSound);
        last.setTextAlignment(Align.center);

        next = new Button(engine, engine.width * 0.27f, engine.height * 0.82f, engine.width * 0.10f, engine.height * 0.05f,false);
        next.setTexture(engine.game.assetProvider.buttonShaded);
        next.setIconShrinker(0.2f);
        next.setColor(Color.WHITE);
        next.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        next.setWobbleReact(true);
        next.setLabel("next");
        next.setSound(engine.game.assetProvider.buttonSound);
        next.setTextAlignment(Align.center);

        // Neither category starts depressed, so next and last only alert until a category button
        // is pressed.
        hiddenPicUsers.depressed = false;
        mutedUsers.depressed = false;
    }

    /**
     * Draws the buttons and status first, then the focus panel, then the grid, so the grid's font
     * and batch colour changes come last.
     */
    public void render(SpriteBatch sb, float dt) {
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);

        renderMod(sb, dt);

        renderModeratedZone(sb, dt);

        float avatarStart = engine.width * .03f;
        float avatarSpread = (gridAvatarWidth * 1.33f);
        int breakpoint = 8;
        float avatarY = engine.height * .69f;

        for (int i = 0; i < gridUsers.size(); ++i) {
            UserCGAdmin gridUser = gridUsers.get(i);

            // Eight avatars per row, with a column pitch of mindim*0.054 plus the avatar width.
            // Example: i = 10 lands in column 2, row 1, at x = avatarStart + 2*(mindim*0.124).
            float x = avatarStart + (i % breakpoint) * ((engine.mindim * .054f) + gridAvatarWidth);
            // Rows step down by 1.33 avatar widths from 69% of the height; the cast keeps the row
            // index a whole number.
            float y = avatarY - ((int)(i / breakpoint)) * avatarSpread;

            engine.game.assetProvider.fontMain.setColor(1,1,1,1);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * .65f);

            sb.setColor(Color.WHITE);

            // Input bounds follow the drawn position each frame; the hit tests in updateInput use
            // the bounds from the most recent render.
            gridUser.user.avatar.setInputBounds(x, y, gridAvatarWidth);
            gridUser.user.avatar.render(sb, dt, x, y, gridAvatarWidth);
            engine.game.assetProvider.fontMain.draw(sb, gridUser.user.username, x, y - (0.005f * engine.mindim), engine.mindim * .08f,  Align.center, true);

            if (gridUser.isSelected()) {
                sb.setColor(Color.GREEN);
                // The marker is 1.4 avatar widths wide and shifted back by 0.2 widths, so it
                // overhangs the avatar by 0.2 widths on every side.
                sb.draw(engine.game.assetProvider.checkNo, x - (0.2f * gridAvatarWidth), y - (0.2f * gridAvatarWidth), gridAvatarWidth * 1.4f, gridAvatarWidth * 1.4f);
            }
        }

    }

    public void renderMod(SpriteBatch sb, float dt) {

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);

        // The button labels are drawn in black; the earlier white setting is overwritten before
        // any draw.
        engine.game.assetProvider.fontMain.setColor(0,0,0,1);

        hiddenPicUsers.render(sb, dt);
        hiddenPicUsers.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);

        mutedUsers.render(sb, dt);
        mutedUsers.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);

        selectAll.render(sb, dt);
        selectAll.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);

        last.render(sb, dt);
        last.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);

        next.render(sb, dt);
        next.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);

        // The status lines use yellow at the base scale, reset here because renderText takes its
        // own scale.
        engine.game.assetProvider.fontMain.setColor(1,1,0,1);
        engine.game.assetProvider.fontMain.draw(sb, "users selected: " + selectedUsers.size(), engine.width * .05f, engine.height * .04f, engine.width * .25f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(sb, "page: " + (currentPage + 1), engine.width * .21f, engine.height * .04f, engine.width * .25f, Align.topLeft, true);

    }

    /**
     * Replaces the list reference without copying it, and does not rebuild selectedUsers, so the
     * selected count keeps the old grid's value until the next selection change.
     */
    public void scheduleGridUpdate(List<UserCGAdmin> gridUsers) {
        this.gridUsers = gridUsers;
    }

    public void updateInput(float dt) {

        // release the right-click latch once the button is let go
        if (!Gdx.input.isButtonPressed(Input.Buttons.RIGHT)) {
            rightClickDown = false;
        }

        // Right-click selection is checked before the keyboard-focus guard, so it still works
        // while the admin has keyboard focus.
        if (Gdx.input.isTouched()) {
            if (Gdx.input.isButtonPressed(Input.Buttons.RIGHT)) {

                if (rightClickDown) return;

                for (UserCGAdmin gridUser : gridUsers) {
                    Rectangle bounds = gridUser.user.avatar.avatarBounds;

                    // Gdx reports y from the top of the window, so it is flipped to match the
                    // bottom-up bounds set in render.
                    if (bounds.contains(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY())) {
                        gridUser.setSelected(!gridUser.isSelected());
                        updateSelectedList();
                    }
                }
                // Set even when no avatar was hit, so a held right button stays ignored until it
                // is released.
                rightClickDown = true;
            }
        }

        // Button and avatar clicks are ignored while another admin control holds keyboard focus.
        if (!admin.keyboardFocusGrabbed) {

            // The chosen category is the button left un-depressed: this sets hiddenPicUsers up and
            // mutedUsers down, and next and last read that pairing back.
            if (hiddenPicUsers.checkInput()) {
                clearSelectedList();

                // Switching category always restarts at page 0 and clears the selection before the
                // lookup.
                currentPage = 0;
                engine.actionResolver.adminModPicRemovedUsersLookup(currentPage);

                hiddenPicUsers.depressed = false;
                mutedUsers.depressed = true;
            }

            if (mutedUsers.checkInput()) {
                clearSelectedList();

                currentPage = 0;
                engine.actionResolver.adminModMutedUsersLookup(currentPage);

                hiddenPicUsers.depressed = true;
                mutedUsers.depressed = false;
            }

            if (selectAll.checkInput()) {
                allSelected = !allSelected;

                for (UserCGAdmin gridUser : gridUsers) {
                    gridUser.setSelected(allSelected);
                }

                updateSelectedList();
            }

            if (next.checkInput()) {
                // A category counts as chosen when one button is depressed. Example: after
                // pressing removed pic, mutedUsers is depressed, so the second branch requests
                // pic-removed users for the new page.
                if (hiddenPicUsers.depressed || mutedUsers.depressed) {
                    // No upper bound is checked here, so paging past the last page still issues a
                    // lookup.
                    currentPage += 1;
                    clearSelectedList();

                    if (!mutedUsers.depressed) {
                        engine.actionResolver.adminModMutedUsersLookup(currentPage);
                    } else if (!hiddenPicUsers.depressed) {
                        engine.actionResolver.adminModPicRemovedUsersLookup(currentPage);
                    }
                } else {
                    engine.alertManager.alert("select a moderation category first");
                }
            }

            if (last.checkInput()) {
                if (hiddenPicUsers.depressed || mutedUsers.depressed) {
                    // Pages below 0 are refused with an alert; the page only changes when a
                    // previous page exists.
                    if (currentPage > 0) {
                        currentPage -= 1;
                        clearSelectedList();

                        if (!mutedUsers.depressed) {
                            engine.actionResolver.adminModMutedUsersLookup(currentPage);
                        } else if (!hiddenPicUsers.depressed) {
                            engine.actionResolver.adminModPicRemovedUsersLookup(currentPage);
                        }
                    } else {
                        engine.alertManager.alert("no previous pages, you are on the first");
                    }
                } else {
                    engine.alertManager.alert("select a moderation category first");
                }
            }

            // Skipped while the right button is latched, so a right-click toggle is not also
            // treated as a focus click.
            if (!rightClickDown) {
                for (UserCGAdmin gridUser : gridUsers) {
                    if (gridUser.user.avatar.checkInput()) {
                        // Clearing, then flagging, then rebuilding leaves exactly this user
                        // selected.
                        clearSelectedList();

                        gridUser.setSelected(true);

                        updateSelectedList();

                        // The id is passed as a string, then the admin focus switches to this
                        // user.
                        admin.idUpdate("" + gridUser.user.id);
                        admin.setFocusObject(AdminController.ObjectType.USER, false);

                        // update the moderator aspect of the screen based on lastFocusedAction
                        UserCG user = engine.initializer.getUser(gridUser.lastFocusedAction.user_id_mod);
                        moderatorFocusUser = new UserCGAdmin(user);
                        admin.checkModeratorAvatar(moderatorFocusUser);

                        // Set after moderatorFocusUser so the panel never shows a focused user
                        // without its moderator.
                        updateFocusModeratedZone(gridUser);
                    }
                }
            }
        }

    }
}
