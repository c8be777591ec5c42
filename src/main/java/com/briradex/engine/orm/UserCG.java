/*
 * Keeps the client-side record of one user (identity, profile text, counters, colors, avatar,
 * badge and border images, and the friend, blocked and favorite lists) and fills it from server
 * response objects keyed by short string fields. The updateAvatarInfo overloads store a timestamp
 * in currentAvatarUpdateTime and drop any later call that carries an older stamp.
 * checkHasAvatarInfo asks netManager for missing data, and only the ISFSObject overload of
 * updateAvatarInfo clears its in-flight flag. The list loaders walk numbered keys (username_0,
 * username_1 …) until one is missing. They resolve each entry through game.initializer.getUser and
 * add it to this user's lists without duplicates. Images are created, named, handed to assetCacher
 * to load, and stored on this object.
 */
package com.briradex.engine.orm;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.ui.element.Avatar;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.ProfBgImage;
import com.briradex.engine.ui.element.RoomGroupFeatureImage;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.briradex.engine.ui.element.VipProfBorderImage;
import com.briradex.engine.ui.element.VipProfBorderImagePop1;
import com.briradex.engine.ui.element.VipProfBorderImagePop2;
import com.briradex.engine.ui.element.VipProfBorderImagePop3;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

import welvedor.client.entities.User;

public class UserCG {
	private User userSFS;
	public int id;
	public String username;
	public int muteCount;
    private boolean globalMuted;
	int likeCount;
	int friendCount;
	/**
	 * Derived from username by setTrimmedUsername and never set directly; it holds at most 24
	 * characters.
	 */
	String trimmedUsername;
	int karmaCount;
	public String tagline;
	boolean hasVip;
    public boolean isArtificial;
	String muteTimeLeft;
	public int mainCharmId;
	public boolean hasImage;
    /**
     * Set to true by updateMainCharm; nothing in this class sets it back to false.
     */
    public boolean mainCharmJustUpdatedForProfile;
    public boolean shouldShowProfileCharm;
    public int levelGeneral;
    public String about;
    public String locationPretty;
    public boolean isOnline;
    private Color chatColor;
    private Color usernameColor;
    private Color usernameProfileColor;
    public String avatarPath;
    private boolean exiting;
    private boolean uploadSuspended;
    public int auraType;
    public int boostType;
    Color auraColor;
    Color boardPostBoxColor;
    private Color pmBoxColor;
    public String authType;
    public int metricTotalLevel;
    public int metricTotalCharms;
    public int metricTotalValor;
    public int metricTotalItems;
    public int metricUniqueItems;
    public int metricGiftsItemsReceived;
    public long itemLastGiftedMillis;
    /**
     * The gift fields below are written together by scheduleItemGiftedAnim; the alpha starts at 0
     * and the millis field records when the gift was scheduled.
     */
    public StoreManager.ItemBase itemJustGifted;
    public UserCG userWhoJustGiftedItem;
    public boolean itemGiftAnimScheduled;
    public float itemGiftAnimAlpha;
    public int highlightItemBaseId;
    public StoreManager.ItemBase highlightItemBase;
    public String lastModMuteComment;
    public String lastMuteModUn;
    /**
     * Starts as GENERIC and is re-chosen from the avatarPath prefix in establishImageType;
     * updateAvatarInfo passes it to getAvatarImage.
     */
    public AvatarType avType;
    public Avatar avatar;
    public boolean isFriend;
    public boolean isBlocked;
	public boolean statsInitiated;
	/**
	 * Entries are added only after a contains check, so a user appears at most once. On the self
	 * user, these lists also receive users from other instances' updateAvatarInfo and
	 * updateProfileInfo calls.
	 */
	public List<UserCG> friends;
	public List<UserCG> blocked;
	AvatarImage avatarImage;
	EngineController game;
	private Status status;
	public enum Status {
		ONLINE, NOT_ONLINE
	}
	public boolean isRecent;
    public boolean shouldAddBorder;
    VipBadgeImage vipBadgeImage;
    ProfBgImage profBgImage;
    VipProfBorderImage vipProfBorderImage;
    VipProfBorderImagePop1 vipProfPop1;
    VipProfBorderImagePop2 vipProfPop2;
    VipProfBorderImagePop3 vipProfPop3;
    
    /**
     * True from the moment an avatar-info request is sent until updateAvatarInfo(ISFSObject) runs;
     * while true, checkHasAvatarInfo sends nothing more.
     */
    boolean currentlyCheckingForAvatarInfo;
    /**
     * Timestamp of the last accepted avatar update; an incoming stamp strictly smaller than this
     * is rejected, while an equal one still passes.
     */
    long currentAvatarUpdateTime;
    
    public boolean renderingEventEffect;
    
    /**
     * Rebuilt from scratch on each updateFavoriteRoomGroups call.
     */
    public List<RoomGroupCG> favorites;

	/**
	 * Only sets defaults; init(uid) is expected afterwards and resets auraColor to null and
	 * pmBoxColor to null, overriding the WHITE set here.
	 */
	public UserCG(EngineController game) {
        this.game = game;
		avType = AvatarType.GENERIC;
        avatar = new Avatar(game);
        friends = new ArrayList<>();
        blocked = new ArrayList<>();
        isFriend = false;
        isBlocked = false;
        hasImage = false;
        statsInitiated = false;
        isRecent = false;
        shouldAddBorder = false;
        setStatus(Status.NOT_ONLINE);
        currentlyCheckingForAvatarInfo = false;
        currentAvatarUpdateTime = 0;
        auraColor = Color.WHITE;
        favorites = new ArrayList<>();
	}


    /**
     * diff may be negative; there is no clamping, so the count can drop below zero.
     */
    public void changeFriendCount(int diff) {
        friendCount += diff;
    }

	/**
	 * Prefixes are tested in order and the first match wins. A path matching none leaves avType as
	 * it was. Every match turns the border off, and then the border is forced back on when this
	 * object is the logged-in user. Example: "up_x" gives UPLOAD with a border only for self;
	 * "npc_x" gives GENERIC.
	 */
	private void establishImageType(String avatarPath) {
        this.avatarPath = avatarPath;
		if (avatarPath.startsWith("fb")) {
			avType = AvatarType.FACEBOOK;
            setShouldAddBorder(false);
		} else if (avatarPath.startsWith("generic")) {
			avType = AvatarType.GENERIC;
            setShouldAddBorder(false);
		} else if (avatarPath.startsWith("npc")) {
            avType = AvatarType.GENERIC;
            setShouldAddBorder(false);
        } else if (avatarPath.startsWith("up")) {
            avType = AvatarType.UPLOAD;
            setShouldAddBorder(false);
        }

        // Reference comparison, so only the exact object returned by getSelf() gets the border.
        if (this == game.initializer.getSelf()) {
            setShouldAddBorder(true);
        }
	}

	private static long getNowTime() {
        // current time pushed two days ahead
		return (System.currentTimeMillis()+(1000*60*60*24*2));
	}

    /**
     * Requests avatar info when the username or the path is null or empty, and sends at most one
     * request until a response clears the flag.
     */
    public void checkHasAvatarInfo() {
        if (currentlyCheckingForAvatarInfo) return;

        // The null test must come before the length test, because calling length() on a null
        // reference would throw.
        if (username == null || avatarPath == null) {

            currentlyCheckingForAvatarInfo = true;
            game.netManager.getAvatarInfo(this, false);

        } else if (username.length() < 1 || avatarPath.length() < 1) {

            currentlyCheckingForAvatarInfo = true;
            game.netManager.getAvatarInfo(this, false);

        }
    }

	public Color getAuraColor() {
		return auraColor;
	}

	public int getAuraType() {
		return auraType;
	}

	public VipBadgeImage getBadgeImage() {
		return vipBadgeImage;
	}

	public List<UserCG> getBlocked() {
		return blocked;
	}

	public Color getBoardPostBoxColor() {
		return boardPostBoxColor;
	}

	public Color getChatColor() {
		return chatColor;
	}

	public int getFriendCount() {
		return friendCount;
	}

    public boolean getGlobalMuted() {
        return globalMuted;
    }

	public int getKarmaCount() {
		return karmaCount;
	}


	public long getLastActionTime() {
		return lastActionTime;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public String getMuteTimeLeft() {
		return muteTimeLeft;
	}

	public Color getPmBoxColor() {
		return pmBoxColor;
	}

	public ProfBgImage getProfBgImage() { return profBgImage; }

	public VipProfBorderImagePop1 getProfBorderPop1() {
		return vipProfPop1;
	}

	public VipProfBorderImagePop2 getProfBorderPop2() {
		return vipProfPop2;
	}

	public VipProfBorderImagePop3 getProfBorderPop3() {
		return vipProfPop3;
	}


	public boolean getShouldAddBorder() {
		return shouldAddBorder;
	}


	public Status getStatus() {
		return status;
	}


	/**
	 * Returns an empty string rather than null before setTrimmedUsername has ever run.
	 */
	public String getTrimmedUsername() {
        if (trimmedUsername != null) return trimmedUsername;
		return "";
	}

    public boolean getUploadSuspended() {
        return uploadSuspended;
    }


	public User getUserSFS() {
		return userSFS;
	}


	public Color getUsernameColor() {
		return usernameColor;
	}

	public Color getUsernameProfileColor() {
		return usernameProfileColor;
	}

	public VipProfBorderImage getVipProfBorderImage() { return vipProfBorderImage; }

	long lastActionTime;
	/**
	 * avatar.init(this) runs first so the avatar is bound to this user before the fields below are
	 * reset; counters go to zero and level to 1.
	 */
	public void init(int uid) {

        avatar.init(this);
		
		id = uid;
		levelGeneral = 1;
        
        friendCount = 0;
        likeCount = 0;
        karmaCount = 0;
        
        about = "";
        tagline = ""; 
        hasImage = false;
        auraColor = null; 
        pmBoxColor = null;
        auraType = 0;
        boostType = 3;
	}

    public boolean isHasVip() {
        return hasVip;
    }

    /**
     * itemGifted must be non-null, because its name is read for the log. renderingEventEffect and
     * itemGiftAnimScheduled are both raised here for the renderer to pick up.
     */
    public void scheduleItemGiftedAnim(StoreManager.ItemBase itemGifted, UserCG user) {

        SmartLog.log("UserCG scheduleItemGiftedAnim: " + itemGifted.name);

        renderingEventEffect = true;
        itemGiftAnimScheduled = true;
        itemJustGifted = itemGifted;
        userWhoJustGiftedItem = user;
        itemGiftAnimAlpha = 0f;
        itemLastGiftedMillis = System.currentTimeMillis();
    }

	public void setAuraColor(Color auraColor) {
		this.auraColor = auraColor;
	}


	/**
	 * Stores the type and, if an avatar image already exists, pushes the type into it and rebuilds
	 * its aura sprites. Before the first image exists, setImage applies the stored type later, but
	 * only for VIP users.
	 */
	public void setAuraType(int auraType) {
		this.auraType = auraType;
        if (avatarImage != null) {
            this.avatarImage.setAuraId(auraType);
            this.avatarImage.initAuraSprites(auraType);
        }
	}


	public void setBlocked(List<UserCG> blocked) {
		this.blocked = blocked;
	}

	public void setBoardPostBoxColor(Color boardPostBoxColor) {
		this.boardPostBoxColor = boardPostBoxColor;
	}

	public void setBoostType(int boostType) {
		this.boostType = boostType;
	}

	public void setChatColor(Color chatColor) {
		this.chatColor = chatColor;
	}

	public void setFriendCount(int friendCount) {
		this.friendCount = friendCount;
	}

    public void setGlobalMuted(boolean enabled) {
        globalMuted = enabled;
    }

	public void setHasVip(boolean hasVip) {
		this.hasVip = hasVip;
	}

	public void setId(int id) {
		this.id = id;
	}


	/**
	 * image must be non-null. avatarPath is replaced by the image's own name, so it ends up
	 * reflecting what was actually resolved rather than the string passed in.
	 */
	public void setImage(AvatarImage image) {
		hasImage = true;
        avatarPath = image.getImageName();
        avatar.setImage(image);
        if (isHasVip()) image.setAuraId(auraType);
	}


	public void setIsBlocked(boolean isBlocked) {
		this.isBlocked = isBlocked;
	}

	public void setIsFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}


	public void setLastActionTime(long lastActionTime) {
		this.lastActionTime = lastActionTime;
	}

	public void setLastModMuteComment(String lastModMuteComment) {
		this.lastModMuteComment = lastModMuteComment;
	}

	public void setLastMuteModUn(String lastMuteModUn) {
		this.lastMuteModUn = lastMuteModUn;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public void setMuteCount(int muteCount) {
		this.muteCount = muteCount;
	}

	public void setMuteTimeLeft(String muteTimeLeft) {
		this.muteTimeLeft = muteTimeLeft;
	}

	public void setPmBoxColor(Color pmBoxColor) {
		this.pmBoxColor = pmBoxColor;
	}


	public void setShouldAddBorder(boolean shouldAddBorder) {
		this.shouldAddBorder = shouldAddBorder;
	}

	public void setStatus(Status status) {
		this.status = status;
	}


	public void setTagline(String tagline) {
		this.tagline = tagline;
	}

	/**
	 * Resets to an empty string first, so a null username leaves "" rather than a stale value.
	 * Example: a 30-character name is cut to its first 23 characters, while a 24-character name is
	 * kept whole.
	 */
	public void setTrimmedUsername() {

        trimmedUsername = "";
        if (username == null) return;
        if (username.length() > 24) {
            this.trimmedUsername = username.substring(0, 23);
        } else {
            this.trimmedUsername = username;
        }

	}

    public void setUploadSuspended(boolean enabled) {
        uploadSuspended = enabled;
    }


	public void setUserSFS(User userSFS) {
		this.userSFS = userSFS;
	}


	/**
	 * Recomputes the trimmed name on every change so the two never drift apart.
	 */
	public void setUsername(String username) {
        this.username = username;
		setTrimmedUsername();
	}

	public void setUsernameColor(Color usernameColor) {
		this.usernameColor = usernameColor;
	}

	public void setUsernameProfileColor(Color usernameProfileColor) { this.usernameProfileColor = usernameProfileColor; }

	/**
	 * Handles a full avatar-info response. It gates on time, clears the in-flight flag, sets the
	 * name and path, records friend or block markers, sets the tagline, applies VIP styling and
	 * the badge, sets the auth type and the highlight item, and finally resolves the avatar image.
	 */
	public void updateAvatarInfo(ISFSObject res) {
        // The stamp comes from getNowTime, the same source used by the list loaders, so stamps
        // from both paths are compared on one scale.
        long nowTime = getNowTime();
        if (currentAvatarUpdateTime > nowTime) {
            return;
        }
        currentAvatarUpdateTime = nowTime;



		// Cleared after the time gate, so a response rejected by the gate leaves the flag set.
		currentlyCheckingForAvatarInfo = false;

		String userName = res.getUtfString("un");
		setUsername(userName);
		avatarPath = res.getUtfString("avatar_path");

        // Only the presence of the key matters. A missing key does not clear isFriend or
        // isBlocked, and it does not remove this user from self's lists.
        if (res.containsKey("uifr")) {
            if (!game.initializer.getSelf().friends.contains(this)) {
                game.initializer.getSelf().friends.add(this);
            }
            isFriend = true;
        }
        if (res.containsKey("uibl")) {
            if (!game.initializer.getSelf().blocked.contains(this)) {
                game.initializer.getSelf().blocked.add(this);
            }
            isBlocked = true;
        }

		// This must run before getAvatarImage below, which reads the avType chosen here.
		establishImageType(avatarPath);

		setTrimmedUsername();

		String tag = res.getUtfString("tag");
		// A missing tag keeps the existing tagline.
		if (tag != null) {
			this.tagline = tag;
		}

		// The color and type fields are read only when hvp is present and true. A present but
		// false hvp skips them yet still reaches the badge block, and hasVip is never set to false
		// here.
		if (res.containsKey("hvp") ) {
			if (res.getBool("hvp")) {
                setHasVip(true);
				if (res.containsKey("unC")) {
					String hex = res.getUtfString("unC");
					// Empty strings are skipped so the previous color stays. libGDX Color.valueOf
					// parses a hex string of RRGGBB or RRGGBBAA.
					if (hex.length()>0) {
						setUsernameColor(Color.valueOf(hex));
					}
				}

				if (res.containsKey("chatC")) {
					String hex = res.getUtfString("chatC");
					if (hex.length()>0) {
						setChatColor(Color.valueOf(hex));
					}
				}

				if (res.containsKey("auraC")) {
					String hex = res.getUtfString("auraC");
					if (hex.length()>0) {
						setAuraColor(Color.valueOf(hex));

					}
				}

				if (res.containsKey("auraT")) {
					int aType = res.getInt("auraT");
					// Values of zero or below are ignored, keeping the current type; the same rule
					// applies to boostT.
					if (aType > 0) {
						setAuraType(aType);
					}
				}

				if (res.containsKey("boostT")) {
					int bType = res.getInt("boostT");
					if (bType > 0) {
						setBoostType(bType);
					}
				}

				if (res.containsKey("unProfC")) {
					String hex = res.getUtfString("unProfC");
					if (hex.length()>0) {
						setUsernameProfileColor(Color.valueOf(hex));
					}
				}

				if (res.containsKey("poBoC")) {
					String hex = res.getUtfString("poBoC");
					if (hex.length()>0) {
						setBoardPostBoxColor(Color.valueOf(hex));
					}
				}
			}

            String badge_path = "";
            if (res.containsKey("vip_badge_path")) {
                badge_path = res.getUtfString("vip_badge_path");
                // A new badge image is built only when there is none or the path differs from the
                // current image's name, so repeated responses do not reload the same badge.
                if (getBadgeImage() == null || !badge_path.equals(getBadgeImage().getImageName())) {
                    VipBadgeImage badgeImg = new VipBadgeImage(game);
                    badgeImg.setImageName(badge_path);
                    game.assetCacher.loadVipBadgeImage(badge_path, badgeImg);
                    setBadgeImage(badgeImg);
                }
            }

            SmartLog.log("vip_badge_path: " + badge_path);
		}
		authType = res.getUtfString("auth_type");

        // The item base is looked up, checked for download and announced to the asset sheet only
        // when the id changes. Example: previous 5 and new 5 does nothing; new 7 triggers the
        // lookup; new 0 or below clears both fields.
        if (res.containsKey("avHilItm")) {
            int previousHighlightItemId = highlightItemBaseId;
            highlightItemBaseId = res.getInt("avHilItm");
            if (highlightItemBaseId > 0) {
                if (previousHighlightItemId != highlightItemBaseId) {
                    highlightItemBase = game.storeManager.getItemBase(highlightItemBaseId);
                    game.assetCacher.checkItemFullDownloaded(highlightItemBase);
                    game.assetCacher.roomAssetSheet.onUserHighlightItemUpdated(this, highlightItemBase);
                }

            } else {
                highlightItemBaseId = 0;
                highlightItemBase = null;
            }
        }



        // The resolved image goes through setImage, which also overwrites avatarPath with the
        // image name.
        avatarImage = game.initializer.getAvatarImage(avatarPath, avType);
        setImage(avatarImage);

	}

    /**
     * Reads entries 0, 1, 2 … and stops at the first missing username_i or after 4000 iterations.
     * Example: with username_0 and username_1 present, two users are added and the loop ends at
     * i=2. Entries are never removed, so the list only grows.
     */
    public void updateBlocked(ISFSObject res) {
        boolean keepGoing = true;
        int i = 0;
        int sanity = 0;
        while (keepGoing && sanity < 4000) {
            sanity++;
            String userName = res.getUtfString("username_" + i);
            if (userName != null) {
                int userId = res.getInt("blocked_id_" + i);
                String avatarPath = res.getUtfString("avatar_path_" + i);
                String authType = res.getUtfString("auth_type_" + i);
                UserCG user = game.initializer.getUser(userId);
                user.setUsername(userName);
                // Each entry is stamped with the current time, so it replaces any older avatar
                // data for that user.
                user.updateAvatarInfo(avatarPath, authType, getNowTime());
                user.setIsBlocked(true);
                if (!blocked.contains(user)) {
                    blocked.add(user);
                }
            } else {
                keepGoing = false;
            }
            i++;
        }
    }

	/**
	 * Merges the given users into this user's friends list, skipping users already present; it
	 * only adds and never removes.
	 */
	public void updateFacebookFriendsWithApp(List<UserCG> friends) {
		for (UserCG user : friends) {
			if (!this.friends.contains(user)) {
				this.friends.add(user);
			}
		}
	}

    /**
     * Clears the list first, so it reflects only this response. It reads entries until rg_n_i is
     * missing or 1000 iterations have passed, and marks each room group as a favorite.
     */
    public void updateFavoriteRoomGroups(ISFSObject res) {
        favorites.clear();
        boolean keepGoing = true;
        int i = 0;
        int sanity = 0;
        while (keepGoing && sanity < 1000) {
            sanity++;
            if (res.containsKey("rg_n_" + i)) {
                Gdx.app.log("GUM", "Friend found: " + username);
                res.getInt("rg_id_" + i);
                String rgn = res.getUtfString("rg_n_" + i);
                RoomGroupCG favorite = game.roomManager.getRoomGroup(rgn);
                favorite.setFavorite(true);

                String img1Path = "";
                if (res.containsKey("img_" + i)) {
                    img1Path = res.getUtfString("img_" + i);

                }

                // A featured image is loaded only when the response gives a non-empty path and the
                // group has none yet; an existing image is never replaced here.
                if (img1Path.length() > 0 && favorite.getFeaturedImage() == null) {
                    SmartLog.log("RoomManager loading room image " + img1Path);
                    RoomGroupFeatureImage featuredImage = new RoomGroupFeatureImage(game);

                    featuredImage.setImageName(img1Path);
                    game.assetCacher.loadRoomGroupFeatureImage(img1Path, featuredImage);

                    favorite.setFeaturedImage(featuredImage);
                }


                if (!this.favorites.contains(favorite)) {
                    this.favorites.add(favorite);
                }
            } else {
                keepGoing = false;
            }
            i++;
        }
    }


    /**
     * Same numbered-key walk as updateBlocked, using friend_id_ keys and a cap of 3000; each user
     * is marked as a friend and added once.
     */
    public void updateFriends(ISFSObject res) {
        boolean keepGoing = true;
        int i = 0;
        int sanity = 0;
        while (keepGoing && sanity < 3000) {
            sanity++;
            String userName = res.getUtfString("username_" + i);
            if (userName != null) {
                int userId = res.getInt("friend_id_" + i);
                String avatarPath = res.getUtfString("avatar_path_" + i);
                String authType = res.getUtfString("auth_type_" + i);
                UserCG user = game.initializer.getUser(userId);
                user.setUsername(userName);
                user.updateAvatarInfo(avatarPath, authType, getNowTime());
                user.setIsFriend(true);
                if (!friends.contains(user)) {
                    friends.add(user);
                }
            } else {
                keepGoing = false;
            }
            i++;
        }
    }

    /**
     * When prof_charm_id is present, the store manager processes the response before the charm
     * base is looked up and its download is checked. Any exception from that lookup is logged and
     * not rethrown, so mainCharmJustUpdatedForProfile is still set. A response without the key
     * only hides the profile charm and leaves mainCharmId unchanged.
     */
    public void updateMainCharm(ISFSObject res, int userId) {
        if (res.containsKey("prof_charm_id")) {
            int profCharmId = res.getInt("prof_charm_id");
            shouldShowProfileCharm = true;

            game.storeManager.extractUserMainCharm(res, userId);

            game.storeManager.extractCharmData(res);

            mainCharmId = profCharmId;

            try {
                StoreManager.CharmBase charmBase = game.storeManager.getCharmBase(profCharmId);
                game.assetCacher.checkCharmFullTinyDowloaded(charmBase);
            } catch (Exception e) {
                SmartLog.logError(e);
            }

            mainCharmJustUpdatedForProfile = true;

        } else {
            shouldShowProfileCharm = false;
        }


    }

    /**
     * Each counter and text field changes only when its key is present; absent keys keep their
     * previous values.
     */
    public void updateProfileInfo(ISFSObject res) {
        if (res.containsKey("friended_count")) {
            friendCount = res.getInt("friended_count");
        }
        if (res.containsKey("likes_count")) {
            likeCount = res.getInt("likes_count");
        }
        if (res.containsKey("about")) {
            about = res.getUtfString("about");
        }

        String badge_path = "";
        if (res.containsKey("vip_badge_path")) {
            badge_path = res.getUtfString("vip_badge_path");
            if (getBadgeImage() == null || !badge_path.equals(getBadgeImage().getImageName())) {
                VipBadgeImage badgeImg = new VipBadgeImage(game);
                badgeImg.setImageName(badge_path);
                game.assetCacher.loadVipBadgeImage(badge_path, badgeImg);
                setBadgeImage(badgeImg);
            }
        }

        // Online status comes from the presence of the key alone; its value is never read, and a
        // missing key sets the user offline.
        if (res.containsKey("isOnline")) {
            isOnline = true;
        } else {
            isOnline = false;
        }

        if (res.containsKey("uifr")) {
            if (!game.initializer.getSelf().friends.contains(this)) {
                game.initializer.getSelf().friends.add(this);
            }
            isFriend = true;
        }
        if (res.containsKey("uibl")) {
            if (!game.initializer.getSelf().blocked.contains(this)) {
                game.initializer.getSelf().blocked.add(this);
            }
            isBlocked = true;
        }

        // An empty path clears the background image, while an absent key leaves the current one in
        // place.
        if (res.containsKey("profBgPth")) {
            String profBgPath = res.getUtfString("profBgPth");

            if (profBgPath.length() > 0) {
                SmartLog.log("updateProfileInfo profBgPth: " + profBgPath);
                ProfBgImage img = new ProfBgImage(game);
                img.setImageName(profBgPath);
                game.assetCacher.loadProfileBgImage(profBgPath, img);
                setBgImage(img);
            } else {
                setBgImage(null);
            }
        }

        if (res.containsKey("prof_bor_ap")) {
            String borderLoc = res.getUtfString("prof_bor_ap");
            // An empty border path keeps the previous border; unlike the background, it is never
            // cleared.
            if (borderLoc.length()>0) {
                VipProfBorderImage img = new VipProfBorderImage(game);
                img.setImageName(borderLoc);
                game.assetCacher.loadProfileBorderImage(borderLoc, img);
                setProfBorderImage(img);
            }
        }

        // The three pop borders are loaded together whenever pop_bor_ap1 is non-empty; pop_bor_ap2
        // and pop_bor_ap3 are read without a presence check.
        if (res.containsKey("pop_bor_ap1")) {
            String borderLoc = res.getUtfString("pop_bor_ap1");
            if (borderLoc.length()>0) {
                String borderLoc2 = res.getUtfString("pop_bor_ap2");
                String borderLoc3 = res.getUtfString("pop_bor_ap3");
                VipProfBorderImagePop1 img = new VipProfBorderImagePop1(game);
                img.setImageName(borderLoc);
                game.assetCacher.loadProfileBorderImagePop1(borderLoc, img);
                setProfBorderPop1(img);

                VipProfBorderImagePop2 img2 = new VipProfBorderImagePop2(game);
                img2.setImageName(borderLoc2);
                game.assetCacher.loadProfileBorderImagePop2(borderLoc2, img2);
                setProfBorderPop2(img2);

                VipProfBorderImagePop3 img3 = new VipProfBorderImagePop3(game);
                img3.setImageName(borderLoc3);
                game.assetCacher.loadProfileBorderImagePop3(borderLoc3, img3);
                setProfBorderPop3(img3);
            }
        }
    }

    private void setBadgeImage(VipBadgeImage vipBadgeImage) {
        this.vipBadgeImage = vipBadgeImage;
    }

    private void setBgImage(ProfBgImage bgImg) {
        this.profBgImage = bgImg;
    }

    private void setProfBorderImage(VipProfBorderImage borderImage) {
        vipProfBorderImage = borderImage;
    }
    private void setProfBorderPop1(VipProfBorderImagePop1 borderImage) {
        vipProfPop1 = borderImage;
    }

    private void setProfBorderPop2(VipProfBorderImagePop2 borderImage) {
        vipProfPop2 = borderImage;
    }

    private void setProfBorderPop3(VipProfBorderImagePop3 borderImage) {
        vipProfPop3 = borderImage;
    }


    /**
     * Same numbered-key walk as updateFriends, using user_id_ keys and a cap of 1000. Each user is
     * also handed to initializer.submitFacebookFriendWithApp after being added.
     */
    public void updateFacebookFriendsWithApp(ISFSObject res) {
        boolean keepGoing = true;
        int i = 0;
        int sanity = 0;
        while (keepGoing && sanity < 1000) {
            sanity++;
            String userName = res.getUtfString("username_" + i);
            if (userName != null) {
                Gdx.app.log("GUM", "Friend found: " + userName);
                int userId = res.getInt("user_id_" + i);
                String avatarPath = res.getUtfString("avatar_path_" + i);
                String authType = res.getUtfString("auth_type_" + i);
                UserCG user = game.initializer.getUser(userId);
                user.setUsername(userName);
                user.updateAvatarInfo(avatarPath, authType, getNowTime());
                user.setIsFriend(true);
                if (!friends.contains(user)) {
                    friends.add(user);
                }
                game.initializer.submitFacebookFriendWithApp(user);
            } else {
                keepGoing = false;
            }
            i++;
        }
    }

    /**
     *
     * @param avatarPath
     * @param authType
     * @param updateTime Check to ensure that more recent information doesn't get overwritten by old calls.
     */
	public void updateAvatarInfo(String avatarPath, String authType, long updateTime) {
		// Example: a stored stamp of 1000 rejects a call stamped 999 and accepts one stamped 1000
		// or later.
		if (currentAvatarUpdateTime > updateTime) {
			return;
		}
		currentAvatarUpdateTime = updateTime;

		// establishImageType sets the path again, and setImage then replaces it with the resolved
		// image's name.
		this.avatarPath = avatarPath;
		establishImageType(avatarPath);
		this.authType = authType;
		avatarImage = game.initializer.getAvatarImage(avatarPath, avType);
		setImage(avatarImage);

		// Refreshes the trimmed name in case the username was set without going through
		// setUsername.
		setTrimmedUsername();
	}

    /**
     * Keeps the current authType and only changes the path.
     */
    public void updateAvatarInfo(String avatarPath, long updateTime) {
        updateAvatarInfo(avatarPath, authType, updateTime);
    }

	public void updateStats(ISFSObject res, boolean fromLogin) {
	}
}
