/*
 * Starts playback and checks that listener-1 is kept as the listener id and that a request
 * starting a listening session is posted.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.utils.SharedPreferenceHelper;

import org.junit.Test;

public class J38ListenerSessionTest extends AppTestBase {

    @Test
    public void listenerIdIsKeptAndTheListeningSessionStarts() {
        startPlaying();
        assertEquals("listener-1", SharedPreferenceHelper.getListenerId());
        await("session started", () -> serverCalled("POST lt300.tritondigital.com /lt_mobile/1.0/start/"));
    }
}
