/*
 * Shows one VIP badge as a card in a card table, with its order and id as text, and makes that
 * badge the user's VIP badge when the card is tapped. The constructor builds the two labels and
 * init creates the star, report, share and settings buttons. activate binds a badge and sizes the
 * labels, checkImageAssigned copies the badge image once it has loaded, and updateUIChange and
 * updateExtraButtons lay everything out before the render methods draw it. The shared flags
 * titleLabelSet, usernameLabelSet, hasImage and imageAssignedToSprite control what runs once per
 * activation.
 */
package com.briradex.engine.ui.cards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.VipBadgeImage;

public class UserVipBadgeCard extends CardBase {

  Label unameLabel;
  Label charmCountLabel;
  private float avWidth;
  /**
   * Horizontal inset that centres a portrait badge image; updateUIChange sets it to zero for
   * landscape images.
   */
  float intermediate;
  /**
   * Width over height of the online-users region, computed once in init.
   */
  float uOnlineSpriteRatio;
  public VipBadgeImage userCharm;
  Color replyCountColor = new Color(0.0f, 0.6f, 0.0f, 1.0f);
  /**
   * Reset to false on every activate, together with titleLabelSet.
   */
  boolean usernameLabelSet;
  Button settings;
  Button report;
  Button share;
  Button star;
  float settingFontSize;
  Sprite usersOnlineSprite;

  public UserVipBadgeCard(EngineController ref, CardTable table) {
    super(ref, table);

    // Multi-line and left-aligned; the minimum font scale lets long text shrink to 70% of the
    // extra-small scale before it stops fitting.
    this.unameLabel = new Label(ref, ref.game.assetProvider.fontMain, ref.game.assetProvider.fontScaleMedium);
    this.unameLabel.setSingleLine(false);
    this.unameLabel.setColor(new Color(0.1f, 0.1f, 0.1f, 1.0f));
    this.unameLabel.setAlign(Align.left);
    this.unameLabel.setMinFontScale(ref.game.assetProvider.fontScaleXSmall * 0.7f);
    this.unameLabel.setSidePadding(ref.mindim * 0.008f);
    this.unameLabel.setCenterVertically(true);

    // Single-line and right-aligned, because updateUIChange pins it to the card's bottom-right
    // corner.
    this.charmCountLabel = new Label(ref, ref.game.assetProvider.fontMain, ref.game.assetProvider.fontScaleSmall * 1.86f);
    this.charmCountLabel.setSingleLine(true);
    this.charmCountLabel.setColor(Color.DARK_GRAY);
    this.charmCountLabel.setAlign(Align.right);
    this.charmCountLabel.setMinFontScale(ref.game.assetProvider.fontScaleXXSmall * 0.7f);
    this.charmCountLabel.setSidePadding(ref.mindim * 0.008f);
    this.charmCountLabel.setCenterVertically(true);
  }

  public void activate(VipBadgeImage userCharm) {
    this.userCharm = userCharm;
    this.titleLabelSet = false;
    this.usernameLabelSet = false;
    // Label sizes follow the target size, so a 200 by 300 target gives a 126 by 42 name label and
    // a 120 by 60 count label.
    this.unameLabel.setSizeForceResize(this.targetWidth * 0.63f, this.targetHeight * 0.14f);
    this.charmCountLabel.setSizeForceResize(this.targetWidth * 0.6f, this.targetHeight * 0.2f);
    // The base activation receives the badge's order id and a random colour; the title label is
    // resized only after this call.
    super.activate(this.userCharm.getOrderId(), engine.specializer.getRandomColor());
    this.titleLabel.setSizeForceResize(this.targetWidth * 0.85f, this.targetHeight * 0.15f);
    this.titleLabel.setTopPadding(0.0f);
    this.titleLabel.setBottomPadding(0.0f);
    this.titleLabel.setSidePadding(0.0f);
    this.userCharm = userCharm;
  }


  @Override
  public void cancelDepressedInput() {
    // The four buttons are created in init, so init must have run before input can be cancelled.
    super.cancelDepressedInput();

    this.star.depressed = false;
    this.report.depressed = false;
    this.share.depressed = false;
    this.settings.depressed = false;
  }

  @Override
  public void checkImageAssigned() {
    if (!active) {
      return;
    }
    // Once the region has been copied the method does nothing until the card is reactivated.
    if (imageAssignedToSprite) {
      return;
    }
    if(this.userCharm == null) {
      return;
    }

    if (this.userCharm != null) {
      // hasImage is set before the image has loaded, so updateUIChange starts fitting the image
      // area straight away.
      this.hasImage = true;
      if (this.userCharm.isLoaded) {
        if (this.userCharm != null) {
          this.topSpriteImage.setRegion(this.userCharm.getRegion());
          this.topSpriteImage.setColor(Color.WHITE);
          imageAssignedToSprite = true;
          // The table is asked to keep updating so the new image and its aspect ratio reach layout
          // on the next UI pass.
          table.keepUpdatingUI();
          // updateUIChange compares this ratio with the card's own ratio to choose between
          // landscape and portrait fitting.
          this.sourceImageWidthHeightRatio = this.userCharm.getWidthOverHeight();
        }
      }
    }
  }

  @Override
  public void deActivate() {
    super.deActivate();
    // With no badge, renderButtons returns early and checkImageAssigned stops.
    this.userCharm = null;
  }

  @Override
  public void init() {
    super.init();

    this.usersOnlineSprite = new Sprite(this.engine.game.assetProvider.onlineUsers);
    this.usersOnlineSprite.setColor(Color.WHITE);
    this.uOnlineSpriteRatio = this.engine.game.assetProvider.onlineUsers.getRegionWidth() / (float) this.engine.game.assetProvider.onlineUsers.getRegionHeight();
    // All buttons start at a 1 by 1 placeholder; their real bounds come from updateExtraButtons
    // and updateUIChange on every UI update.
    this.star = new Button(this.engine, 0, 0, 1, 1, true);
    this.star.setTexture(this.engine.game.assetProvider.happyFaceEmpty);
    this.star.setColor(Color.WHITE);
    this.star.setWobbleReact(true);
    this.star.setSound(this.engine.game.assetProvider.buttonSound);
    // Shared starting label scale for the three back-side buttons; renderButtons overrides it from
    // the card height.
    this.settingFontSize = engine.game.assetProvider.fontScaleSmall * 1.0f;


    this.report = new Button(this.engine, 0, 0, 1, 1, true);
    this.report.setTexture(this.engine.game.assetProvider.buttonRightBubble);
    this.report.setColor(Color.WHITE);
    this.report.setWobbleReact(true);
    this.report.setSound(this.engine.game.assetProvider.buttonSound);
    this.report.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
    this.report.setTextAlignment(Align.topLeft);
    this.report.setLabel("", this.engine.game.assetProvider.fontMain, settingFontSize);
    this.report.setFontColor(Color.BLACK);

    this.share = new Button(this.engine, 0, 0, 1, 1, true);
    this.share.setTexture(this.engine.game.assetProvider.buttonRightBubble);
    this.share.setColor(Color.WHITE);
    this.share.setWobbleReact(true);
    this.share.setSound(this.engine.game.assetProvider.buttonSound);
    this.share.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
    this.share.setTextAlignment(Align.topLeft);
    this.share.setLabel("", this.engine.game.assetProvider.fontMain, settingFontSize);
    this.share.setFontColor(Color.BLACK);
    this.share.setAutoPlacement(true);

    this.settings = new Button(this.engine, 0, 0, 1, 1, true);
    this.settings.setTexture(this.engine.game.assetProvider.buttonRightBubble);
    this.settings.setColor(Color.WHITE);
    this.settings.setWobbleReact(true);
    this.settings.setSound(this.engine.game.assetProvider.buttonSound);
    this.settings.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
    this.settings.setTextAlignment(Align.topLeft);
    this.settings.setLabel("", this.engine.game.assetProvider.fontMain, settingFontSize);
    this.settings.setFontColor(Color.BLACK);
    this.settings.setAutoPlacement(true);
  }

  @Override
  public void open() {
    super.open();
  }

  @Override
  public void render(SpriteBatch batch, float delta, float slideOffset, float alpha) {
    if (!active) {
      return;
    }
    if (!inTableBounds) {
      return;
    }
    // The batch tint is reset to opaque white so the card, drawn here without a background, is not
    // tinted by earlier draws.
    batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
    super.renderNoBg(batch, delta, slideOffset, alpha);
  }

  @Override
  public void renderButtons(SpriteBatch batch, float delta, float slideOffset, float alpha) {
    if (!active) {
      return;
    }
    if (!inTableBounds) {
      return;
    }
    if(this.userCharm == null) {
      return;
    }

    super.renderButtons(batch, delta, slideOffset, alpha);

    // Back-side buttons and the front star are skipped while the card is too narrow mid-flip, below 20% width.
    if(widthAlpha > 0.2f) {
      if (flippedToBack) {

        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        // Render the buttons
        engine.game.assetProvider.fontMain.setColor(0.05f, 0.05f, 0.05f, 1.0f);
        // Font scale follows the card height, so a 400-high card draws button text at scale 0.6,
        // with icon padding of 12% of the button's width.
        report.setFontScale(bounds.height * 0.0015f);
        report.setTextIconPadding(report.drawBounds.width * 0.12f);
        report.renderWithAlpha(batch, delta, 1.0f);
        report.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, report.getFontScale());

        share.setFontScale(bounds.height * 0.0015f);
        share.setTextIconPadding(share.drawBounds.width * 0.12f);
        share.renderWithAlpha(batch, delta, 1.0f);
        share.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, share.getFontScale());

        settings.setFontScale(bounds.height * 0.0015f);
        settings.setTextIconPadding(settings.drawBounds.width * 0.12f);
        settings.renderWithAlpha(batch, delta, 1.0f);
        settings.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, settings.getFontScale());

        // The star is drawn after the back-side buttons, so it sits on top of them; it is drawn on
        // both sides.
        star.render(batch, delta);
      } else {
        star.render(batch, delta);
      }

    }
  }

  @Override
  public void renderText(SpriteBatch batch, float delta, float slideOffset, float alpha) {
    if (!active) {
      return;
    }
    if (!inTableBounds) {
      return;
    }

    super.renderText(batch, delta, slideOffset, alpha);

    if(widthAlpha > 0.2f) {

      if(!flippedToBack) {
        if(userCharm != null) {
          // The guard makes this setup run once per activation, because activate clears
          // titleLabelSet.
          if(!titleLabelSet) {
            this.titleLabelSet = true;
            this.titleLabel.setColor(Color.BLACK);
            this.titleLabel.setMaxFontScale(engine.game.assetProvider.fontScaleSmall * 0.95f);
            this.titleLabel.setContent("");

            charmCountLabel.setColor(Color.WHITE);
            // Text is order id, a slash, then id; order id 3 and id 12 give "3/12".
            this.charmCountLabel.setContent(this.userCharm.getOrderId() + "/" + this.userCharm.getId());
          }

          charmCountLabel.render(batch, delta, flipLabelAlpha);
        }
      }

    }
  }

  @Override
  public void setSize(float width, float height) {
    super.setSize(width, height);
    // avWidth is one fifth of the card width, refreshed on every resize.
    avWidth = width * 0.2f;
  }

  @Override
  public void updateExtraButtons(float delta) {
    super.updateExtraButtons(delta);

    // For a card 400 high, vpad1 is 90, vpad2 is 154 and buttons are 88 high. Settings then starts
    // at y+64, report at y+154 and share at y+244, each 70% of the card width and inset 11% from
    // the left.
    float vpad1 = bounds.height * 0.225f;
    float vpad2 = bounds.height * 0.385f;
    float buttHeight = bounds.height * .22f;
    report.set(bounds.x + bounds.width * 0.11f, bounds.y + vpad2, bounds.width * .7f, buttHeight, false);
    share.set(bounds.x + bounds.width * 0.11f, bounds.y + vpad2 + vpad1, bounds.width * .7f, buttHeight, false);
    settings.set(bounds.x + bounds.width * 0.11f, bounds.y + vpad2 - vpad1, bounds.width * .7f, buttHeight, false);
  }

  @Override
  public void updateFlip(float delta) {
    super.updateFlip(delta);
    // A flipAlpha above 1 means the flip has finished, so wobble is switched back on for the
    // buttons on the visible side.
    if (this.flipAlpha > 1.0f) {
      if (flippedToBack) {
        this.report.setWobbleReact(true);
        this.share.setWobbleReact(true);
        this.settings.setWobbleReact(true);
        this.more.setWobbleReact(true);
        this.star.setWobbleReact(true);
      } else {
        this.star.setWobbleReact(true);
        this.more.setWobbleReact(true);
      }
    }
  }

  @Override
  public void updateInput(float delta) {
    if (!active) {
      return;
    }
    if (!inTableBounds) {
      return;
    }
    super.updateInput(delta);
    // Both branches give the star first claim on input. A tap on it, or a press still held on it,
    // returns before the card's own tap is checked, so tapping the star never selects the badge.
    if (flippedToBack) {
      if (this.star.checkInput()) {
        this.engine.actionResolver.trackEvent("Board Screen", "Tile Star", "");
        return;
      } else if (this.star.depressed) {
        return;
      }
    } else {
      if (this.star.checkInput()) {
        this.engine.actionResolver.trackEvent("Board Screen", "Tile Star", "");
        return;
      } else if (this.star.depressed) {
        return;
      }
    }

    if (this.checkInput()) {
      // The badge is applied only when the more button is not held and no flip is running. The
      // call order is: send the badge to the net manager, show the alert, then close the selector
      // fragment.
      if (!more.depressed && !flipping) {
        engine.netManager.setVipBadge(userCharm);
        engine.alertManager.alert("Updated VIP badge");
        engine.game.closeFragment(EngineController.FragmentStateType.VIP_BADGE_SELECTOR);
      }
    }
  }

  @Override
  public void updateUIChange(float delta, float slideOffset, float alpha) {
    if (!active) {
      return;
    }
    super.updateUIChange(delta, slideOffset, alpha);

    this.topSprite.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);

    if(this.hasImage) {
      // Landscape
      if (this.sourceImageWidthHeightRatio > this.boundsWidthToHeightRatio) {
        intermediate = 0.0f;
        topSpriteImage.setBounds(bounds.x + 0.0f, bounds.y + 0.0f + bounds.height * 0.15f, bounds.width, bounds.width / this.sourceImageWidthHeightRatio);
      }
      // Portrait
      else {
        intermediate = (bounds.width - bounds.height * this.sourceImageWidthHeightRatio) * 0.5f;
        topSpriteImage.setBounds(bounds.x + intermediate, bounds.y + bounds.height * 0.15f, bounds.height * this.sourceImageWidthHeightRatio, bounds.height);
      }
    }

    // The label's right edge lines up with the card's right edge, at the card's bottom.
    this.charmCountLabel.setPosition(bounds.x + bounds.width - charmCountLabel.getWidth(), bounds.y);


    titleLabel.setPosition(bounds.x, bounds.y);

    // The star is a square 17% of the card width, inset 4% from the top-right corner; a card 200
    // wide gives a side of 34, placed at x+158.
    float starHalfH = bounds.width * 0.085f;
    float starDim = starHalfH * 2;
    star.set(bounds.x + bounds.width * 0.96f - starDim, bounds.y + bounds.height * 0.96f - starDim, starDim, starDim , false);
  }

  @Override
  public void flip() {
    // Don't allow flipping
    return;
  }

}
