/*
 * Admin screen for exporting user data: the operator types or pastes comma-separated user ids,
 * which are parsed into non-negative integers and handed to a background thread that calls
 * engine.actionResolver.adminExportUserData. Progress text arrives through the schedule methods,
 * which store a string and raise a flag; render copies pending strings into labels on the next
 * frame. searchInProgress gates both new exports and incoming progress updates, and only
 * scheduleTrackingComplete clears it. init must run before render, updateInput or attemptSearch,
 * because every widget is created there.
 */
package com.briradex.engine.admin.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ExportView {

	EngineController engine;
	AdminController admin;

	/**
	 * Right half of the screen, spanning the lower 70% of its height; every label is placed by
	 * fractions of this rectangle.
	 */
	Rectangle viewProfile;

	NumberFormat formatter;
	List<InputField> inputFields;

	Button search;
	InputField findByName;

	/**
	 * Set in doExport and cleared only in scheduleTrackingComplete; while true, attemptSearch
	 * refuses new exports and the progress schedulers accept updates.
	 */
	boolean searchInProgress;

	/**
	 * Set by schedulefieldClears; render checks it at the start of every frame.
	 */
	boolean fieldClearScheduled;

	String thisFrameUiUsername;
	String lastFrameUiUsername;

	int lastRenderingRoomId;
	int renderingRoomId;

	Label dataStatusLabel;
	Label dataTitleLabel;
	Label userIdListLabel;
	Label queryProgressLabel;
	Label sectionProgressLabel;
	Label userIdProgressLabel;

	/**
	 * Latest progress texts written by the schedule methods and copied into labels by render.
	 */
	public String exportTrackingSectionProgress;
	public String exportTrackingQueryProgress;
	public String exportTrackingUserProgress;
	public String exportCompleteString;


	/**
	 * Each flag is raised together with its string and lowered by render once the label has been
	 * updated, so several updates between two frames collapse into the last string.
	 */
	boolean updateSectionTrackingScheduled;
	boolean updateQueryTrackingScheduled;
	boolean updateUserTrackingScheduled;

	boolean updateCompleteScheduled;

	Button trash;

	/**
	 * Progress strings start empty; all widgets are built later in init.
	 */
	public ExportView(EngineController engine, AdminController admin) {
		this.engine = engine;
		this.admin = admin;
		this.exportTrackingSectionProgress = "";
		this.exportTrackingQueryProgress = "";
		this.exportTrackingUserProgress = "";
		this.exportCompleteString = "";
	}

	/**
	 * Clears the user focus before any check, including when an export is already running. Input
	 * "12,,7" shows "12, 7" in the id list label and exports [12, 7]; input that parses to no ids
	 * does nothing further.
	 */
	public void attemptSearch() {
		admin.setFocusObject(AdminController.ObjectType.USER, false);
		if (searchInProgress) {
			engine.alertManager.alert("export in progress.  wait until finished for another export.");
			return;
		}
		if (findByName.getContent().length() > 0) {
			List<Integer> idList = extractIdList(findByName.getContent());
			String printString = "";
			SmartLog.log("ID List: ");
			int count = 0;
			for (Integer i : idList) {
				SmartLog.log("|" + i + "|");
				// Puts the separator before every id except the first.
				if (count > 0) {
					printString += ", ";
				}
				printString += i;
				count++;
			}
			if (idList.size() > 0) {
				userIdListLabel.setContent(printString);
				doExport(idList);
			}
		}
		else {
			engine.alertManager.alert("Enter some data first!");

			admin.clearFocus();
		}
	}

	/**
	 * Replaces the field content with the clipboard text and searches at once; any exception is
	 * logged and ignored.
	 */
	public void autoSearchUsername() {
		try {
			String clipboardContents = Gdx.app.getClipboard().getContents();
			SmartLog.log("clipboard:" + clipboardContents);
			findByName.setContent(clipboardContents);
			attemptSearch();
		}
		catch (Exception e) {
			SmartLog.logError(e);
		}
	}

	/**
	 * The flag and status label are set on the calling thread before the worker starts, so a
	 * second search is refused at once. The worker thread blocks on the export call.
	 */
	public void doExport(final List<Integer> idList) {
		searchInProgress = true;
		dataStatusLabel.setContent("IN PROGRESS");

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				engine.actionResolver.adminExportUserData(idList);

				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {

					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Splits on commas by hand, skips empty pieces, trims, parses, and keeps only values of zero
	 * or more; "null" in any case gives an empty list. Example: " 5, ,abc,9" yields pieces " 5", "
	 * ", "abc" and "9"; " " trims to "", so Integer.valueOf throws, the outer catch logs the
	 * error, and the result is [5].
	 */
	public List<Integer> extractIdList(String idListString) {

		List<String> idListStringList = new ArrayList<String>();
		List<Integer> idList = new ArrayList<Integer>();

		if (idListString.length() > 0 && !idListString.equalsIgnoreCase("null")) {
			if (idListString.contains(",")) {

				int startIndex = 0;

				try {
					int commaIndex = idListString.indexOf(",", startIndex);
					// indexOf returns -1 once no comma is left, which ends the loop.
					while (commaIndex >= startIndex) {
						String substr = idListString.substring(startIndex, commaIndex);
						if (substr.length() > 0) {
							idListStringList.add(substr);
						}
						// Moves past the comma; back-to-back or trailing commas yield empty pieces
						// that are skipped.
						startIndex = commaIndex + 1;
						commaIndex = idListString.indexOf(",", startIndex);
					}
					//add last one
					String substr = idListString.substring(startIndex, idListString.length());
					if (substr.length() > 0) {
						idListStringList.add(substr);
					}
				}
				catch (Exception e) {
					SmartLog.logError(e);
				}
			}
			else {
				if (idListString.length() > 0) {
					idListStringList.add(idListString.trim());
				}
			}
		}

		// The try wraps the whole loop, so the first bad token stops parsing and only ids before
		// it are returned.
		try {
			for (String idStr : idListStringList) {
				idStr = idStr.trim();
				Integer newId = Integer.valueOf(idStr);
				if (newId >= 0) {
					idList.add(newId);
				}
			}
		}
		catch (Exception e) {
			SmartLog.logError(e);
		}

		return idList;
	}


	/**
	 * Builds and lays out every widget; sizes and positions are fractions of engine.width and
	 * engine.height.
	 */
	public void init() {
		formatter = new DecimalFormat("######0.00");
		inputFields = new ArrayList<InputField>();

		thisFrameUiUsername = "";
		lastFrameUiUsername ="";

		search = new Button(engine, engine.width * 0.2f, engine.height * 0.35f, engine.width * 0.2f, engine.height * 0.08f, false);
		search.setTexture(this.engine.game.assetProvider.buttonShaded);
		search.setIconShrinker(0.2f);
		search.setColor(new Color(0.1f, 1f, 0.1f, 1f));
		search.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		search.setWobbleReact(true);
		search.setLabel("Search and Export");
		search.setSound(this.engine.game.assetProvider.buttonSound);
		search.setTextAlignment(1);


		viewProfile = new Rectangle(engine.width * 0.5f, 0 * engine.height, engine.width * 0.5f, engine.height * 0.7f);

		Color bgColor = new Color(1f, 1f, 1f, 0.1f);

		dataTitleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
		dataTitleLabel.setColor(Color.WHITE);
		dataTitleLabel.setBackgroundColor(bgColor);
		dataTitleLabel.setAlign(Align.left);
		dataTitleLabel.setMinFontScale(0.7f * engine.game.assetProvider.fontScaleXSmall);

		dataStatusLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
		dataStatusLabel.setColor(Color.WHITE);
		dataStatusLabel.setBackgroundColor(bgColor);
		dataStatusLabel.setAlign(Align.left);
		dataStatusLabel.setMinFontScale(0.7f * engine.game.assetProvider.fontScaleXSmall);

		userIdProgressLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.8f);
		userIdProgressLabel.setColor(Color.WHITE);
		userIdProgressLabel.setBackgroundColor(bgColor);
		userIdProgressLabel.setAlign(Align.left);
		userIdProgressLabel.setMinFontScale(0.9f * engine.game.assetProvider.fontScaleXXSmall);

		sectionProgressLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.80f);
		sectionProgressLabel.setColor(Color.WHITE);
		sectionProgressLabel.setBackgroundColor(bgColor);
		sectionProgressLabel.setAlign(Align.left);
		sectionProgressLabel.setMinFontScale(0.9f * engine.game.assetProvider.fontScaleXXSmall);

		queryProgressLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.7f);
		queryProgressLabel.setColor(Color.WHITE);
		queryProgressLabel.setBackgroundColor(bgColor);
		queryProgressLabel.setAlign(Align.left);
		queryProgressLabel.setMinFontScale(0.7f * engine.game.assetProvider.fontScaleXXSmall);


		userIdListLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
		userIdListLabel.setColor(Color.WHITE);
		userIdListLabel.setBackgroundColor(bgColor);
		userIdListLabel.setAlign(Align.left);
		userIdListLabel.setMinFontScale(0.6f * engine.game.assetProvider.fontScaleXXSmall);


		dataTitleLabel.setContent("Export User Data to CSV Files");
		dataStatusLabel.setContent("status");
		sectionProgressLabel.setContent("section progress");
		queryProgressLabel.setContent("query progress");
		userIdProgressLabel.setContent("uid progress");
		userIdListLabel.setContent("user id list");

		// Labels stack within viewProfile at 90%, 60%, 45%, 35%, 25% and 15% of its height; the id
		// list label is 25% tall to fit long lists.
		dataTitleLabel.setPosition(viewProfile.x + viewProfile.width * 0.05f, viewProfile.y + viewProfile.height * 0.90f);
		dataTitleLabel.setSize(viewProfile.width * 0.9f, viewProfile.height * 0.08f);

		dataStatusLabel.setPosition(viewProfile.x + viewProfile.width * 0.05f, viewProfile.y + viewProfile.height * 0.45f);
		dataStatusLabel.setSize(viewProfile.width * 0.9f, viewProfile.height * 0.08f);

		userIdProgressLabel.setPosition(viewProfile.x + viewProfile.width * 0.05f, viewProfile.y + viewProfile.height * 0.35f);
		userIdProgressLabel.setSize(viewProfile.width * 0.9f, viewProfile.height * 0.08f);

		sectionProgressLabel.setPosition(viewProfile.x + viewProfile.width * 0.05f, viewProfile.y + viewProfile.height * 0.25f);
		sectionProgressLabel.setSize(viewProfile.width * 0.9f, viewProfile.height * 0.08f);

		queryProgressLabel.setPosition(viewProfile.x + viewProfile.width * 0.05f, viewProfile.y + viewProfile.height * 0.15f);
		queryProgressLabel.setSize(viewProfile.width * 0.9f, viewProfile.height * 0.08f);

		userIdListLabel.setPosition(viewProfile.x + viewProfile.width * 0.05f, viewProfile.y + viewProfile.height * 0.60f);
		userIdListLabel.setSize(viewProfile.width * 0.9f, viewProfile.height * 0.25f);


		findByName = new InputField(engine);
		findByName.set(engine.width * 0.08f, engine.height * 0.54f, engine.width * 0.36f, engine.height * 0.28f);
		findByName.setPlaceholderContent("user ids with commas");
		// Limits the input field to 333 characters.
		findByName.setMaxChars(333);

		// Square trash button sized from the screen height so it stays square on any aspect ratio.
		trash = new Button(engine, engine.width * 0.02f, engine.height * 0.70f, engine.height * 0.07f, engine.height * 0.07f, true);
		trash.setTexture(engine.game.assetProvider.trashcan);
		trash.setColor(Color.WHITE);
		trash.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		trash.setWobbleReact(true);
		trash.setSound(engine.game.assetProvider.buttonSound);

		inputFields.add(findByName);

		// Shared styling for each field in inputFields, which holds only findByName.
		for (InputField field : inputFields) {
			field.setFontScale(engine.game.assetProvider.fontScaleXSmall);
			field.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
			field.setTopPadding(engine.mindim * 0.02f);
		}
	}

	/**
	 * Pending updates are applied before drawing, so a change scheduled before this frame shows in
	 * it.
	 */
	public void render(SpriteBatch sb, float delta) {

		if (fieldClearScheduled) {
			clearInputFields();
		}

		if (updateSectionTrackingScheduled) {
			updateSectionTrackingScheduled = false;
			sectionProgressLabel.setContent(exportTrackingSectionProgress);
		}
		if (updateQueryTrackingScheduled) {
			updateQueryTrackingScheduled = false;
			queryProgressLabel.setContent(exportTrackingQueryProgress);
		}
		if (updateUserTrackingScheduled) {
			updateUserTrackingScheduled = false;
			userIdProgressLabel.setContent(exportTrackingUserProgress);
		}
		// Handled after the single updates, so when completion is pending it blanks any progress
		// text set just above in the same frame.
		if (updateCompleteScheduled) {
			updateCompleteScheduled = false;
			dataStatusLabel.setContent(exportCompleteString);
			sectionProgressLabel.setContent(" ");
			queryProgressLabel.setContent(" ");
			userIdProgressLabel.setContent(" ");
		}

		// fontMain is shared, so its color and scale are reset before each widget draws with it.
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1.0f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
		findByName.render(sb, engine.game.assetProvider.fontMain, delta);


		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1.0f);
		search.render(sb, delta);
		search.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);

		trash.render(sb, delta);

		// All backgrounds are drawn before any text so no label's background covers another
		// label's text.
		dataTitleLabel.renderBg(sb, delta, 0.05f);
		dataStatusLabel.renderBg(sb, delta, 0.05f);
		userIdProgressLabel.renderBg(sb, delta, 0.05f);
		sectionProgressLabel.renderBg(sb, delta, 0.05f);
		queryProgressLabel.renderBg(sb, delta, 0.05f);
		userIdListLabel.renderBg(sb, delta, 0.05f);

		dataTitleLabel.render(sb, delta, 1.0f);
		dataStatusLabel.render(sb, delta, 1.0f);
		userIdProgressLabel.render(sb, delta, 1.0f);
		sectionProgressLabel.render(sb, delta, 1.0f);
		queryProgressLabel.render(sb, delta, 1.0f);
		userIdListLabel.render(sb, delta, 1.0f);
	}

	/**
	 * Ignored unless an export is running; otherwise stores the text for the next frame.
	 */
	public void scheduleQueryTrackingUpdate(String queryProgress) {
		if (!searchInProgress) return;

		updateQueryTrackingScheduled = true;
		exportTrackingQueryProgress = queryProgress;
	}

	public void scheduleSectionTrackingUpdate(String sectionProgress) {
		if (!searchInProgress) return;

		updateSectionTrackingScheduled = true;
		exportTrackingSectionProgress = sectionProgress;
	}

	/**
	 * Runs regardless of searchInProgress and clears it, which lets attemptSearch start a new
	 * export.
	 */
	public void scheduleTrackingComplete(String complete) {
		updateCompleteScheduled = true;
		searchInProgress = false;
		exportCompleteString = complete;
	}

	public void scheduleUserTrackingUpdate(String userIdProgress) {
		if (!searchInProgress) return;

		updateUserTrackingScheduled = true;
		exportTrackingUserProgress = userIdProgress;
	}

	public void schedulefieldClears() {
		this.fieldClearScheduled = true;
	}

	/**
	 * The text field is updated first; if it takes keyboard focus, the buttons and the submit
	 * check are skipped for this frame. It is passed Gdx.graphics.getDeltaTime(), not the delta
	 * argument.
	 */
	public void updateInput(float delta) {

		// TEXT FIELD
		if (findByName.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)) {
			admin.keyboardFocusGrabbed = true;
		}



		if (!admin.keyboardFocusGrabbed) {

			if (search.checkInput()) {
				attemptSearch();
			}

			// Empties the id field; the id list label keeps its last content.
			if (trash.checkInput()) {
				findByName.setContent("");
			}

			if (findByName.wasSubmitFired()) {
				attemptSearch();
			}
		}
	}


	private void clearInputFields() {

	}
}
