/*
 * Feeds hand-built SFSObjects to the managers' dispatch methods and checks the objects they
 * create: private-message overviews, wall responses, room chat history and charm items. Keys carry
 * an index suffix, such as _0 or _1, for each entry in a list. Each test also checks reuse: users
 * and item bases must be the shared objects from the initializer and store manager. Where data for
 * the same id arrives again, the same object must come back, updated where the test says so.
 */
package com.briradex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.briradex.android.MainActivity;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.CharmItem;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.WallResponse;
import com.briradex.host.GdxHost;
import com.briradex.host.ShadowAndroidGraphics;
import com.briradex.host.StartRun;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The data objects as the managers build them from the server's objects. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class ServerDataTest {

    /**
     * A fresh engine for each test, launched and hosted at 720 x 1280 in setUp.
     */
    EngineController engine;

    @Before
    public void setUp() {
        MainActivity activity = StartRun.launch(false);
        GdxHost.start(activity, 720, 1280);
        engine = activity.engine;
    }

    /**
     * Builds a one-entry message list at index 0 holding the text, to-user id, from-user id,
     * message id and time.
     */
    private static SFSObject pm(String text, int to, int from, long id, long time) {
        SFSObject o = new SFSObject();
        o.putUtfString("msg_0", text);
        o.putInt("msg_tu_0", to);
        o.putInt("msg_fu_0", from);
        o.putLong("msg_id_0", id);
        o.putLong("msg_t_0", time);
        return o;
    }

    @Test
    public void overviewMessagesAreBuiltOncePerIdAndKeepTheLongerText() {
        // The first arrival of message 77 creates the overview entry linked to users 5 and 9. The
        // thread with user 9 must then hold messages too.
        engine.privateMessageManager.dispatchedOverviewMessage(pm("hello there", 5, 9, 77L, 1000L));
        PrivateMessage message = engine.privateMessageManager.getOverviewMessages().get(0);
        assertEquals("hello there", message.getMessage());
        assertSame(engine.initializer.getUser(5), message.getToUser());
        assertSame(engine.initializer.getUser(9), message.getFromUser());
        assertTrue(engine.privateMessageManager.getMessageThread(9).hasMessages());

        // Id 77 arrives again with the shorter text "hi" and time 2000. The entry must be the same
        // object, keep "hello there" as the longer text, and take the new create time.
        engine.privateMessageManager.dispatchedOverviewMessage(pm("hi", 5, 9, 77L, 2000L));
        assertSame(message, engine.privateMessageManager.getOverviewMessages().get(0));
        assertEquals("hello there", message.getMessage());
        assertEquals(2000L, message.getCreateTime());
    }

    @Test
    public void postResponsesAreOrderedAndABlockedResponseStaysMasked() {
        SFSObject o = new SFSObject();
        o.putInt("thread_id", 4);
        o.putInt("post_id", 5);
        // Two responses at indices 0 and 1, with ids 60 and 61, each with two likes and creator
        // 12.
        for (int i = 0; i < 2; i++) {
            o.putInt("resp_id_" + i, 60 + i);
            o.putUtfString("content_" + i, "reply " + i);
            o.putInt("l_c_" + i, 2);
            o.putLong("cr_t_" + i, 1000L);
            o.putBool("fav_" + i, false);
            o.putUtfString("im_pa_" + i, "");
            o.putUtfString("av_cr_" + i, "generic/generic2");
            o.putUtfString("un_cr_" + i, "ann");
            o.putInt("uid_c_" + i, 12);
        }
        // The responses belong to post 5 in thread 4 on wall 3. The second response's order id of
        // 1 matches its index, and the post's response count becomes 2.
        List<WallResponse> shownResponses = engine.wallManager.getWall(3).onDispatchedResponses(o);
        assertEquals(2, shownResponses.size());
        WallResponse second = shownResponses.get(1);
        assertEquals(61, second.getId());
        assertEquals(1, second.getOrderId());
        assertEquals("reply 1", second.getContent());
        assertEquals(2, second.getLikeCount());
        assertSame(engine.initializer.getUser(12), second.getCreator());
        assertEquals(5, second.getPost().getId());
        assertEquals(4, second.getThread().getId());
        assertEquals(2, second.getPost().getResponseCount());

        // After the second response is blocked, the same data is dispatched again. It must return
        // the same object, still masked as "Blocked" with no creator, while the first response
        // keeps its text.
        second.getPost().blockResponse(second);
        shownResponses = engine.wallManager.getWall(3).onDispatchedResponses(o);
        assertSame(second, shownResponses.get(1));
        assertTrue(second.isBlocked);
        assertEquals("Blocked", second.getContent());
        assertNull(second.getCreator());
        assertEquals("reply 0", shownResponses.get(0).getContent());
    }

    @Test
    public void persistedChatHistoryFillsTheRoomsMessages() {
        // Marks the blocked-chat list as loaded before the history arrives.
        engine.userPrefs.loadedBlockedChats = true;
        SFSObject o = new SFSObject();
        o.putUtfString("roomName", "lobby");
        o.putInt("cm_u_0", 8);
        o.putLong("cm_t_0", 5000L);
        o.putUtfString("cm_c_0", "good morning");
        o.putUtfString("cm_un_0", "bob");
        o.putUtfString("cm_av_0", "generic/generic3");
        o.putInt("cm_u_1", 9); // one id higher, one millisecond earlier
        o.putLong("cm_t_1", 4999L);
        o.putUtfString("cm_c_1", "hi bob");
        o.putUtfString("cm_un_1", "carl");
        o.putUtfString("cm_av_1", "generic/generic4");
        engine.roomManager.updateRoomPersistentMessages(o);

        RoomCG room = engine.roomManager.getRoom("lobby");
        // Messages are looked up by getSpecialID from create time and user id. Entry 1 differs
        // from entry 0 by one in both, and each pair must still find its own message.
        ChatMessage message = room.getMessage(room.getSpecialID(5000L, 8));
        assertEquals("good morning", message.getMessage());
        assertEquals(8, message.getUserID());
        assertEquals(5000L, message.getCreateTime());
        assertSame(engine.initializer.getUser(8), message.getUser());
        assertEquals("hi bob", room.getMessage(room.getSpecialID(4999L, 9)).getMessage());
    }

    @Test
    public void charmItemListFillsTheChestFromItsBase() {
        SFSObject o = new SFSObject();
        o.putInt("uid_chrm", 4);
        o.putInt("chrm_id", 2);
        o.putInt("usr_chrm_itm_unqid_0", 900);
        o.putInt("usr_chrm_itm_id_0", 31);
        o.putLong("usr_chrm_itm_exp_0", 123456L);
        o.putInt("usr_chrm_itm_ord_0", 1);
        o.putBool("usr_chrm_itm_gft_0", true);
        o.putUtfString("usr_chrm_itm_gft_msg_0", "for you");
        o.putInt("usr_chrm_itm_gft_uid_0", 6);
        // Charm 2 of user 4 with one gifted item, unique id 900, whose base is item 31.
        CharmItem item = engine.storeManager.extractCharmItemList(o).get(0);
        assertEquals(900, item.unique_id);
        assertEquals(31, item.item_id);
        // The item's base must be the store manager's shared base for id 31.
        assertSame(engine.storeManager.getItemBase(31), item.getItemBase());
        assertEquals(4, item.user_id);
        assertEquals(2, item.charm_id);
        assertEquals("for you", item.giftMessage);
        assertEquals(6, item.giftFromUser_id);
        // Extracting the same list again must return the same CharmItem object for unique id 900.
        assertSame(item, engine.storeManager.extractCharmItemList(o).get(0));
    }
}
