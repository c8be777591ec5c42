/*
 * Gathers the game-side callbacks and queries for engine data. The data covers rooms, wall threads
 * and posts, shop products, charms, private and chat messages, and connection status. The class
 * also holds requests to open screens and fragments and to draw backgrounds and overlays. Apart
 * from getScreen(int), every method here has an empty body or returns null, false or 0, so any
 * behaviour comes from a subclass overriding it. The constructor sets only engine; getScreen(int)
 * is the only method that reads a field.
 */
package com.briradex.engine.interfacing;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.drarora.AssetProvider;
import com.briradex.engine.EngineController;
import com.briradex.engine.StoreManager;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.assets.ScrollingCacheableWrapper;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.CapsuleCard;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.ShopMachine;
import com.briradex.engine.orm.StoreItem;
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
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.briradex.engine.ui.world.GameStage;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.HashMap;
import java.util.List;

public class GameProviderBase {
    /**
     * The only field the constructor sets.
     */
    public EngineController engine;

    /**
     * Starts null; nothing in this class assigns it.
     */
    public AssetProvider assetProvider;

    //Swappable background colour
    public Color backgroundColor;
    /**
     * Starts null, like backgroundColor; setBackgroundColor here leaves both colours untouched.
     */
    public Color defaultBackgroundColor;

    /**
     * Maps Integer keys to store items; starts null.
     */
    HashMap<Integer, StoreItem> storeItems = null;
    /**
     * Read by getScreen(int); it starts null and must be filled before that lookup, otherwise
     * containsKey throws.
     */
    HashMap<Integer, ScreenBase> screens = null;

    /**
     * Stores the engine only; every other field stays null.
     */
    public GameProviderBase(EngineController engine) {
        this.engine = engine;
    }

    /**
     * Returns null here; only the int overload consults screens.
     */
    public ScreenBase getScreen(EngineController.EngineStateType type) {
        return null;
    }

    /**
     * Returns the screen mapped to type, or null when the key is absent; a key mapped to null also
     * yields null.
     */
    public ScreenBase getScreen(int type) {
        if(screens.containsKey(type)){
            return screens.get(type);
        }
        return null;
    }

    public void init(){

    }

    public void initUI() {

    }

    /**
     * Both openFragment overloads, closeFragment, and the reopen and reload hooks below take the
     * engine's fragment type and do nothing in this class.
     */
    public void openFragment(EngineController.FragmentStateType type, boolean hidePrevious) {

    }

    public void openFragment(EngineController.FragmentStateType type, int step, boolean hidePrevious) {

    }

    public void closeFragment(EngineController.FragmentStateType type) {

    }

    public void reOpenFragmentIfOpen(EngineController.FragmentStateType type) {

    }

    public void reloadFragmentContents(EngineController.FragmentStateType type) {

    }

    /**
     * Receives the engine state being transitioned to; no action here.
     */
    public void onScreenTransition(EngineController.EngineStateType type) {

    }

    public void initLoading() {

    }

    public void resize() {

    }

    public void onAvatarUpdated(UserCG self) {

    }

    public void onEmailGotFromAccountPicker(String accEmail) {

    }

    /**
     * False by default, so callers see the home screen as uninitialized unless a subclass
     * overrides this.
     */
    public boolean isHomeScreenInitialized() {
        return false;
    }

    public void initAssetSystems(){

    }

    public void onAdResized() {

    }

    public void initHomeScreen() {

    }

    public void showUpgradePopupRegular() {

    }

    public void onCardClickedFromBoard(CardBase card) {

    }

    public void notifyNewResponseFragmentOfPic() {

    }

    public void notifyNewPostFragmentOfPic() {

    }

    public void onAchievementsRefreshed() {

    }

    /**
     * Null by default; setPendingSignInUsernameField below discards its argument, so nothing is
     * ever returned here.
     */
    public String retrievePendingSignInUsernameField() {
        return null;
    }

    public void setPendingSignInUsernameField(String userName) {

    }

    public void onProfileTermsAgreed(){

    }

    public void onNewUserCreatedWallThreads(List<WallThread> wallThreads, boolean doAdd) {

    }

    public void doLevelUpCharmEffect() {

    }

    public void notifyNewThreadFragmentOfPic() {

    }

    public void onNewSearchedRoomGroups(List<RoomGroupCG> newSearchedRoomGroups) {

    }

    public void onNewRoomGroups(List<RoomGroupCG> newGroups, boolean override) {

    }

    public void onCurrencyCountUpdated() {

    }

    public void deliverPopupWarning(String errorMessage) {

    }

    public void openProfile(){

    }

    public void refreshOpenProfile(){

    }

    public void onWallResponseClicked(SlideBase slide, WallResponse response) {

    }

    public void onSubmitResponseSuccess() {

    }

    public void onSubmitPostSuccess() {

    }

    public void refreshFocusCharm(){

    }

    public void refreshFocusItem(){

    }

    /**
     * Null for every fragment type by default.
     */
    public FragmentBase getFragment(EngineController.FragmentStateType type) {
        return null;
    }

    public void onEditRoomGroupClicked(RoomGroupCG roomGroup) {

    }

    public void onAvatarInfoGottenSelf() {

    }

    public void swirlHilightItemAroundCharm(){

    }

    public void onCapsuleOpened(List<CapsuleCard> capsuleCards) {

    }

    public void onVipGiftPopupItemsReceived(List<StoreManager.StorePurchasable> items, VipBadgeImage vipBadge) {

    }

    public void refreshFocusCharmItem(){

    }

    public void refreshVipUiPrices(){

    }

    public void onWallPostClicked(WallPost wpcg) {

    }

    public void addPrivateMessageBubble(int partnerId) {

    }

    public void onFavWallThreads(List<WallThread> wallThreads, boolean override) {

    }

    public void onBoardModActionsReceived(List<SlideBase> slides, boolean override) {

    }

    public void expandFavBoardsOnLeftMenu() {

    }

    public void onCreateCustomRoomSubmit() {

    }

    public void onCustomRoomGroupAllList(List<RoomGroupCG> rooms, boolean override) {

    }

    public void onCustomRoomGroupByOwnerList(List<RoomGroupCG> rooms, boolean override) {

    }

    public void onNewPostResponses(List<WallResponse> wallResponses) {

    }

    public void onNewFeedSlide(SlideBase slide) {
    }

    public void onModRoomUserList(List<UserCG> users, RoomGroupCG roomGroupCG, String type) {

    }

    public void onUserItemsGot(List<UserItem> newItems, boolean graphicTouch){

    }

    public void onUserCharmsGot(List<UserCharm> newCharms, boolean graphicTouch){

    }

    public void onShopInternalProductsReceived(List<StoreManager.InternalCurrencyPurchasableWrapper> items){

    }
    public void onShopCharmAuraColorsGot(List<ScrollingCacheableWrapper> items, boolean tryCache){

    }
    public void onShopCurrencyProductsReceived(List<StoreManager.StorePurchasable> products){

    }
    public void onVipPopupItemsReceived(List<StoreManager.StorePurchasable> vipUpgradeProducts, VipBadgeImage vipBadgeImage) {

    }

    public void onSearchedCharmsFound(List<UserCharm> charms) {

    }

    public void onSearchedUsersFound(List<UserCG> users) {

    }

    public void onSearchedItemsFound(List<UserItem> items) {

    }

    public void onFeedSettingsSynced() {

    }

    public void onSlotCapsulesUpdated() {

    }

    public void onFeaturedShopMachinesUpdated() {

    }

    public void roomLikingUpdatedInPopup(RoomGroupCG roomGroupCG) {

    }

    public void onPurchaseSuccessful() {

    }

    public void animateCapsuleOnShopeOverview(long uniqueID) {

    }

    public void reloadShopOverviewStats() {

    }

    public void reloadChatFrag() {

    }

    public void onInviteFriendsClicked() {

    }

    public void goToFacebookInviteFriends() {

    }

    public void feedSlidesCallback(int currentFeedSlides) {

    }

    public void shopUpgradePopupCharms() {

    }

    public void onUserAgreedToChatTerms() {

    }

    public void openPMOverview() {

    }

    /**
     * Null by default, so there is no wait screen.
     */
    public ScreenBase getWaitScreen() {
        return null;
    }

    public void transitionToDailyShopRewardSpinner(){

    }

    public void userPickedForVipGift(UserCG user) {

    }

    public void userPickedForPrivateMessage(UserCG user) {

    }

    /**
     * Background and overlay draws render nothing here. The batch and delta are passed through to
     * subclasses.
     */
    public void drawRegistrationBackground(SpriteBatch sb, float delta) {

    }

    public void drawTexturedBackground(SpriteBatch sb, float delta) {

    }

    public void onPasswordTokenChecked() {

    }

    /**
     * Reports a chat height of 0 by default.
     */
    public float getChatHeight() {
        return 0.0f;
    }

    public void setPostsGetPending(boolean shouldGet) {

    }

    public void updateRoomHeaderLabel() {

    }

    public void onBlockedListGotten() {

    }

    public void onFriendsListGotten() {

    }

    public void notifyNewCustomRoomFragmentOfBGPic() {

    }

    public void notifyEditCustomRoomFragmentOfBGPic() {

    }

    /**
     * Null by default, so there is no home stage.
     */
    public GameStage getHomeStage() {
        return null;
    }

    /**
     * Both stage transforms return 0 for any input by default, which maps every local coordinate
     * to the origin.
     */
    public float getXStageTransformed(float localX) {
        return 0;
    }

    public float getYStageTransformed(float localY) {
        return 0;
    }

    public void notifyOfLastWallPostRender(WallPost wallPost) {

    }

    public void notifyOfFirstWallPostRender(WallPost wallPost) {

    }

    /**
     * False by default.
     */
    public boolean getShouldShowStickyPic(){
        return false;
    }

    public void onColorsReceived(List<Color> colors, String tabName) {

    }

    /**
     * Null for every icon index by default.
     */
    public Color getIconColor(int iconIndex) {
        return null;
    }

    /**
     * Also receives the target size and a full-size flag; it draws nothing here.
     */
    public void drawSpecializedBackground(SpriteBatch sb, float delta, Rectangle size, boolean fullSizedBG) {

    }

    /**
     * Returns a width of 0 by default.
     */
    public float getDefaultAvatarWidth() {
        return 0;
    }

    /**
     * Null by default.
     */
    public Color getSelfBorderColor() {
        return null;
    }

    public void notifyNewCustomRoomFragmentOfPic() {

    }

    public void resizeCardTable() {

    }

    public void clearAnimThread() {

    }

    public void onMainPermissionsDenied(){

    }

    public void onRequiredPermissionsAgreed() {

    }

    /**
     * This hook and onBadgesReceived receive raw ISFSObject packets, which are left unread here.
     */
    public void onProfileBordersReceived(ISFSObject packet) {

    }

    public void onBadgesReceived(ISFSObject packet) {

    }

    public void scheduleFriendListRefresh() {

    }

    public void scheduleHideFbButtonLoginExisting() {

    }

    public void updateProfileColors() {

    }

    public void clearWallCardTable() {

    }

    public void onNewWallThreads(List<WallThread> wallThreads, boolean override) {

    }

    public void emailAccountCreatedCalleback() {

    }

    public void updateRoomRendering() {

    }

    public void onNewThreadPosts(List<WallPost> favThreadPosts, boolean override) {

    }

    public void setBackgroundColor(Color selfColor) {

    }

    public void onFavThreadPosts(List<WallPost> favThreadPosts) {

    }

    public void openPMThread(int userId) {

    }

    public void goToSMSInviteFriends() {

    }

    public void onShopBgAssetsGot(List<ScrollingCacheableWrapper> items, boolean tryCache) {

    }

    public void expandLastBoardsOnLeftMenu() {

    }

    public void setUsernameAvailability(String usrname, boolean availabilityState) {

    }

    public void setMuteReason(String reason) {

    }

    public void setRulesTitle(String title) {

    }

    public void onUserModHistoryReceived(List<SlideBase> slides, boolean override) {

    }

    public void goToMainWallTab() {

    }

    public void onThreadClicked(WallThread wallThread, float threadX, float threadY, float threadW, float threadH) {

    }

    public void viewThread() {

    }

    public void OnEditRoomBgListReceived(List<GenericCacheableImage> images, List<Integer> imageIds) {

    }

    public void updateRoomPopupRooms(RoomGroupCG groupCG, List<RoomCG> rooms, String type) {

    }

    public void updateUserModReportView() {

    }

    public void updateBoardModReportView(boolean contentHidden, boolean picHidden) {

    }

    public void onPwResetTokenReceived(String tokenMessage) {

    }

    public void roomJoined() {

    }

    public void onUserModActionsReceived(List<SlideBase> slides, boolean override) {

    }

    public void setDevLogging() {

    }

    public void onGalleryPermissionRequestGranted(boolean granted) {

    }

    public void setFocusPhotoType(AssetCacher.PhotoType type) {

    }

    public void displayPermissionHelpPopup() {

    }

    public void transitionToEditRoomBgSubtab(RoomGroupCG associatedRoomGroup) {

    }

    public void reloadWall() {

    }

    public void onSubmitThreadSuccess() {

    }

    public void updatePrivateMessageOverview() {

    }

    public void addPrivateMessage(PrivateMessage pmCG) {

    }

    public void onSendUserPrivateMessageClicked(UserCG receipient) {

    }

    public void onSendingPrivateMessageFinished() {

    }

    public void onNewMessage(PrivateMessage pmcg) {

    }

    public void addChatMessage(ChatMessage message) {

    }

    /**
     * Receives the connection manager's status; no action here.
     */
    public void onConnectionStatusChanged(ConnectionManager.Status status) {

    }

    public void doSignoutUi() {

    }

    /**
     * This method and renderLoadingIcon also take an alpha along with the batch and delta, and
     * they draw nothing here.
     */
    public void renderOverlay(SpriteBatch sb, float delta, float alpha) {

    }

    /**
     * Back presses are ignored by default.
     */
    public void onBackPressed() {
		
	}

    public void renderLoadingIcon(SpriteBatch sb, float delta, float alpha) {
		
	}

    public void animateMachineToCapsule(StoreManager.UserCapsule userCapsule, ShopMachine shopMachine) {
		
	}

    public void onResume() {
		
	}

    public void onUserResetsLang() {

    }

    public void onAccountEmailReceived(String email) {

    }

    public void onMachinePreviewGot(List<ScrollingCacheableWrapper> newPreviews, boolean cache) {

    }

    public void onPrivateMessagesDisabled(){

    }

    /**
     * False by default.
     */
    public boolean getShouldSellVip() {
        return false;
    }

    public void onDefaultCharmItemBgPfPathsReceived() {

    }

    public void onShopPlatformAssetsGot(List<ScrollingCacheableWrapper> items, boolean animate) {
    }

	/**
	 * Receives a title and the ColorTarget that the chosen colour is for; the body is empty here,
	 * as is openColorPicker's.
	 */
	public void openColorSelector(String fragTitle, AssetProviderBase.ColorTarget target){

	}

    public void openColorPicker(String fragTitle, AssetProviderBase.ColorTarget target){

    }
}
