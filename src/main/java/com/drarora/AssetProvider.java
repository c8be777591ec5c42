/*
 * Loads the game's images, sounds, font and particle effects in two phases on the inherited asset
 * manager, and publishes them as public fields for the rest of the game. initLoading builds the
 * loading-logo textures straight away, queues the atlas, the bitmap font and the sound files, and
 * builds three particle effects scaled to the screen width. finishLoading must run only after the
 * manager has finished loading; it reads each queued asset back by the same path, resolves the
 * atlas regions, registers the emoji and crops the background. Emoji registration pairs each atlas
 * region with its text form, records the region in emojiList, submits it to the engine's emoji
 * painter and writes blank placeholder glyphs into the main font. sizeCutBG crops a centred part
 * of the general background to fit the screen's shape, and dispose frees what was made outside the
 * manager.
 */
package com.drarora;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.interfacing.GameProviderBase;
import com.briradex.engine.ui.EmojiPainter;
import com.briradex.engine.ui.emojanimation.EmojiBeatingHeartAnim;
import com.briradex.engine.ui.emojanimation.EmojiBombAnim;
import com.briradex.engine.ui.emojanimation.EmojiCakeAnim;
import com.briradex.engine.ui.emojanimation.EmojiCandleAnim;
import com.briradex.engine.ui.emojanimation.EmojiCycloneAnim;
import com.briradex.engine.ui.emojanimation.EmojiEyebrowAnim;
import com.briradex.engine.ui.emojanimation.EmojiLightBulbAnim;
import com.briradex.engine.ui.emojanimation.EmojiParachuteAnim;
import com.briradex.engine.ui.emojanimation.EmojiRotatingHeartsAnim;
import com.briradex.engine.ui.emojanimation.EmojiScissorsAnim;
import com.briradex.engine.ui.emojanimation.EmojiShootingStar;
import com.briradex.engine.ui.emojanimation.EmojiVolcanoAnim;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the engine's asset base, which supplies assetManager, atlas, fontMain, fontInput,
 * engine, the particle-effect fields and INITIAL_ASSETS_LOADED. Expected call order is
 * initLoading, then waiting until the manager has loaded everything, then finishLoading. After
 * that, sizeCutBG may be called again to re-crop the background and dispose at shutdown. Fields
 * set in finishLoading stay null until it has run.
 */
public class AssetProvider extends AssetProviderBase
{
	/**
	 * Width and x-advance, in font units, given to each placeholder glyph whose UTF-16 code unit
	 * is 56000 or less. It is static and not final, so a change affects only glyphs reserved after
	 * the change.
	 */
	static int defaultGlyphW = 98;
	/**
	 * Each TextureRegion field that finishLoading fills comes from atlas.findRegion. That call
	 * returns null when the atlas has no region of that name, so a renamed image leaves its field
	 * null and the fault shows up only where the field is later drawn.
	 */
	public TextureRegion achCharms;
	public TextureRegion achGift;
	public TextureRegion achItems;
	public TextureRegion achLevel;
	public TextureRegion achUnqItems;
	public TextureRegion achValor;
	public TextureRegion achievementsIcon;
	public TextureRegion addFriend;
	/**
	 * The three animHelper regions are looked up in initEmojis from the same atlas folder as the
	 * emoji, but they are never registered. They appear neither in emojiList nor in the painter,
	 * and placeholder glyphs are not reserved for them.
	 */
	public TextureRegion animHelper1;
	public TextureRegion animHelper2;
	public TextureRegion animHelper3;
	public TextureRegion arrowDown;
	public TextureRegion arrowLeftHires;
	public TextureRegion arrowOutlined;
	public TextureRegion arrowRight;
	public TextureRegion arrowSignup;
	public TextureRegion arrowUp;
	public TextureRegion auraCircle;
	public TextureRegion auraFlame2;
	public TextureRegion auraPane;
	public TextureRegion auraSmoke;
	public TextureRegion auraSnowflake;
	public TextureRegion avatarEffect;
	public TextureRegion backArrowLeft;
	public TextureRegion backArrowLeftSimple;
	/**
	 * Sound fields are assigned in finishLoading and finishLoadingSounds from paths queued in
	 * initLoading. The asset manager keeps one loaded asset per path, so fields that read the same
	 * path share one Sound object. For example, buttonSound, findOpponentTick, startQuestion and
	 * backSound all read the BubblePress file.
	 */
	public Sound backSound;
	public TextureRegion bannerPurple;
	public TextureRegion bannerWhiteBordered;
	public List<TextureRegion> baseEmojiTextureRegions;
	public TextureRegion behindUnShadow;
	public TextureRegion betSlider;
	public TextureRegion bgGeneral;
	public TextureRegion bgGeneralCut;
	public TextureRegion bgMain;
	public TextureRegion blockFriend;
	public TextureRegion boardEmpty;
	public TextureRegion boardIcon;
	public TextureRegion boardMenuIcon;
	public TextureRegion bonusRewardsIcon;
	public TextureRegion boostBlast;
	public TextureRegion boostFlower;
	public TextureRegion boostLeaf;
	public TextureRegion boostSnowflake;
	public TextureRegion boostStar;
	public TextureRegion boostSwipe;
	public TextureRegion button;
	public TextureRegion buttonRibbon;
	public TextureRegion buttonRibbonTop;
	public TextureRegion buttonRightBubble;
	public TextureRegion buttonShaded;
	public Sound buttonSound;
	public TextureRegion buttonSquare;
	public TextureRegion buttonStore;
	public TextureRegion camera;
	public TextureRegion cameraIcon;
	public TextureRegion cardBottom;
	public TextureRegion cardTop;
	public TextureRegion challengeCompleted;
	public TextureRegion challengeIcon;
	public TextureRegion charmChestClosed;
	public TextureRegion charmEdit;
	public TextureRegion charmLevelBox;
	public TextureRegion charmLevelUpButton;
	public TextureRegion charmProfBg;
	public TextureRegion chatChat;
	public TextureRegion checkNo;
	public TextureRegion checkYes;
	public TextureRegion circle;
	/**
	 * prepareColorPickerPixmap reads this texture's data, so the field must already be set to a
	 * texture when that method is first called.
	 */
	public Texture colorPicker;
	/**
	 * Cached by prepareColorPickerPixmap on its first call so the pixel data is taken from the
	 * texture only once. It is released in dispose.
	 */
	Pixmap colorPickerPixmap;
	public TextureRegion contract;
	public Sound correctChoice;
	public TextureRegion crescent;
	public TextureRegion crescentGlow;
	public TextureRegion crop;
	public TextureRegion crumple;
	public Music currentMusic;
	public TextureRegion dividerLine;
	public TextureRegion eCalm;
	public TextureRegion eCat;
	public TextureRegion eCigar;
	public TextureRegion eHappyCry;
	public TextureRegion eHeart;
	public TextureRegion eKissyFace;
	/**
	 * initEmojis registers this region through registerDefaultEmoji, which makes it the emoji
	 * painter's defaultEmoji as well as an ordinary entry.
	 */
	public TextureRegion eSmile;
	public TextureRegion eSunglasses;
	public TextureRegion eThumbsUp;
	public TextureRegion eUnsure;
	public TextureRegion eWink;
	public TextureRegion eWinkTongue;
	public TextureRegion eWow;
	public TextureRegion editIcon;
	public TextureRegion emailFill;
	/**
	 * The emoji fields are filled in initEmojis from the emojiBase2 folder of the atlas, using the
	 * same suffix as the field name. Most are then passed to registerEmoji, or to
	 * registerEmojiWithAnim, together with the string they stand for in text.
	 */
	public TextureRegion emoji1f300;
	public TextureRegion emoji1f308;
	public TextureRegion emoji1f30b;
	public TextureRegion emoji1f315;
	public TextureRegion emoji1f31e;
	public TextureRegion emoji1f327;
	public TextureRegion emoji1f32d;
	public TextureRegion emoji1f32e;
	public TextureRegion emoji1f335;
	public TextureRegion emoji1f338;
	public TextureRegion emoji1f339;
	public TextureRegion emoji1f33b;
	public TextureRegion emoji1f33c;
	public TextureRegion emoji1f344;
	public TextureRegion emoji1f346;
	public TextureRegion emoji1f347;
	public TextureRegion emoji1f34b;
	public TextureRegion emoji1f34c;
	public TextureRegion emoji1f34d;
	public TextureRegion emoji1f351;
	public TextureRegion emoji1f352;
	public TextureRegion emoji1f354;
	public TextureRegion emoji1f355;
	public TextureRegion emoji1f357;
	public TextureRegion emoji1f359;
	public TextureRegion emoji1f35f;
	public TextureRegion emoji1f360;
	public TextureRegion emoji1f361;
	public TextureRegion emoji1f362;
	public TextureRegion emoji1f363;
	public TextureRegion emoji1f364;
	public TextureRegion emoji1f365;
	public TextureRegion emoji1f366;
	public TextureRegion emoji1f367;
	public TextureRegion emoji1f368;
	public TextureRegion emoji1f369;
	public TextureRegion emoji1f36a;
	public TextureRegion emoji1f36c;
	public TextureRegion emoji1f36d;
	public TextureRegion emoji1f370;
	public TextureRegion emoji1f371;
	public TextureRegion emoji1f372;
	public TextureRegion emoji1f373;
	public TextureRegion emoji1f377;
	public TextureRegion emoji1f37a;
	public TextureRegion emoji1f37f;
	public TextureRegion emoji1f380;
	public TextureRegion emoji1f381;
	public TextureRegion emoji1f382;
	public TextureRegion emoji1f383;
	public TextureRegion emoji1f384;
	public TextureRegion emoji1f385;
	public TextureRegion emoji1f388;
	public TextureRegion emoji1f389;
	public TextureRegion emoji1f3b5;
	public TextureRegion emoji1f3cd;
	public TextureRegion emoji1f3ce;
	public TextureRegion emoji1f3d4;
	public TextureRegion emoji1f3d5;
	public TextureRegion emoji1f3dc;
	public TextureRegion emoji1f3dd;
	public TextureRegion emoji1f3f3;
	public TextureRegion emoji1f409;
	public TextureRegion emoji1f40a;
	public TextureRegion emoji1f40d;
	public TextureRegion emoji1f414;
	public TextureRegion emoji1f415;
	public TextureRegion emoji1f417;
	public TextureRegion emoji1f418;
	public TextureRegion emoji1f419;
	public TextureRegion emoji1f41d;
	public TextureRegion emoji1f41e;
	public TextureRegion emoji1f422;
	public TextureRegion emoji1f423;
	public TextureRegion emoji1f425;
	public TextureRegion emoji1f427;
	public TextureRegion emoji1f428;
	public TextureRegion emoji1f429;
	public TextureRegion emoji1f42c;
	public TextureRegion emoji1f42d;
	public TextureRegion emoji1f42e;
	public TextureRegion emoji1f42f;
	public TextureRegion emoji1f430;
	public TextureRegion emoji1f431;
	public TextureRegion emoji1f432;
	public TextureRegion emoji1f433;
	public TextureRegion emoji1f434;
	public TextureRegion emoji1f435;
	public TextureRegion emoji1f436;
	public TextureRegion emoji1f437;
	public TextureRegion emoji1f438;
	public TextureRegion emoji1f439;
	public TextureRegion emoji1f43b;
	public TextureRegion emoji1f43c;
	public TextureRegion emoji1f440;
	public TextureRegion emoji1f445;
	public TextureRegion emoji1f446;
	public TextureRegion emoji1f449;
	public TextureRegion emoji1f44a;
	public TextureRegion emoji1f44b;
	public TextureRegion emoji1f44c;
	public TextureRegion emoji1f44e;
	public TextureRegion emoji1f44f;
	public TextureRegion emoji1f451;
	public TextureRegion emoji1f460;
	public TextureRegion emoji1f46b;
	public TextureRegion emoji1f46c;
	public TextureRegion emoji1f46d;
	public TextureRegion emoji1f46e;
	public TextureRegion emoji1f46f;
	public TextureRegion emoji1f47b;
	public TextureRegion emoji1f47c;
	public TextureRegion emoji1f47f;
	public TextureRegion emoji1f480;
	public TextureRegion emoji1f483;
	public TextureRegion emoji1f484;
	public TextureRegion emoji1f48a;
	public TextureRegion emoji1f48b;
	public TextureRegion emoji1f48c;
	public TextureRegion emoji1f48d;
	public TextureRegion emoji1f48e;
	public TextureRegion emoji1f490;
	public TextureRegion emoji1f491;
	public TextureRegion emoji1f493;
	public TextureRegion emoji1f494;
	public TextureRegion emoji1f495;
	public TextureRegion emoji1f496;
	public TextureRegion emoji1f497;
	public TextureRegion emoji1f498;
	public TextureRegion emoji1f49c;
	public TextureRegion emoji1f49e;
	public TextureRegion emoji1f4a1;
	public TextureRegion emoji1f4a3;
	public TextureRegion emoji1f4a4;
	public TextureRegion emoji1f4a9;
	public TextureRegion emoji1f4aa;
	public TextureRegion emoji1f4ab;
	public TextureRegion emoji1f4b0;
	public TextureRegion emoji1f4b8;
	public TextureRegion emoji1f507;
	public TextureRegion emoji1f50e;
	public TextureRegion emoji1f525;
	public TextureRegion emoji1f54a;
	public TextureRegion emoji1f54c;
	public TextureRegion emoji1f56f;
	public TextureRegion emoji1f575;
	public TextureRegion emoji1f5a4;
	public TextureRegion emoji1f5ff;
	public TextureRegion emoji1f600;
	public TextureRegion emoji1f601;
	public TextureRegion emoji1f605;
	public TextureRegion emoji1f606;
	public TextureRegion emoji1f607;
	public TextureRegion emoji1f608;
	public TextureRegion emoji1f60a;
	public TextureRegion emoji1f60b;
	public TextureRegion emoji1f60c;
	public TextureRegion emoji1f60f;
	public TextureRegion emoji1f610;
	public TextureRegion emoji1f611;
	public TextureRegion emoji1f614;
	public TextureRegion emoji1f615;
	public TextureRegion emoji1f616;
	public TextureRegion emoji1f619;
	public TextureRegion emoji1f61a;
	public TextureRegion emoji1f61d;
	public TextureRegion emoji1f61e;
	public TextureRegion emoji1f61f;
	public TextureRegion emoji1f620;
	public TextureRegion emoji1f621;
	public TextureRegion emoji1f622;
	public TextureRegion emoji1f623;
	public TextureRegion emoji1f624;
	public TextureRegion emoji1f625;
	public TextureRegion emoji1f626;
	public TextureRegion emoji1f628;
	public TextureRegion emoji1f629;
	public TextureRegion emoji1f62a;
	public TextureRegion emoji1f62b;
	public TextureRegion emoji1f62c;
	public TextureRegion emoji1f62d;
	public TextureRegion emoji1f62f;
	public TextureRegion emoji1f631;
	public TextureRegion emoji1f633;
	public TextureRegion emoji1f634;
	public TextureRegion emoji1f635;
	public TextureRegion emoji1f636;
	public TextureRegion emoji1f637;
	public TextureRegion emoji1f63a;
	public TextureRegion emoji1f63b;
	public TextureRegion emoji1f63c;
	public TextureRegion emoji1f63d;
	public TextureRegion emoji1f63e;
	public TextureRegion emoji1f643;
	public TextureRegion emoji1f644;
	public TextureRegion emoji1f647;
	public TextureRegion emoji1f648;
	public TextureRegion emoji1f649;
	public TextureRegion emoji1f64a;
	public TextureRegion emoji1f64c;
	public TextureRegion emoji1f64f;
	public TextureRegion emoji1f680;
	public TextureRegion emoji1f694;
	public TextureRegion emoji1f695;
	public TextureRegion emoji1f69c;
	public TextureRegion emoji1f6b2;
	public TextureRegion emoji1f6e9;
	public TextureRegion emoji1f6f9;
	public TextureRegion emoji1f90d;
	public TextureRegion emoji1f910;
	public TextureRegion emoji1f912;
	public TextureRegion emoji1f914;
	public TextureRegion emoji1f916;
	public TextureRegion emoji1f917;
	public TextureRegion emoji1f919;
	public TextureRegion emoji1f91b;
	public TextureRegion emoji1f91e;
	public TextureRegion emoji1f91f;
	public TextureRegion emoji1f920;
	public TextureRegion emoji1f921;
	public TextureRegion emoji1f923;
	public TextureRegion emoji1f925;
	public TextureRegion emoji1f926;
	public TextureRegion emoji1f928;
	public TextureRegion emoji1f929;
	public TextureRegion emoji1f92a;
	public TextureRegion emoji1f92b;
	public TextureRegion emoji1f92c;
	public TextureRegion emoji1f92d;
	public TextureRegion emoji1f92e;
	public TextureRegion emoji1f92f;
	public TextureRegion emoji1f937;
	public TextureRegion emoji1f94a;
	public TextureRegion emoji1f951;
	public TextureRegion emoji1f95a;
	public TextureRegion emoji1f970;
	public TextureRegion emoji1f971;
	public TextureRegion emoji1f973;
	public TextureRegion emoji1f974;
	public TextureRegion emoji1f975;
	public TextureRegion emoji1f976;
	public TextureRegion emoji1f977;
	public TextureRegion emoji1f978;
	public TextureRegion emoji1f979;
	public TextureRegion emoji1f97a;
	public TextureRegion emoji1f983;
	public TextureRegion emoji1f984;
	public TextureRegion emoji1f985;
	public TextureRegion emoji1f986;
	public TextureRegion emoji1f989;
	public TextureRegion emoji1f98b;
	public TextureRegion emoji1f98e;
	public TextureRegion emoji1f992;
	public TextureRegion emoji1f99a;
	public TextureRegion emoji1f99b;
	public TextureRegion emoji1f9cb;
	public TextureRegion emoji1f9d0;
	public TextureRegion emoji1f9da;
	public TextureRegion emoji1f9dc;
	public TextureRegion emoji1f9df;
	public TextureRegion emoji1f9f8;
	public TextureRegion emoji1fa82;
	public TextureRegion emoji1fa88;
	public TextureRegion emoji1fa94;
	public TextureRegion emoji1fab7;
	public TextureRegion emoji1fae0;
	public TextureRegion emoji1fae3;
	public TextureRegion emoji1faf4;
	public TextureRegion emoji1faf6;
	public TextureRegion emoji2603;
	public TextureRegion emoji2614;
	public TextureRegion emoji2615;
	public TextureRegion emoji2618;
	public TextureRegion emoji2623;
	public TextureRegion emoji26a0;
	public TextureRegion emoji26a1;
	public TextureRegion emoji2702;
	public TextureRegion emoji2705;
	public TextureRegion emoji270c;
	public TextureRegion emoji2744;
	public TextureRegion emoji2b50;
	/**
	 * Loaded in initEmojis, but from the ui folder of the atlas rather than the emoji folder, and
	 * not registered as an emoji.
	 */
	public TextureRegion emojiMenuIcon;
	public TextureRegion empty;
	public TextureRegion eraserDot;
	public TextureRegion expand;
	public TextureRegion facebookIcon;
	public TextureRegion feedBell;
	public TextureRegion filtered;
	public Sound findOpponentTick;
	public TextureRegion flame;
	/**
	 * Set in initLoading and used twice to build the same path: once to queue the font and once in
	 * initEmojis to fetch it. The two paths must match or assetManager.get fails.
	 */
	String fontFileName;
	public TextureRegion friends;
	public TextureRegion friendsContacts;
	public TextureRegion friendsFacebook;
	public TextureRegion friendsFriends;
	public TextureRegion friendsIcon;
	public TextureRegion fuzzyDot;
	public Sound getMatch;
	public TextureRegion giftFinalBg;
	public TextureRegion giftFriendsBg;
	public TextureRegion giftIcon;
	public TextureRegion giftItemButton;
	public TextureRegion giftRecRibbon;
	public TextureRegion giftbox;
	public TextureRegion glitter;
	public TextureRegion glowBack1;
	public TextureRegion glowBack2;
	public TextureRegion glowStripe1;
	public TextureRegion glowStripe2;
	public TextureRegion goldBoxSide;
	public TextureRegion goldBoxTop;
	/**
	 * The three underline colours are parsed from hex strings in initLoading. They are therefore
	 * usable while the loading screen is still up, before finishLoading runs.
	 */
	public Color greyForUnderline;
	public TextureRegion handIcon;
	public TextureRegion handWave;
	public TextureRegion happyFace;
	public TextureRegion happyFaceEmpty;
	public TextureRegion hardCur;
	public TextureRegion headerTabButton;
	public TextureRegion home;
	public TextureRegion infoWhite;
	public TextureRegion inviteFriendsButton;
	public TextureRegion inviteFriendsIcon;
	public TextureRegion invitePopupBg;
	public TextureRegion itemCountCircle;
	public TextureRegion itemStack;
	public TextureRegion itemsActive;
	public TextureRegion itemsExpired;
	public Sound joinedRoom;
	public Sound levelUp;
	public TextureRegion levelUpIcon;
	public TextureRegion libgdxMask;
	/**
	 * Created directly with new Texture in initLoading rather than queued on the asset manager. It
	 * is therefore ready for the loading screen before the queue finishes, and dispose frees it
	 * explicitly.
	 */
	public Texture loadingLogo;
	public Texture loadingLogo2;
	/**
	 * Wraps the whole loadingLogo2 texture. finishLoading also assigns it to logoEntry, so the two
	 * fields refer to one region object.
	 */
	public TextureRegion loadingLogo2Region;
	public TextureRegion loadingLogoRegion;
	public Texture loadingLogoSpecialized;
	public TextureRegion loadingLogoSpecializedRegion;
	public TextureRegion logoEntry;
	public TextureRegion mail;
	public TextureRegion mailProf;
	public TextureRegion mainStar;
	public TextureRegion menuAch;
	public TextureRegion menuIcon;
	public TextureRegion menuIconPurp;
	public Sound messageReceived;
	public Sound messageSent;
	public TextureRegion metricHolder;
	public TextureRegion metricHolderFiller;
	public TextureRegion minus;
	public TextureRegion modGavel;
	public TextureRegion modMute;
	public TextureRegion modPic;
	public TextureRegion modUpload;
	public TextureRegion moreDots;
	public TextureRegion mysteryAvatar;
	public TextureRegion newMessage;
	public TextureRegion nineDot;
	public TextureRegion numberBubble;
	public TextureRegion onlineUsers;
	public Sound openShop;
	public Sound opponentMatch;
	public Color orangeForUnderline;
	public TextureRegion orbLock;
	public TextureRegion pane;
	public TextureRegion paneShadow;
	public TextureRegion pencil;
	public TextureRegion pencilColored;
	public TextureRegion people;
	public TextureRegion permissionUi;
	public TextureRegion personOnline;
	public TextureRegion phoneIcon;
	public TextureRegion plus;
	public TextureRegion popularIcon;
	public TextureRegion popup;
	public TextureRegion popupAds;
	public TextureRegion popupAtoZ;
	public TextureRegion popupAura;
	public TextureRegion popupAvatar;
	public TextureRegion popupBadge;
	public TextureRegion popupClose;
	public TextureRegion popupPmBox;
	public Sound popupSound;
	public TextureRegion popupSpecialBanner;
	public TextureRegion popupUn;
	public TextureRegion postLikes;
	public TextureRegion postReply;
	public TextureRegion postReport;
	public TextureRegion postShare;
	public TextureRegion progBarEmpty;
	public TextureRegion progBarFiller;
	public TextureRegion pullHandle;
	public Color purpleForUnderline;
	public TextureRegion questPendantOut;
	public TextureRegion questRingOut;
	public TextureRegion questSlideIn;
	public TextureRegion questSlideOut;
	public TextureRegion questionMark;
	public TextureRegion rankingFriends;
	public TextureRegion rankingGeo;
	public TextureRegion rankingWeek;
	public TextureRegion ray;
	public TextureRegion rayRing;
	public TextureRegion refillIcon;
	public TextureRegion registrationBG;
	public TextureRegion removeAds;
	public TextureRegion removeFriend;
	public TextureRegion replyArrow;
	public TextureRegion report;
	public TextureRegion reportCircleButton;
	public TextureRegion reportProf;
	public TextureRegion reviewBanner;
	public TextureRegion reviewButton;
	public TextureRegion reviewPopupBg;
	public TextureRegion rewardsIcon;
	public Sound rightMenuOpen;
	public TextureRegion ring;
	public TextureRegion ringGem;
	public TextureRegion ringGum;
	public TextureRegion roomHome;
	public TextureRegion roomPopupBanner;
	public TextureRegion roomPopupBoard;
	public TextureRegion roomPopupBottom;
	public TextureRegion roomPopupClose;
	public TextureRegion roomPopupFrame;
	public TextureRegion roomPopupMiddle;
	public TextureRegion roomPopupTop;
	public TextureRegion roomTitleBack;
	public TextureRegion rotate;
	public Sound scrollSound;
	public TextureRegion searchButton;
	public TextureRegion searchIcon;
	public TextureRegion serverStatus;
	public TextureRegion settings;
	public TextureRegion share;
	public TextureRegion shareIcon;
	public TextureRegion shopBorder;
	public TextureRegion shopBorderBelowTabs;
	public TextureRegion shopBorderBottom;
	public TextureRegion shopBorderTop;
	public TextureRegion shopBubble;
	public TextureRegion shopButtonBorder;
	public TextureRegion shopButtonInside;
	public TextureRegion shopButtonWide;
	public TextureRegion shopButtonWideTimed;
	public Sound shopCardEpic;
	public Sound shopCardLegendary;
	public Sound shopCardRare;
	public TextureRegion shopCardStack;
	public Sound shopCardSuperRare;
	public TextureRegion shopCloseFragment;
	public TextureRegion shopGemPile;
	public Sound shopLevelUp;
	public Sound shopMachinePlay;
	public Sound shopMachinePopup;
	public Sound shopNotEnoughHardCur;
	public TextureRegion shopOpenCapBg;
	public Sound shopOrbGiftGiven;
	public Sound shopOrbGiftReceived;
	public Sound shopOrbObtainedCommon;
	public Sound shopOrbObtainedEpic;
	public Sound shopOrbObtainedRare;
	public TextureRegion shopPedestal;
	public TextureRegion shopPedestalGift;
	public Sound shopRefillHard;
	public Sound shopRefillSoft;
	public Sound shopRevealCard;
	public TextureRegion shopSoftGlow;
	public TextureRegion shopTabBase;
	public TextureRegion shopTabGoldTop;
	public Sound shopUnlockOrb;
	public TextureRegion sideBarBg;
	public TextureRegion sign;
	public TextureRegion slideArrowDown;
	public TextureRegion slideArrowRight;
	/**
	 * Not looked up on its own. finishLoading points it at the buttonShaded region, as it does for
	 * toast, so the three fields refer to one region object.
	 */
	public TextureRegion slideShadow;
	public TextureRegion snowflake;
	public TextureRegion softCur;
	public Sound someoneEntersRoom;
	public Sound someoneExitsRoom;
	public TextureRegion starEmpty;
	public TextureRegion starFull;
	public Sound startQuestion;
	public Sound startQuiz;
	public TextureRegion swirlGlitter;
	public Sound switchTabs;
	public TextureRegion tabbedFragShadow;
	public TextureRegion tabbedFragmentBG;
	public TextureRegion textFieldBg;
	public TextureRegion tileFade;
	public TextureRegion tinyDot;
	public TextureRegion toast;
	public TextureRegion trashcan;
	public TextureRegion underline;
	public TextureRegion upArrow;
	public TextureRegion uploadPicture;
	public TextureRegion useItemIcon;
	/**
	 * Set in finishLoading to the same region object as personOnline.
	 */
	public TextureRegion viewProfile;
	public TextureRegion vipBanner;
	public TextureRegion vipBanner1;
	public TextureRegion vipBanner12;
	public TextureRegion vipBanner3;
	public TextureRegion vipBanner6;
	public TextureRegion vipBubble;
	public TextureRegion vipBubbleFlagged;
	public TextureRegion vipCrown;
	public TextureRegion vipCrownSimple;
	public TextureRegion vipGift;
	public TextureRegion vipGiftButton;
	public TextureRegion vipGiftButtonSide;
	public TextureRegion vipGiftGraphic;
	public TextureRegion vipPeople;
	public TextureRegion vipPopupBackground;
	public TextureRegion vipPopupButtonGoldrim;
	public TextureRegion vipPopupItemLabelBanner;
	public TextureRegion vipPopupItemLabelBannerSpecial;
	public TextureRegion vipPopupItemLabelOrb;
	public TextureRegion vipPopupPipeCorner;
	/**
	 * Width divided by height of vipPopupPipeCorner, computed once in finishLoading so layout code
	 * does not recompute it. For example, a 60 by 20 pixel region gives 3.0.
	 */
	public float vipPopupPipeCornerWhRatio;
	public TextureRegion vipPopupPipeStraight;
	public float vipPopupPipeStraightWhRatio;
	public TextureRegion vipPopupTopGift1Mural;
	public TextureRegion vipPopupTopSign;
	public TextureRegion welcomeBanner;
	public TextureRegion wheelArrow;
	public Sound wheelFinish;
	public Sound wheelGemsObtained;
	public Sound wheelGumObtained;
	public Sound wheelSpinning;
	public Sound wheelStart;
	public TextureRegion xMarkClose;
	public TextureRegion xmark;
	/**
	 * Atlas regions in the order they were registered, not the order they were looked up. A region
	 * registered twice would appear twice. registerDefaultEmoji, registerEmoji and
	 * registerEmojiWithAnim append to it; registerEmojiExtraAcceptor does not.
	 */
	List<TextureRegion> emojiList = new ArrayList<>();

	/**
	 * Only forwards to the base constructor. No assets are loaded until initLoading and
	 * finishLoading are called.
	 */
	public AssetProvider(EngineController controller, GameProviderBase base) {
		super(controller, base);
	}

	/**
	 * Reads back the shop, wheel and tab-switch sounds that initLoading queued. Each path must
	 * match its load call exactly, including the sounds versus sounds2 folder. Otherwise
	 * assetManager.get throws because that path was never loaded. finishLoading calls it after its
	 * own first block of sounds.
	 */
	private void finishLoadingSounds() {
		// The numbered file names are used as they stand. Several fields here read the sounds2
		// variant of a number while others read the plain sounds folder.
		openShop = assetManager.get("data/sounds2/1-2.mp3");
		wheelStart = assetManager.get("data/sounds2/3-1.mp3");
		wheelSpinning = assetManager.get("data/sounds/4.mp3");
		wheelFinish = assetManager.get("data/sounds2/5-2.mp3");

		wheelGumObtained = assetManager.get("data/sounds/7.mp3");
		wheelGemsObtained = assetManager.get("data/sounds/8.mp3");
		shopMachinePopup = assetManager.get("data/sounds2/10-2.mp3");
		shopMachinePlay = assetManager.get("data/sounds2/11-2.mp3");
		shopOrbObtainedCommon = assetManager.get("data/sounds2/13-2.mp3");
		shopOrbObtainedRare = assetManager.get("data/sounds2/13-1.mp3");
		shopOrbObtainedEpic= assetManager.get("data/sounds2/13-3.mp3");

		shopOrbGiftGiven = assetManager.get("data/sounds2/19.mp3");
		shopOrbGiftReceived = assetManager.get("data/sounds2/18.mp3");

		shopUnlockOrb = assetManager.get("data/sounds/22.mp3");
		shopRevealCard = assetManager.get("data/sounds/23.mp3");
		shopCardRare = assetManager.get("data/sounds2/23-4.mp3");
		shopCardSuperRare = assetManager.get("data/sounds2/23-3.mp3");
		shopCardEpic = assetManager.get("data/sounds2/23-5.mp3");
		shopCardLegendary = assetManager.get("data/sounds2/23-2.mp3");

		shopRefillHard = assetManager.get("data/sounds/29.mp3");
		shopRefillSoft = assetManager.get("data/sounds/30.mp3");
		shopNotEnoughHardCur = assetManager.get("data/sounds/31.mp3");
		shopLevelUp = assetManager.get("data/sounds2/33-2.mp3");

		switchTabs = assetManager.get("data/sounds2/37.mp3");
	}

	/**
	 * Returns region width divided by region height as a float. Both sizes are converted to float
	 * first, because int division would truncate: a 300 by 200 region gives 1.5 instead of 1. A
	 * zero height gives Infinity, or NaN when the width is also zero. A null region, which
	 * findRegion returns for a missing name, throws NullPointerException.
	 */
	public static float getWidthHeightRatio(TextureRegion tr) {
		// Assigning the int sizes to float variables makes the division below a floating-point
		// one.
		float w = tr.getRegionWidth(), h = tr.getRegionHeight();
		return w / h;
	}

	/**
	 * Prepares the main font and then builds the emoji set. It must run after atlas has been
	 * assigned and the font has finished loading, because it reads both. It looks up every emoji
	 * region first and then registers them. Registration writes glyphs into fontMain, so fontMain
	 * must be assigned before the first register call.
	 */
	private void initEmojis() {
		// The path is the same as the one queued in initLoading, which combines the font folder
		// with fontFileName. If the font has not finished loading, assetManager.get throws.
		fontMain = assetManager.get("data/font/" + fontFileName);
		// Linear filtering on the font's page texture smooths the glyphs when the font is drawn at
		// a scale other than one.
		fontMain.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// Makes the font round draw positions to whole pixels, which keeps glyph edges from being
		// sampled between pixels.
		fontMain.setUseIntegerPositions(true);
		// fontInput becomes the same object as fontMain. The filter and the placeholder glyphs set
		// up here therefore also apply to the input font.
		fontInput = fontMain;
		// Looked up here alongside the emoji but taken from the ui folder. It is not registered.
		emojiMenuIcon = atlas.findRegion("ui/emojiMenuIcon");
		animHelper1 = atlas.findRegion("emojiBase2/animHelper1");
		animHelper2 = atlas.findRegion("emojiBase2/animHelper2");
		animHelper3 = atlas.findRegion("emojiBase2/animHelper3");
		eSmile = atlas.findRegion("emojiBase2/1f604");
		eThumbsUp = atlas.findRegion("emojiBase2/1f44d");
		eHeart = atlas.findRegion("emojiBase2/2665");
		eWinkTongue = atlas.findRegion("emojiBase2/1f61c");
		eKissyFace = atlas.findRegion("emojiBase2/1f618");
		eSunglasses = atlas.findRegion("emojiBase2/1f60e");
		eHappyCry = atlas.findRegion("emojiBase2/1f602");
		eUnsure = atlas.findRegion("emojiBase2/1f612");
		eWink = atlas.findRegion("emojiBase2/1f609");
		eWow = atlas.findRegion("emojiBase2/1f60d");
		// Region lookups only. Nothing is drawn or registered until the register calls below, so
		// the lookup order here has no effect on emojiList.
		emoji1f60b = atlas.findRegion("emojiBase2/1f60b");
		emoji1f61f = atlas.findRegion("emojiBase2/1f61f");
		emoji1f63c = atlas.findRegion("emojiBase2/1f63c");
		emoji1f633 = atlas.findRegion("emojiBase2/1f633");
		emoji1f63a = atlas.findRegion("emojiBase2/1f63a");
		emoji1f615 = atlas.findRegion("emojiBase2/1f615");
		emoji1f60f = atlas.findRegion("emojiBase2/1f60f");
		emoji1f44c = atlas.findRegion("emojiBase2/1f44c");
		emoji1f62c = atlas.findRegion("emojiBase2/1f62c");
		emoji1f60c = atlas.findRegion("emojiBase2/1f60c");
		emoji1f4a9 = atlas.findRegion("emojiBase2/1f4a9");
		emoji1f44a = atlas.findRegion("emojiBase2/1f44a");
		emoji1f44b = atlas.findRegion("emojiBase2/1f44b");
		emoji1f62a = atlas.findRegion("emojiBase2/1f62a");
		emoji1f62d = atlas.findRegion("emojiBase2/1f62d");
		emoji1f64a = atlas.findRegion("emojiBase2/1f64a");
		emoji1f339 = atlas.findRegion("emojiBase2/1f339");
		emoji1f494 = atlas.findRegion("emojiBase2/1f494");
		emoji1f600 = atlas.findRegion("emojiBase2/1f600");
		emoji1f601 = atlas.findRegion("emojiBase2/1f601");
		emoji1f607 = atlas.findRegion("emojiBase2/1f607");
		emoji1f608 = atlas.findRegion("emojiBase2/1f608");
		emoji1f610 = atlas.findRegion("emojiBase2/1f610");
		emoji1f611 = atlas.findRegion("emojiBase2/1f611");
		emoji1f621 = atlas.findRegion("emojiBase2/1f621");
		emoji1f624 = atlas.findRegion("emojiBase2/1f624");
		emoji1f634 = atlas.findRegion("emojiBase2/1f634");
		emoji1f635 = atlas.findRegion("emojiBase2/1f635");
		emoji1f649 = atlas.findRegion("emojiBase2/1f649");
		emoji270c = atlas.findRegion("emojiBase2/270c");
		emoji1f4aa = atlas.findRegion("emojiBase2/1f4aa");
		emoji1f4b0 = atlas.findRegion("emojiBase2/1f4b0");
		emoji1f47b = atlas.findRegion("emojiBase2/1f47b");
		emoji1f60a = atlas.findRegion("emojiBase2/1f60a");
		emoji1f61a = atlas.findRegion("emojiBase2/1f61a");
		emoji1f61d = atlas.findRegion("emojiBase2/1f61d");
		emoji1f62f = atlas.findRegion("emojiBase2/1f62f");
		emoji1f63e = atlas.findRegion("emojiBase2/1f63e");
		emoji1f429 = atlas.findRegion("emojiBase2/1f429");
		emoji1f432 = atlas.findRegion("emojiBase2/1f432");
		emoji1f483 = atlas.findRegion("emojiBase2/1f483");
		emoji1f498 = atlas.findRegion("emojiBase2/1f498");
		emoji1f616 = atlas.findRegion("emojiBase2/1f616");
		emoji1f625 = atlas.findRegion("emojiBase2/1f625");
		emoji1f629 = atlas.findRegion("emojiBase2/1f629");
		emoji1f631 = atlas.findRegion("emojiBase2/1f631");
		emoji1f636 = atlas.findRegion("emojiBase2/1f636");
		emoji1f680 = atlas.findRegion("emojiBase2/1f680");
		emoji1f480 = atlas.findRegion("emojiBase2/1f480");
		emoji1f525 = atlas.findRegion("emojiBase2/1f525");
		emoji1f44e = atlas.findRegion("emojiBase2/1f44e");
		emoji1f46b = atlas.findRegion("emojiBase2/1f46b");
		emoji1f46c = atlas.findRegion("emojiBase2/1f46c");
		emoji1f46d = atlas.findRegion("emojiBase2/1f46d");
		emoji1f46f = atlas.findRegion("emojiBase2/1f46f");
		emoji1f48b = atlas.findRegion("emojiBase2/1f48b");
		emoji1f64c = atlas.findRegion("emojiBase2/1f64c");
		emoji1f381 = atlas.findRegion("emojiBase2/1f381");
		emoji1f382 = atlas.findRegion("emojiBase2/1f382");
		emoji1f433 = atlas.findRegion("emojiBase2/1f433");
		emoji1f491 = atlas.findRegion("emojiBase2/1f491");
		emoji1f495 = atlas.findRegion("emojiBase2/1f495");
		emoji1f496 = atlas.findRegion("emojiBase2/1f496");
		emoji1f497 = atlas.findRegion("emojiBase2/1f497");
		emoji1f637 = atlas.findRegion("emojiBase2/1f637");
		emoji1f647 = atlas.findRegion("emojiBase2/1f647");
		emoji1f648 = atlas.findRegion("emojiBase2/1f648");
		emoji2b50 = atlas.findRegion("emojiBase2/2b50");
		emoji26a1 = atlas.findRegion("emojiBase2/26a1");
		emoji1f354 = atlas.findRegion("emojiBase2/1f354");
		emoji1f355 = atlas.findRegion("emojiBase2/1f355");
		emoji1f357 = atlas.findRegion("emojiBase2/1f357");
		emoji1f359 = atlas.findRegion("emojiBase2/1f359");
		emoji1f360 = atlas.findRegion("emojiBase2/1f360");
		emoji1f361 = atlas.findRegion("emojiBase2/1f361");
		emoji1f362 = atlas.findRegion("emojiBase2/1f362");
		emoji1f363 = atlas.findRegion("emojiBase2/1f363");
		emoji1f364 = atlas.findRegion("emojiBase2/1f364");
		emoji1f365 = atlas.findRegion("emojiBase2/1f365");
		emoji1f366 = atlas.findRegion("emojiBase2/1f366");
		emoji1f367 = atlas.findRegion("emojiBase2/1f367");
		emoji1f368 = atlas.findRegion("emojiBase2/1f368");
		emoji1f369 = atlas.findRegion("emojiBase2/1f369");
		emoji1f370 = atlas.findRegion("emojiBase2/1f370");
		emoji1f371 = atlas.findRegion("emojiBase2/1f371");
		emoji1f372 = atlas.findRegion("emojiBase2/1f372");
		emoji1f373 = atlas.findRegion("emojiBase2/1f373");
		emoji1f347 = atlas.findRegion("emojiBase2/1f347");
		emoji1f36c = atlas.findRegion("emojiBase2/1f36c");
		emoji1f389 = atlas.findRegion("emojiBase2/1f389");
		emoji1f414 = atlas.findRegion("emojiBase2/1f414");
		emoji1f417 = atlas.findRegion("emojiBase2/1f417");
		emoji1f419 = atlas.findRegion("emojiBase2/1f419");
		emoji1f423 = atlas.findRegion("emojiBase2/1f423");
		emoji1f425 = atlas.findRegion("emojiBase2/1f425");
		emoji1f427 = atlas.findRegion("emojiBase2/1f427");
		emoji1f430 = atlas.findRegion("emojiBase2/1f430");
		emoji1f431 = atlas.findRegion("emojiBase2/1f431");
		emoji1f434 = atlas.findRegion("emojiBase2/1f434");
		emoji1f435 = atlas.findRegion("emojiBase2/1f435");
		emoji1f436 = atlas.findRegion("emojiBase2/1f436");
		emoji1f437 = atlas.findRegion("emojiBase2/1f437");
		emoji1f438 = atlas.findRegion("emojiBase2/1f438");
		emoji1f439 = atlas.findRegion("emojiBase2/1f439");
		emoji1f445 = atlas.findRegion("emojiBase2/1f445");
		emoji1f451 = atlas.findRegion("emojiBase2/1f451");
		emoji2614 = atlas.findRegion("emojiBase2/2614");
		emoji1f4a1 = atlas.findRegion("emojiBase2/1f4a1");
		emoji1f4a3 = atlas.findRegion("emojiBase2/1f4a3");
		emoji1f4a4 = atlas.findRegion("emojiBase2/1f4a4");
		emoji1f4ab = atlas.findRegion("emojiBase2/1f4ab");
		emoji1f49e = atlas.findRegion("emojiBase2/2665");
		emoji1f300 = atlas.findRegion("emojiBase2/1f300");
		emoji2702 = atlas.findRegion("emojiBase2/2702");
		emoji1f40a = atlas.findRegion("emojiBase2/1f40a");
		emoji1f40d = atlas.findRegion("emojiBase2/1f40d");
		emoji1f42d = atlas.findRegion("emojiBase2/1f42d");
		emoji1f42e = atlas.findRegion("emojiBase2/1f42e");
		emoji1f42f = atlas.findRegion("emojiBase2/1f42f");
		emoji1f43b = atlas.findRegion("emojiBase2/1f43b");
		emoji1f43c = atlas.findRegion("emojiBase2/1f43c");
		emoji1f48d = atlas.findRegion("emojiBase2/1f48d");
		emoji1f415 = atlas.findRegion("emojiBase2/1f415");
		emoji1f418 = atlas.findRegion("emojiBase2/1f418");
		emoji1f422 = atlas.findRegion("emojiBase2/1f422");
		emoji1f493 = atlas.findRegion("emojiBase2/1f493");
		emoji1f644 = atlas.findRegion("emojiBase2/1f644");
		emoji1f914 = atlas.findRegion("emojiBase2/1f914");
		emoji1f926 = atlas.findRegion("emojiBase2/1f926");
		emoji1f937 = atlas.findRegion("emojiBase2/1f937");
		emoji1f36a = atlas.findRegion("emojiBase2/1f36a");
		emoji1f61e = atlas.findRegion("emojiBase2/1f61e");
		emoji1f62b = atlas.findRegion("emojiBase2/1f62b");
		emoji1f63b = atlas.findRegion("emojiBase2/1f63b");
		emoji1f63d = atlas.findRegion("emojiBase2/1f63d");
		emoji1f605 = atlas.findRegion("emojiBase2/1f605");
		emoji1f606 = atlas.findRegion("emojiBase2/1f606");
		emoji1f619 = atlas.findRegion("emojiBase2/1f619");
		emoji1f620 = atlas.findRegion("emojiBase2/1f620");
		emoji1f622 = atlas.findRegion("emojiBase2/1f622");
		emoji1f623 = atlas.findRegion("emojiBase2/1f623");
		emoji1f626 = atlas.findRegion("emojiBase2/1f626");
		emoji1f628 = atlas.findRegion("emojiBase2/1f628");
		emoji1f984 = atlas.findRegion("emojiBase2/1f984");
		emoji1f986 = atlas.findRegion("emojiBase2/1f986");
		emoji1f3f3 = atlas.findRegion("emojiBase2/1f3f3");
		emoji1f34c = atlas.findRegion("emojiBase2/1f34c");
		emoji1f346 = atlas.findRegion("emojiBase2/1f346");
		emoji1f388 = atlas.findRegion("emojiBase2/1f388");
		emoji1f440 = atlas.findRegion("emojiBase2/1f440");
		emoji1f92e = atlas.findRegion("emojiBase2/1f92e");
		emoji1f917 = atlas.findRegion("emojiBase2/1f917");
		emoji1f923 = atlas.findRegion("emojiBase2/1f923");
		emoji1f929 = atlas.findRegion("emojiBase2/1f929");
		emoji2615 = atlas.findRegion("emojiBase2/2615");
		emoji1f92d = atlas.findRegion("emojiBase2/1f92d");
		emoji1f910 = atlas.findRegion("emojiBase2/1f910");
		emoji1f928 = atlas.findRegion("emojiBase2/1f928");
		emoji1f9d0 = atlas.findRegion("emojiBase2/1f9d0");
		emoji1f32d = atlas.findRegion("emojiBase2/1f32d");
		emoji1f32e = atlas.findRegion("emojiBase2/1f32e");
		emoji1f34d = atlas.findRegion("emojiBase2/1f34d");
		emoji1f37f = atlas.findRegion("emojiBase2/1f37f");
		emoji1f92a = atlas.findRegion("emojiBase2/1f92a");
		emoji1f92b = atlas.findRegion("emojiBase2/1f92b");
		emoji1f92c = atlas.findRegion("emojiBase2/1f92c");
		emoji1f92f = atlas.findRegion("emojiBase2/1f92f");
		emoji1f614 = atlas.findRegion("emojiBase2/1f614");
		emoji1f643 = atlas.findRegion("emojiBase2/1f643");
		emoji1f951 = atlas.findRegion("emojiBase2/1f951");
		emoji1f976 = atlas.findRegion("emojiBase2/1f976");
		emoji1f37a = atlas.findRegion("emojiBase2/1f37a");
		emoji1f95a = atlas.findRegion("emojiBase2/1f95a");
		emoji1f99b = atlas.findRegion("emojiBase2/1f99b");
		emoji1f3b5 = atlas.findRegion("emojiBase2/1f3b5");
		emoji1f97a = atlas.findRegion("emojiBase2/1f97a");
		emoji1f971 = atlas.findRegion("emojiBase2/1f971");
		emoji1f30b = atlas.findRegion("emojiBase2/1f30b");
		emoji1f3d5 = atlas.findRegion("emojiBase2/1f3d5");
		emoji1f3dc = atlas.findRegion("emojiBase2/1f3dc");
		emoji1f3d4 = atlas.findRegion("emojiBase2/1f3d4");
		emoji1f3dd = atlas.findRegion("emojiBase2/1f3dd");
		emoji1f695 = atlas.findRegion("emojiBase2/1f695");
		emoji1f69c = atlas.findRegion("emojiBase2/1f69c");
		emoji1f3ce = atlas.findRegion("emojiBase2/1f3ce");
		emoji1f3cd = atlas.findRegion("emojiBase2/1f3cd");
		emoji1f6b2 = atlas.findRegion("emojiBase2/1f6b2");
		emoji1f6e9 = atlas.findRegion("emojiBase2/1f6e9");
		emoji1fa82 = atlas.findRegion("emojiBase2/1fa82");
		emoji1f6f9 = atlas.findRegion("emojiBase2/1f6f9");
		emoji1f921 = atlas.findRegion("emojiBase2/1f921");
		emoji1f31e = atlas.findRegion("emojiBase2/1f31e");
		emoji1f446 = atlas.findRegion("emojiBase2/1f446");
		emoji1f449 = atlas.findRegion("emojiBase2/1f449");
		emoji1f992 = atlas.findRegion("emojiBase2/1f992");
		emoji1f41d = atlas.findRegion("emojiBase2/1f41d");
		emoji1f428 = atlas.findRegion("emojiBase2/1f428");
		emoji1f977 = atlas.findRegion("emojiBase2/1f977");
		emoji1f98b = atlas.findRegion("emojiBase2/1f98b");
		emoji1f41e = atlas.findRegion("emojiBase2/1f41e");
		emoji1f34b = atlas.findRegion("emojiBase2/1f34b");
		emoji1f575 = atlas.findRegion("emojiBase2/1f575");
		emoji1f46e = atlas.findRegion("emojiBase2/1f46e");
		emoji1f9dc = atlas.findRegion("emojiBase2/1f9dc");
		emoji1f54c = atlas.findRegion("emojiBase2/1f54c");
		emoji1f344 = atlas.findRegion("emojiBase2/1f344");
		emoji1f351 = atlas.findRegion("emojiBase2/1f351");
		emoji1f99a = atlas.findRegion("emojiBase2/1f99a");
		emoji1f9f8 = atlas.findRegion("emojiBase2/1f9f8");
		emoji1f925 = atlas.findRegion("emojiBase2/1f925");
		emoji1f4b8 = atlas.findRegion("emojiBase2/1f4b8");
		emoji1f33c = atlas.findRegion("emojiBase2/1f33c");
		emoji1f47f = atlas.findRegion("emojiBase2/1f47f");
		emoji1f48e = atlas.findRegion("emojiBase2/1f48e");
		emoji1f308 = atlas.findRegion("emojiBase2/1f308");
		emoji1f335 = atlas.findRegion("emojiBase2/1f335");
		emoji1f338 = atlas.findRegion("emojiBase2/1f338");
		emoji1f352 = atlas.findRegion("emojiBase2/1f352");
		emoji1f380 = atlas.findRegion("emojiBase2/1f380");
		emoji1f384 = atlas.findRegion("emojiBase2/1f384");
		emoji1f460 = atlas.findRegion("emojiBase2/1f460");
		emoji1f507 = atlas.findRegion("emojiBase2/1f507");
		emoji1f694 = atlas.findRegion("emojiBase2/1f694");
		emoji1f974 = atlas.findRegion("emojiBase2/1f974");
		emoji1f975 = atlas.findRegion("emojiBase2/1f975");
		emoji1f978 = atlas.findRegion("emojiBase2/1f978");
		emoji2618 = atlas.findRegion("emojiBase2/2618");
		emoji2623 = atlas.findRegion("emojiBase2/2623");
		emoji1f91f = atlas.findRegion("emojiBase2/1f91f");
		emoji1f919 = atlas.findRegion("emojiBase2/1f919");
		emoji1f912 = atlas.findRegion("emojiBase2/1f912");
		emoji1f385 = atlas.findRegion("emojiBase2/1f385");
		emoji2603 = atlas.findRegion("emojiBase2/2603");
		emoji1f383 = atlas.findRegion("emojiBase2/1f383");
		emoji26a0 = atlas.findRegion("emojiBase2/26a0");
		emoji1f973 = atlas.findRegion("emojiBase2/1f973");
		emoji1fae0 = atlas.findRegion("emojiBase2/1fae0");
		emoji2705 = atlas.findRegion("emojiBase2/2705");
		emoji1fa94 = atlas.findRegion("emojiBase2/1fa94");
		emoji1f983 = atlas.findRegion("emojiBase2/1f983");
		emoji1f9df = atlas.findRegion("emojiBase2/1f9df");
		emoji1faf6 = atlas.findRegion("emojiBase2/1faf6");
		emoji1f970 = atlas.findRegion("emojiBase2/1f970");
		emoji1f50e = atlas.findRegion("emojiBase2/1f50e");
		emoji1f979 = atlas.findRegion("emojiBase2/1f979");
		emoji1f989 = atlas.findRegion("emojiBase2/1f989");
		emoji1f49c = atlas.findRegion("emojiBase2/1f49c");
		emoji1f9cb = atlas.findRegion("emojiBase2/1f9cb");
		emoji1f48c = atlas.findRegion("emojiBase2/1f48c");
		emoji1f48a = atlas.findRegion("emojiBase2/1f48a");
		emoji1f409 = atlas.findRegion("emojiBase2/1f409");
		emoji1f33b = atlas.findRegion("emojiBase2/1f33b");
		emoji1f490 = atlas.findRegion("emojiBase2/1f490");
		emoji1fae3 = atlas.findRegion("emojiBase2/1fae3");
		emoji1f42c = atlas.findRegion("emojiBase2/1f42c");
		emoji1f985 = atlas.findRegion("emojiBase2/1f985");
		emoji1f54a = atlas.findRegion("emojiBase2/1f54a");
		emoji1f98e = atlas.findRegion("emojiBase2/1f98e");
		emoji1faf4 = atlas.findRegion("emojiBase2/1faf4");
		emoji1f91e = atlas.findRegion("emojiBase2/1f91e");
		emoji1f5a4 = atlas.findRegion("emojiBase2/1f5a4");
		emoji1f484 = atlas.findRegion("emojiBase2/1f484");
		emoji1fab7 = atlas.findRegion("emojiBase2/1fab7");
		emoji1f35f = atlas.findRegion("emojiBase2/1f35f");
		emoji1f377 = atlas.findRegion("emojiBase2/1f377");
		emoji1f36d = atlas.findRegion("emojiBase2/1f36d");
		emoji1f91b = atlas.findRegion("emojiBase2/1f91b");
		emoji1f47c = atlas.findRegion("emojiBase2/1f47c");
		emoji1f315 = atlas.findRegion("emojiBase2/1f315");
		emoji1f9da = atlas.findRegion("emojiBase2/1f9da");
		emoji2744 = atlas.findRegion("emojiBase2/2744");
		emoji1fa88 = atlas.findRegion("emojiBase2/1fa88");
		emoji1f64f = atlas.findRegion("emojiBase2/1f64f");
		emoji1f920 = atlas.findRegion("emojiBase2/1f920");
		emoji1f56f = atlas.findRegion("emojiBase2/1f56f");
		emoji1f94a = atlas.findRegion("emojiBase2/1f94a");
		emoji1f5ff = atlas.findRegion("emojiBase2/1f5ff");
		emoji1f90d = atlas.findRegion("emojiBase2/1f90d");
		emoji1f327 = atlas.findRegion("emojiBase2/1f327");
		emoji1f916 = atlas.findRegion("emojiBase2/1f916");
		emoji1f44f = atlas.findRegion("emojiBase2/1f44f");
		// The registration order, not the lookup order above, decides the order of emojiList. For
		// instance, the region registered on this line becomes the first entry. Each string is the
		// text form that the painter matches, either one UTF-16 unit or a surrogate pair.
		registerEmoji(emoji1f409, "\ud83d\udc09");
		registerEmoji(emoji1f33b, "\ud83c\udf3b");
		registerEmoji(emoji1f490, "\ud83d\udc90");
		registerEmoji(emoji1fae3, "\ud83e\udee3");
		registerEmoji(emoji1f42c, "\ud83d\udc2c");
		registerEmoji(emoji1f985, "\ud83e\udd85");
		registerEmoji(emoji1f54a, "\ud83d\udd4a");
		registerEmoji(emoji1f98e, "\ud83e\udd8e");
		registerEmoji(emoji1faf4, "\ud83e\udef4");
		registerEmoji(emoji1f91e, "\ud83e\udd1e");
		registerEmoji(emoji1f5a4, "\ud83d\udda4");
		registerEmoji(emoji1f484, "\ud83d\udc84");
		registerEmoji(emoji1fab7, "\ud83e\udeb7");
		registerEmoji(emoji1f35f, "\ud83c\udf5f");
		registerEmoji(emoji1f377, "\ud83c\udf77");
		registerEmoji(emoji1f36d, "\ud83c\udf6d");
		registerEmoji(emoji1f91b, "\ud83e\udd1b");
		registerEmoji(emoji1f47c, "\ud83d\udc7c");
		registerEmoji(emoji1f315, "\ud83c\udf15");
		registerEmoji(emoji1f9da, "\ud83e\uddda");
		registerEmoji(emoji1f4b8, "\ud83d\udcb8");
		registerEmoji(emoji1f33c, "\ud83c\udf3c");
		registerEmoji(emoji1f47f, "\ud83d\udc7f");
		registerEmoji(emoji1f48e, "\ud83d\udc8e");
		registerEmoji(emoji1f308, "\ud83c\udf08");
		registerEmoji(emoji1f335, "\ud83c\udf35");
		registerEmoji(emoji1f338, "\ud83c\udf38");
		registerEmoji(emoji1f352, "\ud83c\udf52");
		registerEmoji(emoji1f380, "\ud83c\udf80");
		registerEmoji(emoji1f384, "\ud83c\udf84");
		registerEmoji(emoji1f460, "\ud83d\udc60");
		registerEmoji(emoji1f507, "\ud83d\udd07");
		registerEmoji(emoji1f694, "\ud83d\ude94");
		registerEmoji(emoji1f974, "\ud83e\udd74");
		registerEmoji(emoji1f975, "\ud83e\udd75");
		registerEmoji(emoji1f978, "\ud83e\udd78");
		registerEmoji(emoji2618, "\u2618");
		registerEmoji(emoji2623, "\u2623");
		registerEmoji(emoji1f91f, "\ud83e\udd1f");
		registerEmoji(emoji1f919, "\ud83e\udd19");
		registerEmoji(emoji1f976, "\ud83e\udd76");
		registerEmoji(emoji1f37a, "\ud83c\udf7a");
		registerEmoji(emoji1f95a, "\ud83e\udd5a");
		registerEmoji(emoji1f99b, "\ud83e\udd9b");
		registerEmoji(emoji1f3b5, "\ud83c\udfb5");
		registerEmoji(emoji1f97a, "\ud83e\udd7a");
		registerEmoji(emoji1f971, "\ud83e\udd71");
		// Same as a plain registration, but the painter also receives the animation class, here
		// EmojiVolcanoAnim, instead of null. The other WithAnim calls below pass their own
		// animation classes in the same way.
		registerEmojiWithAnim(emoji1f30b, "\ud83c\udf0b", EmojiVolcanoAnim.class);
		registerEmoji(emoji1f3d5, "\ud83c\udfd5");
		registerEmoji(emoji1f3dc, "\ud83c\udfdc");
		registerEmoji(emoji1f3d4, "\ud83c\udfd4");
		registerEmoji(emoji1f3dd, "\ud83c\udfdd");
		registerEmoji(emoji1f695, "\ud83d\ude95");
		registerEmoji(emoji1f69c, "\ud83d\ude9c");
		registerEmoji(emoji1f3ce, "\ud83c\udfce");
		registerEmoji(emoji1f3cd, "\ud83c\udfcd");
		registerEmoji(emoji1f6b2, "\ud83d\udeb2");
		registerEmoji(emoji1f6e9, "\ud83d\udee9");
		registerEmojiWithAnim(emoji1fa82, "\ud83e\ude82", EmojiParachuteAnim.class);
		registerEmoji(emoji1f6f9, "\ud83d\udef9");
		registerEmojiWithAnim(emoji1f4a1, "\ud83d\udca1", EmojiLightBulbAnim.class);
		registerEmojiWithAnim(emoji1f4a3, "\ud83d\udca3", EmojiBombAnim.class);
		registerEmoji(emoji1f4a4, "\ud83d\udca4");
		registerEmojiWithAnim(emoji1f4ab, "\ud83d\udcab", EmojiShootingStar.class);
		registerEmojiWithAnim(emoji1f49e, "\ud83d\udc9e", EmojiRotatingHeartsAnim.class);
		registerEmojiWithAnim(emoji1f300, "\ud83c\udf00", EmojiCycloneAnim.class);
		registerEmojiWithAnim(emoji2702, "\u2702", EmojiScissorsAnim.class);
		registerEmoji(emoji1f40a, "\ud83d\udc0a");
		registerEmojiWithAnim(emoji1f493, "\ud83d\udc93", EmojiBeatingHeartAnim.class);
		registerEmoji(emoji1f429, "\ud83d\udc29");
		registerEmoji(emoji1f42d, "\ud83d\udc2d");
		registerEmoji(emoji1f42e, "\ud83d\udc2e");
		registerEmoji(emoji1f42f, "\ud83d\udc2f");
		registerEmoji(emoji1f43b, "\ud83d\udc3b");
		registerEmoji(emoji1f43c, "\ud83d\udc3c");
		registerEmoji(emoji1f48d, "\ud83d\udc8d");
		registerEmoji(emoji1f415, "\ud83d\udc15");
		registerEmoji(emoji1f418, "\ud83d\udc18");
		registerEmoji(emoji1f422, "\ud83d\udc22");
		registerEmoji(emoji1f40d, "\ud83d\udc0d");
		registerEmoji(emoji1f354, "\ud83c\udf54");
		registerEmoji(emoji1f355, "\ud83c\udf55");
		registerEmojiWithAnim(emoji1f382, "\ud83c\udf82", EmojiCakeAnim.class);
		registerEmoji(emoji1f357, "\ud83c\udf57");
		registerEmoji(emoji1f347, "\ud83c\udf47");
		registerEmoji(emoji1f359, "\ud83c\udf59");
		registerEmoji(emoji1f360, "\ud83c\udf60");
		registerEmoji(emoji1f361, "\ud83c\udf61");
		registerEmoji(emoji1f362, "\ud83c\udf62");
		registerEmoji(emoji1f363, "\ud83c\udf63");
		registerEmoji(emoji1f364, "\ud83c\udf64");
		registerEmoji(emoji1f365, "\ud83c\udf65");
		registerEmoji(emoji1f366, "\ud83c\udf66");
		registerEmoji(emoji1f367, "\ud83c\udf67");
		registerEmoji(emoji1f368, "\ud83c\udf68");
		registerEmoji(emoji1f369, "\ud83c\udf69");
		registerEmoji(emoji1f370, "\ud83c\udf70");
		registerEmoji(emoji1f371, "\ud83c\udf71");
		registerEmoji(emoji1f372, "\ud83c\udf72");
		registerEmoji(emoji1f373, "\ud83c\udf73");
		registerEmoji(emoji1f4a9, "\ud83d\udca9");
		registerEmoji(emoji1f44a, "\ud83d\udc4a");
		registerEmoji(emoji1f44b, "\ud83d\udc4b");
		registerEmoji(emoji1f62a, "\ud83d\ude2a");
		registerEmoji(emoji1f62d, "\ud83d\ude2d");
		registerEmoji(emoji1f64a, "\ud83d\ude4a");
		registerEmoji(emoji1f339, "\ud83c\udf39");
		registerEmoji(emoji1f494, "\ud83d\udc94");
		registerEmoji(emoji1f600, "\ud83d\ude00");
		registerEmoji(emoji1f601, "\ud83d\ude01");
		registerEmoji(emoji1f607, "\ud83d\ude07");
		registerEmoji(emoji1f608, "\ud83d\ude08");
		registerEmoji(emoji1f610, "\ud83d\ude10");
		registerEmoji(emoji1f611, "\ud83d\ude11");
		registerEmoji(emoji1f621, "\ud83d\ude21");
		registerEmoji(emoji1f624, "\ud83d\ude24");
		registerEmoji(emoji1f634, "\ud83d\ude34");
		registerEmoji(emoji1f635, "\ud83d\ude35");
		registerEmoji(emoji1f649, "\ud83d\ude49");
		registerEmoji(emoji270c, "\u270c");
		// The only call that goes through registerDefaultEmoji, so the Emoji made for eSmile
		// becomes the painter's defaultEmoji. The region still lands in the middle of emojiList,
		// not at index 0.
		registerDefaultEmoji(eSmile, "\ud83d\ude04");
		registerEmoji(eThumbsUp, "\ud83d\udc4d");
		// A one-unit string, so it reserves a single glyph with the full defaultGlyphW advance.
		registerEmoji(eHeart, "\u2665");
		registerEmoji(eSunglasses, "\ud83d\ude0e");
		registerEmoji(eWinkTongue, "\ud83d\ude1c");
		registerEmoji(eKissyFace, "\ud83d\ude18");
		registerEmoji(emoji1f60b, "\ud83d\ude0b");
		registerEmoji(emoji1f61f, "\ud83d\ude1f");
		registerEmoji(emoji1f63c, "\ud83d\ude3c");
		registerEmoji(emoji1f633, "\ud83d\ude33");
		registerEmoji(emoji1f63a, "\ud83d\ude3a");
		registerEmoji(emoji1f615, "\ud83d\ude15");
		registerEmoji(emoji1f60f, "\ud83d\ude0f");
		registerEmoji(emoji1f44c, "\ud83d\udc4c");
		registerEmoji(emoji1f62c, "\ud83d\ude2c");
		registerEmoji(emoji1f60c, "\ud83d\ude0c");
		registerEmoji(eHappyCry, "\ud83d\ude02");
		registerEmoji(eUnsure, "\ud83d\ude12");
		registerEmoji(eWink, "\ud83d\ude09");
		registerEmoji(eWow, "\ud83d\ude0d");
		registerEmoji(emoji1f4aa, "\ud83d\udcaa");
		registerEmoji(emoji1f4b0, "\ud83d\udcb0");
		registerEmoji(emoji1f47b, "\ud83d\udc7b");
		registerEmoji(emoji1f60a, "\ud83d\ude0a");
		registerEmoji(emoji1f61a, "\ud83d\ude1a");
		registerEmoji(emoji1f61d, "\ud83d\ude1d");
		registerEmoji(emoji1f62f, "\ud83d\ude2f");
		registerEmoji(emoji1f63e, "\ud83d\ude3e");
		registerEmoji(emoji1f644, "\ud83d\ude44");
		registerEmoji(emoji1f914, "\ud83e\udd14");
		registerEmoji(emoji1f926, "\ud83e\udd26");
		registerEmoji(emoji1f937, "\ud83e\udd37");
		registerEmoji(emoji1f616, "\ud83d\ude16");
		registerEmoji(emoji1f625, "\ud83d\ude25");
		registerEmoji(emoji1f629, "\ud83d\ude29");
		registerEmoji(emoji1f631, "\ud83d\ude31");
		registerEmoji(emoji1f636, "\ud83d\ude36");
		registerEmoji(emoji1f680, "\ud83d\ude80");
		registerEmoji(emoji1f480, "\ud83d\udc80");
		registerEmoji(emoji1f525, "\ud83d\udd25");
		registerEmoji(emoji1f44e, "\ud83d\udc4e");
		registerEmoji(emoji1f46b, "\ud83d\udc6b");
		registerEmoji(emoji1f46c, "\ud83d\udc6c");
		registerEmoji(emoji1f46d, "\ud83d\udc6d");
		registerEmoji(emoji1f46f, "\ud83d\udc6f");
		registerEmoji(emoji1f48b, "\ud83d\udc8b");
		registerEmoji(emoji1f64c, "\ud83d\ude4c");
		registerEmoji(emoji1f381, "\ud83c\udf81");
		registerEmoji(emoji1f483, "\ud83d\udc83");
		registerEmoji(emoji1f498, "\ud83d\udc98");
		registerEmoji(emoji1f36c, "\ud83c\udf6c");
		registerEmoji(emoji1f491, "\ud83d\udc91");
		registerEmoji(emoji1f495, "\ud83d\udc95");
		registerEmoji(emoji1f496, "\ud83d\udc96");
		registerEmoji(emoji1f497, "\ud83d\udc97");
		registerEmoji(emoji1f637, "\ud83d\ude37");
		registerEmoji(emoji1f647, "\ud83d\ude47");
		registerEmoji(emoji1f389, "\ud83c\udf89");
		registerEmoji(emoji2b50, "\u2b50");
		registerEmoji(emoji26a1, "\u26a1");
		registerEmoji(emoji1f432, "\ud83d\udc32");
		registerEmoji(emoji1f433, "\ud83d\udc33");
		registerEmoji(emoji1f648, "\ud83d\ude48");
		registerEmoji(emoji1f414, "\ud83d\udc14");
		registerEmoji(emoji1f417, "\ud83d\udc17");
		registerEmoji(emoji1f419, "\ud83d\udc19");
		registerEmoji(emoji1f423, "\ud83d\udc23");
		registerEmoji(emoji1f425, "\ud83d\udc25");
		registerEmoji(emoji1f427, "\ud83d\udc27");
		registerEmoji(emoji1f430, "\ud83d\udc30");
		registerEmoji(emoji1f431, "\ud83d\udc31");
		registerEmoji(emoji1f434, "\ud83d\udc34");
		registerEmoji(emoji1f435, "\ud83d\udc35");
		registerEmoji(emoji1f436, "\ud83d\udc36");
		registerEmoji(emoji1f437, "\ud83d\udc37");
		registerEmoji(emoji1f438, "\ud83d\udc38");
		registerEmoji(emoji1f439, "\ud83d\udc39");
		registerEmoji(emoji1f445, "\ud83d\udc45");
		registerEmoji(emoji1f451, "\ud83d\udc51");
		registerEmoji(emoji2614, "\u2614");
		registerEmoji(emoji1f36a, "\ud83c\udf6a");
		registerEmoji(emoji1f61e, "\ud83d\ude1e");
		registerEmoji(emoji1f62b, "\ud83d\ude2b");
		registerEmoji(emoji1f63b, "\ud83d\ude3b");
		registerEmoji(emoji1f63d, "\ud83d\ude3d");
		registerEmoji(emoji1f605, "\ud83d\ude05");
		registerEmoji(emoji1f606, "\ud83d\ude06");
		registerEmoji(emoji1f619, "\ud83d\ude19");
		registerEmoji(emoji1f620, "\ud83d\ude20");
		registerEmoji(emoji1f622, "\ud83d\ude22");
		registerEmoji(emoji1f623, "\ud83d\ude23");
		registerEmoji(emoji1f626, "\ud83d\ude26");
		registerEmoji(emoji1f628, "\ud83d\ude28");
		registerEmoji(emoji1f984, "\ud83e\udd84");
		registerEmoji(emoji1f986, "\ud83e\udd86");
		registerEmoji(emoji1f3f3, "\ud83c\udff3");
		registerEmoji(emoji1f34c, "\ud83c\udf4c");
		registerEmoji(emoji1f346, "\ud83c\udf46");
		registerEmoji(emoji1f388, "\ud83c\udf88");
		registerEmoji(emoji1f440, "\ud83d\udc40");
		registerEmoji(emoji1f92e, "\ud83e\udd2e");
		registerEmoji(emoji1f917, "\ud83e\udd17");
		registerEmoji(emoji1f923, "\ud83e\udd23");
		registerEmoji(emoji1f929, "\ud83e\udd29");
		registerEmoji(emoji2615, "\u2615");
		registerEmoji(emoji1f92d, "\ud83e\udd2d");
		registerEmoji(emoji1f910, "\ud83e\udd10");
		registerEmojiWithAnim(emoji1f928, "\ud83e\udd28", EmojiEyebrowAnim.class);
		registerEmoji(emoji1f9d0, "\ud83e\uddd0");
		registerEmoji(emoji1f32d, "\ud83c\udf2d");
		registerEmoji(emoji1f32e, "\ud83c\udf2e");
		registerEmoji(emoji1f34d, "\ud83c\udf4d");
		registerEmoji(emoji1f37f, "\ud83c\udf7f");
		registerEmoji(emoji1f92a, "\ud83e\udd2a");
		registerEmoji(emoji1f92b, "\ud83e\udd2b");
		registerEmoji(emoji1f92c, "\ud83e\udd2c");
		registerEmoji(emoji1f92f, "\ud83e\udd2f");
		registerEmoji(emoji1f614, "\ud83d\ude14");
		registerEmoji(emoji1f643, "\ud83d\ude43");
		registerEmoji(emoji1f951, "\ud83e\udd51");
		registerEmoji(emoji1f921, "\ud83e\udd21");
		registerEmoji(emoji1f31e, "\ud83c\udf1e");
		registerEmoji(emoji1f446, "\ud83d\udc46");
		registerEmoji(emoji1f449, "\ud83d\udc49");
		registerEmoji(emoji1f992, "\ud83e\udd92");
		registerEmoji(emoji1f41d, "\ud83d\udc1d");
		registerEmoji(emoji1f428, "\ud83d\udc28");
		registerEmoji(emoji1f977, "\ud83e\udd77");
		registerEmoji(emoji1f98b, "\ud83e\udd8b");
		registerEmoji(emoji1f41e, "\ud83d\udc1e");
		registerEmoji(emoji1f34b, "\ud83c\udf4b");
		registerEmoji(emoji1f575, "\ud83d\udd75");
		registerEmoji(emoji1f46e, "\ud83d\udc6e");
		registerEmoji(emoji1f9dc, "\ud83e\udddc");
		registerEmoji(emoji1f54c, "\ud83d\udd4c");
		registerEmoji(emoji1f344, "\ud83c\udf44");
		registerEmoji(emoji1f351, "\ud83c\udf51");
		registerEmoji(emoji1f99a, "\ud83e\udd9a");
		registerEmoji(emoji1f9f8, "\ud83e\uddf8");
		registerEmoji(emoji1f925, "\ud83e\udd25");
		registerEmoji(emoji1f912, "\ud83e\udd12");
		registerEmoji(emoji1f385, "\ud83c\udf85");
		registerEmoji(emoji2603, "\u2603");
		registerEmoji(emoji1f383, "\ud83c\udf83");
		registerEmoji(emoji26a0, "\u26a0");
		registerEmoji(emoji1f973, "\ud83e\udd73");
		registerEmoji(emoji1fae0, "\ud83e\udee0");
		registerEmoji(emoji2705, "\u2705");
		registerEmoji(emoji1fa94, "\ud83e\ude94");
		registerEmoji(emoji1f983, "\ud83e\udd83");
		registerEmoji(emoji1f9df, "\ud83e\udddf");
		registerEmoji(emoji1faf6, "\ud83e\udef6");
		registerEmoji(emoji1f970, "\ud83e\udd70");
		registerEmoji(emoji1f50e, "\ud83d\udd0e");
		registerEmoji(emoji1f979, "\ud83e\udd79");
		registerEmoji(emoji1f989, "\ud83e\udd89");
		registerEmoji(emoji1f49c, "\ud83d\udc9c");
		registerEmoji(emoji1f9cb, "\ud83e\uddcb");
		registerEmoji(emoji1f48c, "\ud83d\udc8c");
		registerEmoji(emoji1f48a, "\ud83d\udc8a");
		registerEmoji(emoji1f94a, "\ud83e\udd4a");
		registerEmoji(emoji1f916, "\ud83e\udd16");
		registerEmoji(emoji1fa88, "\ud83e\ude88");
		registerEmoji(emoji1f64f, "\ud83d\ude4f");
		registerEmoji(emoji1f920, "\ud83e\udd20");
		registerEmojiWithAnim(emoji1f56f, "\ud83d\udd6f", EmojiCandleAnim.class);
		registerEmoji(emoji1f5ff, "\ud83d\uddff");
		registerEmoji(emoji1f90d, "\ud83e\udd0d");
		registerEmoji(emoji1f327, "\ud83c\udf27");
		registerEmoji(emoji1f44f, "\ud83d\udc4f");
	}

	/**
	 * Registers an emoji as registerEmoji does and also stores the result as
	 * engine.emojiPainter.defaultEmoji. If it were called more than once, the last call would win.
	 */
	private EmojiPainter.Emoji registerDefaultEmoji(TextureRegion icon, String str) {
		emojiList.add(icon);
		reserveGlyph(str);
		// The chained assignment stores the submitted Emoji in the painter's defaultEmoji field
		// and returns that same object.
		return engine.emojiPainter.defaultEmoji = engine.emojiPainter.submitAsset(icon, str, null);
	}

	/**
	 * Appends the region to emojiList, reserves a placeholder glyph for each UTF-16 unit of str in
	 * fontMain, and then hands both to the painter with no animation. The painter's Emoji is
	 * returned, but the calls in initEmojis ignore it.
	 */
	private EmojiPainter.Emoji registerEmoji(TextureRegion icon, String str) {
		emojiList.add(icon);
		reserveGlyph(str);
		return engine.emojiPainter.submitAsset(icon, str, null);
	}

	/**
	 * Registers another text form for an emoji the painter already has and reserves glyphs for
	 * that text. Unlike the other register methods, it does not add anything to emojiList.
	 */
	private void registerEmojiExtraAcceptor(EmojiPainter.Emoji emoj, String str) {
		engine.emojiPainter.registerEmojiExtraAcceptor(emoj,str);
		reserveGlyph(str);
	}

	/**
	 * Same as registerEmoji, except that the animation class is passed to submitAsset, so the
	 * painter receives the class to use for this emoji's animation.
	 */
	private EmojiPainter.Emoji registerEmojiWithAnim(TextureRegion icon, String str, Class animClazz) {
		emojiList.add(icon);
		reserveGlyph(str);
		return engine.emojiPainter.submitAsset(icon, str, animClazz);
	}

	private void reserveGlyph(String str) {
		for (char c : str.toCharArray()) {
			// fontMain must already hold the loaded font; with null it would throw when the glyph
			// is written into the font data.
			reserveGlyph(c, fontMain);
		}
	}

	/**
	 * Frees the base class's resources, then the objects this class created outside the asset
	 * manager. The null checks cover a dispose that comes before initLoading or before the
	 * colour-picker pixmap was ever requested.
	 */
	@Override
	public void dispose() {
		// The base class is disposed first; the objects below are separate from whatever it frees.
		super.dispose();
		// Only present if prepareColorPickerPixmap has been called at least once.
		if(colorPickerPixmap != null){
			colorPickerPixmap.dispose();
		}
		// Both logo textures were built with new Texture in initLoading, so they are released
		// here.
		if(loadingLogo != null){
			loadingLogo.dispose();
		}
		if(loadingLogo2 != null){
			loadingLogo2.dispose();
		}
	}

	/**
	 * Turns the finished load queue into usable fields. It must be called only when the asset
	 * manager has loaded everything queued in initLoading, because each assetManager.get throws
	 * for a path that is not loaded. The steps are ordered: sounds first, then atlas regions, then
	 * emoji, which need atlas and the font. Background selection comes last because sizeCutBG
	 * reads bgGeneral.
	 */
	@Override
	public void finishLoading() {
		// The base class finishes its own loading before this class reads assets from the same
		// manager.
		super.finishLoading();
		SmartLog.logMethod();
		// buttonSound, findOpponentTick, startQuestion and backSound all read one file, so they
		// are the same Sound object. The same applies to opponentMatch, startQuiz and getMatch.
		buttonSound = assetManager.get("data/sounds/06 - BubblePress.mp3");
		findOpponentTick = assetManager.get("data/sounds/06 - BubblePress.mp3");
		opponentMatch = assetManager.get("data/sounds/getMatch_2.mp3");
		startQuiz= assetManager.get("data/sounds/getMatch_2.mp3");
		correctChoice= assetManager.get("data/sounds/CorrectAnswer.mp3");
		startQuestion =  assetManager.get("data/sounds/06 - BubblePress.mp3");
		backSound =  assetManager.get("data/sounds/06 - BubblePress.mp3");
		getMatch =  assetManager.get("data/sounds/getMatch_2.mp3");
		levelUp = assetManager.get("data/sounds/level up_2.mp3");

		scrollSound = assetManager.get("data/sounds/05 - scrollHeavy.mp3");
		popupSound = assetManager.get("data/sounds/popupSound.mp3");
		rightMenuOpen = assetManager.get("data/sounds/08 - Right Menu.mp3");

		// Sits between the two groups of general sounds. It only reads already loaded assets, so
		// its position does not change what any field gets.
		finishLoadingSounds();

		messageReceived = assetManager.get("data/sounds/06 - Message Received - new.mp3");
		messageSent = assetManager.get("data/sounds/05 - Message sent - new.mp3");

		joinedRoom = assetManager.get("data/sounds/02 - Entering a Room.mp3");
		someoneEntersRoom = assetManager.get("data/sounds/04 - Someone enters a room.mp3");
		someoneExitsRoom = assetManager.get("data/sounds/07 - Someone Leaves a room.mp3");

		// Every region lookup below, and initEmojis, depend on this assignment happening first.
		atlas = assetManager.get("data/packedImages/game.atlas");
		button = atlas.findRegion("ui/button");
		buttonShaded = atlas.findRegion("ui/buttonCleanEdges");
		// Shares the buttonShaded region rather than looking one up.
		slideShadow = buttonShaded;
		buttonStore = atlas.findRegion("ui/buttonStore");
		buttonRibbon = atlas.findRegion("ui/buttonRibbon");
		buttonRibbonTop = atlas.findRegion("ui/buttonRibbonTop");
		buttonRightBubble = atlas.findRegion("ui/buttonRightBubble");
		headerTabButton = atlas.findRegion("ui/headerTabButton");
		textFieldBg = atlas.findRegion("ui/textInputBg");
		backArrowLeft = atlas.findRegion("ui/backArrowLeft");
		arrowRight = atlas.findRegion("ui/arrowRight");
		arrowUp = atlas.findRegion("ui/arrowUp");
		arrowDown = atlas.findRegion("ui/arrowDown");
		menuIcon = atlas.findRegion("ui/menuIcon");
		arrowOutlined = atlas.findRegion("ui/arrowOutlined");
		starEmpty = atlas.findRegion("ui/starEmpty");
		starFull = atlas.findRegion("ui/starFull");
		behindUnShadow = atlas.findRegion("ui/behindUnShadow");
		welcomeBanner = atlas.findRegion("uiNoRepeat/welcomeBanner");
		buttonSquare = atlas.findRegion("ui/buttonSquare");
		rayRing = atlas.findRegion("uiShopCommon/rayRing");
		giftRecRibbon = atlas.findRegion("uiShopCommon/giftRecRibbon");
		giftIcon = atlas.findRegion("uiShopCommon/giftIcon");
		shopBorderBelowTabs = atlas.findRegion("uiShopCommon/shopBorderBelowTabs");
		wheelArrow = atlas.findRegion("uiNoRepeat/wheelArrow");
		charmProfBg = atlas.findRegion("uiNoRepeat/charmProfBg");
		handWave = atlas.findRegion("uiNoRepeat/handWave");
		bannerPurple = atlas.findRegion("uiNoRepeat/bannerPurple");
		bannerWhiteBordered = atlas.findRegion("uiNoRepeat/bannerWhiteBordered");
		goldBoxTop = atlas.findRegion("uiShopCommon/goldBoxTop");
		goldBoxSide = atlas.findRegion("uiShopCommon/goldBoxSide");
		questPendantOut = atlas.findRegion("uiShopCommon/questPendantOut");
		questRingOut = atlas.findRegion("uiShopCommon/questRingOut");
		questSlideIn = atlas.findRegion("uiShopCommon/questSlideIn");
		questSlideOut = atlas.findRegion("uiShopCommon/questSlideOut");
		itemStack = atlas.findRegion("uiCharms/itemStack");
		itemCountCircle = atlas.findRegion("uiCharms/itemCountCircle");
		arrowLeftHires = atlas.findRegion("uiCharms/arrowLeftHires");
		mainStar = atlas.findRegion("uiCharms/mainStar");
		charmEdit = atlas.findRegion("uiCharms/charmEdit");
		useItemIcon = atlas.findRegion("uiCharms/useItemButton");
		giftItemButton = atlas.findRegion("uiCharms/giftItemButton");
		reportCircleButton = atlas.findRegion("uiCharms/reportCircleButton");
		postShare = atlas.findRegion("ui/postShare");
		postLikes = atlas.findRegion("ui/postLikes");
		postReply = atlas.findRegion("ui/postReply");
		postReport = atlas.findRegion("ui/postReport");
		vipCrown = atlas.findRegion("uiVipPopup/vipCrown");
		vipCrownSimple = atlas.findRegion("uiVipPopup/vipCrownSimple");
		slideArrowRight = atlas.findRegion("ui/slideArrowRight");
		slideArrowDown = atlas.findRegion("ui/slideArrowDown");
		mysteryAvatar = atlas.findRegion("ui/mysteryAvatar");
		pane = atlas.findRegion("ui/pane");
		boardIcon = atlas.findRegion("ui/boardIcon");
		feedBell = atlas.findRegion("ui/feedBell");
		ray = atlas.findRegion("ui/ray");
		ring = atlas.findRegion("ui/ring");
		xmark = atlas.findRegion("ui/xmark");
		paneShadow = atlas.findRegion("ui/paneShadow");
		tabbedFragShadow = atlas.findRegion("ui/tabbedFragShadow");
		empty = atlas.findRegion("ui/empty");
		popupClose = atlas.findRegion("ui/popupClose");
		popup = atlas.findRegion("uiNoRepeat/popup");
		modGavel = atlas.findRegion("uiNoRepeat/modGavel");
		modMute = atlas.findRegion("uiNoRepeat/modMute");
		modPic = atlas.findRegion("uiNoRepeat/modPic");
		modUpload = atlas.findRegion("uiNoRepeat/modUpload");
		onlineUsers = atlas.findRegion("ui/onlineUsers");
		challengeIcon = atlas.findRegion("menuIcons/challenge");
		facebookIcon = atlas.findRegion("ui/facebookIcon");
		cameraIcon = atlas.findRegion("ui/camera");
		avatarEffect = atlas.findRegion("ui/avatarEffect");
		phoneIcon = atlas.findRegion("ui/phoneIcon");
		friendsIcon = atlas.findRegion("menuIcons/friends");
		levelUpIcon = atlas.findRegion("ui/levelUpIcon");
		crumple = atlas.findRegion("backgrounds/crumple");
		glowBack1 = atlas.findRegion("uiCharms/Back1");
		glowBack2 = atlas.findRegion("uiCharms/Back2");
		glowStripe1 = atlas.findRegion("uiCharms/Stripe1");
		glowStripe2 = atlas.findRegion("uiCharms/Stripe2");
		fuzzyDot = atlas.findRegion("uiSwirly/fuzzyDot");
		libgdxMask = atlas.findRegion("uiSwirly/gdxMask");
		crescentGlow = atlas.findRegion("uiSwirly/crescentGlow");
		swirlGlitter = atlas.findRegion("uiSwirly/swirlGlitter");
		eraserDot = atlas.findRegion("uiSwirly/eraserDot");
		tinyDot = atlas.findRegion("uiSwirly/tinyDot");
		shopBorder = atlas.findRegion("uiShopCommon/shopBorder");
		shopBorderTop = atlas.findRegion("uiShopCommon/shopBorderTop");
		shopSoftGlow = atlas.findRegion("uiShopOverview/shopSoftGlow");
		refillIcon = atlas.findRegion("uiShopOverview/refillIcon");
		rewardsIcon = atlas.findRegion("uiShopOverview/rewardsIcon");
		giftFriendsBg = atlas.findRegion("uiCapGft/giftFriendsBg");
		giftFinalBg = atlas.findRegion("uiCapGft/giftFinalBg");
		charmLevelBox = atlas.findRegion("uiCharms/charmLevelBox");
		charmLevelUpButton = atlas.findRegion("uiCharms/charmLevelUpButton");
		progBarEmpty = atlas.findRegion("uiCharms/progBarEmpty");
		progBarFiller = atlas.findRegion("uiCharms/progBarFiller");
		charmChestClosed = atlas.findRegion("uiCharms/charmChestClosed");
		itemsExpired = atlas.findRegion("uiCharms/itemsExpired");
		itemsActive = atlas.findRegion("uiCharms/itemsActive");
		infoWhite = atlas.findRegion("uiCharms/infoWhite");
		metricHolder = atlas.findRegion("uiShopCommon/metricHolder");
		metricHolderFiller = atlas.findRegion("uiShopCommon/metricHolderFill");
		achItems = atlas.findRegion("uiAchMetrics/acheItems");
		achUnqItems = atlas.findRegion("uiAchMetrics/achUnqItems");
		achGift = atlas.findRegion("uiAchMetrics/achGift");
		achCharms = atlas.findRegion("uiAchMetrics/achCharms");
		achLevel = atlas.findRegion("uiAchMetrics/achLevel");
		achValor = atlas.findRegion("uiAchMetrics/achValor");
		shopPedestal = atlas.findRegion("uiShopOverview/pedestal1");
		orbLock = atlas.findRegion("uiShopOverview/orbLock");
		shopPedestalGift = atlas.findRegion("uiShopOverview/pedestalGift1");
		shopButtonWide = atlas.findRegion("uiCharms/shopButtonWide");
		shopGemPile = atlas.findRegion("uiShopOverview/shopGemPile");
		shopCloseFragment = atlas.findRegion("uiShopCommon/shopCloseFragment");
		shopButtonBorder = atlas.findRegion("uiShopCommon/shopButtonBorder");
		shopCardStack = atlas.findRegion("uiShopCommon/shopCardStack");
		menuAch = atlas.findRegion("uiShopCommon/menuAch");
		shopButtonInside = atlas.findRegion("uiShopCommon/shopButtonInside");
		shopBorderBottom = atlas.findRegion("uiShopCommon/shopBorderBottom");
		shopOpenCapBg = atlas.findRegion("uiNoRepeat/shopOpenCapBg");
		shopTabGoldTop = atlas.findRegion("uiShopCommon/shopTabGoldTop");
		shopTabBase = atlas.findRegion("uiShopCommon/shopTabBase");
		plus = atlas.findRegion("ui/plus");
		minus = atlas.findRegion("ui/minus");
		serverStatus = atlas.findRegion("ui/serverStatus");
		shareIcon = atlas.findRegion("ui/shareIcon");
		searchIcon = atlas.findRegion("ui/searchIcon");
		questionMark = atlas.findRegion("ui/questionMark");
		checkYes = atlas.findRegion("ui/checkYes");
		checkNo = atlas.findRegion("ui/checkNo");
		pencil = atlas.findRegion("ui/pencil");
		pencilColored = atlas.findRegion("ui/pencilColored");
		searchButton = atlas.findRegion("ui/searchButton");
		achievementsIcon = atlas.findRegion("ui/achievementsIcon");
		popularIcon = atlas.findRegion("ui/popularIcon");
		blockFriend = atlas.findRegion("ui/blockFriend");
		filtered = atlas.findRegion("ui/filtered");
		boardEmpty = atlas.findRegion("uiNoRepeat/boardEmpty");
		trashcan = atlas.findRegion("ui/trashcan");
		home = atlas.findRegion("ui/home");
		mail = atlas.findRegion("ui/mail");
		people = atlas.findRegion("ui/people");
		circle = atlas.findRegion("ui/circle");
		ringGem = atlas.findRegion("uiShopCommon/ringGem");
		ringGum = atlas.findRegion("uiShopCommon/ringGum");
		vipBubbleFlagged = atlas.findRegion("ui/vipBubbleFlagged");
		shopBubble = atlas.findRegion("ui/shopBubble");
		dividerLine = atlas.findRegion("ui/dividerLine");
		backArrowLeftSimple = atlas.findRegion("ui/backArrowLeftSimple");
		numberBubble = atlas.findRegion("ui/numberBubble");
		challengeCompleted = atlas.findRegion("ui/challengeCompleted");
		rankingGeo = atlas.findRegion("ui/rankingGeo");
		rankingFriends = atlas.findRegion("ui/rankingFriends");
		rankingWeek = atlas.findRegion("ui/rankingWeek");
		friendsFriends = atlas.findRegion("ui/friendsFriends");
		friendsFacebook = atlas.findRegion("ui/friendsFacebook");
		friendsContacts = atlas.findRegion("ui/friendsContacts");
		glitter = atlas.findRegion("ui/glitter");
		crescent = atlas.findRegion("ui/crescent");
		roomTitleBack = atlas.findRegion("ui/roomTitleBack");
		inviteFriendsIcon = atlas.findRegion("ui/inviteFriendsIcon");
		upArrow = atlas.findRegion("ui/upArrow");
		flame = atlas.findRegion("uiAura/flame");
		auraFlame2 = atlas.findRegion("uiAura/flame2");
		auraSmoke = atlas.findRegion("uiAura/smoke");
		boostBlast = atlas.findRegion("uiAura/boostBlast");
		auraCircle = atlas.findRegion("uiAura/circle");
		boostSwipe = atlas.findRegion("uiAura/boostSwipe");
		boostStar = atlas.findRegion("uiAura/boostStar");
		boostLeaf = atlas.findRegion("uiAura/boostLeaf");
		boostSnowflake = atlas.findRegion("uiAura/boostSnowflake");
		auraSnowflake = atlas.findRegion("uiAura/auraSnowflake");
		boostFlower = atlas.findRegion("uiAura/boostFlower");
		auraPane = atlas.findRegion("uiAura/pane");
		betSlider = atlas.findRegion("ui/betSlider");
		sideBarBg = atlas.findRegion("ui/sideBarBg");
		nineDot = atlas.findRegion("ui/nineDot");
		chatChat = atlas.findRegion("ui/chatChat");
		menuIconPurp = atlas.findRegion("ui/menuIcon");
		roomHome = atlas.findRegion("ui/roomHome");
		mailProf = atlas.findRegion("ui/mailProf");
		reportProf = atlas.findRegion("ui/reportProf");
		addFriend = atlas.findRegion("ui/addFriend");
		removeFriend = atlas.findRegion("ui/removeFriend");
		removeAds = atlas.findRegion("ui/removeAds");
		underline = atlas.findRegion("ui/underline");
		personOnline = atlas.findRegion("ui/personOnline");
		// viewProfile reuses the personOnline region just looked up.
		viewProfile = personOnline;
		pullHandle = atlas.findRegion("ui/pullHandle");
		happyFace = atlas.findRegion("ui/happyFace");
		moreDots = atlas.findRegion("ui/moreDots");
		camera = atlas.findRegion("ui/camera");
		contract = atlas.findRegion("ui/contract");
		expand = atlas.findRegion("ui/expand");
		editIcon = atlas.findRegion("ui/editIcon");
		vipBubble = atlas.findRegion("uiVipPopup/vipBubble");
		vipBanner = atlas.findRegion("uiVipPopup/vipBannerBig");
		vipPeople = atlas.findRegion("uiVipPopup/vipPeople");
		vipGiftGraphic = atlas.findRegion("uiVipPopup/giftGraphic");
		vipGift = atlas.findRegion("uiVipPopup/vipGift");

		vipPopupBackground = atlas.findRegion("uiVipPopup/vipPopupBackground");
		vipPopupButtonGoldrim = atlas.findRegion("uiVipPopup/vipPopupButtonGoldrim");
		vipPopupItemLabelBanner = atlas.findRegion("uiVipPopup/vipPopupItemLabelBanner");
		vipPopupItemLabelBannerSpecial = atlas.findRegion("uiVipPopup/vipPopupItemLabelBannerSpecial");
		vipPopupItemLabelOrb = atlas.findRegion("uiVipPopup/vipPopupItemLabelOrb");

		vipPopupPipeCorner = atlas.findRegion("uiVipPopup/vipPopupPipeCorner");
		// Computed immediately after the lookup. If the region is missing from the atlas,
		// getWidthHeightRatio throws NullPointerException and the rest of finishLoading, including
		// initEmojis, does not run.
		vipPopupPipeCornerWhRatio = getWidthHeightRatio(vipPopupPipeCorner);
		vipPopupPipeStraight = atlas.findRegion("uiVipPopup/vipPopupPipeStraight");
		vipPopupPipeStraightWhRatio = getWidthHeightRatio(vipPopupPipeStraight);
		vipPopupTopGift1Mural = atlas.findRegion("uiVipPopup/vipPopupTopGift1Mural");
		vipPopupTopSign = atlas.findRegion("uiVipPopup/vipPopupTopSign");

		vipBanner1 = atlas.findRegion("uiVipPopup/vipBanner1");
		vipBanner3 = atlas.findRegion("uiVipPopup/vipBanner3");
		vipBanner6 = atlas.findRegion("uiVipPopup/vipBanner6");
		vipBanner12 = atlas.findRegion("uiVipPopup/vipBanner12");

		roomPopupTop = atlas.findRegion("roomFrag/roomPopupTop");
		roomPopupMiddle = atlas.findRegion("roomFrag/roomPopupMiddle");
		roomPopupBottom = atlas.findRegion("roomFrag/roomPopupBottom");
		roomPopupBanner = atlas.findRegion("roomFrag/roomPopupBanner");
		roomPopupClose = atlas.findRegion("roomFrag/roomPopupClose");
		roomPopupFrame = atlas.findRegion("roomFrag/roomPopupFrame");
		roomPopupBoard = atlas.findRegion("roomFrag/roomPopupBoard");
		bonusRewardsIcon = atlas.findRegion("uiVipPopup/bonusRewardsIcon");
		popupAds = atlas.findRegion("uiVipPopup/popupAds");
		popupPmBox = atlas.findRegion("uiVipPopup/popupPmBox");
		popupAtoZ = atlas.findRegion("uiVipPopup/popupAtoZ");
		popupAura = atlas.findRegion("uiVipPopup/popupAura");
		popupAvatar = atlas.findRegion("uiVipPopup/popupAvatar");
		popupBadge = atlas.findRegion("uiVipPopup/popupBadge");
		popupUn = atlas.findRegion("uiVipPopup/popupUn");
		popupSpecialBanner = atlas.findRegion("uiVipPopup/popupSpecialBanner");
		share = atlas.findRegion("ui/share");
		report = atlas.findRegion("ui/report");
		replyArrow = atlas.findRegion("ui/replyArrow");
		happyFaceEmpty = atlas.findRegion("ui/happyFaceEmpty");
		uploadPicture = atlas.findRegion("ui/uploadPicture");
		cardTop = atlas.findRegion("ui/cardTop");
		cardBottom = atlas.findRegion("ui/cardBottom");
		tileFade = atlas.findRegion("ui/tileFade");
		handIcon = atlas.findRegion("ui/handIcon");
		rotate = atlas.findRegion("ui/rotate");
		crop = atlas.findRegion("ui/crop");
		xMarkClose = atlas.findRegion("ui/xMarkClose");

		reviewPopupBg = atlas.findRegion("uiNoRepeat/reviewPopupBg");
		invitePopupBg = atlas.findRegion("uiNoRepeat/invitePopupBg");
		permissionUi = atlas.findRegion("uiNoRepeat/permissionUi");
		emailFill = atlas.findRegion("uiNoRepeat/emailFill");
		arrowSignup = atlas.findRegion("uiNoRepeat/signupArrow");
		softCur = atlas.findRegion("uiShopCommon/curSoft");
		hardCur = atlas.findRegion("uiShopCommon/hardCur");
		shopButtonWideTimed = atlas.findRegion("uiShopCommon/shopButtonWideTimed");
		reviewButton = atlas.findRegion("uiNoRepeat/reviewButton");
		reviewBanner = atlas.findRegion("uiNoRepeat/reviewBanner");
		inviteFriendsButton = atlas.findRegion("uiNoRepeat/inviteFriendsButton");
		vipGiftButton = atlas.findRegion("uiNoRepeat/vipGiftButton");
		vipGiftButtonSide = atlas.findRegion("uiNoRepeat/vipGiftButtonSide");
		giftbox = atlas.findRegion("uiNoRepeat/giftbox");
		settings = atlas.findRegion("ui/settings");
		friends = atlas.findRegion("ui/friends");
		newMessage = atlas.findRegion("ui/newMessage");
		snowflake= atlas.findRegion("uiNoRepeat/snowflake");
		boardMenuIcon = atlas.findRegion("ui/boardMenuIcon");
		// Runs only after atlas has been assigned above, because initEmojis looks up its regions
		// from it and also fetches the font.
		initEmojis();

		// toast shares the buttonShaded region.
		toast = buttonShaded;
		// Relies on initLoading having built loadingLogo2Region; otherwise logoEntry would be
		// null.
		logoEntry = loadingLogo2Region;

		// The general background that sizeCutBG crops. If the atlas lacks it, the field is null,
		// and sizeCutBG logs the resulting exception instead of building bgGeneralCut.
		bgGeneral = atlas.findRegion("specialized/background1");

		registrationBG = atlas.findRegion("specialized/registrationBG");
		// findRegion returns null for an absent name, so the registration background falls back to
		// the general background instead of staying null.
		if(registrationBG==null) {
			registrationBG =bgGeneral;
		}

		// The tabbed-fragment background is the same region as the general background.
		tabbedFragmentBG = bgGeneral;
		// Called last so that bgGeneral is already set when the crop is computed.
		sizeCutBG();
	}

	/**
	 * Width over height of shopBorderBelowTabs, in the same way as getWidthHeightRatio. The width
	 * is held in a float so the division does not truncate: 400 by 50 gives 8.0. It needs
	 * finishLoading to have set the region, otherwise it throws NullPointerException.
	 */
	public float getTabGildingWoH() {
		float width =  this.shopBorderBelowTabs.getRegionWidth();
		return width /   this.shopBorderBelowTabs.getRegionHeight();
	}

	/**
	 * First phase of loading. It builds what the loading screen needs straight away: the two logo
	 * textures and the three particle effects. It queues the atlas, the font and the sound files
	 * on the asset manager for asynchronous loading. It also parses the underline colours. None of
	 * the queued assets may be read until the manager reports that it has finished, and
	 * finishLoading reads them by the same paths.
	 */
	@Override
	public void initLoading() {
		super.initLoading();

		SmartLog.logMethod();

		// Loaded synchronously from internal files rather than queued, so the logo can be drawn
		// while the queue is still loading. setFilter with Linear smooths it when it is scaled.
		loadingLogo = new Texture(Gdx.files.internal("data/loadingLogo.png"));
		loadingLogo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		this.loadingLogoRegion = new TextureRegion(loadingLogo);

		loadingLogo2 = new Texture(Gdx.files.internal("data/loadingLogo2.png"));
		loadingLogo2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		this.loadingLogo2Region = new TextureRegion(loadingLogo2);

		// Must be set before the next lines, which build the font's load path from it. initEmojis
		// rebuilds the same path to fetch the font.
		fontFileName = "ArialRoundedMtFullEffects.fnt";

		// The atlas is queued first and holds every region that finishLoading looks up. The
		// BitmapFont is queued alongside it.
		assetManager.load("data/packedImages/game.atlas", TextureAtlas.class);
		assetManager.load("data/font/" +fontFileName, BitmapFont.class);

		// Each path queued here is one that finishLoading or finishLoadingSounds reads with
		// assetManager.get. getMatch_2 is queued on two lines, and it is read three times.
		assetManager.load("data/sounds/getMatch_2.mp3", Sound.class);
		assetManager.load("data/sounds/CorrectAnswer.mp3", Sound.class);
		assetManager.load("data/sounds/06 - BubblePress.mp3", Sound.class);
		assetManager.load("data/sounds/getMatch_2.mp3", Sound.class);

		assetManager.load("data/sounds/level up_2.mp3", Sound.class);
		assetManager.load("data/sounds/popupSound.mp3", Sound.class);
		assetManager.load("data/sounds/4.mp3", Sound.class);

		assetManager.load("data/sounds/7.mp3", Sound.class);
		assetManager.load("data/sounds/8.mp3", Sound.class);

		assetManager.load("data/sounds/22.mp3", Sound.class);
		assetManager.load("data/sounds/23.mp3", Sound.class);

		assetManager.load("data/sounds/29.mp3", Sound.class);
		assetManager.load("data/sounds/30.mp3", Sound.class);
		assetManager.load("data/sounds/31.mp3", Sound.class);

		assetManager.load("data/sounds2/1-2.mp3", Sound.class);
		assetManager.load("data/sounds2/3-1.mp3", Sound.class);
		assetManager.load("data/sounds2/5-2.mp3", Sound.class);
		assetManager.load("data/sounds2/10-2.mp3", Sound.class);
		assetManager.load("data/sounds2/11-2.mp3", Sound.class);
		assetManager.load("data/sounds2/13-2.mp3", Sound.class);
		assetManager.load("data/sounds2/13-1.mp3", Sound.class);
		assetManager.load("data/sounds2/13-3.mp3", Sound.class);

		assetManager.load("data/sounds2/19.mp3", Sound.class);
		assetManager.load("data/sounds2/18.mp3", Sound.class);

		assetManager.load("data/sounds2/23-4.mp3", Sound.class);
		assetManager.load("data/sounds2/23-3.mp3", Sound.class);
		assetManager.load("data/sounds2/23-5.mp3", Sound.class);
		assetManager.load("data/sounds2/23-2.mp3", Sound.class);

		assetManager.load("data/sounds2/33-2.mp3", Sound.class);
		assetManager.load("data/sounds2/37.mp3", Sound.class);

		assetManager.load("data/sounds/06 - Message Received - new.mp3", Sound.class);
		assetManager.load("data/sounds/05 - Message sent - new.mp3", Sound.class);

		assetManager.load("data/sounds/02 - Entering a Room.mp3", Sound.class);
		assetManager.load("data/sounds/04 - Someone enters a room.mp3", Sound.class);
		assetManager.load("data/sounds/07 - Someone Leaves a room.mp3", Sound.class);

		assetManager.load("data/sounds/08 - Right Menu.mp3", Sound.class);
		assetManager.load("data/sounds/05 - scrollHeavy.mp3", Sound.class);

		// The three effects are loaded synchronously from their .p files. Their particle images
		// are taken from the effect-images folder, so these are ready before the queued assets
		// finish.
		blastEffect = new ParticleEffect();
		blastEffect.load(Gdx.files.internal("data/effects/blastEffect.p"), Gdx.files.internal("data/effect-images"));

		behindWordEffect = new ParticleEffect();
		behindWordEffect.load(Gdx.files.internal("data/effects/behindWordEffect.p"), Gdx.files.internal("data/effect-images"));

		behindNumberEffect = new ParticleEffect();
		behindNumberEffect.load(Gdx.files.internal("data/effects/behindNumberEffect.p"), Gdx.files.internal("data/effect-images"));

		// The scale grows linearly with the screen width in pixels. At a width of 1080,
		// blastEffect gets 0.648, behindWordEffect 2.376 and behindNumberEffect 3.024. The same
		// scale2 variable is reused for each effect.
		float scale2 = Gdx.graphics.getWidth() * 0.0006f;
		scaleEffect(blastEffect, scale2);
		scale2 = Gdx.graphics.getWidth() * 0.0022f;
		scaleEffect(behindWordEffect, scale2);
		scale2 = Gdx.graphics.getWidth() * 0.0028f;
		scaleEffect(behindNumberEffect, scale2);

		// Color.valueOf parses six-digit RRGGBB hex. With no alpha digits given, alpha is fully
		// opaque.
		orangeForUnderline = Color.valueOf("ffac1d");
		purpleForUnderline =Color.valueOf("d05aff");
		greyForUnderline = Color.valueOf("ada7a2");
	}

	/**
	 * Returns the colour picker's pixels as a Pixmap, taken from the texture data the first time
	 * and cached after that. Repeated calls return the same object, and dispose frees it.
	 * colorPicker must be non-null before the first call.
	 */
	@Override
	public Pixmap prepareColorPickerPixmap() {
		if(colorPickerPixmap == null) {
			// libGDX texture data must be prepared before consumePixmap can be called. The check
			// avoids preparing data that is already prepared.
			if(!colorPicker.getTextureData().isPrepared()) {
				colorPicker.getTextureData().prepare();
			}
			// Stored in the field so later calls skip the prepare and consume steps.
			colorPickerPixmap = colorPicker.getTextureData().consumePixmap();
		}
		return colorPickerPixmap;
	}

	/**
	 * Builds bgGeneralCut, a centred part of bgGeneral whose width-to-height ratio matches a
	 * target taken from the screen size. It crops whichever side of the background is too long.
	 * The base version runs first. Any exception, such as a null bgGeneral, is logged and leaves
	 * bgGeneralCut as it was.
	 */
	@Override
	public void sizeCutBG() {
		super.sizeCutBG();
		// Until the inherited INITIAL_ASSETS_LOADED flag is set, only the base cropping runs,
		// since bgGeneral may not be assigned yet.
		if (!INITIAL_ASSETS_LOADED) {
			return;
		}

		// Starts as an all-zero rectangle. Exactly one branch below sets all four of its values.
		try {
			Rectangle crop = new Rectangle(0, 0, 0, 0);
			// In landscape, the target ratio is half the screen width over the height: 1920 by
			// 1080 gives 960/1080, about 0.889. Otherwise, it is the width over half the height:
			// 1080 by 1920 gives 1080/960, which is 1.125.
			float widthHeightRatio = engine.landscape ?  engine.width * 0.5f / engine.height : engine.width / (engine.height * 0.5f);

			// The background is relatively wider than the target, so its full height is kept and
			// the sides are trimmed. A 1024 by 1024 region against 0.889 gives width 910.2 and x
			// 56.9. A region with exactly the target ratio takes the other branch, which then
			// keeps the whole region.
			if (bgGeneral.getRegionWidth() / (float) bgGeneral.getRegionHeight() > widthHeightRatio) {
				crop.height = bgGeneral.getRegionHeight();
				crop.width = (crop.height * widthHeightRatio);
				crop.x = (bgGeneral.getRegionWidth() - crop.width) / 2;
				crop.y = 0;
			}
			else {
				// The background is relatively taller than the target, or has the same ratio, so
				// its full width is kept and the top and bottom are trimmed. A 1024 by 1024 region
				// against 1.125 gives height 910.2 and y 56.9.
				crop.width = bgGeneral.getRegionWidth();
				crop.height = crop.width / widthHeightRatio;
				crop.y = (bgGeneral.getRegionHeight() - crop.height) / 2;
				crop.x = 0;
			}
			// The casts truncate toward zero, so 56.9 becomes 56 and 910.2 becomes 910. The new
			// region is built on the same texture as bgGeneral.
			bgGeneralCut = new TextureRegion(bgGeneral.getTexture(), (int) crop.getX(), (int) crop.getY(), (int) crop.getWidth(), (int) crop.getHeight());
		}
		catch (Exception e) {
			// The error is logged and not rethrown, so finishLoading continues.
			SmartLog.logError("error", e);
		}
	}

	/**
	 * Writes a blank glyph for one UTF-16 unit into the font's data, replacing any glyph the font
	 * already had for that unit. It has zero height and its source rectangle is at the origin of
	 * page 0, so there is no visible image. The width and advance still give the unit a fixed
	 * amount of space when text is laid out.
	 */
	private static void reserveGlyph(int utf16value, BitmapFont fontRegular2) {
		BitmapFont.Glyph insideChatBracketGlyph = new BitmapFont.Glyph();
		insideChatBracketGlyph.id=utf16value;
		// With zero height the glyph has no visible extent. Only its advance affects layout.
		insideChatBracketGlyph.height=0;
		// code units above 56000 (mostly surrogate halves) only take a 1px advance
		if(utf16value > 56000) {
			insideChatBracketGlyph.xadvance=1;
			insideChatBracketGlyph.width=1;
		}
		else {
			// Units of 56000 or less, which include one-unit emoji such as 9752 and the leading
			// surrogate of each pair used here, take the full defaultGlyphW. This is 98 unless the
			// static field has been changed.
			insideChatBracketGlyph.width=defaultGlyphW;
			insideChatBracketGlyph.xadvance=defaultGlyphW;
		}
		// No texture source is set, so only the size fields matter.
		insideChatBracketGlyph.srcX=0;
		insideChatBracketGlyph.srcY=0;
		insideChatBracketGlyph.page=0;
		// Stored under the unit's own value, the same value as the glyph's id. Reserving a unit a
		// second time replaces the earlier placeholder.
		fontRegular2.getData().setGlyph(utf16value, insideChatBracketGlyph);
	}

	/**
	 * A fixed volume of 0.33, on the usual 0 to 1 scale, that this provider returns as its default
	 * slide volume.
	 */
	public float getDefaultSlideVolume() {
		return 0.33f;
	}

	public void special() {
	}

}
