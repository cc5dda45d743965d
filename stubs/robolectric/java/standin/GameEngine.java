package standin;

import com.lorsarix.extensions.DeltaDNA;
import com.lorsarix.extensions.InApps;
import com.lorsarix.extensions.Supersonic;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native engine (not rebuilt here): Robolectric shadows of the extensions'
 * native methods, registered in robolectric.properties, receive what the engine would. Each call is
 * printed and kept, in the order it came, for tests to read.
 */
public class GameEngine {
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private static void receive(String call) {
        System.out.println("engine <- " + call);
        received.add(call);
    }

    @Implements(InApps.class)
    public static class ShadowInApps {
        @Implementation
        protected static void nativeResultPurchase(String info) {
            receive("nativeResultPurchase(" + info + ")");
        }

        @Implementation
        protected static void nativeResultDetails(String info) {
            receive("nativeResultDetails(" + info + ")");
        }
    }

    @Implements(Supersonic.class)
    public static class ShadowSupersonic {
        @Implementation
        protected static void nativeSonicReward(int rewardType) {
            receive("nativeSonicReward(" + rewardType + ")");
        }

        @Implementation
        protected static void nativeSonicRewardOfferwall(int rewardType) {
            receive("nativeSonicRewardOfferwall(" + rewardType + ")");
        }
    }

    @Implements(DeltaDNA.class)
    public static class ShadowDeltaDNA {
        @Implementation
        protected static void nativeEngageAnswer(String params, String answer) {
            receive("nativeEngageAnswer(" + params + ", " + answer + ")");
        }
    }
}
