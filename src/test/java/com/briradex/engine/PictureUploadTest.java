/*
 * Runs a profile picture through the whole upload path: an upload-rights check answered with
 * success, the system image picker, the image editor, a rotate, and submit. AssetHost provides the
 * generic avatar that the picker result points at. AssetHost also holds the uploaded large file,
 * which the last assertion compares with the scratch copy. Taps are placed from the editor's first
 * slide bounds and the screen's smaller dimension, so they follow the layout.
 */
package com.briradex.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.test.platform.app.InstrumentationRegistry;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.android.MainActivity;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.host.AssetHost;
import com.briradex.host.ShadowAndroidGraphics;
import com.drarora.ui.fragments.AppRun;
import com.smartfoxserver.v2.GameServer;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class PictureUploadTest {

    @Test
    public void aProfilePicturePickedAndSubmittedInTheImageEditorIsUploaded() throws Exception {
        GameServer.responders.put("$General.checkUploadRights", (in, user) -> {
            ISFSObject out = new SFSObject();
            out.putBool("success", true);
            return out;
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        AppRun run = AppRun.start();
        MainActivity activity = run.activity;
        Path host = AssetHost.start();
        EngineController engine = run.engine;
        engine.userPrefs.setToggleableSetting(PrefType.AGREED_TO_PROFILE_PIC_TERMS, true);

        engine.netManager.checkUploadRights(AssetCacher.PhotoType.PROFILE_PIC);
        // Waits until the rights check leads to an activity started for a result. That activity
        // must be the ACTION_PICK_IMAGES picker.
        run.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Files.copy(host.resolve("avatar/generic/generic2.jpg"), photo.toPath());
        // The picker's result is a file URI pointing at a copy of a generic avatar in the cache
        // directory.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Back from the picker, the activity resumes and the engine opens the picture in the editor.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        FragmentBase editor = engine.game.getFragment(FragmentStateType.IMAGE_EDITOR);
        run.until(() -> editor.fullyOpen);

        // Submit sits at the right of the strip along the editor's top edge.
        Rectangle slide = editor.getScroller().getPanes().get(0).getSlides().get(0).fullBounds;
        // x at 80% of the slide's width falls on Submit. y lies 9% of the smaller screen dimension
        // below the slide's top edge, which is the strip's row; the rotate tap reuses it.
        float x = slide.x + slide.width * 0.8f;
        float y = slide.y + slide.height - engine.mindim * 0.09f;
        // Rotate sits at 21-41% of the strip; the turned 64x64 picture fills its preview to the edge row.
        run.tap(new Rectangle(slide.x + slide.width * 0.3f, y, 0, 0));
        // One rotate tap must give an orientation of 90. The corner pixel's low byte must then be
        // 0xff.
        assertEquals(90, engine.assetUploader.getCurrentPicOrientation());
        assertEquals(0xff, engine.assetUploader.getProfPicCanvas().getPixel(0, 0) & 0xff);
        // Submitting extracts a small and a large copy; only the large one's texture stays alive.
        int textures = Texture.getNumManagedTextures();
        run.tap(new Rectangle(x, y, 0, 0));
        assertEquals(textures + 1, Texture.getNumManagedTextures());
        // The alert message is how the test learns that the upload has finished.
        run.until(() -> "Picture uploaded".equals(engine.alertManager.message));

        assertEquals("Picture uploaded", engine.alertManager.message);
        // The scratch copy of the large picture and the file the host received must match byte for
        // byte.
        assertArrayEquals(engine.assetCacher.resolveFileScratch("Drarora/scratch/uploadProfPic_Lg.nqjpg").readBytes(),
                Files.readAllBytes(host.resolve("uploadProfPic_Lg.nqjpg")));
    }
}
