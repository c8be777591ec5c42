/*
 * Runs the asset cacher on the plain JVM through TestGdx, whose GL answers every call and whose
 * files live in a temporary directory. Each test asks the cacher to load a path into a
 * GenericCacheableImage, ticks the cacher and its AssetManager, and then checks whether the image
 * is ready or marked as failed. The tests show a request for "shop/x.png" being read from
 * "Drarora/shop/x.nqpng" under TestGdx.dir. When no such file exists, the cacher goes to Gdx.net.
 */
package com.briradex.engine.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.TestGdx;
import com.briradex.engine.interfacing.ActionResolver;
import com.briradex.engine.ui.element.GenericCacheableImage;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;

public class CacheableTest {

    EngineController engine;

    @Before
    public void setUp() throws Exception {
        TestGdx.install();
        // Every resolver call returns a default value. A new AssetCacher replaces the engine's
        // own, so each test starts with an empty queue.
        engine = new EngineController(TestGdx.stub(ActionResolver.class), "desktop", false, "", "en", "US");
        engine.assetCacher = new AssetCacher(engine);
    }

    /** One pass of the cacher's first queue, the AssetManager's work, and a second pass. */
    private void tick() {
        // The first pass queues the load, finishLoading blocks until the AssetManager has loaded
        // or failed it, and the second pass hands the result to the image.
        engine.assetCacher.updateCacheQueue(false, 0, "");
        engine.assetCacher.assetManager.finishLoading();
        engine.assetCacher.updateCacheQueue(false, 0, "");
    }

    @Test
    public void cachedImageLoadsFadesInAndIsDropped() {
        // A 4×2 image gives a width-to-height ratio of 4 / 2 = 2.
        Pixmap pixmap = new Pixmap(4, 2, Pixmap.Format.RGBA8888);
        PixmapIO.writePNG(new FileHandle(new File(TestGdx.dir, "Drarora/shop/banner.nqpng")), pixmap);
        GenericCacheableImage image = new GenericCacheableImage(engine);
        engine.assetCacher.loadCachableAsset("shop/banner.png", image);
        tick();

        assertTrue(image.isReadyToRender());
        assertSame(engine.assetCacher.assetManager.get("Drarora/shop/banner.nqpng", Texture.class), image.texture);
        assertEquals(2f, image.getWidthOverHeight(), 0f);
        assertEquals(4, image.getRegion().getRegionWidth());

        SpriteBatch batch = new SpriteBatch();
        batch.begin();
        // Delta 0.25 moves alpha from 0 to 0.5, so alpha rises 2 per second. At width 100 and
        // ratio 2, the drawn height is 50. Another 0.5 seconds would reach 1.5, but the next
        // assert shows alpha stopping at 1.
        image.render(batch, 0.25f, 0, 0, 100);
        assertEquals(0.5f, image.getAlpha(), 1e-6f);
        assertEquals(50f, image.bounds.height, 0f);
        image.render(batch, 0.5f, 0, 0, 100);
        assertEquals(1f, image.getAlpha(), 0f);
        batch.end();

        // Unloading clears the image's flag, removes the texture from the AssetManager and resets
        // alpha to 0, so the fade-in starts over on the next load.
        image.unload();
        assertFalse(image.isLoaded);
        assertFalse(engine.assetCacher.assetManager.isLoaded("Drarora/shop/banner.nqpng"));
        assertEquals(0f, image.getAlpha(), 0f);
    }

    @Test
    public void unreadableFileMarksTheImageAsFailed() {
        // The file exists but does not decode as an image. The image is marked as failed, and the
        // cacher drops the item instead of keeping it queued.
        new FileHandle(new File(TestGdx.dir, "Drarora/shop/broken.nqpng")).writeString("not an image", false);
        GenericCacheableImage image = new GenericCacheableImage(engine);
        engine.assetCacher.loadCachableAsset("shop/broken.png", image);
        tick();

        assertTrue(image.getErrorLoading());
        assertFalse(image.isLoaded);
        assertTrue(engine.assetCacher.cacheItems.isEmpty());
    }

    @Test
    public void failedDownloadMarksTheImageAsFailed() {
        // Every Net call is answered by failing the listener in a[1] with an IOException. No file
        // exists for shop/offline.png, so the cacher has to download it and receives that failure.
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[]{Net.class}, (proxy, m, a) -> {
            ((Net.HttpResponseListener) a[1]).failed(new IOException("network is unreachable"));
            return null;
        });
        GenericCacheableImage image = new GenericCacheableImage(engine);
        engine.assetCacher.loadCachableAsset("shop/offline.png", image);
        tick();

        assertTrue(image.getErrorLoading());
        assertTrue(engine.assetCacher.cacheItems.isEmpty());
    }
}
