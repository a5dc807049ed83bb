/*
 * Checks server detection by the IP manager that H returns, against stub servers whose ports can
 * be downed. detect() starts detection and records each callback as "ok <url>" or "failed <code>",
 * asserting that each callback runs on the main thread. It then polls the main looper until a
 * result arrives. StubServers is reset before and after each test because its port state outlives
 * a test.
 */
package com.frame.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.frame.H;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServers;

/** The IP manager App sets up keeps the server that answers, or reports that none did. */
@RunWith(RobolectricTestRunner.class)
public class IPMangerTest {
    /**
     * Results are joined with ";", so a second callback would add text and fail the equality
     * assert.
     */
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() {
        StubServers.reset();
    }

    @After
    public void tearDown() {
        StubServers.reset();
    }

    /** Runs the detection of App's server list and waits for its callback on the main thread. */
    private String detect() throws InterruptedException {
        H.getIPManger().serverDetection(new ServerCallback() {
            @Override
            public void onSuccess(String bestIp) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                results.add("ok " + bestIp);
            }

            @Override
            public void onFailure(int errCode) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                results.add("failed " + errCode);
            }
        });
        // Up to 200 polls of 50 ms, about 10 s, running main-looper tasks after each sleep so
        // posted callbacks are delivered.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further wait and idle after the first result catches a late second callback.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return String.join(";", results);
    }

    @Test
    public void theOnlyServerThatAnswersIsTheBest() throws Exception {
        // With 9001 and 9002 down, 9003 is expected to be the only answering port; before
        // detection the best IP is "".
        StubServers.setPortUp(9001, false);
        StubServers.setPortUp(9002, false);
        assertEquals("", H.getIPManger().getBestIP());

        assertEquals("ok http://api-one.example:9003/iPA/", detect());
        assertEquals("http://api-one.example:9003/iPA/", H.getIPManger().getBestIP());
    }

    @Test
    public void noAnswerFailsAndLeavesNoBestServer() throws Exception {
        for (int port : StubServers.API_PORTS) {
            StubServers.setPortUp(port, false);
        }
        // With every port down, failure code -1 is expected and the best IP stays "".
        assertEquals("failed -1", detect());
        assertEquals("", H.getIPManger().getBestIP());
    }
}
