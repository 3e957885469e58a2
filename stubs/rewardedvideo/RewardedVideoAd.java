package rewardedvideo;

/**
 * Stand-in for the rewarded-video ad network's SDK, which is not rebuilt here. It shows no ad and
 * never grants a reward by itself: only a test's own call to deliverReward() reaches the listener
 * of the last show().
 */
public class RewardedVideoAd {

    public interface Listener {
        void onRewarded();
    }

    private Listener listener;

    public void show(Listener listener) {
        this.listener = listener;
    }

    public void deliverReward() {
        Listener rewarded = listener;
        listener = null;
        if (rewarded != null) rewarded.onRewarded();
    }
}
