/*
 * Signs in, opens the room list from the header's room label and checks two things. A search whose
 * answer arrives while the Liked tab shows leaves the All tab's tile active, and the tile's group
 * popup joins the room it offers. Two latches time the search: the search handler signals when the
 * request arrives, then holds its answer until the test has switched tabs.
 */
package com.drarora.ui.fragments.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.host.ShadowAndroidGraphics;
import com.drarora.GameProvider;
import com.drarora.ui.fragments.AppRun;
import com.smartfoxserver.v2.GameServer;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class RoomJoinTest {

    @Test
    public void roomLabelListsTheGroupsAsTilesAndAGroupsPopupJoinsTheChosenRoom() throws Exception {
        // One group, "Music", id 5; its order id echoes p_s, and max marks the list as complete.
        GameServer.responders.put("$Rms.getTpOrdered", (in, user) -> {
            ISFSObject out = AppRun.ok();
            out.putUtfString("rg_0", "Music");
            out.putInt("rg_vn_0", 2);
            out.putInt("rg_uc_0", 3);
            out.putInt("rg_id_0", 5);
            out.putInt("rg_ord_id_0", in.getInt("p_s"));
            out.putUtfString("rg_tp_0", "");
            out.putBool("max", true);
            return out;
        });
        // Gives the group two rooms, with user counts 3 and 0.
        GameServer.responders.put("$Room.getrmgpinfo", (in, user) -> {
            ISFSObject out = AppRun.ok();
            out.putUtfString("groupName", in.getUtfString("groupName"));
            out.putInt("r_uc_0", 3);
            out.putInt("r_uc_1", 0);
            out.putUtfString("rg_desc", "");
            out.putBool("is_custom", false);
            out.putInt("room_owner_id", 0);
            return out;
        });
        AppRun run = AppRun.signedIn();
        RoomHeaderFragment header = ((GameProvider) run.engine.game).roomHeaderFragment;
        run.tap(header.roomLabel.bounds);
        RoomListTilesFragment list = (RoomListTilesFragment) run.engine.game.getFragment(FragmentStateType.ROOM_LIST_TILES);
        // The tiles' table is private to the list; it is read to tap the real tile.
        Field tableField = RoomListTilesFragment.class.getDeclaredField("allRoomsTable");
        tableField.setAccessible(true);
        CardTable table = (CardTable) tableField.get(list);
        run.until(() -> list.fullyOpen && table.hasCards);

        // A search answered while the Liked tab shows leaves the All tab's rooms in place.
        CountDownLatch searchSent = new CountDownLatch(1), searchAnswered = new CountDownLatch(1);
        // The handler blocks until released or for at most 10 seconds, after which it answers
        // anyway. Its answer therefore lands while the Liked tab is showing.
        GameServer.responders.put("Rooms.search", (in, user) -> {
            searchSent.countDown();
            try {
                searchAnswered.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return AppRun.ok();
        });
        // Typing into the field sends the search, which the wait below detects through the first
        // latch.
        AppRun.<InputField>field(list, "inputUsernameField").setContent("Mus");
        run.until(() -> searchSent.getCount() == 0);
        run.tap(AppRun.<Button>field(list, "tabLiked").bounds);
        run.frames(30);
        // Releases the search answer while Liked is still the shown tab.
        searchAnswered.countDown();
        run.frames(30);
        run.tap(AppRun.<Button>field(list, "tabAll").bounds);
        run.frames(30);
        // Back on All, the Music tile must still be active after the late answer.
        assertTrue(table.getLastCard().isActive());

        run.tap(table.getLastCard().getBounds());

        RoomGroupFragment popup = (RoomGroupFragment) run.engine.game.getFragment(FragmentStateType.ROOM_GROUP_POPOP);
        run.until(() -> popup.fullyOpen && !popup.roomButtons.isEmpty());
        assertEquals("Music", popup.roomGroup.getName());
        // The second room button joins "Music 2"; afterwards the engine is in HOME state and the
        // list is closed.
        run.tap(popup.roomButtons.get(1).bounds);
        run.until(() -> "Music 2".equals(run.engine.roomManager.getCurrentRoom().getName()));
        assertEquals("Music 2", run.engine.roomManager.getCurrentRoom().getName());
        assertEquals(EngineStateType.HOME, run.engine.state.stateType);
        assertFalse(list.fullyOpen);
    }
}
