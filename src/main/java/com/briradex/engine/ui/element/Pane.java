/*
 * Lays out and draws a vertical stack of slides inside a scroller, with an optional background,
 * title, subtitle, icon and search box. Slides live in slideBases. When a search box exists,
 * filterSlides keeps a narrowed copy in filteredSlides. render, updateUi, updateInput and
 * cancelTouch each first point renderSlides at one of these two lists and then walk it. updateUi
 * lays the pane out top-down from a given top edge, growing drawBounds downward and marking each
 * slide on or off screen against the parent scroller; render then draws only on-screen slides and
 * polls the search field for changed text. init must run before use, since it sets the scroller,
 * paddings and background.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.input.InputField;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.ui.base.SlideBase;

import java.util.ArrayList;
import java.util.List;

public class Pane {
	/**
	 * Text of the search field this frame; render compares it with lastSearchBoxString to decide
	 * whether to refilter, and filterSlides reads both.
	 */
	String currentSearchBoxString;
    /**
     * Laid-out area with y as the bottom edge; layout code grows the pane downward by lowering y
     * while raising height, so the top edge y + height stays fixed.
     */
    public Rectangle drawBounds;
    String lastSearchBoxString;
    /**
     * Origin of each updateUi pass: x and y are replaced by the given top position, while width
     * and height carry over from setBounds.
     */
    public Rectangle startBounds;
    private boolean isVisible;
    GlyphLayout titleBounds;
    GlyphLayout subtitleBounds;
    public float minHeight;
    public EngineController game;
    public float fontSize;
    public float paddingYBottom;
    public float paddingYTop;
    public float paddingX;
    public Color color;
    public float subtitleHeight;
    public float titleHeight;
    public TextureRegion background;
    public boolean backgroundVisible;
    public String subtitle;
    public String title;
    public List<SlideBase> slideBases;
    public List<SlideBase> filteredSlides;
    /**
     * Points at slideBases or filteredSlides itself rather than a copy, and is reassigned at the
     * start of every pass.
     */
    public List<SlideBase> renderSlides;
    public Scroller parentScroller;
    boolean hasIcon;
    Button icon;
    boolean renderShapes;

    public boolean hasSearchBox;
    public float searchHeight;
    boolean searchBoxStationary;
    public InputField searchField;

    public Pane(EngineController game) {
		this.game = game;
		this.isVisible = true;
		this.slideBases = new ArrayList<SlideBase>();
		this.filteredSlides = new ArrayList<SlideBase>();
		this.renderSlides = new ArrayList<SlideBase>();
		this.drawBounds = new Rectangle(0, 0, 0, 0);
		this.startBounds = new Rectangle(0, 0, 0, 0);
		this.titleBounds = new GlyphLayout();
		this.subtitleBounds = new GlyphLayout();
	}

    /**
     * Appends the slide and extends the pane by its margin height, lowering y by the same amount;
     * e.g. y 500, height 300 and margin 50 give y 450, height 350, with the top still at 800. The
     * slide is not added to filteredSlides.
     */
    public synchronized void addSlide(SlideBase slide) {
    	
		this.slideBases.add(slide);
		this.drawBounds.height += slide.marginBounds.getHeight();
		this.drawBounds.y -= slide.marginBounds.getHeight();
	}

    /**
     * Inserts at index and lays the slide out at the pane's current x and bottom y with full
     * alpha; height grows but y is left alone, so the top edge rises by the margin height.
     */
    public synchronized void addSlideToTop(int index, SlideBase slide) {
		this.slideBases.add(index, slide);
		slide.updateUi(this.drawBounds.x,  this.drawBounds.y, this.drawBounds.width, 1.0f);
		this.drawBounds.height += slide.marginBounds.getHeight();
		
		checkSlideOverflow();
	}
    
    public void cancelTouch() {
        if (this.hasSearchBox)
        	this.renderSlides = this.filteredSlides;
        else
        	this.renderSlides = this.slideBases;
       
		for (SlideBase slide : this.renderSlides) {
				slide.cancelTouch();
		}
	};
	
	/**
	 * Once more than 400 slides are held, removes those at indices 0 to 199 and shrinks the pane
	 * to match, keeping its top edge fixed. Going from index 199 down to 0 means each removal only
	 * shifts entries after it, so every index still names the intended slide; e.g. 401 slides
	 * leave 201.
	 */
	public synchronized void checkSlideOverflow() {
		if(this.slideBases.size() > 400) {
			SmartLog.log("Pane checkSlideOverflow HIT count: " + this.slideBases.size());
			SmartLog.logStackTrace("Pane checkSlideOverflow");
    		SlideBase currentSlide;
			
			// drop the first 200 slides, walking backwards from index 199
			for(int i = 0; i < 200; i++) {
				currentSlide = slideBases.get((200-1)-i);
				this.slideBases.remove(currentSlide);
				this.drawBounds.height -= currentSlide.marginBounds.getHeight();
				this.drawBounds.y += currentSlide.marginBounds.getHeight();
			}
    	} 
	}
	
	public void dispose() {
		if (this.hasSearchBox) {
			Gdx.input.setInputProcessor(null);
			this.hasSearchBox = false;
		}
	};
	
    /**
     * Keeps only slides whose lowercased title contains the lowercased text, then asks the
     * scroller to relayout. It relies on currentSearchBoxString and lastSearchBoxString holding
     * the new and old text, as render sets them before calling; e.g. going from 'ca' to 'cat'
     * prunes the existing list, while going from 'cat' to 'ct' refills it from all slides first.
     */
    public void filterSlides(String searchBoxString) {
    	

		String filterString = searchBoxString.toLowerCase();

		// the search text no longer contains the previous text, so start again from the full list
		if (!this.currentSearchBoxString.contains(this.lastSearchBoxString)) {
			this.filteredSlides.clear();
			for (SlideBase slide : this.slideBases) {
				this.filteredSlides.add(slide);
			}

		}

		// Unless the list was rebuilt above, the current filtered list is narrowed further. Indices are
		// collected first because removing inside the for-each would throw
		// ConcurrentModificationException.
		List<Integer> removes = new ArrayList<Integer>();

		int index = 0;
		for (SlideBase slide : this.filteredSlides) {
			if (!slide.title.toLowerCase().contains(filterString)) {
				removes.add(index);
			}
			index++;
		}

		// Removes from the highest index down so earlier removals don't shift indices still to be
		// used; adding 0 unboxes the Integer so the remove(int index) overload is chosen rather
		// than remove(Object).
		for (int i = removes.size() - 1; i >= 0; i--) {
			
			this.filteredSlides.remove(removes.get(i) + 0);
			
		}

		for (SlideBase slide : this.filteredSlides) {

		}

		this.parentScroller.updateUi();
	}
	
    public float getPaddingYTop() {
		return this.paddingYTop;
	}
    
    public List<SlideBase> getSlides() {
    	return this.slideBases;
    }
    
	/**
	 * Resets the pane for reuse: paddings become 2% of screen width and 3.5% of screen height, all
	 * lists and bounds are cleared, and title, subtitle and icon flag are reset. hasSearchBox,
	 * minHeight, renderShapes and searchBoxStationary keep their values.
	 */
	public void init(Scroller scroller) {
		this.parentScroller = scroller;
		this.paddingX = this.game.width * 0.02f;
		this.paddingYTop = this.game.height * 0.035f;
		this.paddingYBottom = this.game.height * 0.035f;
		this.slideBases.clear();
		this.filteredSlides.clear();
		this.renderSlides.clear();
		this.drawBounds.set(0,0,0,0);
		this.startBounds.set(0,0,0,0);
		this.color = new Color(0.8f, 0.9f, 0.84f, 1.0f);
	    this.titleHeight = 0.0f;
	    this.subtitleHeight = 0.0f;
	    this.background =  game.game.assetProvider.pane;
	    this.backgroundVisible = true;
	    this.title = "";
	    this.subtitle = "";
	    this.isVisible = true;
	    this.hasIcon = false;
	    this.searchHeight = game.mindim * 0.11f;
	}
	
	/**
	 * Creates a 100-character search field and copies the current slides into filteredSlides, so
	 * it belongs after init and after the initial slides are added. Slides added later through
	 * addSlide reach filteredSlides only when filterSlides refills the list. The position set here
	 * is replaced on the next updateUi.
	 */
	public void initSearchbox() {
		this.hasSearchBox = true;

		this.searchField = new InputField(this.game);

		this.searchField.setBackgroundTextureRegion(this.game.game.assetProvider.textFieldBg);
		this.searchField.set(this.drawBounds.x + this.drawBounds.width * 0.1f, this.game.height * 0.64f,
				this.drawBounds.width * 0.8f, this.searchHeight);
		this.searchField.setPlaceholderContent("search");
		this.searchField.setMaxChars(100);
		this.searchField.setTopPadding(this.game.mindim * 0.05f);
		// Both strings start empty, so the first typed text counts as a narrowing of the full
		// list.
		this.currentSearchBoxString = "";
		this.lastSearchBoxString = "";
		
		for (SlideBase slide : this.slideBases) {
			this.filteredSlides.add(slide);
		}
		

	}
	
    public boolean isRenderShapes() {
		return this.renderShapes;
	}
    
    public boolean isVisible() {
		return this.isVisible;
	}
    
    /**
     * Mirror of addSlide: shrinks height and raises y by the margin height, keeping the top edge
     * fixed.
     */
    public void removeSlide(SlideBase slide) {
		this.slideBases.remove(slide);
		this.filteredSlides.remove(slide);
		this.drawBounds.height -= slide.marginBounds.getHeight();
		this.drawBounds.y += slide.marginBounds.getHeight();
	}
	
	/**
	 * Draws one frame in this order, each item on top of the earlier ones: background and shadow,
	 * optional relayout, shapes, on-screen slides, search box, icon, title overlay, then title and
	 * subtitle text.
	 */
	public synchronized void render(SpriteBatch batch, float a, float indent, float parentAlpha) {
		
		if (this.hasSearchBox)
            this.renderSlides = this.filteredSlides;
        else
            this.renderSlides = this.slideBases;
		
		// render the pane background if it has any
		if (this.backgroundVisible) {
			batch.setColor(color);
			batch.draw(this.background, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
			batch.setColor(1.0f, 1.0f, 1.0f, 0.55f);
			batch.draw(game.game.assetProvider.paneShadow, drawBounds.x + game.mindim * indent, drawBounds.y, drawBounds.width,
					game.height * 0.03f);
		}
		
		batch.setColor(Color.WHITE);
		
		// A non-zero indent makes the pane lay itself out as the scroller's sole content: the
		// scroller's scroll height is reset to zero, the pane's top is placed scrollY below the
		// scroller's top edge, and the scroller's running totals then advance by the pane height.
		if (indent != 0) {
			this.parentScroller.paneYPosFromTop = this.parentScroller.scrollY;
			this.parentScroller.scrollHeight = 0;
			this.updateUi(this.parentScroller.drawBounds.x, this.parentScroller.drawBounds.y + this.parentScroller.drawBounds.height - this.parentScroller.paneYPosFromTop, indent, parentAlpha);
			this.parentScroller.paneYPosFromTop = this.parentScroller.paneYPosFromTop + this.drawBounds.height;
			this.parentScroller.scrollHeight += this.drawBounds.height;
		}
		
		if(this.renderShapes) {
			// Shapes use a separate batch, so an active sprite batch is ended first and begun
			// again afterwards only if it had been active.
			boolean flushSpriteBatch = false;
			if (batch.isDrawing()) {
				flushSpriteBatch = true;
				batch.end();
			}
			
			this.game.shapeHelper.startShapeBatch(batch.getProjectionMatrix());
			
			for (SlideBase slide : this.renderSlides) {
			
				if(slide.isOnScreen())
					slide.renderShapes(batch, a);
			}
			
			this.game.shapeHelper.stopShapeBatch();
			
			if (flushSpriteBatch)
				batch.begin();
		}
		
		for (SlideBase slide : this.renderSlides) {
			
			if(slide.isOnScreen()) {
				slide.render(batch, a);
				slide.renderCachebles(batch, a);
				slide.renderText(batch, a);
			}
		}
		
		if (this.hasSearchBox) {
			batch.setColor(1.0f,  1.0f, 1.0f, 1.0f);
			this.searchField.render(batch, this.game.game.assetProvider.fontMain, a);
			this.currentSearchBoxString = this.searchField.getContent();
			// filterSlides runs before lastSearchBoxString is updated, which it relies on to tell
			// a narrowed query from a changed one.
			if (!this.lastSearchBoxString.equals(this.currentSearchBoxString)) {
				filterSlides(this.currentSearchBoxString);
			}

			this.lastSearchBoxString = this.currentSearchBoxString;
		}
	
		if (this.hasIcon) {
			game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleXSmall);
			this.titleBounds.setText(this.game.game.assetProvider.fontMain, this.title, Color.WHITE, this.drawBounds.width, Align.center, true);
			// The icon sits left of the centred title: x is the pane centre minus half the title
			// width (measured at the extra-small scale) minus 1.2 icon widths, and its top is 1%
			// of screen height below the pane top.
			this.icon.set(this.drawBounds.x + this.drawBounds.width * 0.5f - titleBounds.width * 0.5f - (this.icon.bounds.width * 1.2f), this.drawBounds.y + this.drawBounds.height - (this.game.height * 0.01f)- this.icon.bounds.height, this.game.width * 0.07f, this.game.height, true);
			this.icon.render(batch, a);
		}
		
		// render the pane title overlay if it has a title
		if (this.titleHeight > 0) {
			batch.setColor(1.0f,  1.0f, 1.0f, 0.18f * parentAlpha);
			// The translucent overlay spans title plus subtitle plus 4% of screen height, anchored
			// at the pane top.
			batch.draw(game.game.assetProvider.crescent, drawBounds.x + game.mindim * indent, drawBounds.y + drawBounds.height - this.titleHeight - this.subtitleHeight - game.height * 0.04f, drawBounds.width, this.titleHeight + this.subtitleHeight + game.height * 0.04f);
		}
		
		// draw the title and subtitle text
		game.game.assetProvider.fontMain.setColor(0,0,0,1.0f);
		// fontMain is shared with other code that changes its scale, so the scale is set before
		// each draw.
		game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleSmall);
		game.game.assetProvider.fontMain.draw(batch, title, drawBounds.x + game.mindim * indent, drawBounds.y + drawBounds.height - game.height * 0.02f, this.drawBounds.width, Align.center, true);
	
		game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleSmall * 0.68f);
		game.game.assetProvider.fontMain.draw(batch, subtitle, drawBounds.x + game.mindim * indent, drawBounds.y + drawBounds.height - game.height * 0.039f - this.titleHeight, this.drawBounds.width, Align.center, true);
	}


    public void setBackgroundVisibility(boolean vis) {
		this.backgroundVisible = vis;
	}
    
    public void setBounds(float x, float y, float width, float height) {
    	this.drawBounds.set(x, y, width, height);
    	this.startBounds.set(x, y, width, height);
    	
    }
    
    public void setColor(Color color) {
		this.color = color;
	}
    
    public void setIcon(TextureRegion icon) {
		this.icon = new Button(this.game, 0, 0, this.game.width * 0.08f, this.game.height, true);
		this.icon.setTexture(icon);
		this.icon.setColor(Color.WHITE);
		this.hasIcon = true;
	}
    
    public void setMinimumHeight(float minimumHeight) {
    	this.minHeight = minimumHeight;
    }
    
    public void setPaddingY(float padding) {
		this.paddingYTop = padding;
		this.paddingYBottom = padding;
	}
    
    public void setPaddingYBottom(float padding) {
		this.paddingYBottom = padding;
	}
    
    public void setPaddingYTop(float padding) {
		this.paddingYTop = padding;
	}
    
    public void setRenderShapes(boolean renderShapes) {
    	this.renderShapes = renderShapes;
    }
    
    public void setSearchWidth(float width) {
		this.searchField.set(this.searchField.getX(), this.searchField.getY(), width, this.searchField.getHeight());
	}
    
    public void setSearchboxStationary(boolean stationary) {
		this.searchBoxStationary = stationary;
	}
    
    /**
     * Measures the subtitle wrapped to the pane width at 70% of the extra-small scale, then adds
     * 1.2% of screen height as a gap; e.g. 40 px of text on a 1000 px screen gives 52. An empty
     * subtitle gives 0.
     */
    public void setSubtitle(String subtitle) {
    	this.subtitle = subtitle;
    	if (subtitle.length() < 1) {
		this.subtitleHeight = 0;
	} else {
		game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleXSmall * 0.7f);
		this.subtitleBounds.setText(game.game.assetProvider.fontMain, subtitle, Color.WHITE, this.drawBounds.width, Align.center, true);
		this.subtitleHeight = subtitleBounds.height;

		this.subtitleHeight += game.height * 0.012f;
    	}
    }
    
    /**
     * titleHeight comes from the second, centred measurement at the current pane width; the first
     * measurement is overwritten. The width is read now, so a title set before setBounds is not
     * remeasured later. An empty title gives height 0, which also turns off the overlay in render.
     */
    public void setTitle(String title) {
    	this.title = title;
    	
    	if (title.length() < 1 ) {
    		this.titleHeight = 0;
    	} else {
    		AssetProviderBase assetProvider = game.game.assetProvider;
    		BitmapFont font = assetProvider.fontMain;
    		float oldScale = assetProvider.fontScaleXSmall;
    		font.getData().setScale(oldScale);
    		titleBounds.setText(font, title, Color.WHITE, this.drawBounds.width / oldScale, Align.left, true);
    		font = assetProvider.fontMain;
    		font.getData().setScale(assetProvider.fontScaleXSmall);
    		titleBounds.setText(font, "" + title, Color.WHITE, this.drawBounds.width, Align.center, true);
    		this.titleHeight = titleBounds.height;
    	}
    }
	
	/**
	 * Also clears libGDX's global input processor, whatever value is passed.
	 */
	public void setVisible(boolean vis) {
		this.isVisible = vis;
		Gdx.input.setInputProcessor(null);
	}
	
	/**
	 * Passes input only to slides overlapping the scroller's visible band, tested directly on
	 * fullBounds rather than through the on-screen flag; the search field gets the frame delta
	 * first.
	 */
	public synchronized void updateInput() {
		
		if (this.hasSearchBox) {
			this.searchField.updateInput(Gdx.graphics.getDeltaTime(), false);
			
			this.renderSlides = this.filteredSlides;
        } else {
        	this.renderSlides = this.slideBases;
        }
		
		for (SlideBase slide : this.renderSlides) {
	        if(slide.fullBounds.y + slide.fullBounds.height > this.parentScroller.drawBounds.y && slide.fullBounds.y < this.parentScroller.drawBounds.y + this.parentScroller.drawBounds.height) {
		        slide.updateInput();
		    }
		}
	}
	
	/**
	 * Lays out top-down from (xPos, yPos), yPos being the top edge: each block lowers y by its
	 * height, in the order top padding, title and subtitle, search box, each slide with its
	 * spacer, bottom padding, then any shortfall below minHeight. E.g. top 1000, start height 0,
	 * padding 35, title 20, one slide of 100 with spacer 10 and bottom 35 end at y 800, height
	 * 200.
	 */
	public synchronized void updateUi(float xPos, float yPos, float indent, float parentAlpha) {
		
		if (this.hasSearchBox)
            this.renderSlides = this.filteredSlides;
        else
            this.renderSlides = this.slideBases;
		
		this.startBounds.y = yPos;
		this.startBounds.x = xPos;
		this.drawBounds.set(this.startBounds);

		drawBounds.height += (paddingYTop * 1.0f);
		drawBounds.y -= (paddingYTop * 1.0f);

		drawBounds.height += this.titleHeight + this.subtitleHeight;
		drawBounds.y -= this.titleHeight + this.subtitleHeight;

		// Slides and the search field shift right by 45% of the width per unit of indent; e.g.
		// width 400 and indent 0.5 give 90.
		float xIndent = drawBounds.width * indent * 0.45f;
		if (this.hasSearchBox) {
			this.searchHeight = game.mindim * 0.11f;
			this.searchField.set(this.drawBounds.x + this.drawBounds.width * 0.1f+xIndent, game.height * 0.69f,
					this.drawBounds.width * 0.8f, this.searchHeight);

			this.searchField.setTopPadding(game.mindim * 0.05f);
			// A non-stationary search box sits directly below the title block; otherwise it stays
			// at 69% of screen height. Either way its height is reserved in the layout.
			if (!this.searchBoxStationary)
				this.searchField.setY(this.drawBounds.y - this.searchHeight);

			this.searchField.setHeight(this.searchHeight);
			this.drawBounds.height += this.searchHeight;
			this.drawBounds.y -= this.searchHeight;
		}


		for (final SlideBase slide : this.renderSlides) {
			slide.updateUi(this.drawBounds.x + xIndent, this.drawBounds.y, this.drawBounds.width, parentAlpha);

			this.drawBounds.height += slide.fullBounds.height;
			this.drawBounds.y -= slide.fullBounds.height;
			this.drawBounds.height += slide.getSpacer();
			this.drawBounds.y -= slide.getSpacer();

		}

		this.drawBounds.height += (this.paddingYBottom * 1.0f);
		this.drawBounds.y -= (this.paddingYBottom * 1.0f);

		// Extends the pane downward until it reaches minHeight; e.g. 200 laid out with minHeight
		// 260 adds 60 below.
		float diff = this.minHeight - this.drawBounds.height;
		if (diff > 0) {
			this.drawBounds.height += diff;
			this.drawBounds.y -= diff;
		}

	        for (SlideBase slide : this.renderSlides) {
	        	
	        	// A slide is on screen when its vertical span overlaps the scroller's, with strict
	        	// bounds; e.g. a scroller at y 0 with height 800 and a slide at y -50 with height
	        	// 60 overlap, because the slide's top, 10, is above 0.
	        	if(slide.fullBounds.y + slide.fullBounds.height > this.parentScroller.drawBounds.y && slide.fullBounds.y < this.parentScroller.drawBounds.y + this.parentScroller.drawBounds.height) {
					slide.setIsOnScreen(true);
				} else {
					slide.setIsOnScreen(false);
				}
	        }
		
	}
	
	/**
	 * Same bookkeeping as addSlide, but inserts at index and then trims through
	 * checkSlideOverflow.
	 */
	public synchronized void addSlide(int index, SlideBase slide) {
		this.slideBases.add(index, slide);
		this.drawBounds.height += slide.marginBounds.getHeight();
		this.drawBounds.y -= slide.marginBounds.getHeight();
		
		checkSlideOverflow();
	}

}
