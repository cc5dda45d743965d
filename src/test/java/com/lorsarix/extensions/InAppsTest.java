/*
 * Checks what the InApps, Supersonic and ad and analytics extensions send to the engine, read from
 * GameEngine.received in the order it arrived. Before each test Sdk.reset clears the SDK
 * singletons, the received list and the paid answer, and a new PlatformServer starts; tearDown
 * stops it. Tests that go through the game start MainActivity and pump the main looper with
 * Sdk.await until the SDK's config has come back. Tests that build InApps or Supersonic themselves
 * use a plain Activity.
 */
package com.lorsarix.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.rallevel.game.parade.m4399.MainActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.m4399.operate.session.SdkSession;
import cn.m4399.recharge.RechargePayment;
import standin.GameEngine;
import standin.PlatformServer;
import standin.PlayBilling;
import support.Sdk;

@RunWith(RobolectricTestRunner.class)
public class InAppsTest {
    /**
     * Each purchase check expects this id echoed in the result, as
     * "nativeResultPurchase(result:ok,id:com.rallevel.game.parade.coins_small,...".
     */
    private static final String SKU = "com.rallevel.game.parade.coins_small";
    private PlatformServer platform;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
        platform = PlatformServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    private static void startGame() {
        // setup() drives the game's activity through create, start, postCreate, resume and
        // visible, so its startup code runs.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void market4399PaidPurchaseReachesTheEngine() throws Exception {
        startGame();
        // Pumps the looper until the session holds the client id from the served config, which
        // means the config request has answered.
        Sdk.await(() -> "c40027".equals(SdkSession.getInstance().getGameInfo().getClientId()));
        // Without this the payment answers unpaid, and reset() sets it back to false before every
        // test.
        RechargePayment.answerPaid(true);
        InApps.purchase(SKU);
        Sdk.settle();
        assertEquals(1, GameEngine.received.size());
        assertTrue(GameEngine.received.get(0).startsWith("nativeResultPurchase(result:ok,id:" + SKU + ","));
    }

    @Test
    public void market4399BeforeTheConfigHasLoadedTellsTheEngineNothing() throws Exception {
        // With the server down, the config request fails and the SDK never gets a config.
        platform.stop();
        startGame();
        // The condition turns true only by the clock, so the looper is pumped for a full second,
        // well inside await's limit of 250 rounds of 20 ms.
        long failed = System.currentTimeMillis() + 1000;
        Sdk.await(() -> System.currentTimeMillis() > failed);
        InApps.purchase(SKU);
        Sdk.settle();
        // The purchase is dropped: not even a failure reaches the engine.
        assertEquals(List.of(), GameEngine.received);
    }

    @Test
    public void market360AnswersAtOnce() {
        new InApps(activity, InApps.MARKET_360, "key");
        InApps.purchase(SKU);
        // No settle() here: the result must already have arrived during purchase().
        assertTrue(GameEngine.received.get(0).startsWith("nativeResultPurchase(result:ok,id:" + SKU + ","));
    }

    @Test
    public void googlePlayAnswersDetailsAndRefusesPurchases() {
        PlayBilling.install(Sdk.app());
        InApps inApps = new InApps(activity, 99, "LICENSE_KEY_PLACEHOLDER");
        Sdk.settle();
        InApps.purchase(SKU);
        InApps.requestDetails(SKU);
        InApps.requestDetails("unknown");
        InApps.consume(SKU);
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "x")
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"t\"}");
        assertTrue(inApps.onActivityResult(32459, Activity.RESULT_OK, data));
        Sdk.settle();
        // Received calls, in order: the refused purchase (101), details for SKU, failed details
        // for "unknown", and the refused consume (102); the activity result adds nothing, so the
        // list holds four calls.
        assertEquals("nativeResultPurchase(result:fail,errorcode:101)", GameEngine.received.get(0));
        assertTrue(GameEngine.received.get(1).matches("nativeResultDetails\\(result:ok,id:" + SKU + ",title:.*,pricetext:.+\\)"));
        assertEquals("nativeResultDetails(result:fail)", GameEngine.received.get(2));
        assertEquals("nativeResultPurchase(result:fail,errorcode:102)", GameEngine.received.get(3));
        assertEquals(4, GameEngine.received.size());
    }

    @Test
    public void supersonicRewardsAndLearnsTheAdvertisingId() throws Exception {
        // userId is static and survives earlier tests, so it is cleared for the await below to
        // mean this onStart.
        Supersonic.userId = null;
        Supersonic supersonic = new Supersonic(activity, "k");
        supersonic.onRVAdCredited(5);
        supersonic.onStart();
        Sdk.await(() -> Supersonic.userId != null);
        // The same id for every call within a run.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), Supersonic.userId);
        assertEquals(List.of("nativeSonicReward(5)"), GameEngine.received);
    }

    @Test
    public void adAndAnalyticsCallsRunOnceTheGameHasStarted() {
        // With the game started, these calls must complete without throwing and send nothing to
        // the engine.
        startGame();
        AdMob.displayInterstitial("x");
        ChartBoost.showInterstitial("x");
        Ogury.showInterstitial();
        Supersonic.playAd();
        Flurry.logEvent("event:start");
        DeltaDNA.requestEngaged("x");
        Sdk.settle();
        assertEquals(List.of(), GameEngine.received);
    }
}
