package com.drarora.ui.fragments.charms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.briradex.android.MainActivity;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.host.AssetHost;
import com.briradex.host.GdxHost;
import com.briradex.host.ShadowAndroidGraphics;
import com.briradex.host.StartRun;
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

    private MainActivity activity;

    private void framesUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) GdxHost.frame(activity);
    }

    private void touch(int action, float x, float y) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        ((AndroidGraphics) activity.getGraphics()).getView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        GdxHost.frame(activity);
    }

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
        activity = StartRun.launch(false);
        // Playing the server, the test puts the machine image it names on the asset host.
        Path host = AssetHost.start();
        Files.createDirectories(host.resolve("ar/chat-base/shopMachine"));
        Files.copy(host.resolve("avatar/generic/generic1.jpg"), host.resolve("ar/chat-base/shopMachine/7.jpg"));
        GdxHost.start(activity, 720, 1280);
        EngineController engine = activity.engine;
        framesUntil(() -> engine.state.stateType == EngineStateType.LOGIN_MAIN);

        engine.game.openFragment(FragmentStateType.SHOP_OVERVIEW, false);
        ShopOverviewFragment shop = (ShopOverviewFragment) engine.game.getFragment(FragmentStateType.SHOP_OVERVIEW);
        framesUntil(() -> shop.fullyOpen && engine.storeManager.getFeaturedShopMachines().size() > 0
                && engine.storeManager.getFeaturedShopMachines().get(0).shopMachineImage.isLoaded);
        GdxHost.frame(activity); // the machine swiper sizes its machines at the next render

        // The square machine stands at the left of the machine area, as high as most of it.
        float x = shop.area3.x + shop.area3.height * 0.4f;
        float y = 1280 - (shop.area3.y + shop.area3.height * 0.5f);
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);

        assertTrue(engine.game.getFragment(FragmentStateType.SHOP_OPEN_MACHINE).opening
                || engine.game.getFragment(FragmentStateType.SHOP_OPEN_MACHINE).fullyOpen);
        assertEquals(7, engine.storeManager.getFocusShopMachine().id);
    }
}
