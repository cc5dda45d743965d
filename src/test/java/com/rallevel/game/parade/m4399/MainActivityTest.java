/*
 * Starts MainActivity through create, start and resume against a new platform server and checks
 * that the SDK session has loaded the game's config. It then buys another item with the payment
 * left unpaid, as Sdk.reset sets it. The engine must then receive exactly one failure with
 * errorcode -1.
 */
package com.rallevel.game.parade.m4399;

import static org.junit.Assert.assertEquals;

import com.lorsarix.extensions.InApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.m4399.operate.session.SdkSession;
import standin.GameEngine;
import standin.PlatformServer;
import support.Sdk;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private PlatformServer platform;

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
        platform = PlatformServer.start();
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    @Test
    public void startingTheGameStartsTheSdkAndAPurchaseReachesTheEngine() throws Exception {
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        Sdk.await(() -> "c40027".equals(SdkSession.getInstance().getGameInfo().getClientId()));
        assertEquals(2001, SdkSession.getInstance().getGameInfo().getForumsId());

        InApps.purchase("com.rallevel.game.parade.coins_medium");
        Sdk.settle();
        assertEquals("[nativeResultPurchase(result:fail,errorcode:-1)]", GameEngine.received.toString());
        // Ends the activity's lifecycle within the test.
        game.pause().stop().destroy();
    }
}
