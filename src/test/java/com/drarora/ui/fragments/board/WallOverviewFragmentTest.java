/*
 * Runs the wall board in a Robolectric app and checks liking, replying, posting, a moderator's
 * picture action and a post picture loaded from the asset host. answerTheBoard registers request
 * handlers by name in GameServer.responders, and openThread calls it before signing in, opening
 * the board from the header tab and tapping the thread card. The handlers share state with the
 * tests: posts is the server's copy of the thread and grows with each submitted post, sent keeps
 * the last payload of each request kind, and picture feeds the first post's image. picture must be
 * set before openThread, because the handler reads it on every page request.
 */
package com.drarora.ui.fragments.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.slides.SlideWallPost;
import com.briradex.host.AssetHost;
import com.briradex.host.ShadowAndroidGraphics;
import com.drarora.GameProvider;
import com.drarora.ui.fragments.AppRun;
import com.drarora.ui.fragments.ReportModBoardFragment;
import com.smartfoxserver.v2.GameServer;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class WallOverviewFragmentTest {

    /** The thread's posts on the server, in order: the first by poster (9), the others by ann (42). */
    final List<String> posts = new CopyOnWriteArrayList<>(List.of("first post"));
    /**
     * Holds the last payload per key, since a later put replaces an earlier one. Like requests are
     * keyed with the post id appended, so likes on different posts are kept apart.
     */
    final Map<String, ISFSObject> sent = new ConcurrentHashMap<>();
    /** The first post's picture as the server names it (none when empty). */
    String picture = "";
    /**
     * Set by openThread; each test uses it only after that call.
     */
    AppRun run;

    private void answerTheBoard() {
        // Answers the group-name lookup by echoing the asked rgId with the group name "default".
        GameServer.responders.put("$Rooms.GtRmGpNm", (in, user) -> {
            ISFSObject out = AppRun.ok();
            out.putInt("rgId", in.getInt("rgId"));
            out.putUtfString("groupName", "default");
            return out;
        });
        // Passes posts::size, not a number, so each call reads the current count and it follows
        // posts added by submitPost.
        AppRun.answerOneThread(posts::size);
        // Posts are numbered from 1 in order; the page asked for runs from p_s up to p_e.
        GameServer.responders.put("$Wall.getTopPosts", (in, user) -> {
            ISFSObject out = AppRun.ok();
            out.putInt("wall_id", in.getInt("rg_id"));
            out.putInt("thread_id", in.getInt("th_id"));
            int i = 0;
            // The upper bound is the smaller of p_e and the list size, so posts.get stays in
            // range. For example, p_s 0 and p_e 10 with one post gives a single entry at i 0;
            // after one submit the same page gives orders 0 and 1.
            for (int order = in.getInt("p_s"); order < Math.min(in.getInt("p_e"), posts.size()); order++, i++) {
                // Id is order plus one: the first post is id 1, the one at index 1 is id 2.
                out.putInt("post_id_" + i, order + 1);
                out.putInt("p_o_id_" + i, order);
                out.putUtfString("content_" + i, posts.get(order));
                out.putInt("l_c_" + i, 0);
                out.putInt("rc_" + i, 0);
                out.putLong("cr_t_" + i, 0L);
                // Only the post at order 0 carries the picture; the others get an empty path.
                out.putUtfString("im_pa_" + i, order == 0 ? picture : "");
                out.putUtfString("av_cr_" + i, "generic/generic1");
                out.putUtfString("un_cr_" + i, order == 0 ? "poster" : "ann");
                out.putInt("uid_c_" + i, order == 0 ? 9 : 42);
            }
            // Every reply sets max_reached to true, whatever page was asked.
            out.putBool("max_reached", true);
            return out;
        });
        GameServer.responders.put("$Wall.submitPost", (in, user) -> {
            sent.put("$Wall.submitPost", in);
            // The new text becomes the last post, and the po_id returned is the new size, which
            // equals that post's order plus one, as the page handler numbers it.
            posts.add(in.getUtfString("t_c"));
            ISFSObject out = AppRun.ok();
            out.putInt("th_id_nu", in.getInt("th_id"));
            out.putInt("po_id", posts.size());
            out.putInt("w_id", in.getInt("rg_id"));
            return out;
        });
        GameServer.responders.put("$Wall.submitResponse", (in, user) -> {
            sent.put("$Wall.submitResponse", in);
            ISFSObject out = AppRun.ok();
            // The response id is always 1; the thread, wall and post ids are echoed from the
            // request.
            out.putInt("re_id", 1);
            out.putInt("th_id", in.getInt("th_id"));
            out.putInt("w_id", in.getInt("rg_id"));
            out.putInt("po_id", in.getInt("po_id"));
            return out;
        });
        GameServer.responders.put("$Wall.updateLikedPost", (in, user) -> {
            // The key carries post_id, so the like on post 1 is found as "$Wall.updateLikedPost
            // 1".
            sent.put("$Wall.updateLikedPost " + in.getInt("post_id"), in);
            return AppRun.ok();
        });
    }

    /** Signs in, opens the board from the room header's tab and its thread from the card, ending with the posts shown. */
    private WallOverviewFragment openThread() throws Exception {
        answerTheBoard();
        // The board's content terms were agreed to on an earlier start.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral", 0)
                .edit().putBoolean("AGREED_TO_WALL_CONTENT_TERMS", true).commit();
        run = AppRun.signedIn();
        // The header's wallTab is read by field name through AppRun.field, and its bounds are
        // tapped.
        run.tap(AppRun.<Button>field(((GameProvider) run.engine.game).roomHeaderFragment, "wallTab").bounds);
        WallOverviewFragment board = (WallOverviewFragment) run.engine.game.getFragment(FragmentStateType.WALL_OVERVIEW);
        // Waits for the board to finish opening and for its table to hold cards, then runs 30 more
        // frames before tapping.
        run.until(() -> board.fullyOpen && board.wallThreadTable.hasCards);
        run.frames(30);
        // The last card is the single thread that answerOneThread describes.
        run.tap(board.wallThreadTable.getLastCard().getBounds());
        // postsPane is null until the thread opens, so both checks are needed before reading
        // slides.
        run.until(() -> board.postsPane != null && !board.postsPane.getSlides().isEmpty());
        run.frames(30);
        return board;
    }

    @Test
    public void aPostIsLikedAndRespondedToAndANewPostJoinsTheThread() throws Exception {
        WallOverviewFragment board = openThread();
        // Slide 0 is the post at order 0, which is post id 1.
        SlideWallPost first = (SlideWallPost) board.postsPane.getSlides().get(0);

        run.tap(AppRun.<Button>field(first, "like").bounds);
        run.until(() -> sent.containsKey("$Wall.updateLikedPost 1"));
        // The like request sends fav true, and the local like count rises from the l_c value of 0
        // to 1.
        assertTrue(sent.get("$Wall.updateLikedPost 1").getBool("fav"));
        assertEquals(1, first.post.getLikeCount());

        run.tap(AppRun.<Button>field(first, "reply").bounds);
        NewResponseFragment newResponse = (NewResponseFragment) run.engine.game.getFragment(FragmentStateType.NEW_RESPONSE);
        run.until(() -> newResponse.fullyOpen);
        // Submit is tapped first with "a" and then with "a reply". Only the last submitResponse
        // payload is kept in sent, so the assertions below read the second text.
        newResponse.messageField.setContent("a");
        run.tap(newResponse.submit.bounds);
        newResponse.messageField.setContent("a reply");
        run.tap(newResponse.submit.bounds);
        run.until(() -> newResponse.fullyClosed);
        assertEquals("a reply", sent.get("$Wall.submitResponse").getUtfString("po_c"));
        // po_id 1 ties the reply to the first post.
        assertEquals(1, (int) sent.get("$Wall.submitResponse").getInt("po_id"));

        run.tap(board.newPost.bounds);
        NewPostFragment newPost = (NewPostFragment) run.engine.game.getFragment(FragmentStateType.NEW_POST);
        run.until(() -> newPost.fullyOpen);
        newPost.messageField.setContent("a new post");
        run.tap(newPost.submit.bounds);
        // Waits for both the popup to close and a slide showing the new text, because the pane has
        // to refetch the thread that now holds two posts.
        run.until(() -> newPost.fullyClosed && board.postsPane.getSlides().stream().anyMatch(s -> "a new post".equals(((SlideWallPost) s).post.getContent())));
        assertEquals("a new post", sent.get("$Wall.submitPost").getUtfString("t_c"));
        assertTrue(board.postsPane.getSlides().stream().anyMatch(s -> "a new post".equals(((SlideWallPost) s).post.getContent())));
    }

    @Test
    public void aModeratorReinstatesAPostsHiddenPicture() throws Exception {
        // Set before openThread so the page handler gives this name to the post at order 0.
        picture = "postPicture.jpg";
        // These handlers are registered before openThread signs in, so they are in place for every
        // request made after that.
        GameServer.responders.put("$Bub.chk", (in, user) -> {
            ISFSObject out = AppRun.ok();
            out.putBool("hvp", false);
            out.putInt("vp_perm_md_lvl", 2);
            return out;
        });
        // The board mod info reports the picture as hidden and the post as not hidden. The wait
        // below reads contentPicHidden reflectively until it turns true.
        GameServer.responders.put("$Mod.GetBrdModInf", (in, user) -> {
            ISFSObject out = AppRun.ok();
            out.putBool("hid", false);
            out.putBool("pic_hid", true);
            return out;
        });
        GameServer.responders.put("$Mod.HdCntMod", (in, user) -> {
            sent.put("$Mod.HdCntMod", in);
            return AppRun.ok();
        });
        WallOverviewFragment board = openThread();
        // The report button of the first post's slide opens the moderator board that GameProvider
        // holds.
        run.tap(AppRun.<Button>field(board.postsPane.getSlides().get(0), "report").bounds);
        ReportModBoardFragment mod = ((GameProvider) run.engine.game).reportModBoardFragment;
        run.until(() -> mod.fullyOpen && ReflectionHelpers.<Boolean>getField(mod, "contentPicHidden"));
        run.tap(AppRun.<Button>field(mod, "removePic").bounds);
        run.until(() -> sent.containsKey("$Mod.HdCntMod"));
        // Tapping removePic sends HdCntMod with hide_pic true and hide false.
        assertTrue(sent.get("$Mod.HdCntMod").getBool("hide_pic"));
        assertFalse(sent.get("$Mod.HdCntMod").getBool("hide"));
    }

    @Test
    public void aPostsPictureNamedByAPlainPathIsLoadedFromTheAssetHost() throws Exception {
        // As after an upload, the picture sits at the top of the asset host's folder and the server names it by that path.
        Path host = AssetHost.start();
        // Files.copy does not create missing folders, and REPLACE_EXISTING lets it overwrite a
        // copy left by an earlier run.
        Files.copy(host.resolve("avatar/generic/generic3.jpg"), host.resolve("postPicture.jpg"), StandardCopyOption.REPLACE_EXISTING);
        picture = "postPicture.jpg";
        WallOverviewFragment board = openThread();
        SlideWallPost first = (SlideWallPost) board.postsPane.getSlides().get(0);
        // The wait also ends when loading fails, so a failure reaches the assertion below instead
        // of running the wait to its end.
        run.until(() -> first.post.getImage().isLoaded || first.post.getImage().errorLoading);
        assertTrue(first.post.getImage().isReadyToRender());
    }
}
