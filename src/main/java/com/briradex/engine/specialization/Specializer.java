/*
 * Holds the game's shared palette and its store and sharing links. The constructor fills fixed
 * theme, popover and font colors, and init must run after it: init builds the links from the
 * package name, fills the neon list, loads the ordered and specialized lists from internal text
 * files and may reverse the ordered list. The getters for those lists fall back to a fixed color
 * while a list is null or empty. A single Random drives every random pick, and
 * setColorsBasedOnStateSeed reseeds it so later picks repeat for a given game state.
 */
package com.briradex.engine.specialization;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.constants.Constants;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * This is the class that manages colors for the entire game
 */

public class Specializer {

    /**
     * Supplies the package name for the store links in init and the state type that
     * setColorsBasedOnStateSeed seeds from.
     */
    EngineController game;

    public TextureRegion icon;
    public String marketBuild;
    public String linkForSharing;

    public Color primaryThemeColor;
    public Color secondaryThemeColor;
    public Color tertiaryThemeColor;
    public Color softXColor;
    public Color vipYellow;

    // pm sent bg color
    public Color defaultPmSentColor;
    // currency bg Color
    public Color currencyCordBgColor;

    public Color currencyCardButtonColor;

    public Color currencyCardFeaturedColor;

    public Color gestureIconColor;
    public Color giftItemColor;
    public Color useItemColor;

    public Color favPostSectionColor;
    public Color favTileSectionColor;

    Color shopButtonFontColor;
    public Color defaultBGColor;
    public Color darkGreyFontColor;

    public Color messageDarkGreyFontColor;
    public Color subMessageDarkGreyFontColor;

    public Color tileLikeCountColor;
    public Color grayBgColor;

    public String deeplinkForRating;
    public String linkForRating;
    public String packageName;

    /**
     * One Random shared by getNeonColor, getRandomColor, randomlyFlipColorOrder and the
     * colorUpsetter draw, so reseeding it changes all of them.
     */
    Random generator;

    /**
     * Drawn once in init, in the range 0 to 998, and added to the state ordinal as the seed.
     */
    int colorUpsetter;
    /**
     * Filled from bgColors.txt, one entry per line in file order, then possibly reversed by
     * randomlyFlipColorOrder.
     */
    List<Color> colors;
    List<Color> neonColors;
    /**
     * Filled from 00-Colors-01.txt in file order and never reordered.
     */
    public List<Color> specializedColors;

    /**
     * Static but assigned in the constructor, so each new Specializer replaces these values for
     * every reader.
     */
    public static Color fadedFavColor;
    public static Color userCountTileColor;

    /**
     * Cached result of checkIfChristmas; only valid once hasCheckedIfChristmas is true.
     */
    boolean shouldRenderChristmas;
    boolean hasCheckedIfChristmas;

    public Color popoverTileColor;
    public Color popoverPostColor;
    public Color popoverResponseColor;
    public Color popoverPrivateMessage;

    public Color popoverLikedColor;
    public Color popoverGiftVipColor;

    public Color popoverFriendedColor;
    public Color popoverGesturedColor;

    public Color popoverGiftItemColor;

    public Color settingsSlideColor;

    public Specializer(EngineController game) {

        this.game = game;

        generator = new Random();

        primaryThemeColor =  Color.valueOf("f5f5f5");
        secondaryThemeColor = Color.valueOf("2fadf8");
        tertiaryThemeColor = Color.valueOf("fc507d");

        softXColor = Color.valueOf("fc6c6c");
        vipYellow = Color.valueOf("ffcb00");

        // pm sent bg color
        defaultPmSentColor = Color.valueOf("fefee8");
        // currrency bg color
        currencyCordBgColor = new Color(0.8f, 0.9f, 1f, 1f);

        currencyCardButtonColor = Color.valueOf( "68bad9");

        currencyCardFeaturedColor = Color.valueOf( "a7ff9d");

        gestureIconColor = Color.valueOf( "00eabb");
        giftItemColor = Color.valueOf("2ed0ff");
        useItemColor = Color.valueOf("f3ff2e");

        shopButtonFontColor = new Color(0.22f, 0.22f, 0.22f, 1f);
        // default background color
        defaultBGColor = new Color(0.1f, 0.46f, 0.75f, 1f);
        //default darkGray font color
        darkGreyFontColor = new Color(0.1f, 0.1f, 0.1f, 1f);

        messageDarkGreyFontColor = new Color(0.35f, 0.35f, 0.35f, 1f);
        subMessageDarkGreyFontColor = new Color(0.4f, 0.4f, 0.4f, 1f);

        fadedFavColor = new Color(1f, 1f, 1f, 0.35f);
        // Wrapped in the Color copy constructor, so the field holds its own instance.
        userCountTileColor = new Color(Color.valueOf( "d9fca8"));

        popoverTileColor = Color.valueOf("32de83");
        popoverPostColor = Color.valueOf("32de83");
        popoverResponseColor = Color.valueOf("32de83");

        popoverPrivateMessage = Color.valueOf("31e1df");
        popoverLikedColor = Color.valueOf("dfe147");
        popoverGiftVipColor = Color.valueOf("902ed8");
        popoverFriendedColor = Color.valueOf( "e59acc");
        popoverGesturedColor = Color.valueOf( "2800d5");
        popoverGiftItemColor = Color.valueOf("d62d87");

        settingsSlideColor = Color.valueOf( "3199e6");

        favPostSectionColor = Color.valueOf("10daff");
        favTileSectionColor = Color.valueOf("0ff1b4");

        tileLikeCountColor = Color.valueOf("f6ff00");

        grayBgColor = new Color(Color.valueOf( "4e4e4e"));
    }


    /**
     * Calendar.MONTH is zero-based, so 11 is December, 10 is November and 0 is January; for
     * example Nov 26 gives false, Nov 27 gives true and Jan 3 gives false.
     */
    private void checkIfChristmas() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int month = cal.get(Calendar.MONTH);
        int day =  cal.get(Calendar.DAY_OF_MONTH);

        if(month == 11 || (month == 10 && day >= 27) || (month == 0 && day <= 2))
            this.shouldRenderChristmas = true;
        else
            this.shouldRenderChristmas = false;

        // Set after the flag is computed, so later calls reuse it even if the date crosses a
        // season boundary while the game runs.
        hasCheckedIfChristmas = true;
    }

    /**
     * Reads colors directly, so it needs init to have run first.
     */
    public int getColorListSize() {
        return this.colors.size();
    }



    public Color getDefaultBGColor() {
        return defaultBGColor;
    }

    public Color getDefaultPmSentColor() {
        return defaultPmSentColor;
    }

    /**
     * when being drawn on hard currency elements always use cyan
     */
    public Color getHardCurrencyColor() {
        // Returns libGDX's shared constant rather than a copy, so changing the returned object
        // changes it for every user.
        return Color.CYAN; // hope you're not color blind
    }

    /**
     * Picks uniformly among the five entries added in init; needs init first because neonColors is
     * null until then.
     */
    public Color getNeonColor() {
        return neonColors.get(generator.nextInt(neonColors.size()));
    }

    /**
     * Indexes at or above the list size go to the first entry rather than wrapping; for example
     * with four colors, index 7 returns entry 0.
     */
    public Color getOrderedColor(int index) {

        // Before init the list is null, so a fresh fallback color is built on each call.
        if(this.colors == null) {
            return new Color(0.8f, 0.3f, 0f, 1f);
        }

        if(this.colors.size() < 1)
            return new Color(0.8f, 0.3f, 0f, 1f);


        if(index >= this.colors.size()) {
            return this.colors.get(0);
        }

        return this.colors.get(index);

    }

    /**
     * Picks a uniform index in 0 to size minus 1 from the shared generator, so the result follows
     * any seed set by setColorsBasedOnStateSeed.
     */
    public Color getRandomColor() {

        if(this.colors == null) {
            return new Color(0.8f, 0.3f, 0f, 1f);
        }

        if(this.colors.size() < 1)
            return new Color(0.8f, 0.3f, 0f, 1f);

        return this.colors.get(generator.nextInt(this.colors.size()));

    }

    public Color getShopButtonFontColor() {
        return shopButtonFontColor;
    }

    /**
     * when being drawn on soft currency elements always use magenta
     */
    public Color getSoftCurrencyColor() {
        return Color.MAGENTA;
    }

    /**
     * Same fallback and out-of-range rules as getOrderedColor, applied to the specialized list.
     */
    public Color getSpecializedColor(int index) {

        if(this.specializedColors == null) {
            return new Color(0.8f, 0.3f, 0f, 1f);
        }

        if(this.specializedColors.size() < 1)
            return new Color(0.8f, 0.3f, 0f, 1f);

        if(index >= this.specializedColors.size()) {
            return this.specializedColors.get(0);
        }

        return this.specializedColors.get(index);

    }

    /**
     * The lists must be created before the file reads append to them, and the flip must come after
     * the background read so it reverses the loaded colors; calling init again replaces every list
     * and draws a new colorUpsetter.
     */
    public void init() {
        packageName = game.actionResolver.getAndroidPackageName();
        linkForSharing = Constants.getSharingLink();
        deeplinkForRating = "market://details?id=" + packageName;
        linkForRating = "https://play.google.com/store/apps/details?id=" + packageName;
        marketBuild = "google_play";
        colorUpsetter = generator.nextInt(999);
        colors = new ArrayList<>();
        specializedColors = new ArrayList<>();

        neonColors = new ArrayList<>();
        neonColors.add(Color.valueOf("9cfd00"));
        neonColors.add(Color.valueOf("fff900"));
        neonColors.add(Color.valueOf("F400A1"));
        neonColors.add(Color.valueOf("00FFFF"));
        neonColors.add(Color.valueOf("FF003F"));
        readBGColorFile();
        readSpecializedColorFile("00-Colors-01");

        // Reverses only the ordered list; the specialized list keeps file order.
        randomlyFlipColorOrder();
    }

    /**
     * Each line is six hex digits with an opaque alpha appended, so "2fadf8" becomes "2fadf8FF".
     */
    public void makeColor(String hexColor, int i) {
        colors.add(new Color(Color.valueOf(hexColor + "FF")));
    }

    public void makeSpecializedColor(String hexColor, int i) {
        specializedColors.add(new Color(Color.valueOf(hexColor + "FF")));
    }

    /**
     * Reverses the ordered list on a coin flip, so about half the runs see it back to front.
     */
    public void randomlyFlipColorOrder() {
        if(generator.nextBoolean())
            Collections.reverse(colors);
    }

    /**
     * Lines go through makeColor in file order; any exception while reading or parsing is printed
     * and stops the loop, keeping the colors added so far.
     */
    public void readBGColorFile() {

        FileHandle file;
        file = Gdx.files.internal("data/colors/bgColors.txt");


        // Try-with-resources closes the reader whether or not the loop finishes.
        try (BufferedReader reader = new BufferedReader(file.reader())) {
            long startTime = new Date().getTime();
            String line;
            int i = 0;

            while ((line = reader.readLine()) != null) {
                i++;
                makeColor(line, i);
            }

            // done
        } catch (Exception ex) {
           ex.printStackTrace();
        }
    }

    /**
     * Builds the path from the given name under data/colors and appends each line through
     * makeSpecializedColor.
     */
    public void readSpecializedColorFile(String fileName) {

        SmartLog.logMethod();

        FileHandle file;
        file = Gdx.files.internal("data/colors/" + fileName + ".txt");

        // Only logged; reading is still attempted, and a missing file lands in the catch with the
        // list left empty, so getSpecializedColor returns the fallback.
        SmartLog.log("color file exists? " + file.exists());

        try (BufferedReader reader = new BufferedReader(file.reader())) {
            String line;
            int i = 0;

            while ((line = reader.readLine()) != null) {
                i++;
                makeSpecializedColor(line, i);
            }

            // done
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    public void checkHasBeenWarnedAboutPmInfo() {
    }

    /**
     * The seed is the state's ordinal plus colorUpsetter; for example ordinal 2 with colorUpsetter
     * 500 gives seed 502, so the same state replays the same random picks within a run.
     */
    public void setColorsBasedOnStateSeed() {
        generator.setSeed(game.state.stateType.ordinal() + colorUpsetter );
    }

    /**
     * whether today falls in the christmas season (Nov 27 to Jan 2); checked once and cached
     */
    public boolean shouldRenderChristmas() {
        // Checks the date on the first call only.
        if(!hasCheckedIfChristmas)
            checkIfChristmas();

        return this.shouldRenderChristmas;
    }
}
