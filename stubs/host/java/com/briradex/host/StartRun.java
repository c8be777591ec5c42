package com.briradex.host;

import android.content.Intent;

import com.briradex.android.MainActivity;
import com.briradex.engine.SmartLog;
import com.smartfoxserver.v2.GameServer;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs MainActivity with the device stand-in and the server stand-in, printing the log (the
 * engine's SmartLog with all its focuses on) as it goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class StartRun {

    /**
     * Starts MainActivity from a launch intent carrying adminPriv; its surface is not made yet.
     * The server stand-in answers the requests of the first screen: the check-in, the room info
     * and persisted messages of the room joined (none) and the string asked for (none). The asset
     * host and picture upload stand-in (AssetHost) answers from here on.
     */
    public static MainActivity launch(boolean adminPriv) {
        AssetHost.start();
        for (String cmd : new String[]{"$Acct.SrvrChkn", "$Room.GtRmInfAfJn", "$General.getStr"})
            GameServer.responders.put(cmd, (in, user) -> success());
        GameServer.responders.put("Chat.getPers", (in, user) -> {
            ISFSObject out = success();
            out.putUtfString("roomName", in.getUtfString("roomName"));
            return out;
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("adminPriv", adminPriv);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static ISFSObject success() {
        ISFSObject out = new SFSObject();
        out.putBool("success", true);
        return out;
    }

    /**
     * The app's storage (files, preferences) is kept in target/start-device between starts, as a
     * device keeps it, so a second start finds what the first one cached.
     */
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Path device = Paths.get("target/start-device");
        Path data = RuntimeEnvironment.getApplication().getDataDir().toPath();
        if (Files.isDirectory(device)) AssetHost.copy(device, data);
        MainActivity activity = launch(Boolean.getBoolean("start.admin"));
        SmartLog.addFocus(SmartLog.LogFocus.ALL);
        GdxHost.start(activity, 720, 1280);
        for (int i = Integer.getInteger("start.frames", 300); i > 0; i--) GdxHost.frame(activity);
        AssetHost.copy(data, device);
    }
}
