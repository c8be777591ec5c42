package com.drarora.ui.fragments.charms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.host.AssetHost;
import com.briradex.host.ShadowAndroidGraphics;
import com.drarora.ui.fragments.AppRun;
import com.smartfoxserver.v2.GameServer;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class ShopOverviewFragmentTest {

    @Test
    public void aMachineWhoseImageLoadedFromTheAssetHostOpensWhenTapped() throws Exception {
        GameServer.responders.put("$Acct.GtShpOvvwNf", (in, user) -> {
            ISFSObject out = new SFSObject();
            out.putBool("success", true);
            out.putInt("shp_machn_id_0", 7);
            out.putUtfString("shp_machn_name_0", "Starter");
            out.putUtfString("shp_machn_asset_pth_ovvw_0", "ar/chat-base/shopMachine/7.jpg");
            out.putInt("shp_machn_sft_cst_0", 50);
            return out;
        });
        AppRun run = AppRun.start();
        // Playing the server, the test puts the machine image it names on the asset host.
        Path host = AssetHost.start();
        Files.createDirectories(host.resolve("ar/chat-base/shopMachine"));
        Files.copy(host.resolve("avatar/generic/generic1.jpg"), host.resolve("ar/chat-base/shopMachine/7.jpg"));
        EngineController engine = run.engine;

        engine.game.openFragment(FragmentStateType.SHOP_OVERVIEW, false);
        ShopOverviewFragment shop = (ShopOverviewFragment) engine.game.getFragment(FragmentStateType.SHOP_OVERVIEW);
        run.until(() -> shop.fullyOpen && engine.storeManager.getFeaturedShopMachines().size() > 0
                && engine.storeManager.getFeaturedShopMachines().get(0).shopMachineImage.isLoaded);
        run.frames(1); // the machine swiper sizes its machines at the next render

        // The square machine stands at the left of the machine area, as high as most of it.
        float x = shop.area3.x + shop.area3.height * 0.4f;
        float y = shop.area3.y + shop.area3.height * 0.5f;
        run.tap(new Rectangle(x, y, 0, 0));

        assertTrue(engine.game.getFragment(FragmentStateType.SHOP_OPEN_MACHINE).opening
                || engine.game.getFragment(FragmentStateType.SHOP_OPEN_MACHINE).fullyOpen);
        assertEquals(7, engine.storeManager.getFocusShopMachine().id);
    }
}
