/*
 * Checks that a user marked as VIP by the $Bub.chk answer can pick a badge and a profile border,
 * and that each pick sends one request with the chosen id. choose opens the side menu, taps the
 * entry with the given label and waits for the selector and its only card. It then checks the
 * card's count label and taps the card. The two picks run one after the other, so the requests
 * arrive badge first, then border.
 */
package com.drarora.ui.fragments.vip;

import static org.junit.Assert.assertEquals;

import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;
import com.briradex.host.ShadowAndroidGraphics;
import com.drarora.ui.fragments.AppRun;
import com.smartfoxserver.v2.GameServer;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

/** Ann, a VIP by the bubble check, picks a badge and a profile border from the VIP side menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class VipSelectorTest {

    /**
     * Records each pick request in the order it arrives.
     */
    final List<String> sent = new ArrayList<>();
    AppRun run;
    final Set<String> earlierResponders = new HashSet<>(GameServer.responders.keySet());

    @After
    public void dropThisTestsResponders() {
        // Removes the handlers this test added under new keys, as ShopTest does.
        GameServer.responders.keySet().retainAll(earlierResponders);
    }

    /** Opens the side menu with the VIP button, taps its entry and taps the one card the selector lists once its count (order/id) is drawn. */
    private void choose(String entry, FragmentBase selector, Supplier<CardTable> tableOf, String count) throws InterruptedException {
        LeftFragmentVip menu = (LeftFragmentVip) run.engine.game.getFragment(FragmentStateType.LEFT_FRAGMENT_VIP);
        run.tap(((VipMenuFragment) run.engine.game.getFragment(FragmentStateType.VIP_MENU)).menu.bounds);
        run.until(() -> menu.fullyOpen && !menu.menuList.isEmpty());
        // findFirst().get() throws if no entry has the label, which fails the test at this point.
        run.tap(menu.menuList.stream().filter(button -> button.label.equals(entry)).findFirst().get().bounds);
        run.until(() -> selector.fullyOpen);
        CardTable table = tableOf.get();
        // The card's isOpen and charmCountLabel fields are private and are read reflectively after
        // the card has opened.
        run.until(() -> table.hasCards && ReflectionHelpers.<Boolean>getField(table.getLastCard(), "isOpen"));
        // The label reads the order and the id: the list handlers echo p_s as the order, so a
        // first page at 0 with badge 7 gives "[0, /, 7]".
        assertEquals(count, ReflectionHelpers.<Label>getField(table.getLastCard(), "charmCountLabel").getGlyphs());
        run.tap(table.getLastCard().getBounds());
        run.until(() -> selector.fullyClosed);
    }

    @Test
    public void choosingABadgeOrABorderSendsItsRequest() throws InterruptedException {
        GameServer.responders.put("$Bub.chk", (in, user) -> {
            ISFSObject out = AppRun.ok();
            out.putBool("hvp", true);
            return out;
        });
        GameServer.responders.put("$Vip.GtBdgeLstScrlld", (in, user) -> {
            ISFSObject out = AppRun.ok();
            out.putInt("b_id_0", 7);
            out.putUtfString("b_nm_0", "Star");
            out.putUtfString("b_pth_0", "badges/star");
            // The order id echoes the requested start p_s.
            out.putInt("b_ord_id_0", in.getInt("p_s"));
            out.putBool("max", true);
            return out;
        });
        GameServer.responders.put("Vip$gtPrfBordrLstScrll", (in, user) -> {
            ISFSObject out = AppRun.ok();
            out.putInt("brder_id_0", 3);
            out.putUtfString("brder_nm_0", "Gold");
            out.putUtfString("brder_pth_0", "borders/gold");
            out.putInt("brder_ord_id_0", in.getInt("p_s"));
            out.putBool("max", true);
            return out;
        });
        GameServer.responders.put("$Vip.setBdg", (in, user) -> {
            sent.add("badge " + in.getInt("bid"));
            return AppRun.ok();
        });
        GameServer.responders.put("$Vip.setPrfBrderTp", (in, user) -> {
            sent.add("border " + in.getInt("borderId"));
            return AppRun.ok();
        });
        run = AppRun.signedIn();
        // hvp true in the $Bub.chk answer is what the wait expects to turn into a VIP self.
        run.until(() -> run.engine.initializer.getSelf().isHasVip());

        VipBadgeSelectorScrollableFragment badges = (VipBadgeSelectorScrollableFragment) run.engine.game.getFragment(FragmentStateType.VIP_BADGE_SELECTOR);
        choose("VIP Badge", badges, () -> badges.themesTable, "[0, /, 7]");
        VipProfileBorderSelectorFragment borders = (VipProfileBorderSelectorFragment) run.engine.game.getFragment(FragmentStateType.VIP_PROF_BORDER_SELECTOR);
        choose("VIP Border", borders, () -> borders.themesTable, "[0, /, 3]");
        // The set requests are checked by count first, then by content and order: badge 7, then
        // border 3.
        run.until(() -> sent.size() == 2);
        assertEquals(Arrays.asList("badge 7", "border 3"), sent);
    }
}
