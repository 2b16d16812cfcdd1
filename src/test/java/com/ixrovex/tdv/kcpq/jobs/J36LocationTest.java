package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.services.LocationService;

import org.junit.Test;

public class J36LocationTest extends AppTestBase {

    @Test
    public void theLocationServiceKeepsTheCurrentPlace() {
        startApp();
        Device.locate(host.app(), 37.3688, -122.0363, "Sunnyvale");
        NewsPlayApplication.getInstance().getMyLocation();
        await("place known", () -> LocationService.getCurrLocation(host.app()) != null);
        assertEquals(37.3688, LocationService.getCurrLocation(host.app()).lat, 1e-6);
    }
}
