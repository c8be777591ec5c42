/*
 * Shows the signup step where the user sets a birth date with plus and minus buttons and picks a
 * generic avatar with left and right arrows, then creates the account. init reads today's date,
 * builds the widgets and ends by calling open, which lays them out for portrait or landscape and
 * restarts the avatar slide animation. Each frame, render draws the screen and advances the slide
 * through updateAvatarPicker, while updateInput changes the date fields, starts slides and handles
 * the submit and policy buttons. Submit is refused when dateOldEnough fails. When permissions are
 * missing, the click waits in signupClickPending until onPermissionsAgreed runs doSignupClick.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Glitterer;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AvatarBirthdayGroup extends ScreenBase {
	EngineController game;
	Button submit, dayButton, monthButton, yearButton, dayUp, dayDown, monthUp, monthDown, yearUp, yearDown;
	Button tosButtonB, tosButtonC;
	private float mainAvSize;
	/**
	 * Set in open: textTermsX and textTermsWidth frame the terms labels, thirteenTextY is the
	 * baseline of the age notice and textYTitle that of the choose-avatar title.
	 */
	float textTermsX, textTermsWidth, thirteenTextY, textYTitle;
	private float textTermsY;
	float mainAvY;
	/**
	 * Slide state for the center avatar. randomizerAge runs between 0 and randomizerStepTime (0.6
	 * s), forward or backward by the sign of changeImageDirection (+1 or -1), and
	 * randomOpponentAlpha is the draw alpha derived from it.
	 */
	float randomOpponentAlpha, randomizerAge, randomizerStepTime, changeImageDirection;
	/**
	 * randomOpponentOffset is the sideways shift of the center avatar while it fades, and
	 * randomOpponentOffsetTime (0.15 s) is the length of the fade at each end of the step.
	 */
	float randomOpponentOffset, randomOpponentOffsetTime;
	Color arrowButtonColors;
	/**
	 * day and year are the chosen birth date. dayDate, monthDate and yearDate hold today's date
	 * read in init, with monthDate zero-based like monthIndex.
	 */
	int day, year, dayDate, monthDate, yearDate;
	String month;
	Button avatarRight, avatarLeft;
	AvatarImage currentAvatarImage;
	private float sideAvSize;
	String ageString, orString, agreementString, chooseAvatarString;
	Label tosLabelA, tosLabelB, tosLabelC, tosLabelD;
	Rectangle avatarImageRect;
	/**
	 * changingImages gates updateAvatarPicker. changeImageHappened lets one arrow tap move the
	 * index at most once. signupClickPending holds a submit that is waiting on permissions, and
	 * dateChanged decides whether a birthday string is sent.
	 */
	boolean changingImages, signupClickPending, changeImageHappened, randomizerSoundPlayed, dateChanged;
	/**
	 * avatarIndex picks the center image from genericAvatarImages, and plusIndex and minusIndex
	 * are its wrapped neighbours, drawn on the right and left arrow buttons.
	 */
	int avatarIndex, totalAvatars, plusIndex, minusIndex;
	List<String> months;
	/**
	 * Zero-based month from 0 to 11, used to index months and compared directly with the
	 * Calendar.MONTH value in monthDate.
	 */
	int monthIndex;
	public AvatarBirthdayGroup(EngineController game) {
		super(game);
		this.game = game;
		// Starts empty; init fills it with the twelve month names before setMonthString first
		// reads it.
		months = new ArrayList<String>();
	}

	/**
	 * Passes through the action resolver's main permission check. A false result makes the submit
	 * click wait for onPermissionsAgreed instead of signing up.
	 */
	private boolean checkPermissionsContinue() {
		if (engine.actionResolver.checkMainPermissions() == true) {
			return true;
		} else {
			return false;
		}
	}
	
	private void doSignupClick() {
		//Create Account from stored data
		game.connectionManager.setAge(yearDate - year);
		// monthIndex + 1 is added as ints before any string is joined, so monthIndex 2, day 9 and
		// year 1990 give "3/9/1990" in month/day/year order.
		String dayString = monthIndex + 1 + "/" + day + "/" + year;
		String birthdayPacket = "";
		// If the picker was never touched in this opening, an empty birthday is sent rather than
		// the default 1/1/2000.
		if (dateChanged) { birthdayPacket = dayString; }
		game.connectionManager.setBirthday(birthdayPacket);
		// The account is built from registration details stored earlier, together with the age and
		// birthday set just above.
		engine.netManager.createAccountFromStoredRegDetails();
	}
	
	@Override
	public void close() {
		// Detaches this screen from input before asking the net manager for the current user's
		// avatar info.
		Gdx.input.setInputProcessor(null);
		game.netManager.getAvatarInfo(game.initializer.getSelf(), false);
	}
	
	/**
	 * True when the chosen date is at least 17 years before today. More than 17 years apart passes
	 * outright. At exactly 17 the month decides, and an equal month falls back to the day. For
	 * example, with monthDate 5 and dayDate 10, a chosen month index 5 with day 10 passes, but day
	 * 12 fails.
	 */
	public boolean dateOldEnough() {
		if (yearDate - year > 17) {
			return true;
		} else if (yearDate - year == 17) {
			if (monthDate - monthIndex > 0) {
				return true;
			} else if (monthDate - monthIndex == 0) {
				if (dayDate - day >= 0) {
					return true;
				}
			}
		}
		return false;
	}
	
	public void emailAccountCreatedCalleback() {
		// The picker index is shifted by 17 to form the path, so avatarIndex 3 sets
		// "generic/generic20".
		game.initializer.scheduleAvatarSet("generic/generic" + (avatarIndex + 17));
		// The self entry can be null here; only when it exists is its path updated at once as well
		// as scheduled.
		if (game.initializer.getSelf() != null) {
			game.initializer.getSelf().avatarPath = "generic/generic" + (avatarIndex + 17);
		}	
	}

	@Override
	public void init() {
		orString = engine.languageManager.getLang("POPUP_OR");
		chooseAvatarString = engine.languageManager.getLang("GENERAL_SIGNUP_CHOOSE_AVATAR");
		ageString = engine.languageManager.getLang("GENERAL_SIGNUP_AGE_MIN");
		// Today's year, zero-based month and day of month are read once here and are not refreshed
		// while the screen stays open.
		Date inputDate = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(inputDate);
		yearDate = calendar.get(Calendar.YEAR);
		monthDate = calendar.get(Calendar.MONTH);
		dayDate = calendar.get(Calendar.DAY_OF_MONTH);
		months.add("Jan"); months.add("Feb"); months.add("Mar"); months.add("Apr"); months.add("May"); months.add("Jun"); 
		months.add("Jul"); months.add("Aug"); months.add("Sep"); months.add("Oct"); months.add("Nov"); months.add("Dec");
		// Defaults the picker to day 1, January, year 2000. setMonthString must come after months
		// is filled and monthIndex is set.
		day = 1; monthIndex = 0; setMonthString(); year = 2000;
		game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleSmall);
		textTermsY = game.height * 0.24f;
		avatarImageRect = new Rectangle(0f, 0f, 0f, 0f);
		Color submitColorA = game.specializer.specializedColors.get(0);
		Color submitColorB = game.specializer.specializedColors.get(1);
		// The bounds given to the buttons here are placeholders; open, called at the end of init,
		// sets the real layout.
		submit = new Button(game,game.width*0.2f,game.height*0.25f,game.width*0.6f,game.height*0.12f,false);
		submit.setTexture(game.game.assetProvider.buttonShaded); 
		submit.setColor(submitColorB); submit.setColorDepressed(new Color(0.5f,0.5f,0.5f,1.0f));
		submit.setWobbleReact(true);
		submit.setLabel(engine.languageManager.getLang("SIGNUP_SIGNUP")); //signup
		submit.setSound(game.game.assetProvider.buttonSound);
		// The glitterer is tied to the submit button and spread across 30% of the smaller screen
		// dimension.
		Glitterer glitterer = new Glitterer(engine, submit);
		glitterer.setSpreadWidth(engine.mindim * 0.3f);
		submit.setGlitterer(glitterer);
		agreementString = engine.languageManager.getLang("SIGNUP_POLICY_TAPPING") + " '" + engine.languageManager.getLang("SIGNUP_SIGNUP") + "', " + engine.languageManager.getLang("SIGNUP_POLICY_AGREE") + " Talkly " + engine.languageManager.getLang("SIGNUP_POLICY_TERMS");
		// The two policy tap areas start as 1x1 rectangles; open places them exactly over labels B
		// and C.
		tosButtonB = new Button(engine, 0f, 0f, 1f, 1f, false); 
		tosButtonC = new Button(engine, 0f, 0f, 1f, 1f, false); 
		// Each label is single-line and may shrink its font down to the minimum scale set here, so
		// long translated text fits its width.
		tosLabelA = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall*0.8f); tosLabelA.setSingleLine(true); tosLabelA.setAlign(1); tosLabelA.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.3f); tosLabelA.setColor(Color.BLACK); tosLabelA.setCenterVertically(true);
		tosLabelA.setContent(engine.languageManager.getLang("SIGNUP_POLICY_TAPPING") + " '" + engine.languageManager.getLang("SIGNUP_SIGNUP") + "', " + engine.languageManager.getLang("SIGNUP_POLICY_AGREE") + " Talkly"); tosLabelA.setNoPadding();
		tosLabelB = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall*0.8f); tosLabelB.setSingleLine(true); tosLabelB.setAlign(Align.right); tosLabelB.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.3f); tosLabelB.setColor(Color.BLUE); tosLabelB.setCenterVertically(true);
		tosLabelB.setContent(engine.languageManager.getLang("SIGNUP_POLICY_TERMS_OF_SERVICE") + ", "); tosLabelB.setNoPadding();
		tosLabelC = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall*0.8f); tosLabelC.setSingleLine(true); tosLabelC.setAlign(Align.left); tosLabelC.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.3f); tosLabelC.setColor(Color.BLUE); tosLabelC.setCenterVertically(true);
		tosLabelC.setContent(engine.languageManager.getLang("SIGNUP_POLICY_PRIVATE") + ", "); tosLabelC.setNoPadding();
		tosLabelD = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall*0.8f); tosLabelD.setSingleLine(true); tosLabelD.setAlign(Align.center); tosLabelD.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.3f); tosLabelD.setColor(Color.BLACK); tosLabelD.setCenterVertically(true);
		tosLabelD.setContent(engine.languageManager.getLang("SIGNUP_POLICY_AND_YOU_ARE") + "."); tosLabelD.setNoPadding();
		// One Color instance is shared by all nine date buttons, so changing it changes every one
		// of them.
		arrowButtonColors = new Color(0.97f, 0.97f, 0.97f, 1.0f);
		// Portrait columns are month at 0.27, day at 0.42 and year at 0.57 of the width, each 0.15
		// wide, so they touch. Each column has plus above the value and minus below it.
		dayUp = new Button(game, game.width*0.42f, game.height*0.51f, game.width*0.15f, game.height*0.05f, false);
		dayUp.setTexture(game.game.assetProvider.buttonShaded); dayUp.setColor(arrowButtonColors); dayUp.setColorDepressed(new Color(0.5f,0.5f,0.5f,1.0f));
		dayUp.setWobbleReact(true);
		dayUp.setSound(game.game.assetProvider.buttonSound);
		dayUp.setLabel("+");
		dayDown = new Button(game, game.width*0.42f, game.height*0.4f, game.width*0.15f, game.height*0.05f, false);
		dayDown.setTexture(game.game.assetProvider.buttonShaded); dayDown.setColor(arrowButtonColors); dayDown.setColorDepressed(new Color(0.5f,0.5f,0.5f,1.0f));
		dayDown.setWobbleReact(true);
		dayDown.setSound(game.game.assetProvider.buttonSound);
		dayDown.setLabel("-");
		dayButton = new Button(game, game.width*0.42f, game.height*0.45f, game.width*0.15f, game.height*0.06f, false);
		dayButton.setTexture(game.game.assetProvider.button); dayButton.setColor(arrowButtonColors);
		dayButton.setLabel(day + "");
		monthUp = new Button(game, game.width*0.27f, game.height*0.51f, game.width*0.15f, game.height*0.05f, false);
		monthUp.setTexture(game.game.assetProvider.buttonShaded); monthUp.setColor(arrowButtonColors); monthUp.setColorDepressed(new Color(0.5f,0.5f,0.5f,1.0f));
		monthUp.setWobbleReact(true);
		monthUp.setSound(game.game.assetProvider.buttonSound);
		monthUp.setLabel("+");
		monthDown = new Button(game, game.width*0.27f, game.height*0.4f, game.width*0.15f, game.height*0.05f, false);
		monthDown.setTexture(game.game.assetProvider.buttonShaded); monthDown.setColor(arrowButtonColors); monthDown.setColorDepressed(new Color(0.5f,0.5f,0.5f,1.0f));
		monthDown.setWobbleReact(true);
		monthDown.setSound(game.game.assetProvider.buttonSound);
		monthDown.setLabel("-");
		monthButton = new Button(game, game.width*0.27f, game.height*0.45f, game.width*0.15f, game.height*0.06f, false);
		monthButton.setTexture(game.game.assetProvider.button); monthButton.setColor(arrowButtonColors);
		monthButton.setLabel(month + "");
		yearUp = new Button(game, game.width*0.57f, game.height*0.51f, game.width*0.15f, game.height*0.05f, false);
		yearUp.setTexture(game.game.assetProvider.buttonShaded); yearUp.setColor(arrowButtonColors); yearUp.setColorDepressed(new Color(0.5f,0.5f,0.5f,1.0f));
		yearUp.setWobbleReact(true);
		yearUp.setSound(game.game.assetProvider.buttonSound);
		yearUp.setLabel("+");
		yearDown = new Button(game, game.width*0.57f, game.height*0.4f, game.width*0.15f, game.height*0.05f, false);
		yearDown.setTexture(game.game.assetProvider.buttonShaded); yearDown.setColor(arrowButtonColors); yearDown.setColorDepressed(new Color(0.5f,0.5f,0.5f,1.0f));
		yearDown.setWobbleReact(true);
		yearDown.setSound(game.game.assetProvider.buttonSound);
		yearDown.setLabel("-");
		yearButton = new Button(game, game.width*0.57f, game.height*0.45f, game.width*0.15f, game.height*0.06f, false);
		yearButton.setTexture(game.game.assetProvider.button); yearButton.setColor(arrowButtonColors);
		yearButton.setLabel(year + "");
		
		// The two arrow buttons also serve as frames for the neighbour previews that render draws
		// into their drawBounds.
		avatarRight = new Button(game, game.width*0.75f, game.height*0.65f, game.mindim*0.18f, game.mindim*0.18f, false);
		avatarRight.setTexture(game.game.assetProvider.mysteryAvatar); avatarRight.setOverlayTexture(game.game.assetProvider.backArrowLeft); avatarRight.setColor(new Color(0.3f,0.3f,0.3f,0.5f)); avatarRight.setColorDepressed(new Color(0.5f,0.5f,0.5f,1.0f));
		avatarRight.setWobbleReact(true);
		avatarRight.setSound(game.game.assetProvider.buttonSound);
		avatarLeft = new Button(game, game.width*0.07f, game.height*0.65f, game.mindim*0.18f, game.mindim*0.18f, false);
		avatarLeft.setTexture(game.game.assetProvider.button); avatarLeft.setOverlayTexture(game.game.assetProvider.backArrowLeft); avatarLeft.setColor(new Color(0.3f,0.3f,0.3f,0.5f)); avatarLeft.setColorDepressed(new Color(0.5f,0.5f,0.5f,1.0f));
		avatarLeft.setWobbleReact(true);
		avatarLeft.setSound(game.game.assetProvider.buttonSound);

		open();
	}

	/**
	 * Runs the held signup if submit was pressed while permissions were missing. The flag is
	 * cleared either way, so a later grant does not sign up again.
	 */
	public void onPermissionsAgreed() {
		if (signupClickPending) {
			doSignupClick();
		}
		signupClickPending = false;		
	}

	@Override
	public void open() {
		super.open();
		// Each opening forgets any pending submit and treats the date as untouched until a date
		// button is pressed.
		signupClickPending = false;
		dateChanged = false;
		// In landscape the date columns are sized by mindim (w = 0.15*mindim) around the center:
		// month spans -1.6w to -0.6w, day -0.5w to 0.5w and year 0.6w to 1.6w, leaving 0.1w gaps.
		if (engine.landscape) {
			float newWidth = engine.mindim * 0.7f;
			submit.set(game.width*0.5f - newWidth*0.5f, game.height*0.17f, newWidth, game.mindim*0.12f, false);
			dayUp.set(game.width*0.5f - game.mindim*0.15f*0.5f, game.height*0.48f, game.mindim*0.15f, game.mindim*0.08f, false);
			dayDown.set(game.width*0.5f - game.mindim*0.15f*0.5f, game.height*0.3f, game.mindim*0.15f, game.mindim*0.08f, false);
			dayButton.set(game.width*0.5f - game.mindim*0.15f*0.5f, game.height*0.39f, game.mindim*0.15f, game.mindim*0.08f, false);
			monthUp.set(game.width*0.5f - game.mindim*0.15f*1.6f, game.height*0.48f, game.mindim*0.15f, game.mindim*0.08f, false);
			monthDown.set(game.width*0.5f - game.mindim*0.15f*1.6f, game.height*0.3f, game.mindim*0.15f, game.mindim*0.08f, false);
			monthButton.set(game.width*0.5f - game.mindim*0.15f*1.6f, game.height*0.39f, game.mindim*0.15f, game.mindim*0.08f, false);
			yearUp.set(game.width*0.5f + game.mindim*0.15f*0.6f, game.height*0.48f, game.mindim*0.15f, game.mindim*0.08f, false);
			yearDown.set(game.width*0.5f + game.mindim*0.15f*0.6f, game.height*0.3f, game.mindim*0.15f, game.mindim*0.08f, false);
			yearButton.set(game.width*0.5f + game.mindim*0.15f*0.6f, game.height*0.39f, game.mindim*0.15f, game.mindim*0.08f, false);
			
			// The side previews are always 60% of the center avatar. In landscape the center is
			// 0.2 of the height, so previews are 0.12 of the height.
			mainAvSize = game.height*0.2f; sideAvSize = mainAvSize*0.6f;
			mainAvY = game.height*0.677f;
			// The left preview's right edge and the right preview's left edge both sit 0.25*mindim
			// from the screen center.
			avatarLeft.set(game.width*0.5f - game.mindim*0.25f - sideAvSize, game.height * 0.7f, sideAvSize, sideAvSize, false);
			avatarRight.set(game.width*0.5f + game.mindim*0.25f, game.height * 0.7f, sideAvSize, sideAvSize, false);
			thirteenTextY = game.height * 0.6f;
			textYTitle = game.height*0.98f;
		} else { 
			float newWidth = engine.mindim * 0.7f;
			submit.set(game.width*0.5f - newWidth*0.5f, game.height*0.25f, newWidth, game.mindim*0.12f, false);
			dayUp.set(game.width*0.42f, game.height*0.465f, game.width*0.15f, game.height*0.05f, false);
			dayDown.set(game.width*0.42f, game.height*0.355f, game.width*0.15f, game.height*0.05f, false);
			dayButton.set(game.width*0.42f, game.height*0.405f, game.width*0.15f, game.height*0.06f, false);
			monthUp.set(game.width*0.27f, game.height*0.465f, game.width*0.15f, game.height*0.05f, false);
			monthDown.set(game.width*0.27f, game.height*0.355f, game.width*0.15f, game.height*0.05f, false);
			monthButton.set(game.width*0.27f, game.height*0.405f, game.width*0.15f, game.height*0.06f, false);
			yearUp.set(game.width*0.57f, game.height*0.465f, game.width*0.15f, game.height*0.05f, false);
			yearDown.set(game.width*0.57f, game.height*0.355f, game.width*0.15f, game.height*0.05f, false);
			yearButton.set(game.width*0.57f, game.height*0.405f, game.width*0.15f, game.height*0.06f, false);
			
			mainAvSize = game.height*0.14f; sideAvSize = mainAvSize*0.6f;
			mainAvY = game.height*0.61f;
			avatarLeft.set(game.width*0.5f - game.mindim*0.25f - sideAvSize, game.height * 0.65f, sideAvSize, sideAvSize, false);
			avatarRight.set(game.width*0.5f + game.mindim*0.25f, game.height * 0.65f, sideAvSize, sideAvSize, false);
			thirteenTextY = game.height * 0.545f;
			textYTitle = game.height*0.82f;
		}
		//Specific text guys
		textTermsX = engine.width * 0.1f; textTermsWidth = engine.width - textTermsX*2f;
		// The terms block's top edge is at 21% of the height in portrait and 14% in landscape.
		textTermsY = engine.height * 0.21f; 
		if (engine.landscape) {
			textTermsY = game.height * 0.14f;
		}
		float termsAHeight = engine.height*0.06f; float termsBHeight = engine.height*0.03f; float termsCHeight = engine.height*0.03f; float termsDHeight = engine.height*0.03f; 
		tosLabelA.setSize(textTermsWidth, termsAHeight); tosLabelB.setSize(textTermsWidth*0.5f, termsBHeight); tosLabelC.setSize(textTermsWidth*0.5f, termsCHeight); tosLabelD.setSize(textTermsWidth, termsDHeight);
		// Labels stack downward from textTermsY: A on top, then B and C side by side in two halves
		// of one row, then D below.
		tosLabelA.setPosition(textTermsX, textTermsY - termsAHeight);
		tosLabelB.setPosition(textTermsX, textTermsY - termsAHeight - termsBHeight);
		tosLabelC.setPosition(textTermsX + textTermsWidth*0.5f, textTermsY - termsAHeight - termsBHeight);
		tosLabelD.setPosition(textTermsX, textTermsY - termsAHeight - termsBHeight - termsDHeight);
		// The tap areas copy the label bounds after positioning, so tapping the blue terms or
		// privacy text hits the right button.
		tosButtonB.set(tosLabelB.getX(), tosLabelB.getY(), tosLabelB.getWidth(), tosLabelB.getHeight());
		tosButtonC.set(tosLabelC.getX(), tosLabelC.getY(), tosLabelC.getWidth(), tosLabelC.getHeight());
		avatarRight.setWobbleReact(true);
		avatarLeft.setWobbleReact(true);
		//Randomizer
		randomizerStepTime = 0.6f;
		randomizerAge = 0f; randomOpponentAlpha = 0f; randomOpponentOffset = 0f; randomOpponentOffsetTime = 0.15f; 
		// Starting at age 0, direction +1 with changeImageHappened already true plays only the
		// fade-in, so the chosen avatar slides in from the right without changing index.
		changingImages = true; changeImageHappened = true; changeImageDirection = 1f;
		totalAvatars = 15;
		// Random start index from 0 to 14. genericAvatarImages must hold at least totalAvatars
		// entries, because indices up to 14 are read.
		avatarIndex= (int) game.generator.nextInt(totalAvatars);
		setOtherIndeces();
		currentAvatarImage = game.initializer.genericAvatarImages.get(avatarIndex);
		setOtherIndeces();
		currentAvatarImage = game.initializer.genericAvatarImages.get(avatarIndex);
		
		setOtherIndeces();
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		// All drawing happens inside one begin/end pair, and the font scale is reset after end.
		batch.begin();
		batch.setColor(1f, 1f, 1f, 1f);
		game.game.drawRegistrationBackground(batch, delta);
		//render register button
		submit.render(batch, delta);
		// The submit label is drawn large and white. The font is then set to a dark color for the
		// date buttons.
		game.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f); game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleLarge);
		submit.renderText(batch, game.game.assetProvider.fontMain, 0.65f, game.game.assetProvider.fontScaleLarge);
		game.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f); game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleMedium);
		game.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
		//render date buttons
		dayUp.render(batch, delta); dayUp.renderText(batch, game.game.assetProvider.fontMain, 0.75f, game.game.assetProvider.fontScaleXLarge);
		dayButton.render(batch, delta); dayButton.renderText(batch, game.game.assetProvider.fontMain, 0.75f, game.game.assetProvider.fontScaleLarge);
		dayDown.render(batch, delta); dayDown.renderText(batch, game.game.assetProvider.fontMain, 0.75f, game.game.assetProvider.fontScaleXLarge);
		monthUp.render(batch, delta); monthUp.renderText(batch, game.game.assetProvider.fontMain, 0.75f, game.game.assetProvider.fontScaleXLarge);
		monthButton.render(batch, delta); monthButton.renderText(batch, game.game.assetProvider.fontMain, 0.75f, game.game.assetProvider.fontScaleLarge);
		monthDown.render(batch, delta); monthDown.renderText(batch, game.game.assetProvider.fontMain, 0.75f, game.game.assetProvider.fontScaleXLarge);
		yearUp.render(batch, delta); yearUp.renderText(batch, game.game.assetProvider.fontMain, 0.75f, game.game.assetProvider.fontScaleXLarge);
		yearButton.render(batch, delta); yearButton.renderText(batch, game.game.assetProvider.fontMain, 0.75f, game.game.assetProvider.fontScaleLarge);
		yearDown.render(batch, delta); yearDown.renderText(batch, game.game.assetProvider.fontMain, 0.75f, game.game.assetProvider.fontScaleXLarge);
	
		//Avatar Images
		batch.setColor(1f, 1f, 1f, 0.7f);	
		game.initializer.genericAvatarImages.get(plusIndex).render(batch, delta, avatarRight.drawBounds , true);
		game.initializer.genericAvatarImages.get(minusIndex).render(batch, delta, avatarLeft.drawBounds , true);
		batch.setColor(1f, 1f, 1f, 1f);
		game.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
	    // The title wraps within a box 80% of the screen width, centered, starting at 10% from the
	    // left.
	    if (engine.landscape) {	
			game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleLarge*1.1f);
			game.game.assetProvider.fontMain.draw(batch, chooseAvatarString, game.width * 0.1f, textYTitle, game.width * 0.8f, Align.center, true);
		} else { 
			game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleLarge*1.1f);
			game.game.assetProvider.fontMain.draw(batch, chooseAvatarString, game.width * 0.1f, textYTitle, game.width * 0.8f, Align.center, true);
		}
		tosLabelA.render(batch, delta, 1.0f);
		tosLabelB.render(batch, delta, 1.0f);
		tosLabelC.render(batch, delta, 1.0f);
		tosLabelD.render(batch, delta, 1.0f);
		game.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
		// The age notice is drawn at thirteenTextY, which open places just below the center
		// avatar.
		game.game.assetProvider.fontMain.draw(batch, ageString, game.width * 0.1f, thirteenTextY, game.width * 0.8f, Align.center, true);
		//Render the randomizer
		batch.setColor(1f, 1f, 1f, randomOpponentAlpha);
		// A positive offset pushes the avatar right of center and a negative one pushes it left.
		avatarImageRect.set(game.width*0.5f - mainAvSize*0.5f + randomOpponentOffset, mainAvY, mainAvSize, mainAvSize);
		currentAvatarImage.render(batch, delta , avatarImageRect, true);
		updateAvatarPicker(delta);
		
		batch.end();
		// Restores the small scale that init sets, so text drawn elsewhere does not inherit the
		// scales used here.
		game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleSmall); //reset
	}
	
	public void setMonthString() {
		// Requires monthIndex between 0 and 11; updateInput wraps it into that range before
		// calling.
		month = months.get(monthIndex);
	}

	/**
	 * Wraps at both ends: with 15 avatars, index 14 gives plus 0 and minus 13, and index 0 gives
	 * plus 1 and minus 14.
	 */
	public void setOtherIndeces() {
		plusIndex = avatarIndex + 1;
		if (plusIndex >= totalAvatars) { plusIndex = 0; }
		minusIndex = avatarIndex - 1;
		if (minusIndex < 0) { minusIndex = totalAvatars - 1; }
	}
	
	/**
	 * Moves randomizerAge by delta times the direction and picks the alpha and offset from where
	 * it lands. Going forward, a right tap starts at 0.45, fades out while sliding left, wraps
	 * past 0.6 to 0 with the next index, fades in from the right, and stops on reaching the
	 * middle. Going backward mirrors this from 0.15.
	 */
	public void updateAvatarPicker(float delta) {
		if (changingImages == false) { return; }
		randomizerAge = randomizerAge + delta * changeImageDirection;
		// Full opacity is the default; the branches below lower it only inside the fade windows.
		randomOpponentAlpha = 1.0f;
		// Forward past the end: the age wraps to 0, and the index advances once if this tap has
		// not moved it yet.
		if (randomizerAge > randomizerStepTime) {
			randomizerAge = 0f; randomOpponentAlpha = 0f; randomOpponentOffset = 0f; randomizerSoundPlayed = false;
			if (changeImageHappened == false) {
				changeImageHappened = true;
				avatarIndex++;
				if (avatarIndex >= totalAvatars) { avatarIndex = 0; }
				currentAvatarImage = game.initializer.genericAvatarImages.get(avatarIndex);
				setOtherIndeces();
			}
		} else if (randomizerAge < randomOpponentOffsetTime && randomizerAge > 0f) {
			randomOpponentAlpha = randomizerAge / randomOpponentOffsetTime;
			randomOpponentOffset = (1f - randomOpponentAlpha) * game.width * 0.2f;
		} else if (randomizerAge > randomizerStepTime - randomOpponentOffsetTime) {
			randomOpponentAlpha = (randomizerStepTime - randomizerAge) / randomOpponentOffsetTime;
			randomOpponentOffset = (1f - randomOpponentAlpha) * game.width * -0.2f;
		} else if (randomizerAge < 0f) {
			randomizerAge = randomizerStepTime; randomOpponentAlpha = 0f; randomOpponentOffset = 0f;
			if (changeImageHappened == false) {
				changeImageHappened = true;
				avatarIndex--;
				if (avatarIndex < 0) { avatarIndex = totalAvatars - 1; }
				currentAvatarImage = game.initializer.genericAvatarImages.get(avatarIndex);
				setOtherIndeces();
			}
		} else { 
			if (changingImages && changeImageDirection > 0f) { //reached opposite side, set to center and finish
				randomizerAge = randomizerStepTime - randomOpponentOffsetTime;
				changingImages = false;
			} else if (changingImages && changeImageDirection < 0f) {
				randomizerAge = randomOpponentOffsetTime;
				changingImages = false;
			}
			randomOpponentAlpha = 1f; randomOpponentOffset = 0f;
		}
	}
	
	@Override
	public void updateInput(float delta) {
		
		// The else-if chain applies at most one date change per frame, in the order day, month,
		// year.
		if (dayUp.checkInput() == true) {
			// Day wraps within 1 to 31 whatever the month, so 31 plus one gives 1 and 1 minus one
			// gives 31.
			day++; if (day > 31) { day = 1; } if (day < 1) { day = 31; }
			dateChanged = true;
		} else if (dayDown.checkInput() == true) {
			day--; if (day > 31) { day = 1; } if (day < 1) { day = 31; }
			dateChanged = true;
		} else if (monthUp.checkInput() == true) {
			// Month wraps the same way within 0 to 11, and the shown name is refreshed from
			// months.
			monthIndex++; if (monthIndex > 11) { monthIndex = 0; } if (monthIndex < 0) { monthIndex = 11; }
			dateChanged = true;
			setMonthString();
		} else if (monthDown.checkInput() == true) {
			monthIndex--; if (monthIndex > 11) { monthIndex = 0; } if (monthIndex < 0) { monthIndex = 11; }
			dateChanged = true;
			setMonthString();
		} else if (yearUp.checkInput() == true) {
			// Year is clamped to 1900 to 2014 rather than wrapped, so pressing past either end
			// leaves it unchanged.
			year++; if (year > 2014) { year = 2014; } if (year < 1900) { year = 1900; }
			dateChanged = true;
		} else if (yearDown.checkInput() == true) {
			year--; if (year > 2014) { year = 2014; } if (year < 1900) { year = 1900; }
			dateChanged = true;
		} 
		// Labels are rewritten every frame, so they always match the fields even when nothing was
		// pressed.
		dayButton.setLabel(day + "");
		yearButton.setLabel(year + "");
		monthButton.setLabel(month + "");
		// Submit takes priority over the arrows. A too-young alert or a pending permission returns
		// at once, which also skips the policy buttons for that frame.
		if (submit.checkInput() == true) {
			if (dateOldEnough() == false) {
				game.alertManager.alert(engine.languageManager.getLang("ALERT_TOO_YOUNG"));
				return;
			} else {
				//Check if we have permissions
				if (checkPermissionsContinue() == false) {
					signupClickPending = true;
					return;
				} else {
					doSignupClick();
				}
			}
		} else if (avatarRight.checkInput() == true) {
			changingImages = true;
			randomizerAge = randomizerStepTime - randomOpponentOffsetTime;
			changeImageDirection = 1f;
			changeImageHappened = false;
		} else if (avatarLeft.checkInput() == true) {
			changingImages = true;
			randomizerAge = randomOpponentOffsetTime;
			changeImageDirection = -1f;
			changeImageHappened = false;
		}
		// The policy buttons are checked separately from the chain above, so they respond in any
		// frame that does not return early.
		if (tosButtonB.checkInput() == true) {
			game.actionResolver.goToPolicyLink("https://web.talkly.example/Terms-of-Use/");
			//test
			if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
				engine.alertManager.alert("TOS Link Terms Clicked!");
			}
		} 
		if (tosButtonC.checkInput() == true) {
			game.actionResolver.goToPolicyLink("https://web.talkly.example/Privacy-and-Security-Policy");
			if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
				engine.alertManager.alert("TOS Link Privacy Clicked!");
			}
		}
	}

	@Override
	public void dispose() {
		
	}

}
