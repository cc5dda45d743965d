/*
 * Tests how SingleOperateCenter.init fills SdkSession from the platform, how it falls back to the
 * config saved by an earlier start, and how it reacts to a refused config; it also tests
 * AccountStore's list rules. start builds an OperateCenterConfig for the key and then calls init
 * with a recharge listener that records every delivery and finish message into heard, which the
 * tests then read.
 */
package cn.m4399.operate.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.RechargeOrder;
import standin.PlatformServer;
import support.Sdk;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    private PlatformServer platform;
    private Activity activity;
    private final List<String> heard = new ArrayList<>();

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

    private SingleOperateCenter start(String gameKey) {
        new OperateCenterConfig.Builder(activity).setGameKey(gameKey).build();
        SingleOperateCenter center = SingleOperateCenter.getInstance();
        center.init(activity, new SingleOperateCenter.SingleRechargeListener() {
            @Override
            public boolean notifyDeliverGoods(boolean paid, RechargeOrder order) {
                heard.add("deliver " + paid + " " + order.getGoods());
                // Returns paid, so delivery is acknowledged only for a paid order.
                return paid;
            }

            @Override
            public void onRechargeFinished(boolean success, String message) {
                heard.add("finished " + success + " " + message);
            }
        });
        return center;
    }

    @Test
    public void startFillsTheSessionFromThePlatform() throws Exception {
        start("40027");
        Sdk.await(() -> "c40027".equals(SdkSession.getInstance().getGameInfo().getClientId()));
        assertEquals(2001, SdkSession.getInstance().getGameInfo().getForumsId());
        assertEquals("https://sdk-api.example/download/gamebox.html", SdkSession.getInstance().getGameStoreUrl());
        assertEquals("1.1.1", SingleOperateCenter.getVersion());
    }

    @Test
    public void startWithThePlatformDownUsesTheConfigCachedByTheLastStart() throws Exception {
        start("40027");
        Sdk.await(() -> "c40027".equals(SdkSession.getInstance().getGameInfo().getClientId()));
        platform.stop();
        // Reset runs with the server already down, so the second start can only use the config
        // stored by the first.
        Sdk.reset();
        SingleOperateCenter center = start("40027");
        // recharge is called again on every poll, since init finishes asynchronously, until an
        // unpaid delivery is heard; the last message is then the failure report.
        Sdk.await(() -> {
            center.recharge(activity, "6", "600金币");
            return heard.contains("deliver false 600金币");
        });
        assertEquals("finished false 充值失败", heard.get(heard.size() - 1));
    }

    @Test
    public void aRefusedConfigLeavesRechargeUninitialised() throws Exception {
        SingleOperateCenter center = start("99999");
        // A refused config gives nothing to wait on, so the test waits one fixed second before
        // recharging; only the uninitialised failure is heard, and nothing is delivered.
        long answered = System.currentTimeMillis() + 1000;
        Sdk.await(() -> System.currentTimeMillis() > answered);
        center.recharge(activity, "6", "600金币");
        assertEquals(List.of("finished false 充值失败，SDK 尚未初始化"), heard);
    }

    @Test
    public void accountStoreKeepsTheNewestFiveWithoutRepeats() {
        new OperateCenterConfig.Builder(activity).build();
        AccountStore store = AccountStore.getInstance();
        // Seven adds: adding a3 again moves it to the front instead of repeating it, and a1, the
        // oldest, drops out, leaving five names newest first.
        for (String name : new String[]{"a1", "a2", "a3", "a4", "a5", "a6", "a3"}) {
            store.addAccount(name);
        }
        assertArrayEquals(new String[]{"a3", "a6", "a5", "a4", "a2"}, store.getAccounts());
    }
}
