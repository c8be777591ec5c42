/*
 * Runs the shop screens in a Robolectric app: the overview balance and machine plays, the refill
 * tabs, a gift that costs more gum than ann has, the reward wheel and a video quest. The gum and
 * gems fields hold the balance on the server side. The handlers change them, the overview handler
 * reports them, and the tests compare them with the StoreManager counts the client shows. openShop
 * must run first because it sets run and shop, which purchaseButton and gumShown read. Each test
 * registers its own handlers, and dropThisTestsResponders removes every key that was not present
 * when the test instance was built.
 */
package com.drarora.ui.fragments.charms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.ShopMachine;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserItem;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.slides.SlideRewardWheel;
import com.briradex.host.AssetHost;
import com.briradex.host.ShadowAndroidGraphics;
import com.drarora.ui.fragments.AppRun;
import com.smartfoxserver.v2.GameServer;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The shop as ann (100 gum and 10 gems unless a test says otherwise) sees it; the server stand-in keeps her balance and notes what she asks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class ShopTest {

    /**
     * volatile because handlers write these values while the test's run.until conditions read
     * them.
     */
    volatile int gum = 100, gems = 10;
    /**
     * Lists requests in the order they arrive; each test compares the whole list, so an extra or
     * repeated request fails it.
     */
    final List<String> sent = new ArrayList<>();
    AppRun run;
    ShopOverviewFragment shop;
    /**
     * JUnit builds a new instance for each test method, so this snapshot holds the keys that
     * existed before the current test.
     */
    final Set<String> earlierResponders = new HashSet<>(GameServer.responders.keySet());

    @After
    public void dropThisTestsResponders() {
        // retainAll on the keySet view removes entries from the map itself, dropping every handler
        // this test added under a new key.
        GameServer.responders.keySet().retainAll(earlierResponders);
    }

    /** Signs in and opens the shop overview with the header's shop button. */
    private void openShop() throws InterruptedException {
        // Reports the current gum and gems with one machine, id 3, costing 30 gum, whose image
        // path the machine test places on the asset host.
        GameServer.responders.put("$Acct.GtShpOvvwNf", (in, user) -> {
            ISFSObject out = AppRun.ok();
            out.putInt("soft_cur", gum);
            out.putInt("hard_cur", gems);
            out.putInt("shp_machn_id_0", 3);
            out.putUtfString("shp_machn_name_0", "Starter");
            out.putUtfString("shp_machn_asset_pth_ovvw_0", "ar/chat-base/shopMachine/3.jpg");
            out.putInt("shp_machn_sft_cst_0", 30);
            return out;
        });
        run = AppRun.signedIn();
        // The header's shop menu button opens the overview.
        run.tap(((ShopMenuFragment) run.engine.game.getFragment(FragmentStateType.SHOP_MENU)).menu.bounds);
        shop = (ShopOverviewFragment) run.engine.game.getFragment(FragmentStateType.SHOP_OVERVIEW);
        // Every test still has 10 gems when it calls openShop, so a hard-currency count of 10
        // shows that the overview answer has been applied.
        run.until(() -> shop.fullyOpen && run.engine.storeManager.getUserHardCurrencyCount() == 10);
    }

    /** The purchase button of a table's card once the card has opened. */
    private Button purchaseButton(CardTable table) throws InterruptedException {
        // The card's isOpen and purchase fields are private and are read reflectively; the wait
        // keeps a tap from landing before the card has opened.
        run.until(() -> table.hasCards && ReflectionHelpers.<Boolean>getField(table.getLastCard(), "isOpen"));
        return ReflectionHelpers.getField(table.getLastCard(), "purchase");
    }

    /**
     * The gum count the client holds, which tests compare with the gum field.
     */
    private int gumShown() {
        return run.engine.storeManager.getUserSoftCurrencyCount();
    }

    @Test
    public void overviewShowsTheBalanceAndAMachinePlaysFromItUntilItFallsShort() throws Exception {
        // 50 gum against a cost of 30: the first play leaves 20, and the second round ends without
        // a second play request, which the assertions below check.
        gum = 50;
        GameServer.responders.put("$Acct.PlyCapslMachn", (in, user) -> {
            sent.add("play " + in.getInt("machineId"));
            // The handler deducts the cost itself, so the client's count only matches once it has
            // taken in the new balance.
            gum -= 30;
            return AppRun.ok();
        });
        // Playing the server, the test puts the machine image it names on the asset host.
        Path host = AssetHost.start();
        // The folder has to exist before Files.copy can write into it.
        Files.createDirectories(host.resolve("ar/chat-base/shopMachine"));
        Files.copy(host.resolve("avatar/generic/generic1.jpg"), host.resolve("ar/chat-base/shopMachine/3.jpg"), StandardCopyOption.REPLACE_EXISTING);
        openShop();
        assertEquals(50, gumShown());
        ShopMachine starter = run.engine.storeManager.getFeaturedShopMachines().get(0);
        assertEquals("Starter", starter.name);
        run.until(() -> starter.shopMachineImage.isLoaded);
        run.frames(1); // the machine swiper sizes its machines at the next render

        // The machine's button, sized from its image, stands at the left of the machine area.
        Rectangle machineButton = new Rectangle(shop.area3.x + shop.area3.height * 0.4f, shop.area3.y + shop.area3.height * 0.5f, 0, 0);
        ShopOpenMachineFragment machine = (ShopOpenMachineFragment) run.engine.game.getFragment(FragmentStateType.SHOP_OPEN_MACHINE);
        // For example, if area3 is 200 high, the tap point lies 80 to the right of its left edge
        // and 100 above its bottom; a zero-size rectangle marks a single point.
        for (int play = 0; play < 2; play++) {
            run.tap(machineButton);
            run.until(() -> machine.fullyOpen);
            assertEquals(3, run.engine.storeManager.getFocusShopMachine().id);
            run.tap(machine.playButton.bounds);
            // The wait needs both the popup to close and the shown gum to equal the gum field: 20
            // after the first round, and still 20 after the second.
            run.until(() -> machine.fullyClosed && gumShown() == gum);
            run.frames(2); // the closed popup leaves the fragment stack on a later frame
        }
        assertEquals(Arrays.asList("play 3"), sent);
        assertEquals(20, gumShown());
    }

    @Test
    public void refillBuysGumWithGemsAndAPlayPurchaseEndsUnpaid() throws InterruptedException {
        // One store product, gems_100, marked as hard currency, listed on the refill's first tab.
        GameServer.responders.put("$Iap.gtPrchsbls", (in, user) -> {
            ISFSObject out = AppRun.ok();
            out.putUtfString("view", in.getUtfString("view"));
            out.putInt("st_pchsbl_id_0", 1);
            out.putUtfString("st_pchsbl_name_0", "100 Gems");
            out.putUtfString("st_pchsbl_gp_sku_0", "gems_100");
            out.putUtfString("st_pchsbl_bil_prd_0", "");
            out.putUtfString("st_pchsbl_desc_0", "");
            out.putBool("st_pchsbl_is_prod_0", true);
            out.putBool("st_pchsbl_hardcur_0", true);
            return out;
        });
        // One in-shop offer, id 2, that costs 5 gems and gives 50 gum.
        GameServer.responders.put("$Chrm.GtIntrnlPchsbls", (in, user) -> {
            ISFSObject out = AppRun.ok();
            out.putUtfString("view", in.getUtfString("view"));
            out.putInt("int_pchsbl_id_0", 2);
            out.putUtfString("int_pchsbl_name_0", "50 Gum");
            out.putUtfString("int_pchsbl_pth_0", "");
            out.putUtfString("int_pchsbl_desc_0", "");
            out.putInt("int_pchsbl_hcc_0", 5);
            out.putInt("int_pchsbl_scc_0", 0);
            out.putInt("int_pchsbl_hcr_0", 0);
            out.putInt("int_pchsbl_scr_0", 50);
            out.putInt("int_pchsbl_ordid_0", 1);
            return out;
        });
        // Takes hcCost from gems and adds 50 gum: 10 gems become 5 and 100 gum becomes 150.
        GameServer.responders.put("$Chrm.AttmptIntPchs", (in, user) -> {
            sent.add("buy " + in.getInt("pchsId"));
            gems -= in.getInt("hcCost");
            gum += 50;
            ISFSObject out = AppRun.ok();
            out.putInt("shop_scr", 50);
            return out;
        });
        // Records any consume request; the final list check shows that no consume and no buy came
        // from the store product.
        GameServer.responders.put("$Iap.preCnsmPd", (in, user) -> {
            sent.add("consume " + in.getUtfString("sku"));
            return AppRun.ok();
        });
        openShop();
        run.tap(shop.buyHardCurButton.bounds);
        ShopRefillFragment refill = (ShopRefillFragment) run.engine.game.getFragment(FragmentStateType.SHOP_BUY_HARD);
        run.until(() -> refill.fullyOpen);

        run.tap(purchaseButton(refill.hardCurTable).bounds);
        run.frames(20);
        // After 20 frames the GUM log shows the purchase attempt for gems_100 while the gem count
        // is still 10.
        assertTrue(ShadowLog.getLogsForTag("GUM").stream().anyMatch(l -> l.msg.equals("billing4 attemptPurchase sku: gems_100")));
        assertEquals(10, run.engine.storeManager.getUserHardCurrencyCount());

        // tab2 holds softCurTable, the in-shop offers.
        run.tap(refill.tab2.bounds);
        run.tap(purchaseButton(refill.softCurTable).bounds);
        // A count of 5 gems shows the buy has come back; sent then holds only "buy 2", and 100
        // plus 50 gives 150 gum.
        run.until(() -> run.engine.storeManager.getUserHardCurrencyCount() == 5);
        assertEquals(Arrays.asList("buy 2"), sent);
        assertEquals(150, gumShown());
    }

    @Test
    public void anItemGiftShortOfGumOpensTheRefillOnItsGumTab() throws InterruptedException {
        openShop();
        StoreManager.ItemBase base = run.engine.storeManager.getItemBase(7);
        // A gift cost of 150 is more than the 100 gum ann has.
        base.softCurGiftCost = 150;
        UserItem item = new UserItem(1, base, 42);
        item.count = 1;
        // With the pending item set, picking a user opens the gift confirmation popup.
        run.engine.itemManager.itemPendingGiftToUser = item;
        UserCG bob = run.engine.initializer.getUser(9);
        bob.setUsername("bob");
        run.engine.itemManager.userPickedForItemGift(bob);
        ShopGiftFragmentPos gift = (ShopGiftFragmentPos) run.engine.game.getFragment(FragmentStateType.SHOP_GIFT_POS);
        run.until(() -> gift.fullyOpen);

        run.tap(gift.yesButton.bounds);
        ShopRefillFragment refill = (ShopRefillFragment) run.engine.game.getFragment(FragmentStateType.SHOP_BUY_HARD);
        run.until(() -> refill.fullyOpen);
        // Confirming while short of gum opens the refill with tab2, the gum tab, in focus.
        assertSame(refill.tab2, refill.getFocusTab());
    }

    @Test
    public void rewardsWheelSpinWinsGum() throws InterruptedException {
        // One wheel, id 4, with neither the basic nor the VIP spin taken today.
        GameServer.responders.put("$Acct.GtShpDlyRds", (in, user) -> {
            ISFSObject out = AppRun.ok();
            out.putInt("shp_rwd_whl_id_0", 4);
            out.putUtfString("shp_rwd_whl_name_0", "Daily");
            out.putUtfString("shp_rwd_whl_asset_pth_0", "wheels/daily");
            out.putUtfString("shp_rwd_whl_asset_bg_0", "wheels/daily_bg");
            out.putUtfString("shp_rwd_whl_typ_0", "DAILY_BASIC");
            out.putBool("basicShopSpinTakenAlreadyToday", false);
            out.putBool("vipShopSpinTakenAlreadyToday", false);
            return out;
        });
        // Adds 20 gum to the balance and returns a 45-degree stop with a reward of 20 gum and no
        // gems.
        GameServer.responders.put("$Chrm.SpnRwdWheel", (in, user) -> {
            sent.add("spin " + in.getInt("wheelId"));
            gum += 20;
            ISFSObject out = AppRun.ok();
            out.putFloat("degrees", 45f);
            out.putInt("softCurReward", 20);
            out.putInt("hardCurReward", 0);
            return out;
        });
        openShop();
        run.tap(shop.dailyRewardButton.bounds);
        ShopRewardsFragment rewards = (ShopRewardsFragment) run.engine.game.getFragment(FragmentStateType.SHOP_REWARDS);
        run.until(() -> rewards.fullyOpen && run.engine.storeManager.getCurrentWheel() != null);

        SlideRewardWheel wheel = (SlideRewardWheel) rewards.pane1.getSlides().get(0);
        // The spin button is private to the wheel slide and is read reflectively.
        run.tap(((Button) ReflectionHelpers.getField(wheel, "regSpinButton")).bounds);
        // 100 plus the 20 won gives 120; the spin then counts as used for today.
        run.until(() -> gumShown() == 120);
        assertEquals(Arrays.asList("spin 4"), sent);
        assertEquals(120, gumShown());
        assertTrue(run.engine.storeManager.spinAlreadyUsedToday);
    }

    @Test
    public void videoQuestRewardsGumUntilNoneIsLeft() throws Exception {
        // One video quest a day: once ann's gum has grown, the server has none left.
        GameServer.responders.put("$Chrm.ChkQstAvlblty", (in, user) -> {
            ISFSObject out = AppRun.ok();
            // Starting at 100 gum the answer is 25; after one video (125 gum) it is 0.
            out.putInt("nextVideoQuestReward", gum > 100 ? 0 : 25);
            return out;
        });
        GameServer.responders.put("$Chrm.RprtVdeoAdFnished", (in, user) -> {
            sent.add("video " + in.getUtfString("rewardType") + " " + in.getInt("rewardAmount"));
            gum += 25;
            ISFSObject out = AppRun.ok();
            out.putInt("softCurVidReward", 25);
            return out;
        });
        openShop();
        run.tap(shop.dailyRewardButton.bounds);
        ShopRewardsFragment rewards = (ShopRewardsFragment) run.engine.game.getFragment(FragmentStateType.SHOP_REWARDS);
        run.until(() -> rewards.fullyOpen);
        run.tap(rewards.tab2.bounds);
        // Waits for the tab switch to finish and for the availability answer of 25 to arrive
        // before reading the quest button.
        run.until(() -> !ReflectionHelpers.<Boolean>getField(rewards, "tabSwitching") && run.engine.storeManager.nextVideoQuestReward == 25);
        Button quest = ReflectionHelpers.getField(rewards.pane2.getSlides().get(0), "doQuestButton");

        run.tap(quest.bounds);
        // After the reward, 100 plus 25 shows 125 and the client flags that enough video gum was
        // earned today.
        run.until(() -> gumShown() == 125 && run.engine.storeManager.earnedTooMuchVideoGumToday);
        assertEquals(Arrays.asList("video Gum 25"), sent);
        assertEquals("You earned 25 Gum!", AppRun.field(run.engine.alertManager, "message"));
        assertEquals(125, gumShown());

        run.frames(63); // past the slide's one-second guard against a double tap
        // The second tap shows the no-quests alert, and sent still holds the single video request,
        // so no second report went out.
        run.tap(quest.bounds);
        run.frames(20);
        assertEquals("No available video quests. Please check back later!", AppRun.field(run.engine.alertManager, "message"));
        assertEquals(Arrays.asList("video Gum 25"), sent);
    }
}
