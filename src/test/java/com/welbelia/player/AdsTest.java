/*
 * Drives the ad code through the launched activity and checks three things: the views placed in
 * the root RelativeLayout, the analytics calls captured by a recording provider, and the engine
 * events logged under GSEngine. MobileAds.setLoadsFail makes ad loads fail. The stored consent,
 * the banner provider and the private ad-request builder are reached by reflection. Both the
 * load-failure switch and the stored consent field are static, so the @After method resets them or
 * they would carry into the next test.
 */
package com.welbelia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.privacy.model.CCPA;
import com.chartboost.sdk.privacy.model.COPPA;
import com.chartboost.sdk.privacy.model.GDPR;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.welbelia.player.ad.admob.GSChartboostAdapter;
import com.welbelia.player.ad.base.GSAdConsentChecker;
import com.welbelia.player.ad.base.GSBannerAdManager;
import com.welbelia.player.ad.base.GSBannerAdProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class AdsTest extends AppTestCase {
    private List<String> tracked;
    private RelativeLayout root;

    @Before
    public void record() {
        // Recording starts after the superclass has launched the activity, so calls made during
        // launch are not in the list.
        tracked = recordAnalytics();
        root = activity.findViewById(R.id.rootViewGroup);
    }

    @After
    public void forgetStoredConsentAndLoadFailures() throws Exception {
        // Writes -3 back into the static lastPrefConsentState and turns load failures off, so the
        // next test starts from the same state.
        setStoredConsentLoaded(-3);
        MobileAds.setLoadsFail(false);
    }

    private static void setStoredConsentLoaded(int state) throws Exception {
        Field last = GSAdConsentChecker.class.getDeclaredField("lastPrefConsentState");
        last.setAccessible(true);
        last.setInt(null, state);
    }

    /**
     * getDeclaredMethod looks only in the provider's runtime class, so createAdRequest must be
     * declared there; a superclass declaration is not enough.
     */
    private static AdRequest request(Object provider) throws Exception {
        Method create = provider.getClass().getDeclaredMethod("createAdRequest");
        create.setAccessible(true);
        return (AdRequest) create.invoke(provider);
    }

    /**
     * Reads the manager's private _bannerAdProvider through AppTestCase.field, which searches only
     * the runtime class.
     */
    private GSBannerAdProvider bannerProvider() throws Exception {
        return (GSBannerAdProvider) field(activity.getBannerAdManager(), "_bannerAdProvider");
    }

    /**
     * Reads the consent Chartboost currently holds for one privacy standard, GDPR, COPPA or CCPA,
     * given its standard name.
     */
    private static Object consent(String standard) {
        return Chartboost.getDataUseConsent(null, standard).getConsent();
    }

    @Test
    public void consentIsLoadedStoredAndSentWithRequests() throws Exception {
        GSBannerAdProvider banner = bannerProvider();
        // Before any consent is set, a request carries AdMob extras with npa set to "1". After
        // state 1 is set, the extras bundle is absent, 1 is saved under GSConsentState in the
        // activity preferences, and a new checker reports consent given.
        assertEquals("1", request(banner).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        banner.setConsentState(1);
        assertNull(request(banner).getNetworkExtrasBundle(AdMobAdapter.class));
        assertEquals(1, activity.getPreferences(0).getInt("GSConsentState", 0));
        assertTrue(new GSAdConsentChecker().consentGiven());

        // With the stored value reset to -3, a checker given state 0 counts as consenting and one
        // given -2 does not. The saved preference stays 1, so neither 0 nor -2 is written.
        setStoredConsentLoaded(-3);
        GSAdConsentChecker checker = new GSAdConsentChecker();
        checker.setConsentState(0);
        assertTrue(checker.consentGiven());
        checker.setConsentState(-2);
        assertFalse(checker.consentGiven());
        assertEquals(1, activity.getPreferences(0).getInt("GSConsentState", 0));
    }

    @Test
    public void bannerIsPlacedShownReplacedAndHidden() {
        GSBannerAdManager manager = (GSBannerAdManager) activity.getBannerAdManager();
        // A 728x90 bottom banner becomes the root's first child: a visible AdView aligned to the
        // parent bottom, with exactly one trackAdShown recorded.
        manager.showBanner(GSBannerAdProvider.GSShowBannerFormat728x90Bottom);
        idle();
        View banner = root.getChildAt(0);
        assertTrue(banner instanceof AdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(Arrays.asList("trackAdShown[admob, banner, placeholder-banner-unit]"), tracked);

        // A second format replaces the view instead of adding one, so the child count stays 1 and
        // the new view is aligned to the top.
        manager.showBanner(GSBannerAdProvider.GSShowBannerFormat468x60Top);
        idle();
        assertEquals(1, root.getChildCount());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) root.getChildAt(0).getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP));

        manager.hideBanner();
        idle();
        assertEquals(0, root.getChildCount());

        // After the hide, asking for format -1 or format 16 places no view.
        manager.showBanner(-1);
        manager.showBanner(16);
        idle();
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void bannerLoadFailureIsTrackedAndTheViewStaysHidden() throws Exception {
        // While loads fail, the AdView is still added but left GONE, and trackAdLoadFailed is the
        // only call recorded.
        MobileAds.setLoadsFail(true);
        activity.getBannerAdManager().showBanner(GSBannerAdProvider.GSShowBannerFormat320x50Top);
        idle();
        assertEquals(View.GONE, root.getChildAt(0).getVisibility());
        assertEquals(Arrays.asList("trackAdLoadFailed[admob, banner, placeholder-banner-unit]"), tracked);

        // The same format is fetched once while loads fail and once after they work. The failing
        // view stays GONE and the later view turns VISIBLE, so the earlier failure does not hide
        // the later load.
        View failing = bannerProvider().getBanner(GSBannerAdProvider.GSShowBannerFormat320x50Top);
        MobileAds.setLoadsFail(false);
        View current = bannerProvider().getBanner(GSBannerAdProvider.GSShowBannerFormat320x50Top);
        idle();
        assertEquals(View.GONE, failing.getVisibility());
        assertEquals(View.VISIBLE, current.getVisibility());
    }

    @Test
    public void bannerAskedForBeforeTheProviderIsReadyIsShownOnceItIs() throws Exception {
        // setIsReady is private, so it is invoked by reflection. While it is false, showBanner
        // places nothing; setting it true later places the requested AdView without a second
        // showBanner call.
        Method setIsReady = GSBannerAdProvider.class.getDeclaredMethod("setIsReady", boolean.class);
        setIsReady.setAccessible(true);
        setIsReady.invoke(bannerProvider(), false);
        activity.getBannerAdManager().showBanner(GSBannerAdProvider.GSShowBannerFormat320x50Bottom);
        idle();
        assertEquals(0, root.getChildCount());

        setIsReady.invoke(bannerProvider(), true);
        idle();
        assertTrue(root.getChildAt(0) instanceof AdView);
    }

    @Test
    public void interstitialShowsThenLoadsTheNextAndHandsControlBack() {
        // idle after each request lets the posted work run. Each interstitial records shown and
        // then closed, and gives one AdFinished, so two requests yield four tracked calls and two
        // events.
        activity.getFullScreenAdProvider().requestAd();
        idle();
        activity.getFullScreenAdProvider().requestAd();
        idle();
        String shown = "trackAdShown[admob, interstitial, placeholder-interstitial-unit]";
        String closed = "trackAdClosed[admob, interstitial, placeholder-interstitial-unit]";
        assertEquals(Arrays.asList(shown, closed, shown, closed), tracked);
        assertEquals(Arrays.asList("AdFinished null 0", "AdFinished null 0"), engineEvents());
    }

    @Test
    public void failedInterstitialLoadDisablesFullscreenAdsAndRequestsReturnAtOnce() {
        // After one failed load, isEnabled is false, and later interstitial and rewarded requests
        // record no analytics. The engine still ends up with four events in total.
        MobileAds.setLoadsFail(true);
        activity.getFullScreenAdProvider().requestAd();
        idle();
        assertTrue(tracked.contains("trackAdLoadFailed[admob, interstitial, placeholder-interstitial-unit]"));
        assertFalse(activity.getFullScreenAdProvider().isEnabled());

        tracked.clear();
        activity.getFullScreenAdProvider().requestAd();
        activity.getFullScreenAdProvider().requestRewardAd();
        idle();
        assertEquals(Arrays.asList(), tracked);
        assertEquals(4, engineEvents().size());
    }

    @Test
    public void adsThatFailToShowHandControlBack() {
        // All four requests are queued before a single idle. The expected events hold one reward
        // and four AdFinished, so every request, including one whose ad never shows, hands control
        // back.
        activity.getFullScreenAdProvider().requestAd();
        activity.getFullScreenAdProvider().requestAd();
        activity.getFullScreenAdProvider().requestRewardAd();
        activity.getFullScreenAdProvider().requestRewardAd();
        idle();
        assertEquals(Arrays.asList("AdFinished null 0", "AdFinished null 0",
                "VideoAdReward Reward 1", "AdFinished null 0", "AdFinished null 0"), engineEvents());
    }

    @Test
    public void rewardedAdsLoadAgainAfterAFailedLoad() {
        // Loads are made to fail after the first rewarded request but before idle, so that queued
        // load fails. Three requests still produce two rewards and three AdFinished events,
        // showing the provider loads again after a failure.
        activity.getFullScreenAdProvider().requestRewardAd();
        MobileAds.setLoadsFail(true);
        idle();
        MobileAds.setLoadsFail(false);
        activity.getFullScreenAdProvider().requestRewardAd();
        idle();
        activity.getFullScreenAdProvider().requestRewardAd();
        idle();
        assertEquals(Arrays.asList("VideoAdReward Reward 1", "AdFinished null 0", "AdFinished null 0",
                "VideoAdReward Reward 1", "AdFinished null 0"), engineEvents());
    }

    @Test
    public void rewardReachesTheEngineAndIsTracked() {
        // A rewarded ad records shown, rewarded and closed in that order. The engine gets
        // VideoAdReward with type "Reward" and amount 1, and then AdFinished.
        activity.getFullScreenAdProvider().requestRewardAd();
        idle();
        assertEquals(Arrays.asList("trackAdShown[admob, rewarded, placeholder-rewarded-unit]",
                "trackAdRewarded[admob, placeholder-rewarded-unit]",
                "trackAdClosed[admob, rewarded, placeholder-rewarded-unit]"), tracked);
        assertEquals(Arrays.asList("VideoAdReward Reward 1", "AdFinished null 0"), engineEvents());
    }

    @Test
    public void chartboostAdapterStartsAndGetsTheConsentOnEachRequest() throws Exception {
        // The fullscreen provider's mediation adapter is a GSChartboostAdapter with creatorVersion
        // "1.0". Before any consent, Chartboost holds non-behavioral GDPR, COPPA true and a CCPA
        // opt-out of sale.
        Object adapter = field(activity.getFullScreenAdProvider(), "mMediationAdapter");
        assertTrue(adapter instanceof GSChartboostAdapter);
        assertEquals("1.0", field(adapter, "creatorVersion"));
        assertEquals(GDPR.GDPR_CONSENT.NON_BEHAVIORAL, consent(GDPR.GDPR_STANDARD));
        assertEquals(true, consent(COPPA.COPPA_STANDARD));
        assertEquals(CCPA.CCPA_CONSENT.OPT_OUT_SALE, consent(CCPA.CCPA_STANDARD));

        // After consent state 1 and one request, GDPR becomes behavioral while CCPA stays opt-out,
        // so the new consent reaches Chartboost when an ad is requested.
        activity.getFullScreenAdProvider().setConsentState(1);
        activity.getFullScreenAdProvider().requestAd();
        idle();
        assertEquals(GDPR.GDPR_CONSENT.BEHAVIORAL, consent(GDPR.GDPR_STANDARD));
        assertEquals(CCPA.CCPA_CONSENT.OPT_OUT_SALE, consent(CCPA.CCPA_STANDARD));

        // With no ad on screen, the press reaches Activity.onBackPressed and the activity
        // finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
