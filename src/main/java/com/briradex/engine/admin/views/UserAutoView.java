/*
 * Shows an admin grid of user avatars with a per-user flag count, and lets the operator select
 * users, page through results and act on them from a right-click menu. init() must run first
 * because it builds every button and the menu bounds. After that, updateInput and render are each
 * called per frame. Selection lives on each UserCGAdmin's own flag, and selectedUsers is rebuilt
 * from gridUsers after every change. Page changes only ask actionResolver for a lookup, and a new
 * grid arrives through updateUserPicSelection. While the right-click menu is visible, updateInput
 * routes input only to the menu.
 */
package com.briradex.engine.admin.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.UserCGAdmin;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.element.Button;

import java.util.ArrayList;
import java.util.List;

public class UserAutoView {
	EngineController engine;
	AdminController admin;
	
	Button search;
	
	Button picsButton;
	Button selectAll;
	Button next;
	Button last;
	
	/**
	 * Flips on each select-all press and decides whether that press selects or clears every grid
	 * user; init resets it to false, and paging does not.
	 */
	boolean allSelected;
	
	/**
	 * Zero-based page index, shown to the user as currentPage+1; the last button keeps it at or
	 * above 0, while next increments it with no limit in this class.
	 */
	int currentPage;
	
	/**
	 * Checked at the start of each render; when true, render calls clearInputFields before
	 * drawing.
	 */
	boolean fieldClearScheduled;
	
	/**
	 * Set in init to 7% of engine.mindim and reused for avatar size, row pitch (1.33 times this)
	 * and the size of the selection marker.
	 */
	float gridAvatarWidth;
	
	List<InputField> inputFields;
	
	// menu toggles
	boolean menuBanVisible;
	/**
	 * Controls whether the second menu column (the three ban buttons) is drawn; set by the Ban
	 * button and cleared by hideMenu.
	 */
	boolean menuBanCheckVisible;
	boolean menuVisible;
	
	// delete user
	public boolean deleteUserOpen;
	Button deleteUserYes;
	Button deleteUserNo;
			
	Button menuFocus;
	Button menuBan;
	Button menuDeletePic;
	Button menuDeleteReport;
	Button menudeleteAllReports;
	
	Button menuBanIMEI;
	Button menuBanUUID;
	Button menuBanEmail;
	
	/**
	 * Created in initMenu and moved by openRightClickMenu; it is in y-up screen space, which is
	 * why every pointer test flips getY with the graphics height.
	 */
	Rectangle menuBounds;
	
	/**
	 * Latch so a held right button acts once per press: set after the first handled frame and
	 * cleared only when the right button is up; while set it also blocks left-click avatar
	 * focusing.
	 */
	boolean rightClickDown;
	
	/**
	 * Picks which flag count render prints beside each avatar; init sets GENERAL, which matches no
	 * switch case, so the labels stay empty until the pics button switches to PICTURE.
	 */
	AdminController.FlagType focusFlagType;
		
	/**
	 * Derived list: always rebuilt from gridUsers' selection flags, so its order is grid order and
	 * get(0) is the first selected user in that order.
	 */
	List<UserCGAdmin> selectedUsers;
	/**
	 * Replaced wholesale by updateUserPicSelection, which stores the given list reference itself.
	 */
	List<UserCGAdmin> gridUsers;

	/**
	 * Only stores the controllers and creates empty lists; buttons and menuBounds are null until
	 * init runs.
	 */
	public UserAutoView(EngineController engine, AdminController admin) {
		this.engine = engine;
		this.admin = admin;
		
		this.gridUsers = new ArrayList<UserCGAdmin>();
		
		this.selectedUsers = new ArrayList<UserCGAdmin>();			
	}
	
	/**
	 * Unselects each currently selected user, then rebuilds, which leaves selectedUsers empty;
	 * users from a previous grid that were still listed are unselected too.
	 */
	private void clearSelectedList() {
		for(UserCGAdmin cgUser : this.selectedUsers) {
			cgUser.setSelected(false);
		}
		
		this.updateSelectedList();
	}
	
	/**
	 * All eight menu buttons start at 0,0 with size 1; openRightClickMenu gives them their real
	 * bounds each time the menu opens, and it also replaces the size of menuBounds set here.
	 */
	private void initMenu() {
		
		this.menuBounds = new Rectangle(0, 0, this.engine.mindim * 0.2f, this.engine.mindim * 0.35f);
		
		Color color = new Color(0.92f, 0.92f, 0.92f, 1.0f);
		// Reddish tint used only for the three ban buttons so that column stands apart from the
		// grey first column.
		Color mColor = new Color(1.0f, 0.9f, 0.9f, 1.0f);
		
		// FOCUS --------------------------------------
		this.menuFocus = new Button(this.engine, 0, 0, 1, 1, false);
		
		this.menuFocus.setTexture(this.engine.game.assetProvider.button);
		
		this.menuFocus.setIconShrinker(0.2f);
		
		this.menuFocus.setColor(color);
		this.menuFocus.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		this.menuFocus.setWobbleReact(true);
		
		this.menuFocus.setLabel("Focus");
		
		this.menuFocus.setSound(this.engine.game.assetProvider.buttonSound);
		
		this.menuFocus.setTextAlignment(Align.topLeft);
		
		// BAN --------------------------------------
		this.menuBan = new Button(this.engine, 0, 0, 1, 1, false);
		
		this.menuBan.setTexture(this.engine.game.assetProvider.button);
		
		this.menuBan.setIconShrinker(0.2f);
		
		this.menuBan.setColor(color);
		this.menuBan.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		this.menuBan.setWobbleReact(true);
		
		this.menuBan.setLabel("Ban");
		
		this.menuBan.setSound(this.engine.game.assetProvider.buttonSound);
		
		this.menuBan.setTextAlignment(Align.topLeft);
		
		// delete Pic --------------------------------------
		this.menuDeletePic = new Button(this.engine, 0, 0, 1, 1, false);
		
		this.menuDeletePic.setTexture(this.engine.game.assetProvider.button);
		
		this.menuDeletePic.setIconShrinker(0.2f);
		
		this.menuDeletePic.setColor(color);
		this.menuDeletePic.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		this.menuDeletePic.setWobbleReact(true);
		
		this.menuDeletePic.setLabel("Delete Picture");
		
		this.menuDeletePic.setSound(this.engine.game.assetProvider.buttonSound);
		
		this.menuDeletePic.setTextAlignment(Align.topLeft);
		
		// delete Report --------------------------------------
		this.menuDeleteReport = new Button(this.engine, 0, 0, 1, 1, false);
		
		this.menuDeleteReport.setTexture(this.engine.game.assetProvider.button);
		
		this.menuDeleteReport.setIconShrinker(0.2f);
		
		this.menuDeleteReport.setColor(color);
		this.menuDeleteReport.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		this.menuDeleteReport.setWobbleReact(true);
		
		this.menuDeleteReport.setLabel("Delete Report");
		
		this.menuDeleteReport.setSound(this.engine.game.assetProvider.buttonSound);
		
		this.menuDeleteReport.setTextAlignment(Align.topLeft);
		
		// delete all reports --------------------------------------
		this.menudeleteAllReports = new Button(this.engine, 0, 0, 1, 1, false);
		
		this.menudeleteAllReports.setTexture(this.engine.game.assetProvider.button);
		
		this.menudeleteAllReports.setIconShrinker(0.2f);
		
		this.menudeleteAllReports.setColor(color);
		this.menudeleteAllReports.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		this.menudeleteAllReports.setWobbleReact(true);
		
		this.menudeleteAllReports.setLabel("Delete All Reports");
		
		this.menudeleteAllReports.setSound(this.engine.game.assetProvider.buttonSound);
		
		this.menudeleteAllReports.setTextAlignment(Align.topLeft);
		
		// ban IMEI ----------------------------------------------
		this.menuBanIMEI = new Button(this.engine, 0, 0, 1, 1, false);
		
		this.menuBanIMEI.setTexture(this.engine.game.assetProvider.button);
		
		this.menuBanIMEI.setIconShrinker(0.2f);
		
		this.menuBanIMEI.setColor(mColor);
		this.menuBanIMEI.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		this.menuBanIMEI.setWobbleReact(true);
		
		this.menuBanIMEI.setLabel("Ban IMEI");
		
		this.menuBanIMEI.setSound(this.engine.game.assetProvider.buttonSound);
		
		this.menuBanIMEI.setTextAlignment(Align.topLeft);
		
		// ban UUID ----------------------------------------------
		this.menuBanUUID = new Button(this.engine, 0, 0, 1, 1, false);
		
		this.menuBanUUID.setTexture(this.engine.game.assetProvider.button);
		
		this.menuBanUUID.setIconShrinker(0.2f);
		
		this.menuBanUUID.setColor(mColor);
		this.menuBanUUID.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		this.menuBanUUID.setWobbleReact(true);
		
		this.menuBanUUID.setLabel("Ban UUID");
		
		this.menuBanUUID.setSound(this.engine.game.assetProvider.buttonSound);
		
		this.menuBanUUID.setTextAlignment(Align.topLeft);
		
		// ban Email ----------------------------------------------
		this.menuBanEmail = new Button(this.engine, 0, 0, 1, 1, false);
		
		this.menuBanEmail.setTexture(this.engine.game.assetProvider.button);
		
		this.menuBanEmail.setIconShrinker(0.2f);
		
		this.menuBanEmail.setColor(mColor);
		this.menuBanEmail.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		this.menuBanEmail.setWobbleReact(true);
		
		this.menuBanEmail.setLabel("Ban Email");
		
		this.menuBanEmail.setSound(this.engine.game.assetProvider.buttonSound);
		
		this.menuBanEmail.setTextAlignment(Align.topLeft);		
	}
	
	private void openMenuBan() {
		this.menuBanVisible = true;
	}
	
	private void openMenuBanCheck() {
		this.menuBanCheckVisible = true;
	}
	
	/**
	 * Open the menu at the x, y AS A LEFT TOP ANCHOR, so to speak
	 */
	private void openRightClickMenu(float x, float y) {
		// Example with mindim 1000: bWidth 190, bHeight 250, bh 40. The menu spans x to x+418 and
		// y-250 to y. mCol = y-12.5, so Focus sits at y-52.5 and each later row is 40 lower, the
		// fifth at y-212.5, still inside the pane. rCol holds the first column's x and lCol, 228
		// further right, the second's.
		this.menuVisible = true;
		
		float bWidth = this.engine.mindim * 0.19f;
		float bHeight = this.engine.mindim * 0.25f;
		
		float buttonPadHoriz = 1.2f;
		
		// The menu hangs below the pointer: its top edge is the click's y, and it grows rightward
		// from the click's x.
		this.menuBounds.set(x, y-bHeight, bWidth * 2.2f, bHeight);
		
		float bh = this.engine.mindim * 0.04f;
		
		float mCol = this.menuBounds.y + this.menuBounds.height * 0.95f;
				
		float rCol = this.menuBounds.x + this.menuBounds.width * 0.05f;
		float lCol = rCol + bWidth * buttonPadHoriz;
		
		// Shifts rows two to five of the first column right by 0.7% of mindim, so only Focus sits
		// flush with the column start.
		float buttonShaver =  this.engine.mindim * 0.007f;
				
		this.menuFocus.set(rCol, mCol - bh, bWidth, bh, false);
		this.menuBan.set(rCol + buttonShaver, mCol - 2*bh, bWidth, bh, false);
		this.menuDeletePic.set(rCol + buttonShaver, mCol - 3*bh, bWidth, bh, false);
		this.menuDeleteReport.set(rCol + buttonShaver, mCol - 4*bh, bWidth, bh, false);
		this.menudeleteAllReports.set(rCol + buttonShaver, mCol - 5*bh, bWidth, bh, false);
		this.menuBanIMEI.set(lCol, mCol - bh, bWidth, bh, false);
		this.menuBanUUID.set(lCol, mCol - 2*bh, bWidth, bh, false);
		this.menuBanEmail.set(lCol, mCol - 3*bh, bWidth, bh, false);
		
	}
	
	/**
	 * Drawn last in render so the pane and buttons overlay the grid. The first column always shows
	 * when the menu is visible; the ban column shows only after Ban was pressed.
	 */
	private void renderMenu(SpriteBatch batch, float delta) {
		if(this.menuVisible) {
			batch.setColor(Color.WHITE);	
			
			batch.draw(this.engine.game.assetProvider.pane, this.menuBounds.x, this.menuBounds.y, this.menuBounds.width, this.menuBounds.height);
			
			this.engine.game.assetProvider.fontMain.setColor(Color.BLACK);
			this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleXXSmall);
			
			this.menuFocus.render(batch, delta);
			this.menuFocus.renderText(batch, this.engine.game.assetProvider.fontMain, 0.75f, this.engine.game.assetProvider.fontScaleXXSmall);
			
			this.menuBan.render(batch, delta);
			this.menuBan.renderText(batch, this.engine.game.assetProvider.fontMain, 0.75f, this.engine.game.assetProvider.fontScaleXXSmall);
			
			this.menuDeletePic.render(batch, delta);
			this.menuDeletePic.renderText(batch, this.engine.game.assetProvider.fontMain, 0.75f, this.engine.game.assetProvider.fontScaleXXSmall);
			
			this.menuDeleteReport.render(batch, delta);
			this.menuDeleteReport.renderText(batch, this.engine.game.assetProvider.fontMain, 0.75f, this.engine.game.assetProvider.fontScaleXXSmall);
			
			this.menudeleteAllReports.render(batch, delta);
			this.menudeleteAllReports.renderText(batch, this.engine.game.assetProvider.fontMain, 0.75f, this.engine.game.assetProvider.fontScaleXXSmall);
			
			if(this.menuBanVisible) {
				this.menuBanIMEI.render(batch, delta);
				this.menuBanIMEI.renderText(batch, this.engine.game.assetProvider.fontMain, 0.75f, this.engine.game.assetProvider.fontScaleXXSmall);
				
				this.menuBanUUID.render(batch, delta);
				this.menuBanUUID.renderText(batch, this.engine.game.assetProvider.fontMain, 0.75f, this.engine.game.assetProvider.fontScaleXXSmall);
				
				this.menuBanEmail.render(batch, delta);
				this.menuBanEmail.renderText(batch, this.engine.game.assetProvider.fontMain, 0.75f, this.engine.game.assetProvider.fontScaleXXSmall);			
			}
		}
	}
	
	/**
	 * Runs each frame only while the menu is visible. Focus and Delete Picture act on the first
	 * selected user and then close the menu. Ban keeps the menu open and reveals the second
	 * column. The report actions run their work on a new thread, off the thread that calls
	 * updateInput.
	 */
	private void updateInputMenu(float delta) {
		
		if(this.menuFocus.checkInput()) {
			if(this.selectedUsers.size() > 0) {
				UserCGAdmin cgUser = this.selectedUsers.get(0);
				
				// here we just grab the first user in the list
				if(cgUser != null) {
					// The admin controller takes the id as a string, built here by concatenating
					// with an empty string.
					this.admin.idUpdate("" + cgUser.user.id);
					
					this.admin.setFocusObject(AdminController.ObjectType.USER, false);
				}
			}
			
			this.hideMenu();
		}
		
		if(this.menuBan.checkInput()) {
			this.openMenuBan();
		}
		
		if(this.menuDeletePic.checkInput()) {
			if(this.selectedUsers.size() > 0) {
				UserCGAdmin cgUser = this.selectedUsers.get(0);
				
				if(cgUser != null) {
					this.engine.actionResolver.adminDeletePic(cgUser.user.id);
				}
			}
			
			this.hideMenu();
		}
		
		if(this.menuDeleteReport.checkInput()) {
			if(this.selectedUsers.size() > 0) {
				if(this.selectedUsers != null) {
					
					Thread thread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							UserAutoView.this.engine.alertManager.alert("does nothing");					
						}
					});
					
					thread.start();
				}
			}
		}		
		
		if(this.menudeleteAllReports.checkInput()) {
			
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
	
					UserAutoView.this.engine.actionResolver.adminDeleteAllAutoPicRemovals();					
				}
			});

			thread.start();			
		}
	}
	
	/**
	 * Clears the list and then adds each grid user whose flag is set, so the result mirrors the
	 * grid exactly and users outside gridUsers never appear.
	 */
	private void updateSelectedList() {
		
		this.selectedUsers.clear();
		
		for(UserCGAdmin cgUser : this.gridUsers) {
			if(cgUser.isSelected()) {
				this.selectedUsers.add(cgUser);
			}
			else {
				if(this.selectedUsers.contains(cgUser)) {
					this.selectedUsers.remove(cgUser);
				}
			}
		}
	}
	
	public void deleteReport(List<UserCGAdmin> reportIDs) {
		
		for(UserCGAdmin reportID : reportIDs) {
			
		}
	}

	/**
	 * Resets all three menu flags together, so the next opening starts with the ban column hidden.
	 */
	public void hideMenu() {
		this.menuVisible = false;
		this.menuBanVisible = false;
		this.menuBanCheckVisible = false;
	}
	
	/**
	 * Builds every control from scratch. Positions and sizes are fractions of engine.width,
	 * engine.height and engine.mindim read at this call. It also resets page, select-all toggle,
	 * menu flags and flag mode.
	 */
	public void init() {
		
		this.gridAvatarWidth = this.engine.mindim * 0.07f;
		
		this.inputFields = new ArrayList<InputField>();
		
		this.allSelected = false;
		
		this.menuVisible = false;
		this.menuBanVisible = false;
		this.menuBanCheckVisible = false;
		
		this.currentPage = 0;
		
		this.initMenu();
				
		this.search = new Button(this.engine, this.engine.width*0.7f, this.engine.height*0.41f, this.engine.width*0.2f, this.engine.height*0.08f, false);
		this.search.setTexture(this.engine.game.assetProvider.buttonShaded);
		this.search.setIconShrinker(0.2f);
		this.search.setColor(new Color(0.1f, 1.0f, 0.1f, 1.0f));
		this.search.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		this.search.setWobbleReact(true);
		this.search.setLabel("search");
		this.search.setSound(this.engine.game.assetProvider.buttonSound);
		this.search.setTextAlignment(Align.center);		
				
		// PICS BUTTON
		this.picsButton = new Button(this.engine, this.engine.width*0.05f, this.engine.height * 0.88f, this.engine.width*0.13f, this.engine.height * 0.05f, false);
		this.picsButton.setTexture(this.engine.game.assetProvider.buttonShaded);
		this.picsButton.setIconShrinker(0.2f);
		this.picsButton.setColor(Color.WHITE);
		this.picsButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		this.picsButton.setWobbleReact(true);
		this.picsButton.setLabel("pic removed/low trust");
		this.picsButton.setSound(this.engine.game.assetProvider.buttonSound);
		this.picsButton.setTextAlignment(Align.center);
		this.picsButton.setTogglable(true);
		
		// SELECT ALL BUTTON
		this.selectAll = new Button(this.engine, this.engine.width*0.05f, this.engine.height * 0.82f, this.engine.width*0.1f, this.engine.height * 0.05f, false);
		this.selectAll.setTexture(this.engine.game.assetProvider.buttonShaded);
		this.selectAll.setIconShrinker(0.2f);
		this.selectAll.setColor(Color.WHITE);
		this.selectAll.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		this.selectAll.setWobbleReact(true);
		this.selectAll.setLabel("select all");
		this.selectAll.setSound(this.engine.game.assetProvider.buttonSound);
		this.selectAll.setTextAlignment(Align.center);		
		
		// LAST BUTTON
		this.last = new Button(this.engine, this.engine.width*0.16f, this.engine.height * 0.82f, this.engine.width*0.1f, this.engine.height * 0.05f, false);
		this.last.setTexture(this.engine.game.assetProvider.buttonShaded);
		this.last.setIconShrinker(0.2f);
		this.last.setColor(Color.WHITE);
		this.last.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		this.last.setWobbleReact(true);
		this.last.setLabel("last");
		this.last.setSound(this.engine.game.assetProvider.buttonSound);
		this.last.setTextAlignment(Align.center);
		
		// NEXT BUTTON
		this.next = new Button(this.engine, this.engine.width*0.27f, this.engine.height * 0.82f, this.engine.width*0.1f, this.engine.height * 0.05f, false);
		this.next.setTexture(this.engine.game.assetProvider.buttonShaded);
		this.next.setIconShrinker(0.2f);
		this.next.setColor(Color.WHITE);
		this.next.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		this.next.setWobbleReact(true);
		this.next.setLabel("next");
		this.next.setSound(this.engine.game.assetProvider.buttonSound);
		this.next.setTextAlignment(Align.center);
		
		float minDim = this.engine.width;
		float fScale = this.engine.game.assetProvider.fontScaleXSmall;
		
		// input fields -----------------------------------------------------------------------------------------------
		for(InputField field : this.inputFields) {
			field.setFontScale(fScale);
			field.setBackgroundTextureRegion(this.engine.game.assetProvider.textFieldBg);
		}
		
		// input fields end -----------------------------------------------------------------------------------------------
		
		// reset mode
		this.focusFlagType = AdminController.FlagType.GENERAL;
		// picsButton is togglable, so its depressed state is forced off here and after each press,
		// and it behaves like a push button.
		this.picsButton.depressed = false;
	}
	
	/**
	 * Draw order is controls and status text, then the avatar grid, then the menu on top. The grid
	 * holds 8 users per row. Example with mindim 1000, width 1600, height 900: gridAvatarWidth 70
	 * and dist 54, so user index 10 (column 2, row 1) sits at offsetX 48+2*124 = 296 and offsetY
	 * 621-93.1 = 527.9; rows run downward.
	 */
	public void render(SpriteBatch batch, float delta) {
		if(this.fieldClearScheduled) {
			this.clearInputFields();
		}
		
		this.engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleXXSmall);
		
		this.renderMod(batch, delta);
		
		int sparseIndex = 0;
		
		for(UserCGAdmin user : this.gridUsers) {
			
			this.engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);	
			this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleXXSmall*0.65f);
			
			float dist = this.engine.mindim * 0.054f;
			
			batch.setColor(Color.WHITE);
			
			float offsetX = this.engine.width * 0.03f + (sparseIndex % 8)*(dist+this.gridAvatarWidth);
			float offsetY = this.engine.height * 0.69f - (sparseIndex / 8)*this.gridAvatarWidth*1.33f;
			
			// Input bounds are refreshed to the drawn position every frame, so the hit tests in
			// updateInput use where the avatar was last drawn.
			user.user.avatar.setInputBounds(offsetX, offsetY, this.gridAvatarWidth);
			user.user.avatar.render(batch, delta, offsetX, offsetY, this.gridAvatarWidth);
			
			this.engine.game.assetProvider.fontMain.draw(batch, user.user.username, offsetX, offsetY - 0.005f * this.engine.mindim, this.engine.mindim * 0.08f, Align.center, true);
			
			sparseIndex++;
			
			String flagLabel = "";
			
			// Only the PICTURE, EXPLICIT, RUDE and ALL modes yield a count; any other flag type
			// leaves the label empty.
			switch(this.focusFlagType) {
				case PICTURE:
					flagLabel = "" + user.flags_pic;
				break;
				
				case EXPLICIT:
					flagLabel = "" + user.flags_expl;
				break;
				
				case RUDE:
					flagLabel = "" + user.flags_rude;
				break;
				
				case ALL:
					flagLabel = "" + user.flags_all;
				break;
			}
			
			this.engine.game.assetProvider.fontMain.setColor(Color.GREEN);
			this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleXSmall);
			
			this.engine.game.assetProvider.fontMain.draw(batch, flagLabel, offsetX + this.gridAvatarWidth*1.05f, offsetY + this.gridAvatarWidth*0.5f, this.engine.mindim * 0.08f, Align.topLeft, true);
			
			// The marker is 1.4 times the avatar size and offset by 0.2 widths on each side, so it
			// is centred on the avatar.
			if(user.isSelected()) {
				batch.setColor(Color.GREEN);
				batch.draw(this.engine.game.assetProvider.checkNo, offsetX - this.gridAvatarWidth*0.2f, offsetY - this.gridAvatarWidth*0.2f, this.gridAvatarWidth*1.4f, this.gridAvatarWidth*1.4f);
			}		
		}
		
		this.renderMenu(batch, delta);
	}
	
	/**
	 * Sets the font to black before drawing the button labels, then to yellow at the smallest
	 * scale for the selection count and page line at the bottom-left.
	 */
	public void renderMod(SpriteBatch batch, float delta) {
		
		this.engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);	
		this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleXXSmall);
		
		this.engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);	
		this.engine.game.assetProvider.fontMain.setColor(Color.BLACK);
		
		this.picsButton.render(batch, delta);
		this.picsButton.renderText(batch, this.engine.game.assetProvider.fontMain, 0.65f, this.engine.game.assetProvider.fontScaleXXSmall*0.8f);		
		
		this.selectAll.render(batch, delta);
		this.selectAll.renderText(batch, this.engine.game.assetProvider.fontMain, 0.75f, this.engine.game.assetProvider.fontScaleXSmall);
		
		this.last.render(batch, delta);
		this.last.renderText(batch, this.engine.game.assetProvider.fontMain, 0.75f, this.engine.game.assetProvider.fontScaleXSmall);
		
		this.next.render(batch, delta);
		this.next.renderText(batch, this.engine.game.assetProvider.fontMain, 0.75f, this.engine.game.assetProvider.fontScaleXSmall);
		
		this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleXXSmall);
		this.engine.game.assetProvider.fontMain.setColor(1, 1, 0, 1);
		
		this.engine.game.assetProvider.fontMain.draw(batch, "users selected: " + this.selectedUsers.size(), this.engine.width * 0.05f, this.engine.height * 0.04f, this.engine.width*0.25f, Align.topLeft, true);
		// The page is shown one-based, so page index 0 reads as "page: 1".
		this.engine.game.assetProvider.fontMain.draw(batch, "page: " + (this.currentPage+1), this.engine.width * 0.21f, this.engine.height * 0.04f, this.engine.width*0.25f, Align.topLeft, true);
	}
	
	private void clearInputFields() {
		
	}
	
	/**
	 * Gdx reports pointer y from the top, while the bounds used here are y-up; each test therefore
	 * uses graphics height minus getY.
	 */
	public void updateInput(float delta) {
				
		// right click //
		if(Gdx.input.isTouched() && Gdx.input.isButtonPressed(Buttons.RIGHT)) {
			// ignore everything while the right button stays held
			if(this.rightClickDown) {
				return;
			}
			
			boolean catchCheck = false;
			
			// Every avatar whose bounds contain the pointer toggles its selection, and
			// selectedUsers is rebuilt after each toggle.
			for(UserCGAdmin user : this.gridUsers) {
				if(user.user.avatar.avatarBounds.contains(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY())) {
					catchCheck = true;
					
					user.setSelected(!user.isSelected());
					
					this.updateSelectedList();
				}
			}
			
			// don't open it if we catch a click
			if(!catchCheck) {
				this.openRightClickMenu(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY());					
			}
			
			this.rightClickDown = true;
		}
		
		if(!Gdx.input.isButtonPressed(Buttons.RIGHT)) {
			this.rightClickDown = false;
		}
		
		// if we leave a clicked open menu, close it //
		if(Gdx.input.isButtonPressed(Buttons.LEFT) && this.menuVisible) {			
			if(!this.menuBounds.contains(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY())) {
				this.hideMenu();	
			}
		}
		
		if(this.menuVisible) {
			// only care about menu
			this.updateInputMenu(delta);
		}
		else {
			// While another admin control holds keyboard focus, none of the grid buttons or avatar
			// clicks react.
			if(!this.admin.keyboardFocusGrabbed) {
				// Switches to picture-flag mode on page 0: the selection is cleared first and then
				// page 0 is requested, since the grid will be replaced.
				if(this.picsButton.checkInput()) {
					this.clearSelectedList();
					
					this.currentPage = 0;
					
					this.focusFlagType = AdminController.FlagType.PICTURE;
					
					this.engine.actionResolver.adminUserAutoPicsLookup(0);
					
					this.picsButton.depressed = false;
				}
				
				if(this.selectAll.checkInput()) {
					this.allSelected = !this.allSelected;
					
					for(UserCGAdmin cgUser : this.gridUsers) {
						cgUser.setSelected(this.allSelected);
					}
					
					this.updateSelectedList();
				}
				
				// The page is incremented before the lookup, so the request asks for the new page;
				// the selection is cleared because those users are leaving the grid.
				if(this.next.checkInput()) {
					this.currentPage++;
					
					this.clearSelectedList();
					
					this.engine.actionResolver.adminUserAutoPicsLookup(currentPage);
				}
				
				if(this.last.checkInput()) {
					// On page 0 it only shows an alert and leaves page and selection unchanged.
					if(this.currentPage <= 0) {
						this.engine.alertManager.alert("no previous pages, you are on the first");
					}
					else {
						this.currentPage--;
						
						this.clearSelectedList();
						
						this.engine.actionResolver.adminUserAutoPicsLookup(currentPage);
					}
				}
				
				// A left click on an avatar makes it the only selected user and focuses the admin
				// controller on that user. It is skipped while the right button latch is set, so a
				// held right click cannot also focus.
				if(!this.rightClickDown) {
					for(UserCGAdmin user : this.gridUsers) {
						if(user.user.avatar.checkInput()) {
							this.clearSelectedList();
							
							user.setSelected(true);
							
							this.updateSelectedList();
							
							// single focus user
							this.admin.idUpdate("" + user.user.id);

							this.admin.setFocusObject(AdminController.ObjectType.USER, false);
						}
					}	
				}
			}						
		}
	}
	
	/**
	 * Only swaps the list. selectedUsers keeps its old entries until the next updateSelectedList,
	 * and allSelected is not reset.
	 */
	public void updateUserPicSelection(List<UserCGAdmin> userGridList) {
		this.gridUsers = userGridList;
	}
}
