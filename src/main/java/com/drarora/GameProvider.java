/*
 * Acts as the registry and event router for the app's screens and popup fragments, on top of the
 * engine's GameProviderBase. Setup runs in a fixed order. initLoading creates the wait screen,
 * init builds the remaining screen groups and fragments and records them in allScreens and
 * allFragments, and initAssetSystems initializes the groups that need assets. getFragment and
 * getScreen map the engine's state enums back to these single instances. openFragment layers
 * review, invite and interstitial prompts on top of opening. Many callbacks from network and store
 * code forward data to one fragment only while its opening or fullyOpen flag is set, so results
 * that arrive for a fragment that is not showing are dropped.
 */
package com.drarora;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.drarora.ui.fragments.AvatarPopupFragment;
import com.drarora.ui.fragments.ChatFragment;
import com.drarora.ui.fragments.ColorPickerFragment;
import com.drarora.ui.fragments.ColorSelectorFragmentScrolling;
import com.drarora.ui.fragments.EmailChangerFragment;
import com.drarora.ui.fragments.ExitFragment;
import com.drarora.ui.fragments.FacebookInviteReminderFragment;
import com.drarora.ui.fragments.FeedFragment;
import com.drarora.ui.fragments.FriendsFragment;
import com.drarora.ui.fragments.GeneralFragment;
import com.drarora.ui.fragments.HideFragment;
import com.drarora.ui.fragments.ImageEditorFragment;
import com.drarora.ui.fragments.ImageFocusFragment;
import com.drarora.ui.fragments.LanguagePickerFragment;
import com.drarora.ui.fragments.LanguagePickerListFragment;
import com.drarora.ui.fragments.LineMenuFragment;
import com.drarora.ui.fragments.MessageMenuFragment;
import com.drarora.ui.fragments.MuteModFragment;
import com.drarora.ui.fragments.PermissionsHelpFragment;
import com.drarora.ui.fragments.PermissionsPushHelperFragment;
import com.drarora.ui.fragments.PrivateMessageContentAgreementFragment;
import com.drarora.ui.fragments.PrivateMessagesFragment;
import com.drarora.ui.fragments.ProfileContentAgreementFragment;
import com.drarora.ui.fragments.ProfileFragment;
import com.drarora.ui.fragments.ReportFragment;
import com.drarora.ui.fragments.ReportModBoardFragment;
import com.drarora.ui.fragments.ReportModFragment;
import com.drarora.ui.fragments.ReviewFragment;
import com.drarora.ui.fragments.RulesChatAgreementFragment;
import com.drarora.ui.fragments.SettingsFragment;
import com.drarora.ui.fragments.SharePickerFragment;
import com.drarora.ui.fragments.UploadImageFragment;
import com.drarora.ui.fragments.UploadProfilePickerFragment;
import com.drarora.ui.fragments.board.LeftFragmentWall;
import com.drarora.ui.fragments.board.NewPostFragment;
import com.drarora.ui.fragments.board.NewResponseFragment;
import com.drarora.ui.fragments.board.NewThreadFragment;
import com.drarora.ui.fragments.board.WallContentAgreementFragment;
import com.drarora.ui.fragments.board.WallOverviewFragment;
import com.drarora.ui.fragments.board.WallSettingsFragment;
import com.drarora.ui.fragments.charms.AchievementsFragment;
import com.drarora.ui.fragments.charms.CharmHoverAnimFragment;
import com.drarora.ui.fragments.charms.CharmItemChestFragment;
import com.drarora.ui.fragments.charms.CharmItemFocusFragment;
import com.drarora.ui.fragments.charms.CharmItemHideFragment;
import com.drarora.ui.fragments.charms.GiftItemReceivedFragment;
import com.drarora.ui.fragments.charms.SelectCharmAuraColorFragment;
import com.drarora.ui.fragments.charms.SelectCharmBgFragment;
import com.drarora.ui.fragments.charms.SelectCharmFragment;
import com.drarora.ui.fragments.charms.SelectCharmPlatformFragment;
import com.drarora.ui.fragments.charms.SelectItemFragment;
import com.drarora.ui.fragments.charms.ShopCapsuleToCharmsFragment;
import com.drarora.ui.fragments.charms.ShopCollectionDrilldownFragment;
import com.drarora.ui.fragments.charms.ShopCollectionFragment;
import com.drarora.ui.fragments.charms.ShopEditCharmFragment;
import com.drarora.ui.fragments.charms.ShopEditCharmProfileFragment;
import com.drarora.ui.fragments.charms.ShopGiftFragmentPos;
import com.drarora.ui.fragments.charms.ShopGiftFriendsFragment;
import com.drarora.ui.fragments.charms.ShopItemFocusFragment;
import com.drarora.ui.fragments.charms.ShopMenuFragment;
import com.drarora.ui.fragments.charms.ShopOpenMachineFragment;
import com.drarora.ui.fragments.charms.ShopOpenTimedCapsuleFragment;
import com.drarora.ui.fragments.charms.ShopOverviewFragment;
import com.drarora.ui.fragments.charms.ShopPreviewMachineFragment;
import com.drarora.ui.fragments.charms.ShopRefillFragment;
import com.drarora.ui.fragments.charms.ShopRewardsFragment;
import com.drarora.ui.fragments.charms.ShopSelectMainCharmFragment;
import com.drarora.ui.fragments.charms.ShopUserCharmFocusFragment;
import com.drarora.ui.fragments.charms.StoreFragment;
import com.drarora.ui.fragments.mod.ModConfirmActionCommentsFragment;
import com.drarora.ui.fragments.mod.ModDisableBioFragment;
import com.drarora.ui.fragments.mod.ModDisableUploadFragment;
import com.drarora.ui.fragments.mod.ModOverviewFragment;
import com.drarora.ui.fragments.mod.ModUserHistoryFragment;
import com.drarora.ui.fragments.room.NoUsersInRoomFragment;
import com.drarora.ui.fragments.room.RoomGroupFragment;
import com.drarora.ui.fragments.room.RoomHeaderFragment;
import com.drarora.ui.fragments.room.RoomListFragment;
import com.drarora.ui.fragments.room.RoomListTilesFragment;
import com.drarora.ui.fragments.vip.AuraSelectorFragment;
import com.drarora.ui.fragments.vip.LeftFragmentVip;
import com.drarora.ui.fragments.vip.VipBadgeSelectorScrollableFragment;
import com.drarora.ui.fragments.vip.VipGiftFragmentPipes;
import com.drarora.ui.fragments.vip.VipGiftFriendsFragmentPipes;
import com.drarora.ui.fragments.vip.VipMenuFragment;
import com.drarora.ui.fragments.vip.VipPopupFragmentPipes;
import com.drarora.ui.fragments.vip.VipProfileBorderSelectorFragment;
import com.drarora.ui.screens.AvatarBirthdayGroup;
import com.drarora.ui.screens.FeedGroup;
import com.drarora.ui.screens.HomeGroup;
import com.drarora.ui.screens.LoginExistingGroup;
import com.drarora.ui.screens.LoginMainGroup;
import com.drarora.ui.screens.LoginTypeGroup;
import com.drarora.ui.screens.LoginWaitGroup;
import com.drarora.ui.screens.ResetPasswordNewPasswordGroup;
import com.drarora.ui.screens.ResetPasswordTokenGroup;
import com.drarora.ui.screens.UsernameSelectionGroup;
import com.drarora.ui.screens.WallGroup;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.EngineController.GeneralFragmentStateType;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.StoreManager.InternalCurrencyPurchasableWrapper;
import com.briradex.engine.StoreManager.StorePurchasable;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.assets.ScrollingCacheableWrapper;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.interfacing.AssetProviderBase.ColorTarget;
import com.briradex.engine.interfacing.GameProviderBase;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.CapsuleCard;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.ShopMachine;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.orm.UserItem;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.base.TabbedFragment2Base;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.cards.ThreadCard;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.briradex.engine.ui.slides.SlideProfile;
import com.briradex.engine.ui.world.GameStage;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one instance of each screen group and fragment. getFragment and getScreen hand out these
 * same objects on every request, so opening a type twice reuses the object built in init rather
 * than creating a new one.
 */
public class GameProvider extends GameProviderBase {

    /**
     * homeBgColor becomes the engine's first defaultBackgroundColor in the constructor, and
     * setBackgroundColor can later replace that default with any other color.
     */
    Color homeBgColor, wallBgColor;
    /**
     * Set to green in init and returned by getSelfBorderColor, so it is null if read before init
     * has run.
     */
    Color selfBorderColor;
    /**
     * These lists exist so that onUserResetsLang can walk every registered object and rebuild its
     * text. loginWaitGroup is created in initLoading and never added to allScreens, so a language
     * reset does not re-init the wait screen.
     */
    public List<FragmentBase> allFragments = new ArrayList<FragmentBase>();
    public List<ScreenBase> allScreens = new ArrayList<ScreenBase>();
    public CharmItemHideFragment charmItemHideFragment;
    public FeedGroup feedGroup;
    public FeedFragment feedFragment;
    /**
     * Becomes true in initHomeScreen and false again in doSignoutUi. onResume reads it to decide
     * whether the bubble and inventory refresh should run.
     */
    boolean homescreenInitialized;
    /**
     * Written by setPendingSignInUsernameField and read back by
     * retrievePendingSignInUsernameField, which turns a null value into an empty string.
     */
    String pendingSignInUsername;

    public HomeGroup homeGroup;
    public WallGroup wallGroup;
    public LoginMainGroup loginMainGroup;
    public LoginTypeGroup loginTypeGroup;
    public LoginExistingGroup loginExistingGroup;
    public LoginWaitGroup loginWaitGroup;
    public AvatarBirthdayGroup avatarBirthdayGroup;
    public UsernameSelectionGroup usernameSelectionGroup;
    public ResetPasswordTokenGroup resetPasswordTokenGroup;
    public ResetPasswordNewPasswordGroup resetPasswordNewPasswordGroup;

    public RoomListFragment roomListFragment;
    public RoomListTilesFragment roomListTilesFragment;
    public ChatFragment chatFragment;
    public LineMenuFragment lineMenuFragment;
    public MessageMenuFragment messageMenuFragment;
    public ProfileFragment profileFragment;
    public FriendsFragment friendsFragment;
    public SettingsFragment settingsFragment;
    public WallSettingsFragment wallSettingsFragment;
    public PrivateMessagesFragment privateMessagesFragment;
    public RoomHeaderFragment roomHeaderFragment;
    public AvatarPopupFragment avatarPopupFragment;
    public ExitFragment exitFragment;
    public GeneralFragment generalFragment;
    public ReportModFragment reportModFragment;
    public ReportModBoardFragment reportModBoardFragment;
    public HideFragment hideFragment;
    public ReviewFragment reviewFragment;
    public ColorPickerFragment colorPickerFragment;
    public ColorSelectorFragmentScrolling colorSelectorFragment;
    public ModOverviewFragment modOverviewFragment;
    public LeftFragmentVip leftFragmentVip;
    public VipPopupFragmentPipes vipPopupFragment;
    public VipGiftFragmentPipes vipGiftFragment;
    public VipGiftFriendsFragmentPipes vipGiftFriendsFragment;
    public VipBadgeSelectorScrollableFragment vipBadgeSelectorFragment;
    public EmailChangerFragment emailChangerFragment;
    public VipProfileBorderSelectorFragment vipProfileBorderSelectorFragment;

    public MuteModFragment muteModFragment;
    public ReportFragment reportFragment;
    public ShopMenuFragment shopMenuFragment;
    public ShopOverviewFragment shopOverviewFragment;
    public VipMenuFragment vipMenuFragment;
    public ShopOpenMachineFragment shopOpenMachineFragment;
    public StoreFragment storeFragment;
    public UploadImageFragment uploadImageFragment;
    public ImageEditorFragment imageEditorFragment;
    public UploadProfilePickerFragment uploadProfilePickerFragment;
    public ShopEditCharmFragment shopEditCharmFragment;
    public FacebookInviteReminderFragment facebookInviteReminderFragment;
    public WallOverviewFragment wallOverviewFragment;
    public NewThreadFragment newThreadFragment;
    public NewPostFragment newPostFragment;
    public NewResponseFragment newResposneFragment;
    public NoUsersInRoomFragment noUsersInRoomFragment;
    public ImageFocusFragment imageFocusFragment;
    public SharePickerFragment sharePickerFragment;
    public WallContentAgreementFragment wallContentAgreementFragment;
    public ProfileContentAgreementFragment profileContentAgreementFragment;
    public RulesChatAgreementFragment rulesChatAgreementFragment;
    public AuraSelectorFragment auraSelectorFragment;
    public RoomGroupFragment roomGroupFragment;
    public LeftFragmentWall leftMenuBoardFragment;
    public LanguagePickerFragment languagePickerFragment;
    public LanguagePickerListFragment languagePickerListFragment;
    public ShopCollectionFragment shopCollectionFragment;
    public ShopRewardsFragment shopRewardsFragment;
    public ShopRefillFragment shopRefillFragment;
    public ShopCapsuleToCharmsFragment shopCapsuleToCharmsFragment;
    public ShopUserCharmFocusFragment shopUserCharmFocusFragment;
    public PrivateMessageContentAgreementFragment privateMessageContentAgreementFragment;
    public ShopOpenTimedCapsuleFragment shopOpenTimedCapsuleFragment;
    public ShopGiftFriendsFragment shopGiftFriendsFragment;
    public ShopGiftFragmentPos shopGiftFragmentPos;
    public ShopPreviewMachineFragment shopPreviewMachineFragment;
    public ShopItemFocusFragment shopItemFocusFragment;
    public ShopEditCharmProfileFragment shopEditCharmProfileFragment;
    public ShopSelectMainCharmFragment shopSelectMainCharmFragment;
    public CharmHoverAnimFragment charmHoverAnimFragment;
    public SelectCharmBgFragment selectCharmBgFragment;
    public SelectCharmPlatformFragment selectCharmPlatformFragment;
    public SelectCharmAuraColorFragment selectCharmAuraColorFragment;
    public SelectItemFragment selectItemFragment;
    public CharmItemChestFragment charmItemChestFragment;
    public CharmItemFocusFragment charmItemFocusFragment;
    public GiftItemReceivedFragment giftItemReceivedFragment;
    public AchievementsFragment achievementsFragment;
    public ShopCollectionDrilldownFragment shopCollectionDrilldownFragment;
    public SelectCharmFragment selectCharmFragment;
    public PermissionsHelpFragment permissionsHelpFragment;
    public ModDisableBioFragment modDisableBioFragment;
    public ModDisableUploadFragment modDisableUploadFragment;
    public ModUserHistoryFragment modUserHistoryFragment;
    public ModConfirmActionCommentsFragment modConfirmActionCommentsFragment;
    public PermissionsPushHelperFragment permissionsPushHelperFragment;

    public GameProvider(EngineController engine){
        super(engine);

        // The asset provider receives both the engine and this provider. resize later casts
        // assetProvider back to AssetProvider to reach sizeCutBG, which only that subclass has.
        assetProvider = new AssetProvider(engine, this);

        // Each channel is divided by 255 to move from the 0 to 255 byte range into libGDX's 0 to 1
        // float range. All three channels at zero with alpha 1 gives opaque black.
        homeBgColor = new Color(0 / 255f, 0/255f, 0/255f, 1f);
        wallBgColor = new Color(Color.valueOf("4e4e4e"));
        // The black home color becomes the default background until setBackgroundColor installs
        // another one.
        defaultBackgroundColor = homeBgColor;

        // Colors.put registers named entries in libGDX's global Colors table, which BitmapFont
        // color markup looks up by name. Text can use these two names in markup once this
        // constructor has run.
        Colors.put("buttonBlue", Color.valueOf("0069bd"));
        Colors.put("banner", Color.valueOf("09f1cd"));
    }

    @Override
    public void init(){
        // The base init runs first. backgroundColor, a different field from
        // defaultBackgroundColor, is then given a random color chosen by the engine's specializer.
        super.init();
        backgroundColor = engine.specializer.getRandomColor();
        selfBorderColor = Color.GREEN;

        // Screen groups are only constructed and registered here. Their init calls happen in
        // initAssetSystems, which reads these fields and therefore has to run after this method.
        homeGroup = new HomeGroup(engine);
        allScreens.add(homeGroup);
        wallGroup = new WallGroup(engine);
        allScreens.add(wallGroup);

        feedGroup = new FeedGroup(engine);
        allScreens.add(feedGroup);

        loginMainGroup = new LoginMainGroup(engine);
        allScreens.add(loginMainGroup);
        loginTypeGroup = new LoginTypeGroup(engine);
        allScreens.add(loginTypeGroup);
        loginExistingGroup = new LoginExistingGroup(engine);
        allScreens.add(loginExistingGroup);
        avatarBirthdayGroup = new AvatarBirthdayGroup(engine);
        allScreens.add(avatarBirthdayGroup);
        usernameSelectionGroup = new UsernameSelectionGroup(engine);
        allScreens.add(usernameSelectionGroup);

        resetPasswordTokenGroup = new ResetPasswordTokenGroup(engine);
        allScreens.add(resetPasswordTokenGroup);
        resetPasswordNewPasswordGroup = new ResetPasswordNewPasswordGroup(engine);
        allScreens.add(resetPasswordNewPasswordGroup);

        // Each fragment is built with the FragmentStateType that getFragment maps back to it. A
        // new fragment needs its own enum value, a field, an entry here and a case in getFragment;
        // otherwise getFragment returns null for its type.
        roomListFragment = new RoomListFragment(engine, FragmentStateType.ROOM_LIST);
        allFragments.add(roomListFragment);
        roomListTilesFragment = new RoomListTilesFragment(engine, FragmentStateType.ROOM_LIST_TILES);
        allFragments.add(roomListTilesFragment);
        chatFragment = new ChatFragment(engine, FragmentStateType.CHAT);
        allFragments.add(chatFragment);
        lineMenuFragment = new LineMenuFragment(engine, FragmentStateType.TOP_RIGHT_LINE_MENU);
        allFragments.add(lineMenuFragment);
        messageMenuFragment = new MessageMenuFragment(engine, FragmentStateType.MESSAGE_MENU);
        allFragments.add(messageMenuFragment);
        profileFragment = new ProfileFragment(engine, FragmentStateType.PROFILE);
        allFragments.add(profileFragment);
        friendsFragment = new FriendsFragment(engine, FragmentStateType.FRIENDS);
        allFragments.add(friendsFragment);
        settingsFragment = new SettingsFragment(engine, FragmentStateType.SETTINGS);
        allFragments.add(settingsFragment);
        wallSettingsFragment = new WallSettingsFragment(engine, FragmentStateType.WALL_SETTINGS);
        allFragments.add(wallSettingsFragment);
        privateMessagesFragment = new PrivateMessagesFragment(engine, FragmentStateType.MESSAGES);
        allFragments.add(privateMessagesFragment);
        roomHeaderFragment = new RoomHeaderFragment(engine, FragmentStateType.ROOM_HEADER);
        allFragments.add(roomHeaderFragment);
        avatarPopupFragment = new AvatarPopupFragment(engine, FragmentStateType.AVATAR_POPUP);
        allFragments.add(avatarPopupFragment);
        exitFragment = new ExitFragment(engine, FragmentStateType.EXIT);
        allFragments.add(exitFragment);
        generalFragment = new GeneralFragment(engine, FragmentStateType.GENERAL);
        allFragments.add(generalFragment);
        // Three report fragments are kept. For REPORT, getFragment picks between them at request
        // time, based on the user's moderator level and the current report target.
        reportFragment = new ReportFragment(engine, FragmentStateType.REPORT);
        allFragments.add(reportFragment);

        reportModFragment = new ReportModFragment(engine, FragmentStateType.REPORT_MOD);
        allFragments.add(reportModFragment);

        reportModBoardFragment = new ReportModBoardFragment(engine, FragmentStateType.REPORT_MOD_BOARD);
        allFragments.add(reportModBoardFragment);

        muteModFragment = new MuteModFragment(engine, FragmentStateType.MUTE_MOD_FRAGMENT);
        allFragments.add(muteModFragment);

        hideFragment = new HideFragment(engine, FragmentStateType.HIDE);
        allFragments.add(hideFragment);

        reviewFragment = new ReviewFragment(engine, FragmentStateType.REVIEW_REMINDER);
        allFragments.add(reviewFragment);

        storeFragment = new StoreFragment(engine, FragmentStateType.STORE);
        allFragments.add(storeFragment);

        uploadImageFragment = new UploadImageFragment(engine, FragmentStateType.UPLOAD_IMAGE);
        allFragments.add(uploadImageFragment);

        imageEditorFragment = new ImageEditorFragment(engine, FragmentStateType.IMAGE_EDITOR);
        allFragments.add(imageEditorFragment);

        // wallOverviewFragment is one of only three fragments, with chatFragment and
        // imageEditorFragment, that initAssetSystems initializes directly.
        wallOverviewFragment = new WallOverviewFragment(engine, FragmentStateType.WALL_OVERVIEW);
        allFragments.add(wallOverviewFragment);

        newThreadFragment = new NewThreadFragment(engine, FragmentStateType.NEW_THREAD);
        allFragments.add(newThreadFragment);

        newPostFragment = new NewPostFragment(engine, FragmentStateType.NEW_POST);
        allFragments.add(newPostFragment);

        newResposneFragment = new NewResponseFragment(engine, FragmentStateType.NEW_RESPONSE);
        allFragments.add(newResposneFragment);

        noUsersInRoomFragment = new NoUsersInRoomFragment(engine, FragmentStateType.NO_USERS_IN_ROOM);
        allFragments.add(noUsersInRoomFragment);

        imageFocusFragment = new ImageFocusFragment(engine, FragmentStateType.IMAGE_FOCUS);
        allFragments.add(imageFocusFragment);

        // The field name says board menu, but the object is a LeftFragmentWall.
        // expandFavBoardsOnLeftMenu and expandLastBoardsOnLeftMenu both route to it.
        leftMenuBoardFragment = new LeftFragmentWall(engine, FragmentStateType.LEFT_MENU_BOARDS);
        allFragments.add(leftMenuBoardFragment);

        // feedFragment's feedGotten and noTiles flags are written directly by feedSlidesCallback.
        feedFragment = new FeedFragment(engine, FragmentStateType.FEED_OVERVIEW);
        allFragments.add(feedFragment);


        sharePickerFragment = new SharePickerFragment(engine, FragmentStateType.SHARE_PICKER);
        allFragments.add(sharePickerFragment);

        wallContentAgreementFragment = new WallContentAgreementFragment(engine, FragmentStateType.WALL_CONTENT_AGREEMENT);
        allFragments.add(wallContentAgreementFragment);

        profileContentAgreementFragment = new ProfileContentAgreementFragment(engine, FragmentStateType.PROFILE_CONTENT_AGREEMENT);
        allFragments.add(profileContentAgreementFragment);

        rulesChatAgreementFragment = new RulesChatAgreementFragment(engine, FragmentStateType.CHAT_RULES_AGREEMENT);
        allFragments.add(rulesChatAgreementFragment);

        facebookInviteReminderFragment = new FacebookInviteReminderFragment(engine, FragmentStateType.FACEBOOK_INVITE);
        allFragments.add(facebookInviteReminderFragment);

        colorPickerFragment = new ColorPickerFragment(engine, FragmentStateType.COLOR_PICKER);
        allFragments.add(colorPickerFragment);

        colorSelectorFragment = new ColorSelectorFragmentScrolling(engine, FragmentStateType.COLOR_SELECTOR);
        allFragments.add(colorSelectorFragment);

        modOverviewFragment = new ModOverviewFragment(engine, FragmentStateType.MOD_OVERVIEW);
        allFragments.add(modOverviewFragment);

        auraSelectorFragment = new AuraSelectorFragment(engine, FragmentStateType.AURA_SELECTOR);
        allFragments.add(auraSelectorFragment);

        languagePickerFragment = new LanguagePickerFragment(engine, FragmentStateType.LANGUAGE_PICK);
        allFragments.add(languagePickerFragment);

        languagePickerListFragment = new LanguagePickerListFragment(engine, FragmentStateType.LANGUAGE_PICK_ALL);
        allFragments.add(languagePickerListFragment);

        // The enum value is spelled ROOM_GROUP_POPOP, and getFragment uses the same spelling.
        // updateRoomPopupRooms feeds room lists into this fragment while it is showing.
        roomGroupFragment = new RoomGroupFragment(engine, FragmentStateType.ROOM_GROUP_POPOP);
        allFragments.add(roomGroupFragment);

        vipMenuFragment = new VipMenuFragment(engine, FragmentStateType.VIP_MENU);
        allFragments.add(vipMenuFragment);

        shopMenuFragment = new ShopMenuFragment(engine, FragmentStateType.SHOP_MENU);
        allFragments.add(shopMenuFragment);

        leftFragmentVip = new LeftFragmentVip(engine, FragmentStateType.LEFT_FRAGMENT_VIP);
        allFragments.add(leftFragmentVip);

        vipPopupFragment = new VipPopupFragmentPipes(engine, FragmentStateType.VIP_POPUP);
        allFragments.add(vipPopupFragment);

        vipGiftFragment = new VipGiftFragmentPipes(engine, FragmentStateType.VIP_GIFT);
        allFragments.add(vipGiftFragment);

        vipGiftFriendsFragment = new VipGiftFriendsFragmentPipes(engine, FragmentStateType.VIP_GIFT_FRIENDS);
        allFragments.add(vipGiftFriendsFragment);

        // onBadgesReceived passes server packets to this selector only while it is opening or
        // fully open.
        vipBadgeSelectorFragment = new VipBadgeSelectorScrollableFragment(engine, FragmentStateType.VIP_BADGE_SELECTOR);
        allFragments.add(vipBadgeSelectorFragment);

        emailChangerFragment = new EmailChangerFragment(engine, FragmentStateType.EMAIL_CHANGER);
        allFragments.add(emailChangerFragment);

        uploadProfilePickerFragment = new UploadProfilePickerFragment(engine, FragmentStateType.UPLOAD_PROFILE_PICKER);
        allFragments.add(uploadProfilePickerFragment);

        shopOverviewFragment = new ShopOverviewFragment(engine, FragmentStateType.SHOP_OVERVIEW);
        allFragments.add(shopOverviewFragment);

        vipProfileBorderSelectorFragment = new VipProfileBorderSelectorFragment(engine, FragmentStateType.VIP_PROF_BORDER_SELECTOR);
        allFragments.add(vipProfileBorderSelectorFragment);

        shopOpenMachineFragment = new ShopOpenMachineFragment(engine, FragmentStateType.SHOP_OPEN_MACHINE);
        allFragments.add(shopOpenMachineFragment);

        // onCapsuleOpened opens CHARMS_FROM_CAPSULE and then passes the opened cards to this
        // fragment.
        shopCapsuleToCharmsFragment = new ShopCapsuleToCharmsFragment(engine, FragmentStateType.CHARMS_FROM_CAPSULE);
        allFragments.add(shopCapsuleToCharmsFragment);

        shopRewardsFragment = new ShopRewardsFragment(engine, FragmentStateType.SHOP_REWARDS);
        allFragments.add(shopRewardsFragment);

        // The SHOP_BUY_HARD type maps to the refill fragment. Both onShopInternalProductsReceived
        // and onShopCurrencyProductsReceived deliver their product lists here.
        shopRefillFragment = new ShopRefillFragment(engine, FragmentStateType.SHOP_BUY_HARD);
        allFragments.add(shopRefillFragment);

        shopCollectionFragment = new ShopCollectionFragment(engine, FragmentStateType.SHOP_USER_CHARMS);
        allFragments.add(shopCollectionFragment);

        shopUserCharmFocusFragment = new ShopUserCharmFocusFragment(engine, FragmentStateType.USER_CHARM_FOCUS);
        allFragments.add(shopUserCharmFocusFragment);

        privateMessageContentAgreementFragment = new PrivateMessageContentAgreementFragment(engine, FragmentStateType.PRIVATE_MESSAGE_CONTENT_AGREEMENT);
        allFragments.add(privateMessageContentAgreementFragment);

        shopOpenTimedCapsuleFragment = new ShopOpenTimedCapsuleFragment(engine, FragmentStateType.SHOP_OPEN_TIMED_CAPSULE);
        allFragments.add(shopOpenTimedCapsuleFragment);

        shopGiftFriendsFragment = new ShopGiftFriendsFragment(engine, FragmentStateType.SHOP_GIFT_FRIENDS);
        allFragments.add(shopGiftFriendsFragment);

        shopGiftFragmentPos = new ShopGiftFragmentPos(engine, FragmentStateType.SHOP_GIFT_POS);
        allFragments.add(shopGiftFragmentPos);

        shopPreviewMachineFragment = new ShopPreviewMachineFragment(engine, FragmentStateType.SHOP_PREVIEW_MACHINE);
        allFragments.add(shopPreviewMachineFragment);

        shopItemFocusFragment = new ShopItemFocusFragment(engine, FragmentStateType.USER_ITEM_FOCUS);
        allFragments.add(shopItemFocusFragment);

        shopEditCharmFragment = new ShopEditCharmFragment(engine, FragmentStateType.CHARM_EDIT_POPUP);
        allFragments.add(shopEditCharmFragment);

        shopEditCharmProfileFragment = new ShopEditCharmProfileFragment(engine, FragmentStateType.CHARM_EDIT_PROFILE_POPUP);
        allFragments.add(shopEditCharmProfileFragment);

        // shopSelectMainCharmFragment receives charm lists from onUserCharmsGot only while the
        // store manager's charmTableSelectorMainListening flag is set.
        shopSelectMainCharmFragment = new ShopSelectMainCharmFragment(engine, FragmentStateType.SHOP_USER_MAIN_CHARM_SELECTOR);
        allFragments.add(shopSelectMainCharmFragment);

        charmHoverAnimFragment = new CharmHoverAnimFragment(engine, FragmentStateType.CHARM_HOVER_ANIM);
        allFragments.add(charmHoverAnimFragment);

        selectCharmBgFragment = new SelectCharmBgFragment(engine, FragmentStateType.SELECT_CHARM_BG);
        allFragments.add(selectCharmBgFragment);

        selectCharmPlatformFragment = new SelectCharmPlatformFragment(engine, FragmentStateType.SELECT_CHARM_PLATFORM);
        allFragments.add(selectCharmPlatformFragment);

        selectCharmAuraColorFragment = new SelectCharmAuraColorFragment(engine, FragmentStateType.SELECT_CHARM_AURA_COLOR);
        allFragments.add(selectCharmAuraColorFragment);

        selectCharmFragment = new SelectCharmFragment(engine, FragmentStateType.SELECT_USER_CHARM);
        allFragments.add(selectCharmFragment);

        selectItemFragment = new SelectItemFragment(engine, FragmentStateType.SELECT_USER_ITEM);
        allFragments.add(selectItemFragment);

        charmItemChestFragment = new CharmItemChestFragment(engine, FragmentStateType.CHARM_ITEM_CHEST);
        allFragments.add(charmItemChestFragment);

        charmItemFocusFragment = new CharmItemFocusFragment(engine, FragmentStateType.CHARM_ITEM_FOCUS);
        allFragments.add(charmItemFocusFragment);

        giftItemReceivedFragment = new GiftItemReceivedFragment(engine, FragmentStateType.GIFT_ITEM_RECEIVED);
        allFragments.add(giftItemReceivedFragment);

        achievementsFragment = new AchievementsFragment(engine, FragmentStateType.ACHIEVEMENTS);
        allFragments.add(achievementsFragment);

        shopCollectionDrilldownFragment = new ShopCollectionDrilldownFragment(engine, FragmentStateType.SHOP_COLLECTION_DRILLDOWN);
        allFragments.add(shopCollectionDrilldownFragment);

        permissionsHelpFragment = new PermissionsHelpFragment(engine, FragmentStateType.PERMISSIONS_DIRECTIONS);
        allFragments.add(permissionsHelpFragment);


        modDisableBioFragment = new ModDisableBioFragment(engine, FragmentStateType.MOD_DISABLE_BIO);
        allFragments.add(modDisableBioFragment);

        modDisableUploadFragment = new ModDisableUploadFragment(engine, FragmentStateType.MOD_DISABLE_PIC_UPLOAD);
        allFragments.add(modDisableUploadFragment);

        modUserHistoryFragment = new ModUserHistoryFragment(engine, FragmentStateType.MOD_USER_HISTORY);
        allFragments.add(modUserHistoryFragment);

        modConfirmActionCommentsFragment = new ModConfirmActionCommentsFragment(engine, FragmentStateType.MOD_CONFIRM_ACTION_COMMENTS);
        allFragments.add(modConfirmActionCommentsFragment);

        charmItemHideFragment = new CharmItemHideFragment(engine, FragmentStateType.CHARM_ITEM_HIDE);
        allFragments.add(charmItemHideFragment);

        permissionsPushHelperFragment = new PermissionsPushHelperFragment(engine, FragmentStateType.PERMISSIONS_PUSH_HELPER);
        allFragments.add(permissionsPushHelperFragment);

        // loginWaitGroup is assigned only in initLoading. This call therefore relies on
        // initLoading having run before init; otherwise null is set as the base group.
        engine.state.setBaseGroup(loginWaitGroup);
    }

    @Override
    public void initLoading(){
        super.initLoading();

        // The wait screen is created before the other screens because renderOverlay, getIconColor
        // and getWaitScreen all read it, and they can be used once this method has run, before
        // init.
        loginWaitGroup = new LoginWaitGroup(engine, this);

        permissionsHelpFragment = new PermissionsHelpFragment(engine, FragmentStateType.PERMISSIONS_DIRECTIONS);
        allFragments.add(permissionsHelpFragment);


        // Unlike the groups built in init, which wait for initAssetSystems, the wait screen is
        // initialized immediately.
        loginWaitGroup.init();
    }

    @Override
    public void initAssetSystems(){
        super.initAssetSystems();

        // Every call here dereferences a field assigned in init, so this method has to follow
        // init. Only the listed groups and three fragments are initialized by this method.
        homeGroup.init();
        chatFragment.init();
        wallGroup.init();
        feedGroup.init();
        loginMainGroup.init();
        loginTypeGroup.init();
        loginExistingGroup.init();
        resetPasswordTokenGroup.init();
        resetPasswordNewPasswordGroup.init();
        avatarBirthdayGroup.init();
        usernameSelectionGroup.init();
        wallOverviewFragment.init();
        imageEditorFragment.init();
    }

    @Override
    public void renderLoadingIcon(SpriteBatch sb, float delta, float alpha){
        // The loading icon is drawn by the main login group, which exists only after init. The
        // overlay in renderOverlay comes from the wait group, which exists after initLoading.
        loginMainGroup.renderLoadingIcon(sb, delta, alpha);
    }
    @Override
    public void renderOverlay(SpriteBatch sb, float delta, float alpha){
        loginWaitGroup.renderWaitingOverlay(sb, delta, alpha);
    }

    @Override
    public void setDevLogging(){
        // Each call adds one focus category to SmartLog's active set. Which log lines each
        // category lets through is decided inside SmartLog.
        SmartLog.addFocus(SmartLog.LogFocus.ALL);
        SmartLog.addFocus(SmartLog.LogFocus.GENERAL);
        SmartLog.addFocus(SmartLog.LogFocus.NET_INTENTS);
        SmartLog.addFocus(SmartLog.LogFocus.INPUT);
    }

    @Override
    public FragmentBase getFragment(FragmentStateType type){
        SmartLog.log("GameProvider getFragment "+type.name());
        FragmentBase fragment = null;
        switch (type) {
            case LANGUAGE_PICK:
                fragment = languagePickerFragment;
                break;

            case LANGUAGE_PICK_ALL:
                fragment = languagePickerListFragment;
                break;

            case VIP_POPUP:
                fragment = vipPopupFragment;
                break;
            case VIP_GIFT:
                fragment = vipGiftFragment;
                break;

            case VIP_GIFT_FRIENDS:
                fragment = vipGiftFriendsFragment;
                break;

            case VIP_BADGE_SELECTOR:
                fragment = vipBadgeSelectorFragment;
                break;

            case AURA_SELECTOR:
                fragment = auraSelectorFragment;
                break;

            case ROOM_GROUP_POPOP:
                fragment = roomGroupFragment;
                break;

            case LEFT_FRAGMENT_VIP:
                fragment = leftFragmentVip;
                break;

            case VIP_PROF_BORDER_SELECTOR:
                fragment = vipProfileBorderSelectorFragment;
                break;

            case SHOP_REWARDS:
                fragment = shopRewardsFragment;
                break;

            case USER_ITEM_FOCUS:
                fragment = shopItemFocusFragment;
                break;

            case TOP_RIGHT_LINE_MENU:
                fragment = lineMenuFragment;
                break;

            case MESSAGE_MENU:
                fragment = messageMenuFragment;
                break;

            case NEW_THREAD:
                fragment = newThreadFragment;
                break;

            case NEW_POST:
                fragment = newPostFragment;
                break;

            case NEW_RESPONSE:
                fragment = newResposneFragment;
                break;

            case IMAGE_FOCUS:
                fragment = imageFocusFragment;
                break;

            case LEFT_MENU_BOARDS:
                fragment = leftMenuBoardFragment;
                break;

            case FEED_OVERVIEW:
                fragment = feedFragment;
                break;

            case AVATAR_POPUP:
                fragment = avatarPopupFragment;
                break;

            case EXIT:
                fragment = exitFragment;
                break;

            case GENERAL:
                fragment = generalFragment;
                break;

            case STORE:
                fragment = storeFragment;
                break;

            case UPLOAD_PROFILE_PICKER:
                fragment = uploadProfilePickerFragment;
                break;

            case PROFILE:
                fragment = profileFragment;
                break;

            case ROOM_LIST:
                fragment = roomListFragment;
                break;

            case COLOR_PICKER:
                fragment = colorPickerFragment;
                break;

            case COLOR_SELECTOR:
                fragment = colorSelectorFragment;
                break;

            case ROOM_LIST_TILES:
                fragment = roomListTilesFragment;
                break;

            case FRIENDS:
                fragment = friendsFragment;
                break;

            case NO_USERS_IN_ROOM:
                fragment = noUsersInRoomFragment;
                break;

            case CHAT:
                fragment = chatFragment;
                break;

            case SETTINGS:
                fragment = settingsFragment;
                break;

            case WALL_SETTINGS:
                fragment = wallSettingsFragment;
                break;

            case UPLOAD_IMAGE:
                fragment = uploadImageFragment;
                break;

            case IMAGE_EDITOR:
                fragment = imageEditorFragment;
                break;

            case WALL_OVERVIEW:
                fragment = wallOverviewFragment;
                break;

            case MESSAGES:
                fragment = privateMessagesFragment;
                break;

            case REPORT:
                // Swap out objects for mods
                fragment = reportFragment;

                // Worked cases: moderatorLevel 0 keeps the plain reportFragment. Level 1 with a
                // USER report target picks reportModFragment, and level 1 with any other target
                // picks reportModBoardFragment. The report target is read from transitionManager,
                // so it has to be set before REPORT is requested.
                if(engine.userPrefs.moderatorLevel>0) {
                    if(engine.transitionManager.getReportTarget() == ReportFragment.ReportTarget.USER){
                        fragment = reportModFragment;
                    } else { // board content report
                        fragment = reportModBoardFragment;
                    }
                }

                break;

            case MUTE_MOD_FRAGMENT:
                fragment = muteModFragment;
                break;

            case HIDE:
                fragment = hideFragment;
                break;

            case REVIEW_REMINDER:
                fragment = reviewFragment;
                break;

            case SHARE_PICKER:
                fragment = sharePickerFragment;
                break;

            case WALL_CONTENT_AGREEMENT:
                fragment = wallContentAgreementFragment;
                break;

            case PROFILE_CONTENT_AGREEMENT:
                fragment = profileContentAgreementFragment;
                break;

            case CHAT_RULES_AGREEMENT:
                fragment = rulesChatAgreementFragment;
                break;

            case FACEBOOK_INVITE:
                fragment = facebookInviteReminderFragment;
                break;

            case EMAIL_CHANGER:
                fragment = emailChangerFragment;
                break;

            case VIP_MENU:
                fragment = vipMenuFragment;
                break;

            case MOD_OVERVIEW:
                fragment = modOverviewFragment;
                break;

            case SHOP_MENU:
                fragment = shopMenuFragment;
                break;

            case SHOP_OVERVIEW:
                fragment = shopOverviewFragment;
                break;

            case SHOP_OPEN_MACHINE:
                fragment = shopOpenMachineFragment;
                break;

            case CHARMS_FROM_CAPSULE:
                fragment = shopCapsuleToCharmsFragment;
                break;

            case SHOP_USER_CHARMS:
                fragment = shopCollectionFragment;
                break;

            case USER_CHARM_FOCUS:
                fragment = shopUserCharmFocusFragment;
                break;

            case SHOP_BUY_HARD:
                fragment = shopRefillFragment;
                break;

            case PRIVATE_MESSAGE_CONTENT_AGREEMENT:
                fragment = privateMessageContentAgreementFragment;
                break;

            case SHOP_OPEN_TIMED_CAPSULE:
                fragment = shopOpenTimedCapsuleFragment;
                break;

            case SHOP_GIFT_FRIENDS:
                fragment = shopGiftFriendsFragment;
                break;

            case SHOP_GIFT_POS:
                fragment = shopGiftFragmentPos;
                break;

            case SHOP_PREVIEW_MACHINE:
                fragment = shopPreviewMachineFragment;
                break;

            case CHARM_EDIT_POPUP:
                fragment = shopEditCharmFragment;
                break;

            case CHARM_EDIT_PROFILE_POPUP:
                fragment = shopEditCharmProfileFragment;
                break;

            case SHOP_USER_MAIN_CHARM_SELECTOR:
                fragment = shopSelectMainCharmFragment;
                break;

            case CHARM_HOVER_ANIM:
                fragment = charmHoverAnimFragment;
                break;

            case SELECT_CHARM_BG:
                fragment = selectCharmBgFragment;
                break;

            case SELECT_CHARM_PLATFORM:
                fragment = selectCharmPlatformFragment;
                break;

            case SELECT_CHARM_AURA_COLOR:
                fragment = selectCharmAuraColorFragment;
                break;

            case SELECT_USER_CHARM:
                fragment = selectCharmFragment;
                break;

            case SELECT_USER_ITEM:
                fragment = selectItemFragment;
                break;

            case CHARM_ITEM_CHEST:
                fragment = charmItemChestFragment;
                break;

            case CHARM_ITEM_FOCUS:
                fragment = charmItemFocusFragment;
                break;

            case GIFT_ITEM_RECEIVED:
                fragment = giftItemReceivedFragment;
                break;

            case ACHIEVEMENTS:
                fragment = achievementsFragment;
                break;

            case SHOP_COLLECTION_DRILLDOWN:
               fragment = shopCollectionDrilldownFragment;
                break;

            case PERMISSIONS_DIRECTIONS:
               fragment = permissionsHelpFragment;
                break;

            case MOD_DISABLE_BIO:
                fragment = modDisableBioFragment;
                break;

            case MOD_DISABLE_PIC_UPLOAD:
                fragment = modDisableUploadFragment;
                break;

            case MOD_USER_HISTORY:
                fragment = modUserHistoryFragment;
                break;

            case MOD_CONFIRM_ACTION_COMMENTS:
                fragment = modConfirmActionCommentsFragment;
                break;

            case CHARM_ITEM_HIDE:
                fragment = charmItemHideFragment;
                break;

            case PERMISSIONS_PUSH_HELPER:
                fragment = permissionsPushHelperFragment;
                break;

        }

        // Null here means the type had no case above, or its field has not been assigned yet
        // because init has not run.
        return fragment;
    }

    @Override
    public void openFragment(FragmentStateType type, boolean allowInterstitial){
        SmartLog.log("GameProvider openFragment: "+type.name());
        try{
            FragmentStateType profileType = FragmentStateType.PROFILE;
        }catch (Exception e){
            SmartLog.logError(e);
        }

        // The requested fragment is opened first. Any reminder or interstitial chosen below is
        // opened after it.
        FragmentBase messageMenu = getFragment(type);
        engine.fragmentManager.openFragment(messageMenu);

        // The flags select one of three paths. AVATAR_POPUP, LEFT_MENU_BOARDS and IMAGE_FOCUS
        // never check anything. MESSAGES and CHAT check reminders but never an interstitial. Other
        // types check everything only when the caller allowed it and the app is not on desktop.
        // Example: SHOP_MENU with allowInterstitial true on Android runs every check, and the same
        // call on desktop runs none.
        boolean checkForInterstitialOrReminder = false;
        boolean shouldAllowInterstitial = true;
        if(type == FragmentStateType.AVATAR_POPUP ||
                type == FragmentStateType.LEFT_MENU_BOARDS ||
                type == FragmentStateType.IMAGE_FOCUS){
            checkForInterstitialOrReminder = false;
        } else {
            if(type == FragmentStateType.MESSAGES ||
                    type == FragmentStateType.CHAT) {
                // reminders may show here, but never an interstitial
                checkForInterstitialOrReminder = true;
                shouldAllowInterstitial = false;
            } else if(allowInterstitial && Gdx.app.getType() != Application.ApplicationType.Desktop){
                checkForInterstitialOrReminder = true;
            }
        }

        // At most one prompt follows each open: the review reminder first, then the invite
        // reminder, then the interstitial. The nested calls pass false, and neither
        // REVIEW_REMINDER nor FACEBOOK_INVITE is MESSAGES or CHAT, so the nested call does no
        // checks of its own and the recursion stops after one level.
        if (checkForInterstitialOrReminder) {
            if (engine.userPrefs.checkShouldShowReviewReminder()) {
                openFragment(FragmentStateType.REVIEW_REMINDER, false);
            } else if (engine.userPrefs.shouldShowFacebookInvite()) {
                openFragment(FragmentStateType.FACEBOOK_INVITE, false);
            } else if (shouldAllowInterstitial) {
                engine.transitionManager.checkInterstitialShow();
            }
        }
    }

    @Override
    public void openFragment(FragmentStateType type, int index, boolean allowInterstitial){
        // The fragment is opened with the same prompt logic before the tab change is scheduled.
        // TabbedFragmentBase is tested before TabbedFragment2Base, and fragments of any other type
        // ignore index. Exceptions are logged, not thrown to the caller.
        try {
            openFragment(type, allowInterstitial);
            FragmentBase frag = getFragment(type);

            if(frag instanceof TabbedFragmentBase) ((TabbedFragmentBase)frag).scheduleTabChange(index);
            else if(frag instanceof TabbedFragment2Base) ((TabbedFragment2Base)frag).scheduleTabChange(index);
        }catch (Exception e){
            SmartLog.logError(e);
        }
    }

    @Override
    public void closeFragment(FragmentStateType type){

        SmartLog.log("GameProvider closeFragment: "+type.name());
        // The fragment is closed without a null check, so type must be one that getFragment maps
        // to a built fragment.
        FragmentBase frag = getFragment(type);
        frag.close();
    }

    @Override
    public void animateCapsuleOnShopeOverview(long capsuleId){
        // The capsule id is acted on only while the shop overview is opening or fully open. At any
        // other time the call does nothing.
        if(shopOverviewFragment!=null && (shopOverviewFragment.fullyOpen || shopOverviewFragment.opening)){
            shopOverviewFragment.animateCapsuleOpening(capsuleId);
        }
    }

    @Override
    public void animateMachineToCapsule(StoreManager.UserCapsule capsule, ShopMachine shopMachine){
        // The same visibility check as the capsule animation applies: the machine-to-capsule
        // animation is dropped while the shop overview is not showing.
        if(shopOverviewFragment!=null && (shopOverviewFragment.fullyOpen || shopOverviewFragment.opening)){

            shopOverviewFragment.animateMachineToCapsule(capsule, shopMachine);

        }
    }


    @Override
    public Color getIconColor(int colorCode){
        // Icon colors are resolved by the wait screen, so this works as soon as initLoading has
        // run, even before init.
        return loginWaitGroup.getColor(colorCode);
    }

    @Override
    public void roomJoined() {
        // The chat fragment joins the room before the header is told about it.
        chatFragment.joinRoom();
        roomHeaderFragment.onRoomJoined();
    }

    @Override
    public void updateRoomHeaderLabel() {
        // The final local lets the anonymous Runnable capture the header fragment. postRunnable
        // queues the work for libGDX's rendering thread, so this method can be called from
        // non-render threads. The try block keeps a failure from escaping into that thread.
        final RoomHeaderFragment fragement = roomHeaderFragment;

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    fragement.checkRoomLabelChange();
                } catch (Exception e){
                    SmartLog.logError("GameProvider updateRoomHeaderLabel catch-all", e);
                }
            }
        });
    }

    @Override
    public void reloadFragmentContents(FragmentStateType type){
        // The result of getFragment is used without a null check, so type must map to a built
        // fragment.
        getFragment(type).loadContents();
    }

    @Override
    public void updatePrivateMessageOverview(){
        Gdx.app.log("GUM","cg GameProvider updatePrivateMessageOverview(messages)");

        // The overview contents are reloaded only when tab1 is the focused tab. If another tab is
        // showing, the call leaves it untouched.
        Button focusTab = privateMessagesFragment.getFocusTab();
        if(focusTab == privateMessagesFragment.tab1) {
            privateMessagesFragment.loadOverviewContents();
        }
    }

    @Override
    public void openColorPicker(String title, AssetProviderBase.ColorTarget target){
        // Returns silently before init has created the picker. The target is set before opening.
        // Passing false means no prompt follows, since COLOR_PICKER is not MESSAGES or CHAT.
        if(colorPickerFragment==null){
            return;
        }

        colorPickerFragment.setTarget(title, target);
        openFragment(FragmentStateType.COLOR_PICKER, false);
    }

    @Override
    public String retrievePendingSignInUsernameField() {
        String signInUn = "";

        try{
            // A null pending username comes back as an empty string, so callers can place the
            // result straight into a text field.
            signInUn = pendingSignInUsername!=null ? pendingSignInUsername : "";
        } catch (Exception e){

        }
        return signInUn;
    }

    @Override
    public void setPendingSignInUsernameField(String username) {
        try {
            this.pendingSignInUsername = username;
        } catch (Exception e){

        }
    }

    @Override
    public void resize(){
        try {
            // The current screen's open method is called again after a resize, and a failure there
            // is logged so the rest of this method still runs.
            if(engine.state.getScreen()!=null) {
                engine.state.getScreen().open();
            }
        } catch (Exception e){
            SmartLog.logError("resize error", e);
        }

        // loginMainGroup is reopened whatever the current screen is, because the loading icon and
        // the specialized, textured and registration backgrounds drawn on other screens all come
        // from it.
        if(loginMainGroup != null ) {
            loginMainGroup.open();
        }

        // sizeCutBG exists only on the AssetProvider subclass, hence the type check and the cast.
        if(assetProvider!=null && assetProvider instanceof AssetProvider){
            ((AssetProvider)assetProvider).sizeCutBG();
        }

    }



    @Override
    public void drawSpecializedBackground(SpriteBatch sb, float delta, Rectangle vp, boolean shouldTransformBg) {
        // Not room screen, default to normal
        if(!shouldTransformBg){
            // Both branches fall back to loginMainGroup's background, so this method needs init to
            // have created that group.
            loginMainGroup.drawSpecializedBackground(sb, delta);
        } else { // Room screen, try custom background

            // If this returns false, we didnt find a custom background for this room, so fall back on default image
            if(!engine.roomManager.drawRoomBackgroundImage(sb, delta, vp)){
                loginMainGroup.drawSpecializedBackground(sb, delta);
            }

        }
    }

    @Override
    public void drawTexturedBackground(SpriteBatch sb, float delta){
        // The base class draws first, and the login group's texture is drawn after it in the same
        // batch.
        super.drawTexturedBackground(sb, delta);
        loginMainGroup.drawTexturedBackground(sb, delta);
    }

    @Override
    public void drawRegistrationBackground(SpriteBatch sb, float delta){
        super.drawRegistrationBackground(sb, delta);
        // As with the textured background, the base drawing comes before the login group's
        // registration background.
        loginMainGroup.drawRegistrationBackground(sb, delta);
    }

    @Override
    public void onScreenTransition(EngineStateType state){
        SmartLog.log("GameProvider onScreenTransitionStarted(): "+state.name());
        if(state!=EngineStateType.HOME && state!=EngineStateType.LOGIN_MAIN){
        }
    }

    @Override
    public GameStage getHomeStage(){
        // The home stage is owned by homeGroup. The coordinate helpers below and
        // getDefaultAvatarWidth all read its bounds or sizes.
        return homeGroup.getHomeStage();
    }

    @Override
    public float getXStageTransformed(float x) {
        // Maps a fraction of the home stage width to screen x. With bounds x 100 and width 800, an
        // input of 0.25 gives 0.25 * 800 + 100 = 300, and 0 maps to the stage's left edge.
        return x*homeGroup.getHomeStage().getBounds().width + homeGroup.getHomeStage().getBounds().x;
    }

    @Override
    public float getYStageTransformed(float y) {
        // The same mapping applies vertically. With bounds y 50 and height 600, an input of 0.5
        // gives 0.5 * 600 + 50 = 350.
        return y*homeGroup.getHomeStage().getBounds().height + homeGroup.getHomeStage().getBounds().y;
    }

    @Override
    public ScreenBase getWaitScreen() {
        // This is the same group that getScreen returns for LOGIN_WAIT.
        return loginWaitGroup;
    }

    @Override
    public void doSignoutUi() {
        // Clearing the flag stops onResume from refreshing bubbles and inventory, and makes
        // isHomeScreenInitialized report false until initHomeScreen runs again.
        homescreenInitialized = false;
        if(homeGroup!=null) {
            homeGroup.setFirstOpen(true);
        }

        // The login type screen is re-initialized only if it had been initialized before, so
        // signing out never initializes it early.
        if(loginTypeGroup!=null && loginTypeGroup.hasBeenInitialized()){
            loginTypeGroup.init();
        }
    }

    @Override
    public void initHomeScreen() {
        SmartLog.log("GameProvider  initHomeScreen()");
        // The flag is set before any step that can fail, so it stays true even if every later
        // block throws.
        homescreenInitialized = true;

        // Each step sits in its own try block, so a failure in one, such as opening the home
        // screen, is logged and the later steps still run.
        try {
            engine.roomManager.openHomeScreen();
        } catch (Exception e){
            SmartLog.logError(e);
        }

        try {
            // Fragments open in this order: line menu, the optional VIP and shop menus, message
            // menu, room header, and chat last. An exception part way through skips the fragments
            // that follow it in this block.
            engine.fragmentManager.openFragment(lineMenuFragment);
            // The VIP menu and the shop menu are both gated on the same getShouldSellVip check,
            // made through engine.game.
            if(engine.game.getShouldSellVip()) {
                engine.fragmentManager.openFragment(vipMenuFragment);
            }

            if(engine.game.getShouldSellVip()) {
                engine.fragmentManager.openFragment(shopMenuFragment);
            }

            engine.fragmentManager.openFragment(messageMenuFragment);
            engine.fragmentManager.openFragment(roomHeaderFragment);
            engine.fragmentManager.openFragment(chatFragment);
        } catch (Exception e){
            SmartLog.logError(e);
        }

        try {
            // The bubble check and the banner ad share one try block, so a failure in the first
            // skips loading the banner.
            engine.netManager.checkForUpdateBubbles();
            engine.actionResolver.loadBannerAd();
        } catch (Exception e){
            SmartLog.logError(e);
        }

        try {
            if(wallOverviewFragment != null) {
                // The wall overview's pending flag is cleared, and the null check covers the case
                // where init has not built that fragment.
                wallOverviewFragment.setThreadPostsPending(false);
            }
        } catch (Exception e){
            SmartLog.logError(e);
        }
        try{
            // onResume repeats this inventory query, together with the bubble check, while the
            // home screen stays initialized.
            engine.actionResolver.queryInventoryFromCore();
        } catch (Exception e){
            SmartLog.logError(e);
        }

        try{
            if(engine.netManager != null) {
                engine.netManager.logInfo(false);
            }
        } catch (Exception e){
            SmartLog.logError(e);
        }

    }

    @Override
    public boolean isHomeScreenInitialized() {
        return homescreenInitialized;
    }



    @Override
    public void notifyNewCustomRoomFragmentOfPic(){
        // These three notifications reach the tiles fragment without the opening or fullyOpen
        // check that onCreateCustomRoomSubmit applies.
        roomListTilesFragment.notifyNewCustomRoomFragmentOfPic();
    }

    @Override
    public void notifyEditCustomRoomFragmentOfBGPic(){
        roomListTilesFragment.notifyEditCustomRoomFragmentOfBGPic();
    }

    @Override
    public void notifyNewCustomRoomFragmentOfBGPic() {
        roomListTilesFragment.notifyNewCustomRoomFragmentOfBGPic();
    }

    @Override
    public void onCreateCustomRoomSubmit() {
        // A create submission is forwarded only while the room tiles fragment is opening or fully
        // open.
        if(roomListTilesFragment!=null && (roomListTilesFragment.fullyOpen || roomListTilesFragment.opening)) {
            roomListTilesFragment.onCreateCustomRoomSubmit();
        }
    }

    @Override
    public void updateRoomRendering() {
        if(homeGroup!=null) {
            homeGroup.updateBgSettings();
        }
    }

    @Override
    public void onNewRoomGroups(List<RoomGroupCG> roomGroups, boolean reaquire) {
        // New room groups are forwarded unconditionally, with reaquire passed through.
        // onNewSearchedRoomGroups below always passes true in its place.
        roomListTilesFragment.onNewRoomGroups(roomGroups, reaquire);
    }

    @Override
    public void onNewSearchedRoomGroups(List<RoomGroupCG> roomGroups) {
        roomListTilesFragment.onNewSearchedRoomGroups(roomGroups, true);
    }

    @Override
    public void onCustomRoomGroupAllList(List<RoomGroupCG> customList, boolean reaquire){
        // Custom room lists, both the full list and the per-owner list, are dropped while the
        // tiles fragment is not showing.
        if(roomListTilesFragment!=null && (roomListTilesFragment.fullyOpen || roomListTilesFragment.opening)) {
            roomListTilesFragment.onNewCustomAllRoomGroups(customList, reaquire);
        }
    }

    @Override
    public void onCustomRoomGroupByOwnerList(List<RoomGroupCG> customList, boolean reaquire){
        if(roomListTilesFragment!=null && (roomListTilesFragment.fullyOpen || roomListTilesFragment.opening)){
            roomListTilesFragment.onNewCustomOwnerRoomGroups(customList, reaquire);
        }
    }

    @Override
    public void updateRoomPopupRooms(RoomGroupCG roomGroup, List<RoomCG> rooms, String threadName){
        // rooms and threadName go to the room group popup with false as the third argument, and
        // only while that popup is showing.
        if(roomGroupFragment!=null && (roomGroupFragment.fullyOpen || roomGroupFragment.opening)) {
            roomGroupFragment.onNewRooms(rooms, threadName, false);
        }
    }

    @Override
    public void onDefaultCharmItemBgPfPathsReceived(){
        // The three focus fragments are checked independently, so every one of them that is
        // showing gets the notification.
        if(shopUserCharmFocusFragment!=null && (shopUserCharmFocusFragment.fullyOpen || shopUserCharmFocusFragment.opening)){
            shopUserCharmFocusFragment.onDefaultCharmItemBgPfPathsReceived();
        }

        if(shopItemFocusFragment!=null && (shopItemFocusFragment.fullyOpen || shopItemFocusFragment.opening)){
            shopItemFocusFragment.onDefaultCharmItemBgPfPathsReceived();
        }

        if(charmItemFocusFragment!=null && (charmItemFocusFragment.fullyOpen || charmItemFocusFragment.opening)){
            charmItemFocusFragment.onDefaultCharmItemBgPfPathsReceived();
        }
    }

    @Override
    public void onColorsReceived(List<Color> colors, String title){
        SmartLog.logMethod();

        // title is compared by equals, so it must not be null. Only these seven ColorTarget names
        // are forwarded. Example: a title of VIP_CHAT reaches an open selector, while the name of
        // any other ColorTarget is ignored even when the selector is open.
        if(title.equals(ColorTarget.VIP_USERNAME.name())
                || title.equals(ColorTarget.VIP_USERNAME_PROFILE.name())
                || title.equals(ColorTarget.VIP_CHAT.name())
                || title.equals(ColorTarget.VIP_PM_BOX.name())
                || title.equals(ColorTarget.VIP_AURA.name())
                || title.equals(ColorTarget.VIP_BOARD_POST_BOX.name())
                || title.equals(ColorTarget.CHARM_FX_COLOR.name())){

            if(colorSelectorFragment!=null && (colorSelectorFragment.opening || colorSelectorFragment.fullyOpen)) {
                colorSelectorFragment.onColorsReceived(colors, title);
            }
        }
    }

    @Override
    public void openColorSelector(String title, AssetProviderBase.ColorTarget target){
        // Returns silently before init. Otherwise the target is set and the selector opens with no
        // prompt, since COLOR_SELECTOR is neither MESSAGES nor CHAT.
        if(colorSelectorFragment==null){
            return;
        }

        colorSelectorFragment.setTarget(title, target);
        openFragment(FragmentStateType.COLOR_SELECTOR, false);
    }

    @Override
    public void onBadgesReceived(ISFSObject packet){
        SmartLog.logMethod();
        // The badge packet is handed over only while the selector is opening or fully open;
        // otherwise it is discarded.
        if(vipBadgeSelectorFragment!=null){
            if(vipBadgeSelectorFragment.opening || vipBadgeSelectorFragment.fullyOpen){
                vipBadgeSelectorFragment.onPacketReceived(packet);
            }
        }
    }

    @Override
    public void onProfileBordersReceived(ISFSObject packet){
        SmartLog.logMethod();
        // Profile border packets follow the same rule: they are passed on only while the border
        // selector is showing.
        if(vipProfileBorderSelectorFragment!=null){
            if(vipProfileBorderSelectorFragment.opening || vipProfileBorderSelectorFragment.fullyOpen){
                vipProfileBorderSelectorFragment.onPacketReceived(packet);
            }
        }
    }

    @Override
    public void onVipPopupItemsReceived(List<StorePurchasable> items, VipBadgeImage badgeDrawable){
        // Items and the badge drawable are delivered only while the VIP popup is showing, so a
        // response that arrives after the popup closes is ignored.
        if(vipPopupFragment!=null){
            if(vipPopupFragment.opening || vipPopupFragment.fullyOpen){
                vipPopupFragment.onVipPopupItemsReceived(items, badgeDrawable);
            }
        }
    }

    @Override
    public void onVipGiftPopupItemsReceived(List<StorePurchasable> items, VipBadgeImage badgeDrawable){
        if(vipGiftFragment!=null){
            if(vipGiftFragment.opening || vipGiftFragment.fullyOpen){
                vipGiftFragment.onVipPopupItemsReceived(items, badgeDrawable);
            }
        }
    }

    @Override
    public void refreshVipUiPrices(){
        SmartLog.log("billing4 GameProvider refreshVipUiPrices");
        // Both VIP popups rebuild their price labels if they are showing, so new prices appear
        // without reopening them.
        if(vipGiftFragment!=null){
            if(vipGiftFragment.fullyOpen || vipGiftFragment.opening){
                vipGiftFragment.initPriceLabels();
            }
        }

        if(vipPopupFragment!=null){
            if(vipPopupFragment.fullyOpen || vipPopupFragment.opening){
                vipPopupFragment.initPriceLabels();
            }
        }
    }

    @Override
    public void onAvatarInfoGottenSelf(){
        SmartLog.logMethod();
        if(profileFragment!=null){
            if(profileFragment.fullyOpen || profileFragment.opening){

                // The avatar is reloaded only when the open profile is the user's own. This is
                // decided by comparing focusUser to the self object by reference.
                if(engine.state.focusUser == engine.initializer.getSelf()) {
                    profileFragment.reloadAvatar();
                }
            }
        }
    }

    @Override
    public void displayPermissionHelpPopup() {
        SmartLog.log("Permissions F");
        // The open is posted to the rendering thread. If it fails, the error is logged and an
        // alert carrying the exception message is shown.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    if (permissionsHelpFragment != null) {
                        openFragment(FragmentStateType.PERMISSIONS_DIRECTIONS, false);
                    }
                }catch (Exception e){
                    SmartLog.logError("GameProvider updateRoomHeaderLabel catch-all", e);
                    engine.alertManager.alert("Error popup: "+e.getMessage());
                }
            }
        });
    }

    @Override
    public void deliverPopupWarning(String message) {
        // The message and the warning type are stored before GENERAL is opened, so they are
        // already in place when that fragment opens.
        engine.fragmentManager.setGeneralFramentMessage(message);
        engine.fragmentManager.setGeneralFragmentType(GeneralFragmentStateType.GENERAL_WARNING);
        engine.game.openFragment(FragmentStateType.GENERAL, false);
    }

    @Override
    public void notifyNewPostFragmentOfPic() {
        // The three pic notifications go straight to their fragments without a null or visibility
        // check.
        newPostFragment.onPicSelected();
    }

    @Override
    public void notifyNewThreadFragmentOfPic() {
        newThreadFragment.onPicSelected();
    }

    @Override
    public void notifyNewResponseFragmentOfPic() {
        newResposneFragment.onPicSelected();
    }

    @Override
    public void onSubmitPostSuccess() {
        // The wall overview is updated before the new-post fragment is told its post is done. A
        // successful thread submission notifies only the new-thread fragment.
        wallOverviewFragment.onSubmitPostSuccess();
        newPostFragment.addingPostDone();
    }

    @Override
    public void onSubmitThreadSuccess() {
        newThreadFragment.addingThreadDone();
    }

    @Override
    public void onSubmitResponseSuccess() {
        wallOverviewFragment.onSubmitResponseSuccess();
        newResposneFragment.addingResponseDone();
    }

    @Override
    public void onThreadClicked(WallThread thread, float x, float y, float w, float h) {
        try {
            // The focus thread is set on the wall manager before the overview handles the click,
            // so it is already set by the time the click is processed. The bounds locate the
            // clicked card.
            engine.wallManager.setFocusWallThread(thread);
            wallOverviewFragment.onThreadClicked(thread, x, y, w, h);

        } catch (Exception e){
            SmartLog.logError("GameProvider onThreadClicked()", e);
        }

    }

    @Override
    public void userPickedForPrivateMessage(UserCG user) {
        // When the messages fragment is not showing, the pick is ignored entirely, including the
        // focus-user update.
        if(privateMessagesFragment.fullyOpen || privateMessagesFragment.opening){
            engine.state.setFocusUser(user);
            privateMessagesFragment.userPickedForPrivateMessage(user);
        }

    }

    @Override
    public void viewThread(){
        wallOverviewFragment.viewThread(0);
    }

    @Override
    public void userPickedForVipGift(UserCG user) {
        // Any open friend picker is closed first. The chosen user is then stored on the gift popup
        // before VIP_GIFT opens, and nothing happens before init creates the picker.
        if(vipGiftFriendsFragment!=null){
            if(vipGiftFriendsFragment.opening || vipGiftFriendsFragment.fullyOpen) {
                vipGiftFriendsFragment.close();
            }

            vipGiftFragment.setGiftUser(user);
            openFragment(FragmentStateType.VIP_GIFT, false);
        }
    }

    @Override
    public void onSearchedUsersFound(List<UserCG> searchedUsersFound) {
        try {
            // Only the first showing fragment, in the order VIP gift friends, friends, shop gift
            // friends, receives the results. If two are open, the later ones get nothing.
            if (vipGiftFriendsFragment.opening || vipGiftFriendsFragment.fullyOpen) {
                vipGiftFriendsFragment.onSearchedUsersFound(searchedUsersFound);
            } else if (friendsFragment.opening || friendsFragment.fullyOpen) {
                friendsFragment.onSearchedUsersFound(searchedUsersFound);
            } else if (shopGiftFriendsFragment.opening || shopGiftFriendsFragment.fullyOpen) {
                shopGiftFriendsFragment.onSearchedUsersFound(searchedUsersFound);
            }
        } catch (Exception e){
            SmartLog.logError("GameProvider onSearchedUsersFound()", e);
        }
    }

    @Override
    public void refreshOpenProfile() {
        FragmentBase fragment = profileFragment;
        // The open profile is reloaded in place. When the profile is closed, the call does
        // nothing.
        if(fragment!=null && (fragment.opening || fragment.fullyOpen)) {

            profileFragment.loadContents();
        }
    }

    @Override
    public void onSlotCapsulesUpdated(){
        ShopOverviewFragment frag = shopOverviewFragment;
        // These four shop overview callbacks share one pattern: each updates the overview only
        // while it is opening or fully open.
        if(frag!=null && (frag.fullyOpen || frag.opening)){
            ((ShopOverviewFragment)frag).onSlotCapsulesUpdated();
        }
    }

    @Override
    public void onFeaturedShopMachinesUpdated(){
        ShopOverviewFragment frag = shopOverviewFragment;
        if(frag!=null && (frag.fullyOpen || frag.opening)){
            ((ShopOverviewFragment)frag).updateShopMachines();
        }
    }

    @Override
    public void onCurrencyCountUpdated(){
        ShopOverviewFragment frag = shopOverviewFragment;
        if(frag!=null && (frag.fullyOpen || frag.opening)){
            ((ShopOverviewFragment)frag).updateCurrencyCounts();
        }
    }

    @Override
    public void reloadShopOverviewStats(){
        ShopOverviewFragment frag = shopOverviewFragment;
        if(frag!=null && (frag.fullyOpen || frag.opening)){
            ((ShopOverviewFragment)frag).reloadShopOverviewStats();
        }
    }

    @Override
    public void onShopInternalProductsReceived(List<InternalCurrencyPurchasableWrapper> products){
        ShopRefillFragment shopRefillFragment = this.shopRefillFragment;
        // The local copy shadows the field. Product lists reach the refill fragment only while it
        // is showing.
        if(shopRefillFragment!=null && (shopRefillFragment.opening || shopRefillFragment.fullyOpen)){
            shopRefillFragment.onInternalProductsReceived(products);
        }
    }

    @Override
    public void onShopCurrencyProductsReceived(List<StorePurchasable> products){
        ShopRefillFragment shopRefillFragment = this.shopRefillFragment;
        if(shopRefillFragment!=null && (shopRefillFragment.opening || shopRefillFragment.fullyOpen)){
            shopRefillFragment.onProductsReceived(products);
        }
    }

    @Override
    public void onGalleryPermissionRequestGranted(boolean gained){
        SmartLog.log("GameProvider onGalleryPermissionRequestGranted()");

        // The user sees a localized toast on denial, and the asset cacher is told the result in
        // both cases.
        if(!gained) {
            engine.alertManager.alert(engine.languageManager.getLang("TOAST_GALLERY_PERMISSION_DENIED"));
        }

        engine.assetCacher.onGalleryPermissionsResult(gained);
    }

    @Override
    public void onCapsuleOpened(List<CapsuleCard> caps){
        // The fragment is opened before the cards are handed over. There is no visibility check,
        // so the cards are delivered whether or not it was already open.
        openFragment(FragmentStateType.CHARMS_FROM_CAPSULE, false);
        ShopCapsuleToCharmsFragment capFrag = shopCapsuleToCharmsFragment;
        capFrag.onCharmsGotten(caps);
    }

    @Override
    public void onPurchaseSuccessful(){
        // Only popups that are fully open are closed. One still in its opening phase is left as it
        // is.
        if(vipGiftFragment!=null && vipGiftFragment.fullyOpen){
            vipGiftFragment.close();
        }

        if(vipGiftFriendsFragment!=null && vipGiftFriendsFragment.fullyOpen){
            vipGiftFriendsFragment.close();
        }

        if(vipPopupFragment!=null && vipPopupFragment.fullyOpen){
            vipPopupFragment.close();
        }
    }

    @Override
    public void reloadWall() {
        // The wall is reloaded only while the overview is showing.
        if(wallOverviewFragment!=null && (wallOverviewFragment.fullyOpen || wallOverviewFragment.opening)){
            wallOverviewFragment.reloadWallFromBlock();
        }
    }

    @Override
    public void onSearchedCharmsFound(List<UserCharm> searchedCharms) {
        // Search results are forwarded only while the store manager's
        // charmTableCollectionListening flag is set and the collection fragment is showing. The
        // item search below applies the same two conditions.
        if(engine.storeManager.charmTableCollectionListening) {
            ShopCollectionFragment frag = shopCollectionFragment;
            if (frag != null && (frag.fullyOpen || frag.opening)) {
                frag.onNewSearchedCharms(searchedCharms, true);
            }
        }
    }

    @Override
    public void onSearchedItemsFound(List<UserItem> searchedItems) {
        if(engine.storeManager.charmTableCollectionListening) {
            ShopCollectionFragment frag = shopCollectionFragment;
            if (frag != null && (frag.fullyOpen || frag.opening)) {
                frag.onNewSearchedItems(searchedItems, true);
            }
        }
    }

    @Override
    public void onEmailGotFromAccountPicker(String email){
        // The email is always stored on the connection manager. The login groups are notified only
        // on the LOGIN_TYPE or LOGIN_MAIN screen, and both are notified when they exist.
        engine.connectionManager.setDeviceEmail(email);
        if(engine.state.stateType == EngineStateType.LOGIN_TYPE || engine.state.stateType == EngineStateType.LOGIN_MAIN) {
            if(loginTypeGroup!=null) {
                loginTypeGroup.onEmailGotFromAccountPicker();
            }

            if(loginExistingGroup!=null) {
                loginExistingGroup.onEmailGotFromAccountPicker();
            }
        }
    }

    @Override
    public void onPwResetTokenReceived(String token){
        // Only whether the token is null is logged, never its value.
        SmartLog.log("GameProvider onPwResetTokenReceived (token==null): "+(token==null));
        if(resetPasswordTokenGroup!=null){
            resetPasswordTokenGroup.updateToken(token);
        } else {
            SmartLog.log("GameProvider ERROR resetPasswordTokenGroup NULL");
        }
    }

    @Override
    public void onPasswordTokenChecked(){
        // The move to the new-password screen happens only if the user is still on the token
        // screen when the check completes.
        if(engine.state.stateType == EngineStateType.RESET_PASSWORD_TOKEN){
            engine.transitionManager.transitionTo(EngineStateType.RESET_PASSWORD_NEW_PW, false);
        }
    }

    @Override
    public void setUsernameAvailability(String username, boolean available) {
        // Both screens are updated whatever the current screen is, each with true as the third
        // argument.
        usernameSelectionGroup.setUsernameAvailability(username, available, true);
        loginTypeGroup.setUsernameAvailability(username, available, true);
    }

    @Override
    public void onAccountEmailReceived(String email) {

        // The account email reaches the email changer only while it is showing.
        if(emailChangerFragment!=null && (emailChangerFragment.fullyOpen || emailChangerFragment.opening)){
            emailChangerFragment.onEmailReceived(email);
        }
    }

    @Override
    public void updateUserModReportView(){
        // The user report view and the board report view below are each refreshed only while their
        // fragment is showing.
        if(reportModFragment!=null && (reportModFragment.fullyOpen || reportModFragment.opening)){
            reportModFragment.updateUserModReportView();
        }
    }

    @Override
    public void updateBoardModReportView(boolean contentHidden, boolean picHidden){
        if(reportModBoardFragment!=null && (reportModBoardFragment.fullyOpen || reportModBoardFragment.opening)){
            reportModBoardFragment.updateBoardModReportView(contentHidden, picHidden);
        }
    }

    @Override
    public float getDefaultAvatarWidth() {
        // Returns 0 before init has created homeGroup. After that, the value is the home stage's
        // avatar size.
        if(homeGroup==null){
            return 0;
        }

        return homeGroup.getHomeStage().getAvSize();
    }

    @Override
    public void onRequiredPermissionsAgreed() {
        // The connection manager hears about the agreement first. Then only the login-flow group
        // matching the current state is notified; each check compares against a different state,
        // so at most one group is called.
        engine.connectionManager.onPermissionsAgreed();

        if(engine.state.stateType == EngineController.EngineStateType.LOGIN_MAIN){
            if(loginMainGroup!=null) {
                loginMainGroup.onPermissionsAgreed();
            }
        }
        if(engine.state.stateType == EngineStateType.LOGIN_EXISTING){
            if(loginExistingGroup!=null) {
                loginExistingGroup.onPermissionsAgreed();
            }
        }

        if(engine.state.stateType == EngineStateType.AVATAR_BIRTHDAY){
            if(avatarBirthdayGroup!=null) {
                avatarBirthdayGroup.onPermissionsAgreed();
            }
        }

        if(engine.state.stateType == EngineStateType.LOGIN_TYPE){
            if(loginTypeGroup!=null) {
                loginTypeGroup.onPermissionsAgreed();
            }
        }
    }

    @Override
    public void onAvatarUpdated(UserCG user){
        // An open profile is fully reloaded on an avatar update.
        if(profileFragment!=null && (profileFragment.fullyOpen || profileFragment.opening)){
            profileFragment.loadContents();
        }
    }

    @Override
    public void onUserItemsGot(List<UserItem> items, boolean append){
        // The collection and drilldown fragments are checked independently, and each passes the
        // append flag through unchanged.
        if(shopCollectionFragment!=null && (shopCollectionFragment.fullyOpen || shopCollectionFragment.opening)){
            shopCollectionFragment.onNewUserItems(items, append);
        }

        if(shopCollectionDrilldownFragment!=null && (shopCollectionDrilldownFragment.fullyOpen || shopCollectionDrilldownFragment.opening)){
            shopCollectionDrilldownFragment.onNewUserItems(items, append);
        }
    }

    @Override
    public void onUserCharmsGot(List<UserCharm> charms, boolean append) {
        // The listening flags are read from the store manager on every call.
        // charmTableCollectionListening gates the collection and drilldown fragments, while
        // charmTableSelectorMainListening gates the main-charm selector.
        if(engine.storeManager.charmTableCollectionListening) {
            if(shopCollectionFragment!=null && (shopCollectionFragment.fullyOpen || shopCollectionFragment.opening)){
                shopCollectionFragment.onNewUserCharms(charms, append);
            }
        }

        if(engine.storeManager.charmTableCollectionListening) {
            if(shopCollectionDrilldownFragment!=null && (shopCollectionDrilldownFragment.fullyOpen || shopCollectionDrilldownFragment.opening)){
                shopCollectionDrilldownFragment.onNewUserCharms(charms, append);
            }
        }

        if(engine.storeManager.charmTableSelectorMainListening) {
            if(shopSelectMainCharmFragment!=null && (shopSelectMainCharmFragment.fullyOpen || shopSelectMainCharmFragment.opening)){
                shopSelectMainCharmFragment.onNewUserCharms(charms, append);
            }
        }
    }

    @Override
    public void refreshFocusCharm() {
        // The charm focus fragment and the achievements fragment each schedule a refresh if they
        // are showing.
        ShopUserCharmFocusFragment frag = shopUserCharmFocusFragment;
        if(frag!=null && (frag.fullyOpen || frag.opening)) {
            frag.scheduleFocusCharmRefresh();
        }

        AchievementsFragment achFrag = achievementsFragment;
        if(achFrag!=null && (achFrag.fullyOpen || achFrag.opening)){
            achFrag.scheduleFocusCharmRefresh();
        }

    }

    @Override
    public void refreshFocusItem() {
        ShopItemFocusFragment frag = shopItemFocusFragment;
        // For the item focus fragment, the refresh goes through its refreshFocusCharm method.
        if(frag!=null && (frag.fullyOpen || frag.opening)) {
            frag.refreshFocusCharm();
        }
    }

    @Override
    public void refreshFocusCharmItem(){
        CharmItemFocusFragment frag = charmItemFocusFragment;
        if(frag!=null && (frag.fullyOpen || frag.opening)) {
            frag.refreshItemInfo();
        }
    }

    @Override
    public void onAchievementsRefreshed(){
        // Achievement metrics are refreshed only while that fragment is showing.
        AchievementsFragment frag = achievementsFragment;
        if(frag!=null && (frag.fullyOpen || frag.opening)) {
            frag.refreshMetrics();
        }
    }

    @Override
    public void onWallPostClicked(WallPost post){
        // The order is: clear the running animation, ask the overview for the post's thread, set
        // the wall manager's room group, post and thread focus, then move to the WALL screen. The
        // room group is looked up by the post's wall id.
        clearAnimThread();
        wallOverviewFragment.viewThread(post.getId());

        engine.wallManager.setFocusRoomGroup(engine.roomManager.getRoomGroup(post.getThread().getWall().getId()));
        engine.wallManager.setFocusWallPost(post);
        engine.wallManager.setFocusWallThread(post.getThread());

        engine.transitionManager.transitionTo(EngineStateType.WALL, false);
    }

    @Override
    public void onWallResponseClicked(SlideBase postPage, WallResponse response){
        // Same sequence as for a post click, plus a scheduled opening of the first post on the
        // next fetch, so the responding post opens once its thread loads.
        clearAnimThread();
        wallOverviewFragment.viewThread(response.getPost().getId());
        wallOverviewFragment.scheduleOpeningOfFirstPostInNextGet();

        engine.wallManager.setFocusRoomGroup(engine.roomManager.getRoomGroup(response.getPost().getThread().getWall().getId()));
        engine.wallManager.setFocusWallPost(response.getPost());
        engine.wallManager.setFocusWallThread(response.getPost().getThread());

        engine.transitionManager.transitionTo(EngineStateType.WALL, false);
    }

    @Override
    public void clearWallCardTable() {
        // This and the next two methods delegate straight to the wall overview without a
        // visibility check.
        wallOverviewFragment.clearWallCardTable();
    }

    @Override
    public void clearAnimThread() {
        wallOverviewFragment.clearAnimThread();
    }

    @Override
    public void resizeCardTable(){
        wallOverviewFragment.resizeCardTable();
    }

    @Override
    public void swirlHilightItemAroundCharm() {
        // The hover fragment schedules its swirl whenever it exists, open or not, while the
        // collection reloads its items only when showing.
        CharmHoverAnimFragment frag = charmHoverAnimFragment;
        if(frag!=null){
            frag.scheduleHighlightItemSwirl();
        }

        ShopCollectionFragment collectionFrag = shopCollectionFragment;
        if(collectionFrag!=null && (collectionFrag.opening || collectionFrag.fullyOpen)){
            collectionFrag.reloadItems();
        }
    }

    @Override
    public void scheduleFriendListRefresh() {
        // The refresh is scheduled only while the friends fragment is showing.
        FriendsFragment friendsCheck = friendsFragment;
        if(friendsCheck!=null && (friendsCheck.fullyOpen || friendsCheck.opening)) {
            friendsFragment.scheduleFriendListRefresh();
        }
    }

    @Override
    public void onModRoomUserList(List<UserCG> users, RoomGroupCG room, String title) {
        // Room user lists for moderation go to the mod overview only while it is showing.
        ModOverviewFragment check = modOverviewFragment;
        if(check!=null && (check.fullyOpen || check.opening)){
            modOverviewFragment.onRoomModUsers(users, room, title);
        }
    }

    @Override
    public void onBoardModActionsReceived(List<SlideBase> slides, boolean clearCurrent) {
        ModOverviewFragment check = modOverviewFragment;
        if(check!=null && (check.fullyOpen || check.opening)){

            check.onBoardModActions(slides, clearCurrent);
        }
    }

    @Override
    public void onUserModHistoryReceived(List<SlideBase> slides, boolean clearCurrent) {

        ModUserHistoryFragment check = modUserHistoryFragment;
        if(check!=null && (check.fullyOpen || check.opening)){

            check.onUserModActions(slides, clearCurrent);
        }
    }

    @Override
    public void onUserModActionsReceived(List<SlideBase> slides, boolean clearCurrent) {
        ModOverviewFragment check = modOverviewFragment;
        if(check!=null && (check.fullyOpen || check.opening)){
            check.onUserModActions(slides, clearCurrent);
        }
    }

    @Override
    public void setMuteReason(String reason) {
        // The reason is passed to each of the three moderation fragments that is showing, so more
        // than one can receive it.
        MuteModFragment check = muteModFragment;
        if(check!=null && (check.fullyOpen || check.opening)){
            check.setMuteReason(reason);
        }

        ModDisableBioFragment check2 = modDisableBioFragment;
        if(check2!=null && (check2.fullyOpen || check2.opening)){
            check2.setMuteReason(reason);
        }

        ModDisableUploadFragment check3 = modDisableUploadFragment;
        if(check3!=null && (check3.fullyOpen || check3.opening)){
            check3.setMuteReason(reason);
        }
    }

    @Override
    public void onFavThreadPosts(List<WallPost> posts){
        // Wall data callbacks from here through onNewWallThreads forward to the overview with no
        // visibility check.
        WallOverviewFragment frag = wallOverviewFragment;
        frag.onFavThreadPosts(posts);
    }

    @Override
    public void onNewThreadPosts(List<WallPost> posts, boolean clearCurrent) {
        WallOverviewFragment frag = wallOverviewFragment;
        frag.onNewThreadPosts(posts, clearCurrent);
    }

    @Override
    public void onNewPostResponses(List<WallResponse> responses){
        WallOverviewFragment frag = wallOverviewFragment;
        frag.onNewPostResponses(responses);
    }

    @Override
    public void onFavWallThreads(List<WallThread> threads, boolean append){
        WallOverviewFragment frag = wallOverviewFragment;
        frag.onFavWallThreads(threads, append);
    }

    @Override
    public void onNewWallThreads(List<WallThread> threads, boolean append) {
        WallOverviewFragment frag = wallOverviewFragment;
        frag.onNewWallThreads(threads, append);
    }

    @Override
    public void onNewUserCreatedWallThreads(List<WallThread> threads, boolean append) {
        // Threads the user created reach the profile only while it is showing.
        ProfileFragment frag = profileFragment;
        if(frag!=null && (frag.opening || frag.fullyOpen)){
            profileFragment.onUserCreatedWallThreadsReceived(threads, append);
        }
    }

    @Override
    public void roomLikingUpdatedInPopup(RoomGroupCG room){
        // Room like updates are applied to the tiles only while that fragment is showing.
        if(roomListTilesFragment!=null && (roomListTilesFragment.fullyOpen || roomListTilesFragment.opening)){
            roomListTilesFragment.onRoomLiked(room);
        }
    }

    @Override
    public void onMachinePreviewGot(List<ScrollingCacheableWrapper> wrappers, boolean append) {
        // Preview cacheables reach the machine preview only while it is showing, with append
        // passed through.
        ShopPreviewMachineFragment frag = shopPreviewMachineFragment;
        if(frag!=null && (frag.fullyOpen || frag.opening)){
            frag.onNewPreviewCacheables(wrappers, append);
        }
    }

    @Override
    public void OnEditRoomBgListReceived(List<GenericCacheableImage> images, List<Integer> imageIds) {
        // Background image lists and their ids go to the room tiles fragment only while it is
        // showing.
        RoomListTilesFragment check = roomListTilesFragment;
        if(check!=null && (check.fullyOpen || check.opening)){
            check.OnEditRoomBgListReceived(images, imageIds);
        }
    }

    @Override
    public void setBackgroundColor(Color color){
        defaultBackgroundColor = color;
    }

    @Override
    public void openProfile() {
        // The profile opens through the fragment manager directly, bypassing openFragment and its
        // reminder and interstitial checks.
        FragmentBase profileFragment = this.profileFragment;
        engine.fragmentManager.openFragment(profileFragment);
    }

    @Override
    public boolean getShouldShowStickyPic() {
        return wallOverviewFragment.getShouldSlideShowStickyPic();
    }

    @Override
    public void onFeedSettingsSynced(){
        // Errors from syncing feed settings are logged and not passed to the caller.
        try {
            wallSettingsFragment.onFeedSettingsSynced();
        } catch (Exception e){
            SmartLog.logError("GameProvider onFeedSettingsSynced()", e);
        }
    }

    @Override
    public void reloadChatFrag(){
        chatFragment.loadContents();
    }

    @Override
    public void onResume(){

        // The refresh runs only between initHomeScreen and the next sign-out.
        if(homescreenInitialized) {
            engine.netManager.checkForUpdateBubbles();
            engine.actionResolver.queryInventoryFromCore();
        }
    }

    @Override
    public void onEditRoomGroupClicked(RoomGroupCG room){
        // Edit clicks are forwarded only while the tiles fragment is showing.
        if(roomListTilesFragment!=null && (roomListTilesFragment.fullyOpen || roomListTilesFragment.opening)) {
            roomListTilesFragment.onEditRoomClicked(room);
        }
    }

    @Override
    public void onShopBgAssetsGot(List<ScrollingCacheableWrapper> cacheables, boolean clearOld) {
        SelectCharmBgFragment frag = selectCharmBgFragment;
        if(frag!=null && (frag.opening || frag.fullyOpen)){
            frag.onNewCacheables(cacheables, clearOld);
        }
    }

    @Override
    public void onShopCharmAuraColorsGot(List<ScrollingCacheableWrapper> cacheables, boolean clearOld) {
        SelectCharmAuraColorFragment frag = selectCharmAuraColorFragment;
        if (frag != null && (frag.opening || frag.fullyOpen)) {
            frag.onNewCacheables(cacheables, clearOld);
        }
    }

    @Override
    public void onShopPlatformAssetsGot(List<ScrollingCacheableWrapper> cacheables, boolean clearOld) {
        SelectCharmPlatformFragment frag = selectCharmPlatformFragment;
        if(frag!=null && (frag.opening || frag.fullyOpen)){
            frag.onNewCacheables(cacheables, clearOld);
        }
    }

    @Override
    public void expandFavBoardsOnLeftMenu() {
        leftMenuBoardFragment.expandFavs();
    }

    @Override
    public void expandLastBoardsOnLeftMenu() {
        leftMenuBoardFragment.expandLast();
    }

    @Override
    public void feedSlidesCallback(int currentFeedSlides){
        feedFragment.feedGotten = true;
        if(currentFeedSlides>0){
            feedFragment.noTiles = false;
        } else {
            feedFragment.noTiles = true;
        }
    }

    @Override
    public void setPostsGetPending(boolean b) {
        // The pending flag is set only once init has created the overview.
        if(wallOverviewFragment!=null) {
            wallOverviewFragment.setThreadPostsPending(b);
        }
    }

    @Override
    public void onNewMessage(PrivateMessage pm){
        try {
            // A new message skips the floating popover when the messages fragment shows tab3 for
            // the same conversation. An exception in this check is logged, and the method falls
            // through to the popover.
            if ((privateMessagesFragment.fullyOpen || privateMessagesFragment.opening) &&
                    privateMessagesFragment.getFocusTab() == privateMessagesFragment.tab3) {
                // The counterpart is the other side of the message. If self sends to B, it is the
                // recipient B; if B sends to self, it is the sender B. The comparison is by object
                // reference.
                UserCG focusUser = pm.getFromUser()==engine.initializer.getSelf() ? (UserCG) pm.getToUser() : (UserCG) pm.getFromUser();
                if (engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser() == focusUser) {
                    return;
                }
            }
        } catch (Exception e){
            SmartLog.logError("GameProvider onNewMessage", e);
        }

        // hasBeenFloated marks the message once it is shown, so a repeat call for the same message
        // does not float it again.
        if(engine.popoverManager!=null && !pm.hasBeenFloated()) {
            engine.popoverManager.newMessage(pm);
            pm.setHasBeenFloated(true);
        }
    }

    @Override
    public void addPrivateMessage(PrivateMessage pm) {
        SmartLog.log("GameProvider addPrivateMessage() "+pm.getFromUser().username, SmartLog.LogFocus.PM);
        // A message is appended only when the fragment is showing, tab3 is focused, and the focus
        // thread's counterpart is the same object as the message's counterpart. Otherwise nothing
        // is added here.
        if(privateMessagesFragment.fullyOpen || privateMessagesFragment.opening) {
            SmartLog.log("GameProvider addPrivateMessage() messagesFragment is open(ing)");
            if(privateMessagesFragment.getFocusTab() == privateMessagesFragment.tab3) {
                SmartLog.log("GameProvider addPrivateMessage() messagesFragment is on tab 3, message tab");
                UserCG messagingUser = pm.getFromUser() == engine.initializer.getSelf() ? (UserCG) pm.getToUser() : (UserCG) pm.getFromUser();
                if (engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser() == messagingUser) {
                    privateMessagesFragment.addPrivateMessage(pm, messagingUser);
                }
            }
        }
    }

    @Override
    public void addChatMessage(ChatMessage chatMessage) {
        // Chat messages go straight to the chat fragment with no visibility check.
        chatFragment.addChatMessage(chatMessage);
    }

    @Override
    public void onPrivateMessagesDisabled() {
        // Each of the two fragments that is showing gets open(true) again, while onUserResetsLang
        // reopens fragments with open(false).
        if(settingsFragment.opening || settingsFragment.fullyOpen) {
            settingsFragment.open(true);
        }

        if(privateMessagesFragment.opening || privateMessagesFragment.fullyOpen) {
            privateMessagesFragment.open(true);
        }
    }

    @Override
    public void addPrivateMessageBubble(int senderId) {
        boolean threadInFocus = false;
        try {
            // if the thread with this sender is open on the message tab, mark it viewed instead of adding a bubble
            if ((privateMessagesFragment.fullyOpen || privateMessagesFragment.opening) &&
                    privateMessagesFragment.getFocusTab() == privateMessagesFragment.tab3){
                // Here the sender is matched by numeric id, unlike onNewMessage, which compares
                // user objects. If an exception is swallowed, threadInFocus stays false and a
                // bubble is added.
                if(engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUserId() == senderId) {
                    threadInFocus = true;
                }
            }
        } catch (Exception e){
        }

        if(threadInFocus) {
            // When the conversation is already in view, it is marked as viewed and no bubble is
            // added.
            engine.netManager.setUserCorrespondenceViewed(engine.initializer.getUser(senderId));
            return;
        }

        engine.bubbleGuide.privateMessageAdded(senderId);
    }

    @Override
    public void showUpgradePopupRegular(){

        // The upgrade counter is reset before the popup is built, and the charms variant below
        // does the same.
        engine.userPrefs.resetUpgradeCtr();

        int toPop = engine.userPrefs.getWhichUpgradeToShow();

        // A value of 0 selects the first upgrade text. Any other value, for example 1, selects the
        // second.
        if(toPop==0){
            engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_UPGRADE_1"));
        } else {
            engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_UPGRADE_2"));
        }

        engine.fragmentManager.setGeneralFragmentType(GeneralFragmentStateType.UPGRADE_APP);
        engine.game.openFragment(FragmentStateType.GENERAL, false);
    }

    @Override
    public void shopUpgradePopupCharms(){

        engine.userPrefs.resetUpgradeCtr();

        engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_UPGRADE_CHARMS"));

        engine.fragmentManager.setGeneralFragmentType(GeneralFragmentStateType.UPGRADE_APP);
        engine.game.openFragment(FragmentStateType.GENERAL, false);
    }

    @Override
    public void reOpenFragmentIfOpen(FragmentStateType type) {
        // A fragment that is showing is reopened through the fragment manager, which skips
        // openFragment's prompt checks. Types that getFragment maps to null are skipped.
        FragmentBase frag = getFragment(type);
        if(frag!=null && (frag.fullyOpen || frag.opening)){
            engine.fragmentManager.openFragment(frag);
        }
    }

    @Override
    public boolean getShouldSellVip(){
        // Always returns true.
        return true;
    }

    @Override
    public void setFocusPhotoType(AssetCacher.PhotoType type) {
        // The photo type is set with no visibility check, so it is stored whether or not the focus
        // fragment is showing.
        imageFocusFragment.setFocusPhotoType(type);
    }

    @Override
    public void onUserResetsLang() {
        // Every registered screen is re-initialized, whether or not it is showing.
        for(ScreenBase screen : allScreens){
            screen.init();
        }
        for(FragmentBase frag : allFragments){
            // Fragments that were never initialized are skipped, and so is LanguagePickerFragment.
            if(frag.initialized){
                if(!(frag instanceof LanguagePickerFragment)) {
                    // The wall overview gets resetLang and continue, so it is neither
                    // re-initialized nor reopened.
                    if(frag instanceof WallOverviewFragment){
                        ((WallOverviewFragment)frag).resetLang();
                        continue;
                    }

                    frag.init();
                    // Other fragments are re-initialized, and those that were showing are opened
                    // again with open(false) so the rebuilt text appears.
                    if(frag.opening || frag.fullyOpen){
                        frag.open(false);
                    }
                }
            }
        }

        // The right-side menu list is rebuilt first and then updated.
        engine.rightFragment.buildMenuList();
        engine.rightFragment.updateMenuList();

    }

    @Override
    public void goToSMSInviteFriends() {
        try {
            // FRIENDS is opened only if it is not already showing, then tab3 is scheduled in every
            // case.
            if (!friendsFragment.opening && !friendsFragment.fullyOpen) {
                openFragment(FragmentStateType.FRIENDS, false);
            }

            friendsFragment.scheduleTabChange(friendsFragment.tab3);
            friendsFragment.inviteSubTabFacebook = false;
        } catch (Exception e){
            SmartLog.logError("GameProvider goToSMSInviteFriends()", e);
        }
    }

    @Override
    public void goToFacebookInviteFriends() {
        try {
            // As in the SMS path, FRIENDS opens without prompts before tab3 is scheduled.
            if (!friendsFragment.opening && !friendsFragment.fullyOpen) {
                openFragment(FragmentStateType.FRIENDS, false);
            }

            friendsFragment.scheduleTabChange(friendsFragment.tab3);
            friendsFragment.inviteSubTabFacebook = false;
        } catch (Exception e){
            SmartLog.logError("GameProvider goToFacebookInviteFriends()", e);
        }
    }

    @Override
    public void setRulesTitle(String rulesTitle) {
        // A new rules title is applied only while the wall content agreement is showing.
        if(wallContentAgreementFragment!=null && (wallContentAgreementFragment.opening || wallContentAgreementFragment.fullyOpen)){
            wallContentAgreementFragment.setNewTitle(rulesTitle);
        }
    }

    @Override
    public void onAdResized() {
    }

    @Override
    public void doLevelUpCharmEffect() {
        // The level-up effect plays only while the charm focus fragment is showing.
        ShopUserCharmFocusFragment frag = shopUserCharmFocusFragment;
        if(frag!=null && (frag.fullyOpen || frag.opening)){
            frag.doLevelUpCharmEffect();
        }
    }

    @Override
    public void emailAccountCreatedCalleback() {
        // The callback goes to the avatar birthday group without a null check.
        avatarBirthdayGroup.emailAccountCreatedCalleback();
    }

    @Override
    public float getChatHeight() {
        // Uses the chat text field height once the chat fragment exists. Before that, it falls
        // back to 11% of the smaller screen dimension, for example 1080 * 0.11 = 118.8.
        if(chatFragment!=null){
            return chatFragment.getTextFieldHeight();
        }
        return engine.mindim * 0.11f;
    }

    @Override
    public ScreenBase getScreen(EngineStateType type) {
        ScreenBase screen;
        switch (type) {
            case LOGIN_WAIT:
                screen = loginWaitGroup;
                break;

            case LOGIN_MAIN:
                screen = loginMainGroup;
                break;

            case LOGIN_TYPE:
                screen = loginTypeGroup;
                break;

            case LOGIN_EXISTING:
                screen = loginExistingGroup;
                break;

            case HOME:
                screen = homeGroup;
                break;

            case WALL:
                screen = wallGroup;
                break;

            case FEED:
                screen = feedGroup;
                break;

            case AVATAR_BIRTHDAY:
                screen = avatarBirthdayGroup;
                break;

            case USERNAME_SELECTION:
                screen = usernameSelectionGroup;
                break;

            case RESET_PASSWORD_TOKEN:
                screen = resetPasswordTokenGroup;
                break;

            case RESET_PASSWORD_NEW_PW:
                screen = resetPasswordNewPasswordGroup;
                break;

            // Any state without a case here falls back to homeGroup.
            default:
                screen = homeGroup;
                break;
        }
        return screen;
    }

    @Override
    public Color getSelfBorderColor() {
        // Green once init has run.
        return selfBorderColor;
    }

    @Override
    public void goToMainWallTab() {
        try {
            // The tab change and the glare are scheduled whether or not the overview is showing.
            // If it is showing and already on tab1, its contents are reloaded instead of another
            // tab change.
            wallOverviewFragment.scheduleTabChange(wallOverviewFragment.tab1);
            wallOverviewFragment.scheduleTabGlare();
            if(wallOverviewFragment.fullyOpen || wallOverviewFragment.opening){
                if(wallOverviewFragment.getFocusTab() != wallOverviewFragment.tab1){
                    wallOverviewFragment.scheduleTabChange(wallOverviewFragment.tab1);
                } else {
                    wallOverviewFragment.loadContents();
                }
            }
        } catch (Exception e){
            SmartLog.logError("GameProvider goToMainWallTab()", e);
        }
    }

    @Override
    public void notifyOfFirstWallPostRender(WallPost post) {
        // Render notifications for the first and last post go straight to the wall overview.
        wallOverviewFragment.notifyOfFirstPostRender(post);
    }

    @Override
    public void notifyOfLastWallPostRender(WallPost post) {
        wallOverviewFragment.notifyOfLastPostRender(post);
    }

    @Override
    public void onBackPressed() {
        // Back presses are forwarded only once the chat fragment has been initialized.
        if(chatFragment.initialized){
            chatFragment.onBackPressed();
        }
    }

    @Override
    public void onBlockedListGotten() {
        // The blocked list is delivered only while the friends fragment is showing.
        if(friendsFragment!=null && (friendsFragment.fullyOpen || friendsFragment.opening)){
            friendsFragment.onBlockedListGotten();
        }
    }

    @Override
    public void onCardClickedFromBoard(CardBase card) {
        try {
            // The cast assumes a thread card. Any failure is logged, and FRIENDS is still closed
            // afterwards because that call sits outside the try.
            ThreadCard threadCard = (ThreadCard) card;
            engine.wallManager.setFocusWallThread(threadCard.thread);
            wallOverviewFragment.onThreadClicked(threadCard.thread, threadCard.getBounds().x, threadCard.getBounds().y,
                    threadCard.getBounds().width, threadCard.getBounds().height);
        } catch (Exception e){
            SmartLog.logError("GameProvider onCardClickedFromBoard()", e);
        }
        engine.game.closeFragment(FragmentStateType.FRIENDS);
    }

    @Override
    public void onConnectionStatusChanged(ConnectionManager.Status status) {
        // The status value is not used. The header label is refreshed on the render thread, and
        // the null check skips calls made before init.
        if(roomHeaderFragment==null){
            return;
        }
        updateRoomHeaderLabel();
    }

    @Override
    public void onFriendsListGotten() {
        // Unlike search results, the friends list goes to every fragment that is showing, up to
        // four of them.
        if(friendsFragment!=null && (friendsFragment.fullyOpen || friendsFragment.opening)){
            friendsFragment.onFriendsGotten();
        }

        if(privateMessagesFragment!=null && (privateMessagesFragment.fullyOpen || privateMessagesFragment.opening)){
            privateMessagesFragment.onFriendsGotten();
        }

        if(vipGiftFriendsFragment!=null && (vipGiftFriendsFragment.fullyOpen || vipGiftFriendsFragment.opening)){
            vipGiftFriendsFragment.onFriendsGotten();
        }

        if(shopGiftFriendsFragment!=null && (shopGiftFriendsFragment.fullyOpen || shopGiftFriendsFragment.opening)){
            shopGiftFriendsFragment.onFriendsGotten();
        }
    }

    @Override
    public void onInviteFriendsClicked() {
        // Passing true lets the review, invite or interstitial check run on non-desktop devices.
        openFragment(FragmentStateType.FRIENDS, true);
        friendsFragment.scheduleTabChange(friendsFragment.tab3);
    }

    @Override
    public void onMainPermissionsDenied() {
        // The permissions help opens only once the fragment exists.
        if(permissionsHelpFragment!=null){
            openFragment(FragmentStateType.PERMISSIONS_DIRECTIONS, false);
        }
    }

    @Override
    public void onNewFeedSlide(SlideBase slide) {
        // A feed slide is added, and the general feed goal viewed with -1 as its id, only while
        // the feed fragment is showing.
        if(feedFragment.opening || feedFragment.fullyOpen){
            feedFragment.onNewFeedSlide(slide);
            engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.GENERAL_FEED_VIEW, -1);
        }
    }

    @Override
    public void onProfileTermsAgreed() {
        // The agreement is passed on only while the profile is showing.
        if(profileFragment!=null && (profileFragment.opening || profileFragment.fullyOpen)){
            profileFragment.onProfileTermsAgreed();
        }
    }

    @Override
    public void onSendUserPrivateMessageClicked(UserCG user) {
        // The focus thread is set and the thread request sent before the fragment opens. If it is
        // not showing, it goes through the fragment manager and open(false) is then called
        // directly, skipping openFragment's prompts.
        engine.privateMessageManager.setFocusPrivateMessageThread(user.id);
        engine.netManager.getPrivateMessageThread(user);
        if(!privateMessagesFragment.fullyOpen && !privateMessagesFragment.opening){
            engine.fragmentManager.openFragment(privateMessagesFragment);
            privateMessagesFragment.open(false);
        }

        // an existing conversation goes to the message tab, a new one to the user picker tab
        if(engine.privateMessageManager.getMessageThread(user.id).hasMessages()){
            privateMessagesFragment.scheduleTabChange(privateMessagesFragment.tab3);
        } else {
            userPickedForPrivateMessage(user);
            privateMessagesFragment.scheduleTabChange(privateMessagesFragment.tab5);
        }
    }

    @Override
    public void onSendingPrivateMessageFinished() {
        // The sending-done state is cleared only while the messages fragment is showing.
        if(privateMessagesFragment.fullyOpen || privateMessagesFragment.opening){
            privateMessagesFragment.addingPostDone();
        }
    }

    @Override
    public void onUserAgreedToChatTerms() {
        // After the user agrees to the chat terms, the chat fragment validates and submits its
        // message.
        chatFragment.validateAndSubmit();
    }

    @Override
    public void openPMOverview() {
        // MESSAGES opens only if it is not already showing, and tab1 is scheduled in every case.
        if(!privateMessagesFragment.fullyOpen && !privateMessagesFragment.opening){
            openFragment(FragmentStateType.MESSAGES, false);
        }
        privateMessagesFragment.scheduleTabChange(privateMessagesFragment.tab1);
    }

    @Override
    public void openPMThread(int userId) {
        // The bubble guide records the thread as viewed. The focus thread is set before both
        // network requests, and tab3 is scheduled whether or not the fragment was already open.
        engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SPECIFIC_MESSAGE_THREAD, userId);
        Gdx.app.log("GUM", "GameProvider openPMThread 0... ");
        engine.privateMessageManager.setFocusPrivateMessageThread(userId);
        SmartLog.log("GameProvider openPMThread 1... ");
        engine.netManager.getPrivateMessagesOverview();
        SmartLog.log("GameProvider openPMThread 2... ");
        engine.netManager.getPrivateMessageThread(engine.initializer.getUser(userId));
        SmartLog.log("GameProvider openPMThread 3... ");
        SmartLog.log("GameProvider openPMThread opening... ");
        if(!privateMessagesFragment.fullyOpen && !privateMessagesFragment.opening){
            openFragment(FragmentStateType.MESSAGES, false);
        }
        SmartLog.log("GameProvider openPMThread messageFrament null? "+(privateMessagesFragment==null));
        privateMessagesFragment.scheduleTabChange(privateMessagesFragment.tab3);
    }

    @Override
    public void scheduleHideFbButtonLoginExisting() {
        try {
            // Any failure hiding the button is logged.
            loginExistingGroup.hideFbButton();
        } catch (Exception e){
            SmartLog.logError("GameProvider scheduleHideFbButtonLoginExisting()", e);
        }
    }

    @Override
    public void transitionToDailyShopRewardSpinner() {
        // Moves to the daily reward spinner only while the rewards fragment is showing.
        ShopRewardsFragment frag = shopRewardsFragment;
        if(frag!=null && (frag.fullyOpen || frag.opening)){
            frag.transitionToDailyShopRewardSpinner();
        }
    }

    @Override
    public void transitionToEditRoomBgSubtab(RoomGroupCG room) {
        // Switches to the background edit subtab only while the tiles fragment is showing.
        if(roomListTilesFragment!=null && (roomListTilesFragment.fullyOpen || roomListTilesFragment.opening)){
            roomListTilesFragment.transitionToEditRoomBgSubtab(room);
        }
    }

    @Override
    public void updateProfileColors() {
        FragmentBase fragment = profileFragment;
        // Works only while the profile is showing. The cast chain requires its scroller's first
        // pane to hold a SlideProfile as its first slide, and any mismatch or empty list is caught
        // and logged.
        if(fragment!=null && (fragment.opening || fragment.fullyOpen)){
            try {
                // the profile slide is the first slide of the first pane
                ((SlideProfile) ((Pane) fragment.getScroller().getPanes().get(0)).getSlides().get(0)).updateColors();
                profileFragment.getScroller().scheduleUiUpdate();
            } catch (Exception e){
                SmartLog.logError("error", e);
            }
        }
    }
}
