// Stand-in for a rewarded-video ad network (not rebuilt): it shows no video; asked to show one, it
// reports on the UI thread (main Looper) that the video was watched to its end.
package rewardedvideo;

import android.os.Handler;
import android.os.Looper;

public class RewardedVideo {

    public interface Listener {
        void onWatchedToEnd();
    }

    public static void show(Listener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onWatchedToEnd);
    }
}
