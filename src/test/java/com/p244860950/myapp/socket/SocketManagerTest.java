/*
 * Tests SocketManager's timer against a TCP server. Each test builds its own manager, waits for it
 * to connect, then advances that manager's thread looper one second at a time through tick().
 * setUp starts StandIns and writes the platform settings, including a heartbeat setting of 2.
 * tearDown stops the manager so its thread does not run on into the next test.
 */
package com.p244860950.myapp.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.p244860950.myapp.application.IApp;
import com.p244860950.standin.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The platform link's one-second tick: heartbeats, dropping a silent link and connecting again. */
@RunWith(RobolectricTestRunner.class)
public class SocketManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SocketManager link;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        IApp.putStringValue("yunautoUSP", "pttype", "1");
        IApp.putStringValue("yunautoUSP", "phonenumber", "13800000001");
        // The heartbeat setting of 2 is what the silent-link test's counts rest on: seven ticks
        // leave three heartbeats unanswered.
        IApp.putIntValue("Setting_SP", "s_timing_heartbeat", 2);
    }

    @After
    public void tearDown() {
        // Each manager runs its own thread and looper, which would keep running after the test
        // without this call.
        link.stopSocketManager();
    }

    /**
     * One tick of this manager's own thread, once its looper runs: the clock is shared, so idling
     * another manager's looper left by an earlier test would tick this one too.
     */
    private void tick() throws Exception {
        // The thread field is private, so reflection is used to reach its handler.
        Field field = SocketManager.class.getDeclaredField("mSocketManagerThread");
        field.setAccessible(true);
        SocketManager.SocketManagerThread thread = (SocketManager.SocketManagerThread) field.get(link);
        // The handler exists only once the thread's looper is running, so tick waits for it before
        // idling.
        await(() -> thread.mReceiveHandler != null);
        shadowOf(thread.mReceiveHandler.getLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void answeredHeartbeatsKeepTheLink() throws Exception {
        link = new SocketManager(app);
        await(link::getSocketConnect);
        for (int i = 0; i < 10; i++) {
            tick();
            // An answered heartbeat resets the lost count, so the count must read 0 after every
            // tick.
            await(() -> link.heartbeatLostCount == 0);
        }
        assertTrue(link.getSocketConnect());
    }

    @Test
    public void aSilentLinkIsDroppedAfterFourHeartbeatsAndMadeAgain() throws Exception {
        // Port 0 lets the system choose a free port. This server accepts connections but never
        // writes, so no heartbeat is ever answered.
        final ServerSocket silent = new ServerSocket(0);
        final List<Socket> accepted = new ArrayList<>();
        // Accepted sockets are kept open in the list. The loop ends when close() makes accept
        // throw.
        new Thread(() -> {
            try {
                while (true) accepted.add(silent.accept());
            } catch (Exception e) {
                // closed
            }
        }).start();
        IApp.putIntValue("Setting_SP", "s_tcp_port", silent.getLocalPort());
        link = new SocketManager(app);
        await(link::getSocketConnect);
        for (int i = 0; i < 7; i++) tick();
        assertEquals(3, link.heartbeatLostCount);
        assertTrue(link.getSocketConnect());
        // The eighth tick sends the fourth unanswered heartbeat, after which the link must drop.
        tick();
        await(() -> !link.getSocketConnect());
        tick();
        // A second accepted connection shows the manager connected again after the drop.
        await(() -> accepted.size() == 2 && link.getSocketConnect());
        silent.close();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 300 times, idling the main looper and sleeping 10 ms each round, about three
        // seconds in all. It then checks once more, so a timeout fails the assertion.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }
}
