/*
 * Lays out and draws one private message as a chat bubble in a scrolling pane, with an expandable
 * strip below it holding view-profile and report/block buttons. init must run first: it fixes the
 * sides from whether the sender is the local user, picks the colour, and builds the label,
 * starting bounds and buttons. Each layout pass, updateUi sizes the bubble from the wrapped label
 * and places the avatar, text, time line and buttons. Rendering is split into shape, cacheable,
 * extra and text passes that share tweenAlpha, which only renderShapes advances, so all passes
 * fade and slide in together. updateInput toggles the strip and handles both buttons.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.PopoverManager;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlidePrivateMessage extends SlideBase
{
	/**
	 * Sum of every dt passed to renderShapes.
	 */
	float age;
	/**
	 * True when the sender is not the object returned by getSelf (reference comparison); places
	 * avatar and text on the left, left-aligns the time line and leaves offWidth at 0.
	 */
	boolean wasReceived;
	
	boolean isGrayedOut;
	Rectangle usernameBounds;
	Rectangle textBounds;
	Rectangle timeBounds;
	/**
	 * Entrance progress from 0 to 1, raised by 3 per second in renderShapes, so the fade-in takes
	 * about a third of a second.
	 */
	float tweenAlpha;
	
	public PrivateMessage post;
	Label titleLabel;

	Color bgColor;
	
	public Rectangle avatarBounds;
	
	public int rank;
	public int exp;
	
	/**
	 * Subtracted from the width of every bubble; offWidth equals it only for sent messages, so
	 * those bubbles shift right by the same amount.
	 */
	float baseOffWidth;
	float timeAgoHeight;
	
	float avSize, minHeight;
	float offWidth;
	float tweenedX;
	float tweenedY;
	
	/**
	 * Filled once on the first renderText; messageSet likewise makes updateUi set the label
	 * content only once.
	 */
	String timeAgoMessage;
	boolean messageSet;
	boolean timeAgoStringSet;
	
	public SlidePrivateMessage( EngineController engine )
	{
		super(engine);
	}
	
	/**
	 * Initializes the slide for the given private message
	 * @param post
	 * @param rank
	 * @param drawX
	 * @param drawY
	 * @param drawWidth
	 * @param p
	 */
	public void init( PrivateMessage post, int rank, float drawX, float drawY, float drawWidth, Pane p )
	{
		this.post = post;
		this.title = post.getMessage();
		this.setParentPane(p);
		this.rank = rank;
		
		if ( post.getFromUser() != engine.initializer.getSelf() ) {
			this.wasReceived = true;
		}
		
		// Priority runs white, then the default sent colour for own messages, then the sender's
		// own box colour if present, which wins in both cases.
		this.bgColor = Color.WHITE;
		if (this.wasReceived == false ) {
			bgColor = engine.specializer.getDefaultPmSentColor();
		}
		if ( post.getFromUser().getPmBoxColor() != null ) {
			bgColor = post.getFromUser().getPmBoxColor();
		}
		
		this.timeAgoMessage = "";
		
		this.isOpen = false;
		this.opening = false;
		this.closing = false;
		this.openAge = 0;
		this.wobbleIntensity = 0;
		// Sizes scale with mindim: at mindim 1000, avSize is 78 and baseOffWidth 25.
		this.avSize = 0.078F * engine.mindim;
		this.offWidth = this.baseOffWidth = 0.025F * engine.mindim;
		if ( wasReceived ) {
			this.offWidth = 0F;
		}
		
		titleLabel = new Label( engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall );
		titleLabel.setSingleLine(false);
		
		// Own messages are right-aligned, matching the bubble's side.
		if ( post.getFromUser() == engine.initializer.getSelf() ) {
			titleLabel.setAlign(Align.right);
		}
		else {
			titleLabel.setAlign(Align.left);
		}
		
		titleLabel.setMinFontScale( engine.game.assetProvider.fontScaleSmall );
		titleLabel.setShowEmoticons(true);
		titleLabel.setTopPadding( 0 );
		titleLabel.setBottomPadding( 0 );
		titleLabel.setColor(Color.BLACK);
		titleLabel.setCenterVertically( true );
		
		//initialize the height of the slide to start with
		float srcHeight = 0.16f;
		// Starting height is 16% of drawWidth and drawY arrives as the top edge: drawWidth 500 and
		// drawY 1000 give height 80 and a bottom at 920. updateUi replaces this once the label is
		// measured.
		float height = srcHeight * drawWidth;
		drawY -= height;
		
		this.age = 0;
		this.tweenedX = 0;
		this.tweenedY = 0;
		this.tweenAlpha = 0;
		
		this.marginBounds.set( drawX, drawY, drawWidth, height );
		
		this.timeBounds = new Rectangle(0,0,1,1);
		
		this.marginX = drawWidth * 0.02f;
		this.marginY = engine.mindim * 0.008f;
		this.depressed = false;
		
		this.buttons = new ArrayList<Button>();
		
		// Both sides lose baseOffWidth from the width, but only sent bubbles are shifted right by
		// it.
		this.drawBounds.set( drawX + this.marginX + this.offWidth, drawY + this.marginY, drawWidth - this.marginX * 2 - this.baseOffWidth, height - this.marginY * 2 );
		
		this.avatarBounds = new Rectangle( drawBounds.x + drawBounds.width * 0.008f, drawBounds.y + drawBounds.height * 0.05F, drawBounds.height * 0.9F, drawBounds.height * 0.9F );
		
		float offestHead = 1.8F;
		// At mindim 1000 and drawWidth 1000, textwidth is 1000 - 241.8 = 758.2.
		float textwidth = drawWidth - avSize * 3.1F;
		// Received text starts 1.8 avatar widths from the bubble's left edge; sent text ends 1.8
		// avatar widths from its right edge.
		if ( this.wasReceived ) {
			this.textBounds = new Rectangle( drawBounds.x + avSize * offestHead, 0, textwidth, 0 );
		}
		else {
			this.textBounds = new Rectangle( drawBounds.x + drawBounds.width - avSize * offestHead - textwidth, 0, textwidth, 0 );
		}
		
		minHeight = 0.084f * engine.mindim;
		
		// setup sound
		this.sound = engine.game.assetProvider.buttonSound;
		
		// The extra strip sits directly under drawBounds with a target height of 11% of mindim,
		// and it starts at zero height. initExtra must come after this because the buttons are
		// built from extraDrawBounds.
		extraTargetHeight = 0.11F * engine.mindim;
		
		extraTargetBounds.set( drawBounds.x + marginX, drawBounds.y - extraTargetHeight, drawBounds.width - marginX * 2, extraTargetHeight );
		extraDrawBounds.set( extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0 );
		initExtra();
	}
	
	@Override
	public void initExtra()
	{
		// setup textures
		TextureRegion shader = engine.game.assetProvider.buttonShaded;
		
		// View profile button; bounds are relative to extraDrawBounds
		extraButtonTL = new Button( engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52F, extraDrawBounds.width * 0.44f, extraDrawBounds.height * 0.3F, false );
		// Both buttons start on the same rectangle; updateUi places them side by side once the
		// slide is on screen.
		extraButtonTL.setIcon(engine.game.assetProvider.viewProfile);
		
		if ( shader != null )
			extraButtonTL.setTexture(shader);
		extraButtonTL.setColor(new Color(1F, 1F, 1F, 1F ));
		extraButtonTL.setIconShrinker(0.16F);
		extraButtonTL.setWobbleReact(true);
		extraButtonTL.setLabel(engine.languageManager.getLang("POPUP_AVATAR_VIEW_PROFILE"));
		extraButtonTL.setTextAlignment(Align.center);
		extraButtonTL.setSound( engine.game.assetProvider.buttonSound );
		
		// Report / block button; bounds are relative to extraDrawBounds
		extraButtonTR = new Button( engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52F, extraDrawBounds.width * 0.44f, extraDrawBounds.height * 0.3F, false );
		extraButtonTR.setIcon(engine.game.assetProvider.reportProf);
		
		if ( shader != null )
			extraButtonTR.setTexture(shader);
		extraButtonTR.setColor(new Color(1F, 1F, 1F, 1F ));
		extraButtonTR.setIconShrinker(0.16F);
		extraButtonTR.setWobbleReact(true);
		extraButtonTR.setLabel(engine.languageManager.getLang("POPUP_AVATAR_REPORT_BLOCK"));
		extraButtonTR.setTextAlignment(Align.center);
		extraButtonTR.setSound( engine.game.assetProvider.buttonSound );
		
		// Only these two buttons are added to the list.
		this.buttons.add(this.extraButtonTR);
		this.buttons.add(this.extraButtonTL);
	} 
	
	@Override
	public void onOpenClicked()
	{
		// The sound plays whether the strip opens or closes.
		if ( this.isOpen ) {
			this.close();
		}
		else {
			this.open();
		}
			
		this.engine.game.assetProvider.playSound( engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume() );
	}
	
	@Override
	public void open()
	{
		super.open();
		// After the base open, both buttons have wobble reaction switched back on.
		this.extraButtonTL.setWobbleReact(true);
		this.extraButtonTR.setWobbleReact(true);
	}

	// ========================================================================================
	// Render Section
	// ========================================================================================
	@Override
	public void render( SpriteBatch batch, float dt )
	{
		// Draws nothing unless open. The strip's backing texture is drawn at 15% of the fade alpha
		// and is skipped while locked, but the buttons still draw.
		if ( this.isOpen ) {
			batch.setColor(1F, 1F, 1F, this.tweenAlpha * 0.15F * this.modAlpha );
			if ( !this.locked ) {
				TextureRegion button = this.engine.game.assetProvider.button;
				batch.draw( button, this.extraDrawBounds.x + this.tweenedX, this.extraDrawBounds.y + this.tweenedY, this.extraDrawBounds.width , this.extraDrawBounds.height );
			}
			batch.setColor(1F, 1F, 1F, this.tweenAlpha * 1F * this.modAlpha );
			this.extraButtonTL.renderWithAlpha(batch, dt, this.tweenAlpha * this.modAlpha );
			this.extraButtonTR.renderWithAlpha(batch, dt, this.tweenAlpha * this.modAlpha );
		}
	}
	
	@Override
	public void renderCachebles( SpriteBatch batch, float dt )
	{
		batch.setColor(1F, 1F, 1F, this.tweenAlpha * 1F * this.modAlpha );
		
		// The avatar's size is scaled by modAlpha and tweenAlpha, so it grows from nothing as the
		// slide fades in.
		if ( this.post.getFromUser().avatar != null ) {
			this.post.getFromUser().avatar.render( batch, dt, this.avatarBounds.x + this.tweenedX, this.avatarBounds.y + this.tweenedY, avatarBounds.width * this.modAlpha * this.tweenAlpha );
		}
	}

	@Override
	synchronized public void renderShapes( SpriteBatch batch, float dt )
	{
		this.age += dt;
		// While below 1, a UI update is scheduled each frame so the scroller keeps redrawing until
		// the entrance finishes.
		this.tweenAlpha += dt * 3F;
		if ( this.tweenAlpha > 1F ){
			this.tweenAlpha = 1F;
		}
		else {
			parentPane.parentScroller.scheduleUiUpdate();
		}
		
		if (this.tweenAlpha < 1F && this.tweenAlpha > 0.5F  ) {
			float xt = (float) Math.cos((this.tweenAlpha-0.5F)*6.285F);
			
			xt = this.engine.mindim * 0;
		}
		
	
		// Offsets shrink linearly to 0 as tweenAlpha reaches 1. In portrait at tweenAlpha 0.5 and
		// mindim 1000, the slide is drawn 25 right and 115 lower; landscape comes from further
		// right and from above.
		if ( engine.landscape ) { 
			this.tweenedX = (1F-this.tweenAlpha) * engine.mindim * 0.29F;
			
			this.tweenedY = (1F-this.tweenAlpha) * engine.mindim * 0.08F;
		}
		else {
			this.tweenedX = (1F-this.tweenAlpha) * engine.mindim * 0.05F;
			this.tweenedY = -(1F-this.tweenAlpha) * engine.mindim * 0.23F;
		}
		
		this.engine.shapeHelper.drawRoundedRectMid(batch, this.bgColor.r, this.bgColor.g, this.bgColor.b , 1F, this.drawBounds.x + this.tweenedX, this.drawBounds.y + this.tweenedY, this.drawBounds.width, this.drawBounds.height, engine.mindim * 0.02f, this.tweenAlpha * this.modAlpha );
	}

	@Override
	public void renderText( SpriteBatch batch, float dt )
	{
		if ( this.isOpen ) {
			// Button labels fade in with the strip, using its current height divided by its target
			// height, capped at 1.
			float alpha = this.extraDrawBounds.height / this.extraTargetBounds.height;
			if ( alpha > 1 ) alpha = 1; 
			engine.game.assetProvider.fontMain.setColor(0F, 0F, 0F, alpha * this.tweenAlpha * this.modAlpha );
			this.extraButtonTL.renderText(batch, engine.game.assetProvider.fontMain, 0.65F, engine.game.assetProvider.fontScaleXSmall );
			this.extraButtonTR.renderText(batch, engine.game.assetProvider.fontMain, 0.65F, engine.game.assetProvider.fontScaleXSmall );
		}
		
		if ( this.post != null ) {
			this.titleLabel.render( batch, dt, this.tweenAlpha * this.modAlpha );
		}
		
		
		// Time Ago Message
		if ( this.timeAgoStringSet == false ){
			// Computed once from the clock at first draw, so the text does not change while this
			// slide exists.
			timeAgoMessage = PopoverManager.getTimeAgoString( System.currentTimeMillis(), post.getCreateTime() );
			this.timeAgoStringSet = true;
		}
		// Leaves the shared main font at this scale and colour after the call.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.85F);
		engine.game.assetProvider.fontMain.setColor(0.15F, 0.15F, 0.15F, this.tweenAlpha * this.modAlpha * 0.8F );
		if ( wasReceived ) {
			engine.game.assetProvider.fontMain.draw(batch, this.timeAgoMessage , this.timeBounds.x + this.tweenedX, this.timeBounds.y + this.timeBounds.height * 0.98F + this.tweenedY, this.timeBounds.width, Align.left, true);
		}
		else {
			engine.game.assetProvider.fontMain.draw(batch, this.timeAgoMessage , this.timeBounds.x + this.tweenedX, this.timeBounds.y + this.timeBounds.height * 0.98F + this.tweenedY, this.timeBounds.width, Align.right, true);
		}
	}
	
	// ========================================================================================
	// Update Section
	// ========================================================================================
	public void setUsername()
	{
	}
	
	@Override
	public void updateInput()
	{
		// A touch that may be a scroll cancels the pressed state and skips every button check.
		if ( this.probablyScrolling ) {
			this.depressed = false;
			return;
		}
		
		
		if ( this.checkInput() ) {
			onOpenClicked();
			// Logs the opening flag as it stands after the toggle.
			this.engine.actionResolver.trackEvent( "Main-Message", "Expand Message", "Expanding:" + this.opening );
		}
		
		if ( this.isOpen ) {		
			// The else-if lets only one strip button act per frame; both actions close the strip.
			if ( extraButtonTL.checkInput() ) {
				engine.transitionManager.setFocusUserNext(this.post.getFromUser());
				
				engine.state.setFocusUser( this.post.getFromUser() );
				engine.game.openProfile();
				this.close();
				engine.actionResolver.trackEvent( "Main-Message", "PM > View Profile", "" );
			}
			else if ( extraButtonTR.checkInput() ) {
				// For reporting, the other party is chosen: the recipient when the local user sent
				// the message, otherwise the sender.
				UserCG user = this.post.getFromUser();
				if ( user == engine.initializer.getSelf()) {
					user = this.post.getToUser();
				}
				engine.state.setFocusUser( user );
				engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
				engine.transitionManager.setReportExtraTarget(ReportFragment.ReportExtraTarget.PM);
				engine.transitionManager.setReportPM( parentPane.parentScroller, this.parentPane, this, this.post );
				engine.game.openFragment(EngineController.FragmentStateType.REPORT, true );
				this.close();
				engine.actionResolver.trackEvent( "Main-Message", "PM > Block|Report", "" );
			}
			
		}
	}
	
	
	@Override
	public void updateUi( float x, float y, float width, float dt )
	{
		super.updateUi(x, y, width, dt);
		
		// Applied after the base update, so only this slide's own bounds use the shifted x.
		x += this.offWidth;
		
		this.timeAgoHeight = engine.mindim * 0.017F;
		
		if ( !messageSet ) {
			// The label is wrapped to the text width once, and another layout pass is scheduled so
			// the height below uses the measured text.
			this.titleLabel.setContent( this.post.getMessage(), this.textBounds.width );
			
			this.textBounds.height = this.titleLabel.getPaddedHeight();
			parentPane.parentScroller.scheduleUiUpdate();
			messageSet = true;
		}
		
		float height = 0;
		// At mindim 1000, avSize is 78, marginY 8 and timeAgoHeight 17. A 40-high label gives 40 +
		// 16 + 16 + 17 = 89, which is below the 93.6 floor, so height becomes 93.6 and totalheight
		// 109.6.
		height = this.titleLabel.getPaddedHeight() + engine.mindim* 0.016f + this.marginY * 2F + timeAgoHeight;
		float totalheight = height + this.marginY * 2F;
		
		if ( height < this.avSize * 1.2F ) {
			height = this.avSize * 1.2F;
			totalheight = height + this.marginY * 2F;
		}
		
		// y comes in as the top edge and becomes the bubble's bottom.
		y -= height;
		
		this.drawBounds.set( x + this.marginX, y + this.marginY, width - this.marginX * 2 - this.baseOffWidth, height );
		this.marginBounds.set( x, y, width - this.baseOffWidth, totalheight );
	
		this.extraTargetBounds.set( this.drawBounds.x + this.marginX, this.drawBounds.y - this.extraTargetHeight, this.drawBounds.width - this.marginX * 2, this.extraTargetHeight );
		
		// Animation steps use engine.getDt() rather than the dt argument.
		if ( this.opening ) {
			this.updateOpen( engine.getDt(), true );
		}
		else if ( this.closing ){
			this.updateClose(engine.getDt(), true);
		}
		// When idle, the strip is snapped to fully open if openAlpha is exactly 1; otherwise it
		// moves to the bubble's bottom and the target height is zeroed.
		if ( !this.opening && !this.closing ) {
			if ( this.openAlpha == 1f ) {
				this.extraDrawBounds.y = this.extraTargetBounds.y;
				this.extraDrawBounds.height = this.extraTargetBounds.height;
			}
			else {
				this.extraDrawBounds.y = this.marginBounds.y;
				this.extraTargetBounds.height = 0F;
			}
		}
		
		// fullBounds runs from the bottom of the strip to the top of marginBounds.
		this.fullBounds.set( this.marginBounds.x, this.extraDrawBounds.y, this.marginBounds.width, this.marginBounds.height + this.extraDrawBounds.height );

		// The time line sits at the bottom of the bubble, inset by the label's side padding on
		// both sides.
		timeBounds.set( this.textBounds.x + this.titleLabel.getSidePadding(), this.marginY + y + engine.mindim * 0.008F, this.textBounds.width - this.titleLabel.getSidePadding() * 2F, timeAgoHeight );
		
		super.updateOnScreen();
		
		
		// Slides that are off screen keep their old button, avatar and label positions until they
		// scroll into view.
		if ( this.isOnScreen() ) {
			
			float b = 0.81f;
			// Each button takes 38% of the strip width, one at 5% and one at 46%, and 81% of its
			// height.
			this.extraButtonTL.set( this.extraDrawBounds.x + this.extraDrawBounds.width * 0.05F, this.extraDrawBounds.y + this.extraDrawBounds.height * 0.06F, this.extraDrawBounds.width * 0.38f, this.extraDrawBounds.height * b );
			this.extraButtonTR.set( this.extraDrawBounds.x + this.extraDrawBounds.width * 0.46F, this.extraDrawBounds.y + this.extraDrawBounds.height * 0.06F, this.extraDrawBounds.width * 0.38f, this.extraDrawBounds.height * b );
			
			
			if ( this.wasReceived ){
				// The avatar sits 1.1 avatar heights below the bubble's top, on the sender's side.
				this.avatarBounds.set( this.drawBounds.x + this.avSize*2F*0.15f, y + this.marginY + this.drawBounds.height - this.avSize*1.1F, this.avSize, avSize );
			}
			else {
				this.avatarBounds.set( this.drawBounds.x + this.drawBounds.width - this.avSize*1.3F, y + this.marginY + this.drawBounds.height - this.avSize*1.1F, this.avSize, avSize );
			}
			
			this.textBounds.setY( this.drawBounds.y );
			
			// The label is centred in totalheight and raised by half the time line's height, so
			// the time line fits beneath it.
			this.titleLabel.setPosition( this.textBounds.x, this.marginBounds.y + totalheight * 0.5f - this.textBounds.height * 0.5F + timeAgoHeight*0.5F);
			
			this.updateOverscrollSafe( dt );
		}
	}

}
