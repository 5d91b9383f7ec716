/*
 * Checks, after one launch, that the activity sets itself as GSPlayerActivity.Instance and that
 * each service it builds works through its getter: a banner is placed, billing is initialized, an
 * interstitial hands back AdFinished, and Feed.fm plays a station.
 */
package com.welbelia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.ad.base.GSBannerAdProvider;

import org.junit.Test;

import java.util.Arrays;

import fm.feed.android.playersdk.FeedPlayerService;
import fm.feed.android.playersdk.State;
import fm.feed.android.playersdk.models.Station;

public class GSGameWrapperActivityTest extends AppTestCase {

    @Test
    public void launchCreatesAndJoinsEveryPart() {
        assertSame(activity, GSPlayerActivity.Instance);

        activity.getBannerAdManager().showBanner(GSBannerAdProvider.GSShowBannerFormat320x50Top);
        idle();
        RelativeLayout root = activity.findViewById(R.id.rootViewGroup);
        assertTrue(root.getChildAt(0) instanceof AdView);

        assertTrue(((GoogleBillingInAppPurchase) activity.getIAPProvider()).getIsInitialized());

        activity.getFullScreenAdProvider().requestAd();
        idle();
        // Exactly one event is expected, so the launch itself gives the engine no events.
        assertEquals(Arrays.asList("AdFinished null 0"), engineEvents());

        FeedPlayerService.setStations(Arrays.asList(new Station("jazz")));
        activity.getStreamingMusicProvider().play("jazz");
        assertEquals(State.PLAYING, servicePlayer().getState());
    }
}
