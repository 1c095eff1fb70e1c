package com.dalralia.android.common.adl.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dalralia.stub.AppDriver;
import com.dalralia.stub.ClickService;
import com.dalralia.stub.StubServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	private AppDriver app;

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		app = new AppDriver();
	}

	private Map<String, String> clickOn(String element) throws InterruptedException {
		// Polls up to 100 times, 50 ms apart, about five seconds in all, for a click that may not
		// have reached the service yet.
		for (int i = 0; i < 100; i++) {
			for (Map<String, String> click : ClickService.clicks()) {
				if (element.equals(click.get("element"))) {
					return click;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No click on " + element + " in " + ClickService.clicks());
	}

	@Test
	public void theLocationFromThePlatformIsSentWithTheRequests() throws Exception {
		// the sample app's ADL has location=1
		app.signIn();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.7128);
		fix.setLongitude(-74.006);
		fix.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The shadow delivers the fix to the app's location listeners as a real provider would.
		shadowOf(locations).simulateLocation(fix);

		// Lets the app take up the fix before the tap that must carry it.
		app.settle();
		app.tap("My Binder");
		Map<String, String> click = clickOn("My Binder");
		assertEquals("open", click.get("action"));
		// The coordinates arrive as text, in the form set above.
		assertEquals("40.7128", click.get("latitude"));
		assertEquals("-74.006", click.get("longitude"));
	}
}
