/*
 * Shows one notification popover at a time: new private messages, wall threads, posts, responses,
 * and like and friend events. Each new* method replaces currentPopover, creates the shared folding
 * sprite from the mail asset on first use, and initializes the popover against
 * defaultTargetBounds. init must run first, because resize creates those bounds. render and
 * updateInput drive the current popover each frame. sendSlideToFeed then moves it into the feed,
 * clears it and notifies the bubble guide and game.
 */
package com.briradex.engine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.popovers.PopoverNewPost;
import com.briradex.engine.ui.popovers.PopoverNewResponse;
import com.briradex.engine.ui.popovers.PopoverNewThread;
import com.briradex.engine.ui.popovers.PopoverPM;
import com.briradex.engine.ui.popovers.PopoverPostLiked;
import com.briradex.engine.ui.popovers.PopoverThreadLiked;
import com.briradex.engine.ui.popovers.PopoverUserFriended;
import com.briradex.engine.ui.popovers.PopoverUserGiftedShopCapsule;
import com.briradex.engine.ui.popovers.PopoverUserLiked;

public class PopoverManager {
    EngineController engine;
    /**
     * Screen rectangle all popovers are placed in; created and then mutated in place by resize.
     */
    Rectangle defaultTargetBounds;
    /**
     * The single visible popover; null when nothing is showing.
     */
    PopoverBase currentPopover;
    /**
     * Created lazily by the first new* call; renderFoldingSprite assumes that has already
     * happened.
     */
    Sprite foldingSprite;

    public PopoverManager(EngineController engine) {
        this.engine = engine;
    }

    /**
     * Like ItemManager.getTimeTilExpiresString but past-only, rounded down to the largest whole
     * unit. For example, 26 hours gives day=1, so "1 day ago". A then later than now makes diff
     * negative and yields "just now".
     */
    public static String getTimeAgoString(long now, long then) {
        String next_rotation;
        // a negative timestamp is treated as its absolute value
        long diff = now - (then < 0L ? then * -1L : then);
        long minute = diff / 60000;
        long hour = diff / 3600000L;
        long day = diff / 86400000L;

        if (day > 1L) {
            next_rotation = day + " days ago";
        } else if (day > 0L) {
            next_rotation = day + " day ago";
        } else if (hour > 1L) {
            next_rotation = hour + " hours ago";
        } else if (hour > 0L) {
            next_rotation = hour + " hour ago";
        } else if (minute > 1L) {
            next_rotation = minute + " minutes ago";
        } else if (minute > 0L) {
            next_rotation = minute + " minute ago";
        } else {
            next_rotation = "just now";
        }

        return next_rotation;
    }

    public void init() {
        resize();
    }

    /**
     * The Android push-permission check is best effort; any exception is logged and the popover is
     * still shown.
     */
    public void newMessage(PrivateMessage message) {
        try {
            if (Gdx.app.getType() == Application.ApplicationType.Android) {
                engine.actionResolver.checkPushPermission();
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }


        currentPopover = new PopoverPM(engine);
        if (foldingSprite == null) {
            foldingSprite = new Sprite(engine.game.assetProvider.mail);
            foldingSprite.setColor(Color.WHITE);
        }
        // Popovers are anchored at the top edge of the bounds (y + height) and span their full
        // width.
        currentPopover.init(message, false, defaultTargetBounds.x, defaultTargetBounds.y + defaultTargetBounds.height, defaultTargetBounds.width, null, engine.specializer.getSpecializedColor(2), message.getMessage());
    }


    /**
     * Shows a popover the caller already built, initializing it from its own fields. A type not
     * matched below is stored and drawn but not initialized here.
     */
    public void newPopover(PopoverBase message) {
        try {
            if (Gdx.app.getType() == Application.ApplicationType.Android) {
                engine.actionResolver.checkPushPermission();
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        currentPopover = message;
        if (foldingSprite == null) {
            foldingSprite = new Sprite(engine.game.assetProvider.mail);
            foldingSprite.setColor(Color.WHITE);
        }


        if (message instanceof PopoverNewThread) {
            PopoverNewThread newThread = (PopoverNewThread) message;
            newThread.init(newThread.thread, false, defaultTargetBounds.x, defaultTargetBounds.y + defaultTargetBounds.height, defaultTargetBounds.width, null, engine.specializer.popoverTileColor, newThread.message);
        } else if (message instanceof PopoverNewPost) {
            PopoverNewPost newPost = (PopoverNewPost) message;
            newPost.init(newPost.post, false, defaultTargetBounds.x, defaultTargetBounds.y + defaultTargetBounds.height, defaultTargetBounds.width, null, engine.specializer.popoverPostColor, newPost.message);
        } else if (message instanceof PopoverNewResponse) {
            PopoverNewResponse newResponse = (PopoverNewResponse) message;
            newResponse.init(newResponse.response, false, defaultTargetBounds.x, defaultTargetBounds.y + defaultTargetBounds.height, defaultTargetBounds.width, null, engine.specializer.popoverResponseColor, newResponse.message);
        } else if (currentPopover instanceof PopoverUserLiked) {
            PopoverUserLiked newUserLiked = (PopoverUserLiked) message;
            newUserLiked.init(newUserLiked.otherUser, false, defaultTargetBounds.x, defaultTargetBounds.y + defaultTargetBounds.height, defaultTargetBounds.width, null, engine.specializer.popoverLikedColor, newUserLiked.message);
        } else if (currentPopover instanceof PopoverThreadLiked) {
            PopoverThreadLiked newUserLiked = (PopoverThreadLiked) message;
            newUserLiked.init(newUserLiked.otherUser, false, defaultTargetBounds.x, defaultTargetBounds.y + defaultTargetBounds.height, defaultTargetBounds.width, null, engine.specializer.popoverLikedColor, newUserLiked.message);
        } else if (currentPopover instanceof PopoverPostLiked) {
            PopoverPostLiked newUserLiked = (PopoverPostLiked) message;
            newUserLiked.init(newUserLiked.otherUser, false, defaultTargetBounds.x, defaultTargetBounds.y + defaultTargetBounds.height, defaultTargetBounds.width, null, engine.specializer.popoverLikedColor, newUserLiked.message);
        } else if (currentPopover instanceof PopoverUserFriended) {
            PopoverUserFriended newUserLiked = (PopoverUserFriended) message;
            newUserLiked.init(newUserLiked.otherUser, false, defaultTargetBounds.x, defaultTargetBounds.y + defaultTargetBounds.height, defaultTargetBounds.width, null, engine.specializer.popoverFriendedColor, newUserLiked.message);
        }
    }

    /**
     * newPost, newResponse and newThread differ only in popover class and tile color; each uses
     * the item's content as the text.
     */
    public void newPost(WallPost message) {
        currentPopover = new PopoverNewPost(engine);
        if (foldingSprite == null) {
            foldingSprite = new Sprite(engine.game.assetProvider.mail);
            foldingSprite.setColor(Color.WHITE);
        }
        currentPopover.init(message, false, defaultTargetBounds.x, defaultTargetBounds.y + defaultTargetBounds.height, defaultTargetBounds.width, null, engine.specializer.popoverPostColor, message.getContent());
    }

    public void newResponse(WallResponse message) {
        currentPopover = new PopoverNewResponse(engine);
        if (foldingSprite == null) {
            foldingSprite = new Sprite(engine.game.assetProvider.mail);
            foldingSprite.setColor(Color.WHITE);
        }
        currentPopover.init(message, false, defaultTargetBounds.x, defaultTargetBounds.y + defaultTargetBounds.height, defaultTargetBounds.width, null, engine.specializer.popoverResponseColor, message.getContent());
    }

    public void newThread(WallThread message) {
        currentPopover = new PopoverNewThread(engine);
        if (foldingSprite == null) {
            foldingSprite = new Sprite(engine.game.assetProvider.mail);
            foldingSprite.setColor(Color.WHITE);
        }
        currentPopover.init(message, false, defaultTargetBounds.x, defaultTargetBounds.y + defaultTargetBounds.height, defaultTargetBounds.width, null, engine.specializer.popoverTileColor, message.getContent());
    }

    /**
     * Draws inside its own begin/end pair, so the batch must not already be open when this is
     * called. Position is refreshed from defaultTargetBounds every frame, so a resize takes effect
     * on the next render.
     */
    public void render(SpriteBatch sb, float delta) {
        sb.begin();
        if (currentPopover != null) {
            currentPopover.updateUi(defaultTargetBounds.x, defaultTargetBounds.y, defaultTargetBounds.width, 1f);
            currentPopover.render(sb, delta);
            // Re-checked because a call made during render, such as sendSlideToFeed, can set
            // currentPopover to null.
            if (currentPopover != null) {
                currentPopover.renderCachebles(sb, delta);
                currentPopover.renderText(sb, delta);
            }
        }
        sb.end();
    }

    /**
     * Shrinks the sprite as foldingProgress goes from 0 to 1. At 0.5 it is drawn at half size, and
     * at 1 it has zero size and a rotation of 280 degrees. Alpha is 0.6 × boundsStartAlpha + 0.1,
     * so 0.1 to 0.7 for inputs of 0 to 1.
     */
    public void renderFoldingSprite(SpriteBatch sb, float delta, float boundsStartAlpha, float roundedRadius, float x, float y, float width, float height, float foldingProgress) {
        foldingSprite.setBounds(x, y, width * (1f - foldingProgress), height * (1f - foldingProgress));
        foldingSprite.setOrigin(foldingSprite.getWidth() * 0.5f, foldingSprite.getHeight() * 0.5f);
        foldingSprite.draw(sb, (0.6f * boundsStartAlpha) + 0.1f);
        // Rotation is applied after drawing, so each draw uses the angle set by the previous call.
        foldingSprite.setRotation(foldingProgress * 280f);
    }

    /**
     * In landscape, a width of 1000 gives x=200 and width=600, with y and height scaled by mindim.
     * Portrait uses 15% and 70% of width and places y at 94% of height.
     */
    public void resize() {
        if (defaultTargetBounds == null) {
            defaultTargetBounds = new Rectangle(0, 0, 1, 1);
        }

        if (engine.landscape) {
            defaultTargetBounds.set(engine.width * 0.2f, engine.mindim * 0.84f, engine.width * 0.6f, engine.mindim * 0.2f);
        } else {
            defaultTargetBounds.set(engine.width * 0.15f, engine.height * 0.94f, engine.width * 0.7f, engine.mindim * 0.2f);
        }

    }

    /**
     * message must also be a PopoverBase, or the cast below throws ClassCastException.
     */
    public void sendSlideToFeed(SlideBase message) {
        engine.feedManager.addSlide(message);
        currentPopover = null;
        // The guide is told of a new feed thread only if the user has not already acted on the
        // popover.
        boolean runFeedHandler = !((PopoverBase) message).isUserHasActedUpon();
        // A gifted shop capsule gets the gift-orb notice instead, never the feed-thread one.
        if (message instanceof PopoverUserGiftedShopCapsule){
            engine.bubbleGuide.giftOrbReceived();
            runFeedHandler = false;
        }
        if (runFeedHandler){
            engine.bubbleGuide.feedThreadAdded(-1);
        }

        // Runs for every slide, whatever the guide was told.
        engine.game.onNewFeedSlide(message);
    }

    public void updateInput() {
        if (currentPopover != null) {
            currentPopover.updateInput();
        }
    }
}
