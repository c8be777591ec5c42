/*
 * Draws an admin panel for finding a user and showing that user's account, device and moderation
 * details. init must run first, because it builds the buttons, the search fields and the number
 * formatter that render, updateInput and drawUserStats use. Each frame, updateInput feeds keys to
 * the name, ID and UUID fields and sets AdminController's shared keyboardFocusGrabbed flag. Only
 * when no field holds focus does it act on the search and trash buttons or on field submits, and
 * searches go through attemptSearch to AdminController. renderUserFocus draws the focused user's
 * details with clipboard copy buttons, then hands the delete buttons to userModView.
 */
package com.briradex.engine.admin.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.UserTrackerWrapper;
import com.briradex.engine.ui.element.Button;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class BanView 
{

    /**
     * Source of the screen size, the fonts and textures in assetProvider, and the alert manager
     * used for on-screen messages.
     */
    EngineController engine;

    /**
     * Holds focusUser, focusUserAdmin and the keyboardFocusGrabbed flag that this view reads and
     * sets.
     */
    AdminController admin;
    Button deleteUserYes,deleteUserNo;
    public boolean deleteUserOpen;
	/**
	 * Filled in init with all four search fields, so the font scale and background can be set in
	 * one loop.
	 */
	List<InputField> inputFields;
    /**
     * Set by schedulefieldClears and checked at the start of every render call.
     */
    boolean fieldClearScheduled;
    /**
     * In this class only search and trash are drawn and polled; the ban and delete buttons are
     * built and styled in init.
     */
    Button deleteUser,trash,search,banUUID,banIMEI,banEmail;
    InputField findByID;
    InputField findByName;
    InputField findByUUID;
    InputField findByIMEI;
    

    /**
     * Username of the focused user this frame; it is compared with lastFrameUiUsername to detect a
     * change of focus.
     */
    String thisFrameUiUsername;
    String lastFrameUiUsername;
    /**
     * Parallel to statCopyStringHolder: the button at index i copies the string at index i, so
     * both lists must be cleared and appended together, in the same order.
     */
    List<Button> statCopyButtons;
    List<String> statCopyStringHolder;

	/**
	 * Only stores the controllers and allocates the copy lists; the widgets, the formatter and the
	 * username history stay unset until init runs.
	 */
	public BanView(EngineController engine, AdminController admin) {
		this.engine = engine;
		this.admin = admin;
        statCopyButtons = new ArrayList<Button>();
        statCopyStringHolder= new ArrayList<String>();
    }

    /**
     * Built in init as DecimalFormat "######0.00", so likesOverFlags is shown with two decimals,
     * for example 3.14159 as "3.14" and 0.5 as "0.50".
     */
    NumberFormat formatter;

    /**
     * Draws one labelled line per user property, top to bottom, moving startY down by one line
     * height each step, plus a second column of iOS push details. Copy buttons sit just left and
     * below the lines they copy.
     */
    private void drawUserStats(SpriteBatch batch, float dt, float offX, float offY)
    {
        // With no focused user nothing is drawn, and the username history and copy lists are left
        // as they were.
        if(admin.focusUser ==null)
        {
            return;
        }

        // Every line uses this base scale; a few lines shrink it and restore it afterwards.
        float scale = engine.game.assetProvider.fontScaleXXSmall*0.73f;

        engine.game.assetProvider.fontMain.getData().setScale(scale);
        engine.game.assetProvider.fontMain.setColor(0.8f, 0.8f, 1f, 1);
        // Positions are fractions of the screen plus the caller's offset; for example width 1000,
        // height 800 and zero offset give startX 50 and startY 672.
        float startX = engine.width*0.05f+offX;
        float startY = engine.height*0.84f+offY;

        float rightColX = engine.width*0.16f+offX;
        float rightColY = engine.height*1.02f+offY;

        // Line height is 1.9% of screen height, for example 15.2 at height 800, which makes sz
        // 304; sz is used as the width of a copy button.
        float offset = engine.height*0.019f;
        float sz = offset*20;//our standard button size.


        // Shifts the username history by one frame before reading the current focus.
        lastFrameUiUsername = thisFrameUiUsername;
        thisFrameUiUsername = admin.focusUser.username;

        boolean showCopyButtons = false;

        // rebuild the copy buttons when the focused user changes
        if(thisFrameUiUsername!=null&&lastFrameUiUsername!=null && !thisFrameUiUsername.equals(lastFrameUiUsername))
        {
            statCopyButtons.clear();
            statCopyStringHolder.clear();
            showCopyButtons = true;
        }

         
    	// Runs in step with the loop so each button looks up its own string in
    	// statCopyStringHolder.
    	int index=0;	
    	for(Button b: statCopyButtons)
    	{
    		// Copy buttons are drawn faint, at 15% alpha, behind the text.
    		b.renderWithAlpha(batch, dt,0.15f);

    		// A press shows an alert with the label and value and puts the value on the system
    		// clipboard.
    		if(b.checkInput())
			{
        		SmartLog.log("stat b pressed, copied " + b.label);
        		engine.alertManager.alert("copied " + b.label + ": " + statCopyStringHolder.get(index));
        		Gdx.app.getClipboard().setContents(statCopyStringHolder.get(index));
			}

			index++;
    	}

         // Resets the batch tint so the avatar is not colored by whatever tint was set before.
         batch.setColor(Color.WHITE);
        //draw the avatar
    	
    	admin.focusUserAdmin.user.avatar.render(batch,dt,startX+engine.mindim*0.04f,startY+engine.mindim*0.025f,engine.mindim*0.15f);
    	 


        engine.game.assetProvider.fontMain.draw(batch, "Username: "+admin.focusUser.username, startX, startY, engine.width*0.55f, 10, true);

        if(showCopyButtons)
        {
        	 // Each copy button is placed 1.4 line heights left of the text and 0.9 below it, one
        	 // line tall; at offset 15.2 that is 21.28 to the left.
        	 Button b_username = new Button(engine, startX - 1.4f * offset, startY - 0.9f * offset, sz, offset,false);
	         b_username.setColor(Color.WHITE);
	         b_username.setIcon(engine.game.assetProvider.slideArrowDown);
	        	
	        statCopyButtons.add(b_username);
	         b_username.setLabel("USERNAME");
	         // The string is appended right after its button, which keeps the two lists
	         // index-aligned.
	         statCopyStringHolder.add(admin.focusUser.username);
    	}

         startY-=offset;
         engine.game.assetProvider.fontMain.draw(batch, "User ID: "+admin.focusUser.id, startX, startY, engine.width*0.55f, 10, true);
        if(showCopyButtons)
        {

        	 // The ID button is 70% of the standard width.
        	 Button b_id = new Button(engine, startX - 1.4f * offset, startY - 0.9f * offset, sz*0.7f, offset,false);
	         b_id.setColor(Color.WHITE);
	         b_id.setIcon(engine.game.assetProvider.slideArrowDown);

	         statCopyButtons.add(b_id);	
	         b_id.setLabel("USER ID");
	         statCopyStringHolder.add(admin.focusUser.id);
 		}

        startY-=offset;
        engine.game.assetProvider.fontMain.draw(batch, "Last UUID: "+admin.focusUser.uuid, startX, startY, engine.width*0.55f, 10, true);

        if(showCopyButtons)
        {

         Button b_uuid = new Button(engine, startX - 1.4f * offset, startY - 0.9f * offset, sz, offset,false);
         b_uuid.setColor(Color.WHITE);
         b_uuid.setIcon(engine.game.assetProvider.slideArrowDown);

         statCopyButtons.add(b_uuid);
         b_uuid.setLabel("UUID");
         statCopyStringHolder.add(admin.focusUser.uuid);
     	}
        
        startY-=offset;
        engine.game.assetProvider.fontMain.draw(batch, "Last IMEI: "+admin.focusUser.imei, startX, startY, engine.width*0.55f, 10, true);
       

	     if(showCopyButtons)
	        {
	        
	         Button b_imei = new Button(engine, startX - 1.4f * offset, startY - 0.9f * offset, sz, offset,false);
	         b_imei.setColor(Color.WHITE);
	         b_imei.setIcon(engine.game.assetProvider.slideArrowDown);

	         statCopyButtons.add(b_imei);	
	         b_imei.setLabel("IMEI");
	         statCopyStringHolder.add(admin.focusUser.imei);
     	}

        startY-=offset;
        engine.game.assetProvider.fontMain.draw(batch, "LAST IP: "+admin.focusUser.ip, startX, startY, engine.width*0.55f, 10, true);
    
        if(showCopyButtons)
        {
          Button b_ip = new Button(engine, startX - 1.4f * offset, startY - 0.9f * offset, sz, offset,false);
	         b_ip.setColor(Color.WHITE);
	         b_ip.setIcon(engine.game.assetProvider.slideArrowDown);
	         statCopyButtons.add(b_ip);
	         
	         b_ip.setLabel("IP");
	         statCopyStringHolder.add(admin.focusUser.ip);
     	}

        startY-=offset;
        engine.game.assetProvider.fontMain.draw(batch, "Last Device Model: "+admin.focusUser.deviceModel, startX, startY, engine.width*0.55f, 10, true);
        
        if(showCopyButtons)
        {

	        Button b_device = new Button(engine, startX - 1.4f * offset, startY - 0.9f * offset, sz, offset,false);
	         b_device.setColor(Color.WHITE);
	         b_device.setIcon(engine.game.assetProvider.slideArrowDown);
	         statCopyButtons.add(b_device);
	         
	         b_device.setLabel("DEVICE MODEL");
	         statCopyStringHolder.add(admin.focusUser.deviceModel);
     	}

        startY-=offset;
        engine.game.assetProvider.fontMain.draw(batch, "Last GSF ID: "+admin.focusUser.gsf_id, startX, startY, engine.width*0.55f, 10, true);
        
        if(showCopyButtons)
        {

	         Button b_gsf = new Button(engine, startX - 1.4f * offset, startY - 0.9f * offset, sz, offset,false);
	         b_gsf.setColor(Color.WHITE);
	         b_gsf.setIcon(engine.game.assetProvider.slideArrowDown);
	         statCopyButtons.add(b_gsf);
	         
	         b_gsf.setLabel("GSF ID");
	         statCopyStringHolder.add(admin.focusUser.gsf_id);
     	}

        startY-=offset;
        engine.game.assetProvider.fontMain.draw(batch, "Last Serial: "+admin.focusUser.serial, startX, startY, engine.width*0.55f, 10, true);
        
        if(showCopyButtons)
        {

	         Button b_serial = new Button(engine, startX - 1.4f * offset, startY - 0.9f * offset, sz, offset,false);
	       	 b_serial.setColor(Color.WHITE);
	         b_serial.setIcon(engine.game.assetProvider.slideArrowDown);
	         statCopyButtons.add(b_serial);
	         
	         b_serial.setLabel("SERIAL");
	         statCopyStringHolder.add(admin.focusUser.serial);
     	}

        startY-=offset;
        // The fingerprint line is drawn at 88% scale and the base scale is restored at once. Its
        // copy button is 1.5 times the standard width.
        engine.game.assetProvider.fontMain.getData().setScale(scale*0.88f);
        engine.game.assetProvider.fontMain.draw(batch, "Last Fingerprint: "+admin.focusUser.fingerprint, startX, startY, engine.width*0.55f, 10, true);
        engine.game.assetProvider.fontMain.getData().setScale(scale);
        
        if(showCopyButtons)
        {
	        Button b_fingerprint = new Button(engine, startX - 1.4f * offset, startY - 0.9f * offset, sz*1.5f, offset,false);
	         b_fingerprint.setColor(Color.WHITE);
	         b_fingerprint.setIcon(engine.game.assetProvider.slideArrowDown);
	         statCopyButtons.add(b_fingerprint);
	         
	         b_fingerprint.setLabel("FINGERPRINT");
	         statCopyStringHolder.add(admin.focusUser.fingerprint);
     	}

        startY-=offset;
        engine.game.assetProvider.fontMain.draw(batch, "Last Login: "+admin.focusUser.last_login, startX, startY, engine.width*0.55f, 10, true);

        startY-=offset;
        engine.game.assetProvider.fontMain.draw(batch, "Created at: "+admin.focusUser.create_time, startX, startY, engine.width*0.55f, 10, true);

        startY-=offset;
        engine.game.assetProvider.fontMain.draw(batch, "Days with Login: "+admin.focusUser.loginDays, startX, startY, engine.width*0.55f, 10, true);



        startY-=offset;
        engine.game.assetProvider.fontMain.draw(batch, "Reg App: "+admin.focusUser.regAppName, startX, startY, engine.width*0.55f, 10, true);

        startY-=offset;
        engine.game.assetProvider.fontMain.draw(batch, "version "+admin.focusUser.regAppVersion, startX, startY, engine.width*0.55f, 10, true);

        startY-=offset;

        engine.game.assetProvider.fontMain.draw(batch, "Last App: "+admin.focusUser.lastAppName, startX, startY, engine.width*0.55f, 10, true);

        startY-=offset;
        engine.game.assetProvider.fontMain.draw(batch, "version "+admin.focusUser.lastAppVersion, startX, startY, engine.width*0.55f, 10, true);
        
        startY-=offset;
        engine.game.assetProvider.fontMain.draw(batch, "Reg Email: "+admin.focusUser.email, startX, startY, engine.width*0.55f, 10, true);
        
       
        if(showCopyButtons)
        {

	         Button b_email = new Button(engine, startX - 1.4f * offset, startY - 0.9f * offset, sz, offset,false);
	         b_email.setColor(Color.WHITE);
	         b_email.setIcon(engine.game.assetProvider.slideArrowDown);
	         statCopyButtons.add(b_email);
	         
	         b_email.setLabel("REG EMAIL");
	         statCopyStringHolder.add(admin.focusUser.email);
     	}
        startY-=offset;

        engine.game.assetProvider.fontMain.draw(batch, "Login Email: "+admin.focusUser.deviceEmail, startX, startY, engine.width*0.55f, 10, true);
        if(showCopyButtons)
        {
	         Button b_deviceEmail = new Button(engine, startX - 1.4f * offset, startY - 0.9f * offset, sz, offset,false);
	         b_deviceEmail.setColor(Color.WHITE);
	         b_deviceEmail.setIcon(engine.game.assetProvider.slideArrowDown);
	         statCopyButtons.add(b_deviceEmail);
	         
	         b_deviceEmail.setLabel("DEVICE EMAIL");
	         statCopyStringHolder.add(admin.focusUser.deviceEmail);
     	}
        startY-=offset;

        engine.game.assetProvider.fontMain.draw(batch, "Facebook id: "+admin.focusUser.facebook_id, startX, startY, engine.width*0.55f, 10, true);
    	startY-=offset;

        engine.game.assetProvider.fontMain.draw(batch, "Locale: "+admin.focusUser.locale, startX, startY, engine.width*0.55f, 10, true);
        startY-=offset;

        engine.game.assetProvider.fontMain.draw(batch, "Age: "+admin.focusUser.age, startX, startY, engine.width*0.55f, 10, true);

        
        engine.game.assetProvider.fontMain.setColor(0.9f,0.9f,0.9f,1);
        startY-=offset;
        // Reporter names go in a narrow side column, 16% of the width to the right and 5% of the
        // height above the current line, wrapping at 20% of the width.
        engine.game.assetProvider.fontMain.draw(batch, "Reported By: "+admin.focusUser.reportinUsernamesPretty, startX+engine.width*0.16f, startY+engine.height*0.05f, engine.width*0.2f, 18, true);
    	

        // The trust and social counts below are drawn in yellow.
        engine.game.assetProvider.fontMain.setColor(255/255f, 255/255f, 0/255f, 1);
        // Half a line of extra gap before the trust block.
        startY-=offset*0.5f;
        engine.game.assetProvider.fontMain.draw(batch, "Trust: "+admin.focusUser.trust, startX, startY, engine.width*0.55f, 10, true);
        startY-=offset;

        engine.game.assetProvider.fontMain.draw(batch, "Trust Content: "+admin.focusUser.trust_content, startX, startY, engine.width*0.55f, 10, true);
    	
        startY-=offset;
        engine.game.assetProvider.fontMain.draw(batch, "Likes/Flags: "+formatter.format(admin.focusUser.likesOverFlags), startX, startY, engine.width*0.55f, 10, true);
    	
        startY-=offset;
        engine.game.assetProvider.fontMain.draw(batch, "Friends: "+admin.focusUser.friendsCount, startX, startY, engine.width*0.55f, 10, true);
    	
        startY-=offset;
        engine.game.assetProvider.fontMain.draw(batch, "Friended by: "+admin.focusUser.friendedByCount, startX, startY, engine.width*0.55f, 10, true);


        startY-=offset;
        engine.game.assetProvider.fontMain.draw(batch, "Likes: "+admin.focusUser.likes, startX, startY, engine.width*0.55f, 10, true);
    	
        startY-=offset;
        startY-=offset*0.5f;//add some white space after the likes block.
        
        // Orange from here on, for the block and flag counts.
        engine.game.assetProvider.fontMain.setColor(1f, 0.7f, 0f, 1);
        engine.game.assetProvider.fontMain.draw(batch, "Blocked by: "+admin.focusUser.blockedByCount, startX, startY, engine.width*0.55f, 10, true);
        startY-=offset;

        engine.game.assetProvider.fontMain.draw(batch, "Flags: "+admin.focusUser.flagCount, startX, startY, engine.width*0.55f, 10, true);
        startY-=offset;
        engine.game.assetProvider.fontMain.draw(batch, "Reporting Users: "+admin.focusUser.uniqueFlagCount, startX, startY, engine.width*0.55f, 10, true);

        startY-=offset;
        // The per-category flag counts come from focusUserAdmin, not from focusUser.
        engine.game.assetProvider.fontMain.draw(batch, "Picture: "+admin.focusUserAdmin.flags_pic, startX, startY, engine.width*0.55f, 10, true);
        startY-=offset;
        engine.game.assetProvider.fontMain.draw(batch, "Explicit: "+admin.focusUserAdmin.flags_expl, startX, startY, engine.width*0.55f, 10, true);
        startY-=offset;
        engine.game.assetProvider.fontMain.draw(batch, "Rude: "+admin.focusUserAdmin.flags_rude, startX, startY, engine.width*0.55f, 10, true);
    	startY-=offset;

        // Mute status: a positive mutedForHours is shown as hours. Otherwise both expiry times are
        // compared with the current epoch milliseconds, and if either is still in the future the
        // user is shown as muted; for example, full_mute_exp of now plus 60000 shows "Muted:
        // true".
        UserTrackerWrapper uTracker = admin.focusUserAdmin.userTracker;
        
        if(uTracker.mutedForHours>0)
        {
        	engine.game.assetProvider.fontMain.draw(batch, "Muted: "+admin.focusUserAdmin.userTracker.mutedForHours+" hours", startX, startY, engine.width*0.55f, 10, true);
        }
        else  if(uTracker.full_mute_exp<=System.currentTimeMillis() && admin.focusUserAdmin.userTracker.soft_mute_exp<=System.currentTimeMillis())
        {
        	engine.game.assetProvider.fontMain.draw(batch, "Muted: false", startX, startY, engine.width*0.55f, 10, true);
        }
        else
        {
        	engine.game.assetProvider.fontMain.draw(batch, "Muted: true", startX, startY, engine.width*0.55f, 10, true);
        }


        // The token line is drawn at 70% scale in the right column and shows the short token. Its
        // copy button copies focusUser.last_ios_device_token instead.
        engine.game.assetProvider.fontMain.getData().setScale(scale*0.7f);
        engine.game.assetProvider.fontMain.draw(batch, "iOS_token:"+admin.focusUserAdmin.userTracker.last_ios_device_token_short, rightColX, rightColY, engine.width*0.27f, 10, true);
  
        if(showCopyButtons)
        {
	         Button b_iosToken= new Button(engine, rightColX - 1.4f * offset, rightColY - 0.9f * offset, sz, offset,false);
	         b_iosToken.setColor(Color.WHITE);
	         b_iosToken.setIcon(engine.game.assetProvider.slideArrowDown);
	         statCopyButtons.add(b_iosToken);
	         
	         b_iosToken.setLabel("iOS_token");
	         statCopyStringHolder.add(admin.focusUser.last_ios_device_token);
    	  }
        
        engine.game.assetProvider.fontMain.getData().setScale(scale*1.0f);

        // The rows below the token start 2.7 line heights under rightColY, which leaves room for
        // the wrapped token text; that is 41.04 at offset 15.2.
        float rightY = rightColY-offset-offset-offset*0.7f;
        engine.game.assetProvider.fontMain.draw(batch, "ios token active: "+admin.focusUserAdmin.userTracker.ios_token_active, rightColX, rightY, engine.width*0.25f, 10, true);
        rightY-=offset;
        engine.game.assetProvider.fontMain.draw(batch, "ios HTTP response code: "+admin.focusUserAdmin.userTracker.ios_http_code, rightColX, rightY, engine.width*0.25f, 10, true);
        rightY-=offset;
        engine.game.assetProvider.fontMain.draw(batch, "ios HTTP response msg: "+admin.focusUserAdmin.userTracker.ios_http_message, rightColX, rightY, engine.width*0.25f, 10, true);
        rightY-=offset;
        
        // The bit values are shown only for an active token; otherwise both rows read N/A. bit1 is
        // drawn one line under bit0 without moving rightY.
        if(admin.focusUserAdmin.userTracker.ios_token_active)
        {
        	 engine.game.assetProvider.fontMain.draw(batch, "ios bit0 (BANNED?): "+admin.focusUserAdmin.userTracker.ios_token_bit0, rightColX, rightY, engine.width*0.25f, 10, true);
        	 engine.game.assetProvider.fontMain.draw(batch, "ios bit1: "+admin.focusUserAdmin.userTracker.ios_token_bit1, rightColX, rightY-offset, engine.width*0.25f, 10, true);
        }
        else
        {
        	engine.game.assetProvider.fontMain.draw(batch, "ios bit0 (BANNED?): N/A", rightColX, rightY, engine.width*0.25f, 10, true);
       	 	engine.game.assetProvider.fontMain.draw(batch, "ios bit1: N/A", rightColX, rightY-offset, engine.width*0.25f, 10, true);
        }
       
    }

 
    
    /**
     * Switches the admin focus type to USER, then searches by the first non-empty field in the
     * order name, ID, UUID; later fields are ignored. For example, an empty name and an ID of "42"
     * calls idUpdate("42"). If all three are empty, it alerts and clears the focus.
     */
    public void attemptSearch()
    {
        admin.setFocusObject(AdminController.ObjectType.USER, false);

        //basic rules of search is if you want another types data, put it in its own field.
   
		if(findByName.getContent().length()>0)
        {
        	admin.nameUpdate(findByName.getContent());
        }

        else if(findByID.getContent().length()>0)
        {
        	admin.idUpdate(findByID.getContent());
        }
        else if(findByUUID.getContent().length()>0)
        {
        	admin.uuidUpdate(findByUUID.getContent());
        }
        else
        {
        	engine.alertManager.alert("Enter some data first!");
            admin.clearFocus();
        }
        
    }
  
    /**
     * Puts the clipboard text into the name field and searches. Because name has first priority,
     * non-empty clipboard text decides the search. Any exception is logged and swallowed, so a
     * failure simply means no search.
     */
    public void autoSearchUsername()
    {
    	try
    	{
        	String clip = Gdx.app.getClipboard().getContents();
        	SmartLog.log("clipboard:"+clip);
        	findByName.setContent(clip);
        	attemptSearch();
		} catch (Exception e) 
    	{
			SmartLog.logError(e);
		}
    }

    /**
     * Positions come from engine.width and engine.height at call time, so a later screen change
     * needs another call. Setting both usernames to "" makes the first non-empty focused username
     * count as a change and build the copy buttons.
     */
    public void init()
    {
        formatter = new DecimalFormat("######0.00");
        inputFields = new ArrayList<InputField>();
        thisFrameUiUsername = "";
        lastFrameUiUsername = "";

        search = new Button(engine, engine.width * 0.2f, engine.height * 0.4f, engine.width * 0.2f, engine.height * 0.08f, false);
        search.setTexture(engine.game.assetProvider.buttonShaded);
        search.setIconShrinker(0.2f);
        search.setColor(new Color(0.1f, 1f, 0.1f, 1));
        search.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        search.setWobbleReact(true);
        search.setLabel("search");

        search.setSound(engine.game.assetProvider.buttonSound);
        search.setTextAlignment(Align.center);

        banUUID = new Button(engine, engine.width * 0.75f, engine.height * 0.11f, engine.width * 0.2f, engine.height * 0.06f, false);
        banUUID.setTexture(engine.game.assetProvider.buttonShaded);
        banUUID.setIconShrinker(0.2f);
        banUUID.setColor(new Color(1f, 0.1f, 0.1f, 1));
        banUUID.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        banUUID.setWobbleReact(true);
        banUUID.setLabel("BAN UUID");
        banUUID.setSound(engine.game.assetProvider.buttonSound);
        banUUID.setTextAlignment(Align.center);

        banIMEI = new Button(engine, engine.width * 0.55f, engine.height * 0.11f, engine.width * 0.2f, engine.height * 0.06f, false);
        banIMEI.setTexture(engine.game.assetProvider.buttonShaded);
        banIMEI.setIconShrinker(0.2f);
        banIMEI.setColor(new Color(1f, 0.1f, 0.1f, 1));
        banIMEI.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        banIMEI.setWobbleReact(true);
        banIMEI.setLabel("BAN IMEI");
        banIMEI.setSound(engine.game.assetProvider.buttonSound);
        banIMEI.setTextAlignment(Align.center);

        banEmail = new Button(engine, engine.width * 0.55f, engine.height * 0.18f, engine.width * 0.2f, engine.height * 0.06f, false);
        banEmail.setTexture(engine.game.assetProvider.buttonShaded);
        banEmail.setIconShrinker(0.2f);
        banEmail.setColor(new Color(1f, 0.1f, 0.1f, 1));
        banEmail.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        banEmail.setWobbleReact(true);
        banEmail.setLabel("BAN EMAIL");
        banEmail.setSound(engine.game.assetProvider.buttonSound);
        banEmail.setTextAlignment(Align.center);

        deleteUser = new Button(engine, engine.width * 0.75f, engine.height * 0.18f, engine.width * 0.2f, engine.height * 0.06f, false);
        deleteUser.setTexture(engine.game.assetProvider.buttonShaded);
        deleteUser.setIconShrinker(0.2f);
        deleteUser.setColor(new Color(1f, 0.1f, 0.1f, 1));
        deleteUser.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        deleteUser.setWobbleReact(true);
        deleteUser.setLabel("DELETE USER");
        deleteUser.setSound(engine.game.assetProvider.buttonSound);
        deleteUser.setTextAlignment(Align.center);

        // The confirm pair shares the DELETE USER slot: No covers the left 45%, Yes starts 55%
        // across and covers the right 45%, both 80% tall. For a width of 200 that is No at x..x+90
        // and Yes at x+110..x+200.
        deleteUserYes = new Button(engine,deleteUser.drawBounds.x+0.55f*deleteUser.drawBounds.width,deleteUser.drawBounds.y,deleteUser.drawBounds.width*0.45f,deleteUser.drawBounds.height*0.8f, false);
        deleteUserYes.setTexture(engine.game.assetProvider.buttonShaded);
        deleteUserYes.setIconShrinker(0.2f);
        deleteUserYes.setColor(new Color(1f, 0.1f, 0.1f, 1));
        deleteUserYes.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        deleteUserYes.setWobbleReact(true);
        deleteUserYes.setLabel("DELETE");
        deleteUserYes.setSound(engine.game.assetProvider.buttonSound);
        deleteUserYes.setTextAlignment(Align.center);


        deleteUserNo = new Button(engine,deleteUser.drawBounds.x+0.0f*deleteUser.drawBounds.width,deleteUser.drawBounds.y,deleteUser.drawBounds.width*0.45f,deleteUser.drawBounds.height*0.8f, false);
        deleteUserNo.setTexture(engine.game.assetProvider.buttonShaded);
        deleteUserNo.setIconShrinker(0.2f);
        deleteUserNo.setColor(new Color(0.1f, 0.1f, 0.9f, 1));
        deleteUserNo.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        deleteUserNo.setWobbleReact(true);
        deleteUserNo.setLabel("Nah");
        deleteUserNo.setSound(engine.game.assetProvider.buttonSound);
        deleteUserNo.setTextAlignment(Align.center);


        float startX = engine.width * 0.08f;
        float scale = engine.game.assetProvider.fontScaleXSmall;

        findByName = new InputField(engine);
        findByName.set(startX, engine.height * 0.74f, engine.width * 0.36f, engine.height * 0.08f);
        findByName.setPlaceholderContent("find by name");
        findByName.setMaxChars(333);

        // A square trash button, 7% of screen height on each side, just left of the name field; in
        // updateInput it empties the three searched fields.
        trash = new Button(engine, engine.width * 0.02f, engine.height * 0.7f, engine.height * 0.07f, engine.height * 0.07f, true);
        trash.setTexture(engine.game.assetProvider.trashcan);
        trash.setColor(Color.WHITE);
        trash.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        trash.setWobbleReact(true);
        trash.setSound(engine.game.assetProvider.buttonSound);
       
        findByID = new InputField(engine);
        findByID.set(startX, engine.height * 0.64f, engine.width * 0.36f, engine.height * 0.08f);
        findByID.setPlaceholderContent("find by id");
        findByID.setMaxChars(28);

        findByUUID = new InputField(engine);
        findByUUID.set(startX, engine.height * 0.54f, engine.width * 0.36f, engine.height * 0.08f);
        findByUUID.setPlaceholderContent("find by uuid");
        findByUUID.setMaxChars(120);

        findByIMEI = new InputField(engine);
        findByIMEI.set(startX, engine.height * 0.44f, engine.width * 0.36f, engine.height * 0.08f);
        findByIMEI.setPlaceholderContent("find by imei");
        findByIMEI.setMaxChars(28);

        // The IMEI field gets the same font and background, but only the name, ID and UUID fields
        // are rendered and polled in this class.
        inputFields.add(findByID);
        inputFields.add(findByIMEI);
        inputFields.add(findByName);
        inputFields.add(findByUUID);

        for (InputField inputField : inputFields) {
            inputField.setFontScale(scale);
            inputField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        }

    }

    /**
     * Runs any scheduled field clear first, then draws the three search fields, the search button
     * with its label, and the trash button.
     */
    public void render(SpriteBatch batch, float dt) {
        if (fieldClearScheduled) {
            clearInputFields();
        }

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);


        /////DRAW THE INPUT FIELD BACKGROUNDS FIRST
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
        findByName.render(batch, engine.game.assetProvider.fontMain, dt);
        findByID.render(batch, engine.game.assetProvider.fontMain, dt);
        findByUUID.render(batch, engine.game.assetProvider.fontMain, dt);


        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        search.render(batch, dt);
        search.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
        trash.render(batch, dt);
    }

    /**
     * Draws the user details first and then the delete buttons owned by userModView, both with the
     * same offset.
     */
    public void renderUserFocus(SpriteBatch batch, float dt, float offX, float offY) {
        drawUserStats(batch, dt, offX, offY);
        engine.adminController.userModView.drawUserDeleteButtons(batch, dt, offX, offY);
    }

    private void clearInputFields() {
	}

    /**
     * Sets the flag that render checks at the start of each frame.
     */
    public void schedulefieldClears() {
        fieldClearScheduled = true;
    }

    /**
     * Uses Gdx's frame delta rather than dt. Each field receives the current keyboardFocusGrabbed
     * value, so a field later in the order sees focus taken by an earlier one. Nothing in this
     * class sets the flag back to false.
     */
    public void updateInput(float dt) {

       if(findByName.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed))
		{
			admin.keyboardFocusGrabbed = true;
		}

        if(findByID.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed))
		{
			admin.keyboardFocusGrabbed = true;
		}
		

		if(findByUUID.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed))
		{
			admin.keyboardFocusGrabbed = true;
		}
	
		// Buttons and submits are ignored while any field holds keyboard focus, so typing cannot
		// trigger them.
		if(!admin.keyboardFocusGrabbed)
		{
			if(search.checkInput())
			{
				attemptSearch();
			}
			
			if(trash.checkInput())
			{
				// Clears only the three fields that attemptSearch reads.
				findByName.setContent("");
		        findByID.setContent("");
		        findByUUID.setContent("");
			}

            // Each fired submit calls attemptSearch, so two submits in one frame run the search
            // twice, each time with the same name-ID-UUID priority.
            if (findByName.wasSubmitFired()) {
                attemptSearch();
            }
            if (findByID.wasSubmitFired()) {
                attemptSearch();
            }
            if (findByUUID.wasSubmitFired()) {
                attemptSearch();
            }
        }
	}
}
