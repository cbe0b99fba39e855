/*
 * Checks TLKit's life cycle through Kit.init, which returns an Answer for the start, and
 * TLKit.Destroy: the monitoring mode chosen at init and changed later, a second init refused while
 * one is running, a failed init with no user, and the engine utilities once the kit runs. tearDown
 * stops the kit after every test, so each begins uninitialised.
 */
package com.mivaren.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mivaren.apis.Answer;
import com.mivaren.apis.Kit;
import com.mivaren.apis.TLKit;
import com.mivaren.apis.objects.TLClientConfig;
import com.mivaren.apis.objects.TLMonitoringMode;
import com.mivaren.internal.util.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EngineManagerTest {

    @After
    public void tearDown() {
        Kit.stop();
    }

    @Test
    public void startsInTheModeAskedChangesModeAndStops() {
        Kit.init("ann", TLMonitoringMode.AUTOMATIC, () -> { }).get();
        assertTrue(TLKit.IsInitialized());
        // AUTOMATIC monitors trips from the start, while MANUAL, used at the next init, does not.
        assertTrue(TLKit.EngineUtils().IsMonitoringTrips());

        boolean[] destroyed = {false};
        TLKit.Destroy(() -> destroyed[0] = true);
        // Destroy's callback only runs once the main looper has been idled here.
        ShadowLooper.idleMainLooper();
        assertTrue(destroyed[0]);
        assertFalse(TLKit.IsInitialized());

        Kit.init("ann", TLMonitoringMode.MANUAL, () -> { }).get();
        assertFalse(TLKit.EngineUtils().IsMonitoringTrips());
    }

    @Test
    public void initOnlyWhenDestroyedAndDestroyOnlyWhenInitialized() {
        boolean[] destroyed = {false};
        // With nothing initialised, the callback is called at once, without idling the looper.
        TLKit.Destroy(() -> destroyed[0] = true);
        assertTrue(destroyed[0]);

        Answer<Object> first = Kit.init("bob", TLMonitoringMode.UNMONITORED, () -> { });
        // A second init while the first is still initializing is refused, naming that state in the
        // message, and the first still completes.
        Answer<Object> second = Kit.init("bob", TLMonitoringMode.UNMONITORED, () -> { });
        assertEquals("Can't initialize TLKit in state: Initializing", second.message);
        first.get();
        assertTrue(TLKit.IsInitialized());
    }

    @Test
    public void noSignedInUserFailsAndLeavesInitOpen() {
        // An empty user fails the init with 401 and leaves the kit uninitialised.
        assertEquals(401, Kit.init("", TLMonitoringMode.AUTOMATIC, () -> { }).error());
        assertFalse(TLKit.IsInitialized());
        Answer<Integer> count = new Answer<>();
        TLKit.TLFleetManager().QueryJobsUndoneCount(count);
        // A fleet call made before init answers 421.
        assertEquals(421, count.error());
        // The failed init left nothing behind that blocks a new one.
        Kit.init("carl", TLMonitoringMode.UNMONITORED, () -> { }).get();
        assertTrue(TLKit.IsInitialized());
    }

    @Test
    public void syncEventAndEngineUtils() {
        boolean[] synced = {false};
        Kit.init("dora", TLMonitoringMode.AUTOMATIC, () -> synced[0] = true).get();
        // The sync listener has run by the time get returns.
        assertTrue(synced[0]);
        assertTrue(TLKit.EngineUtils().IsSynchronized());
        TLKit.EngineUtils().MonitorTrips(false);
        assertFalse(TLKit.EngineUtils().IsMonitoringTrips());

        Context context = RuntimeEnvironment.getApplication();
        TLKit.EngineUtils().SetPushToken(context, "push-1");
        ShadowLooper.idleMainLooper();
        // After the looper is idled, no PUSH_TOKEN preference is stored.
        assertNull(Preferences.Instance(context).getString("PUSH_TOKEN", null));

        ArrayList<TLClientConfig> configs = Answer.ask(a -> TLKit.EngineUtils().QueryClientConfigs(a));
        assertTrue(configs.isEmpty());
    }
}
