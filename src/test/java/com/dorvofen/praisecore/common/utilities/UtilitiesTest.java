/*
 * Tests praisecore utilities: Cryptor, which only works once PRAISEConfigManager has fetched a
 * config holding an encryption key, JSONHelper defaults, LocationUtils rules for freshness, better
 * fixes and locale-independent formatting, and TimeFormatter. The Cryptor test must initialize the
 * config manager and then register it against the stub server, in that order; before registration
 * both encrypt and decrypt return null.
 */
package com.dorvofen.praisecore.common.utilities;

import static org.junit.Assert.*;

import android.app.Activity;
import android.location.Location;

import com.dorvofen.praisecore.configmanager.PRAISEConfigManager;
import com.dorvofen.praisecore.configmanager.PRAISEConfigManagerTest;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	@Test
	public void cryptorRoundTripWithTheConfigKey() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// After initialize alone no config is loaded, so there is no key yet.
		PRAISEConfigManager.initialize(activity, PRAISEConfigManagerTest.CONFIG_URL);
		assertNull(Cryptor.encrypt("hello")); // no config, no key
		assertNull(Cryptor.decrypt("aGVsbG8="));

		StubServer server = StubServer.start();
		try {
			// The stub server runs only for the registration, which loads the config and its key.
			assertEquals("ok", PRAISEConfigManagerTest.register(activity));
		} finally {
			server.stop();
		}
		assertEquals("zallazo-config-key", PRAISEConfigManager.getConfigManager().getEncryptionKey());
		// The ciphertext must not contain the plaintext and must decrypt back exactly.
		String encrypted = Cryptor.encrypt("{\"event\":\"session start\"}");
		assertNotNull(encrypted);
		assertFalse(encrypted.contains("session"));
		assertEquals("{\"event\":\"session start\"}", Cryptor.decrypt(encrypted));
	}

	@Test
	public void jsonHelperDefaults() throws Exception {
		JSONObject json = new JSONObject("{\"name\": \"Zallazo\", \"count\": 4}");
		assertEquals("Zallazo", JSONHelper.getString(json, "name", "none"));
		assertEquals("none", JSONHelper.getString(json, "missing", "none"));
		// A null object falls back to the default just as a missing key does.
		assertEquals("none", JSONHelper.getString(null, "name", "none"));
		assertEquals(4, JSONHelper.getInt(json, "count", 7));
		assertEquals(7, JSONHelper.getInt(json, "missing", 7));
		JSONObject empty = new JSONObject("{\"tags\": {}}");
		// An empty nested object yields an empty list and an empty set.
		assertTrue(JSONHelper.getObjectAsStringList(empty, "tags").isEmpty());
		assertTrue(JSONHelper.getObjectAsStringSet(empty, "tags").isEmpty());
	}

	/**
	 * Builds a gps fix aged by ageMillis with the given accuracy in metres.
	 */
	private static Location fix(long ageMillis, float accuracy) {
		Location location = new Location("gps");
		location.setTime(System.currentTimeMillis() - ageMillis);
		location.setAccuracy(accuracy);
		return location;
	}

	@Test
	public void locationFreshnessAndBetterFix() {
		// Current is 1 minute old at 50 m, the newer fix is 0 minutes old at 20 m, and the stale
		// one is 4 minutes old but 5 m accurate.
		Location current = fix(60000, 50);
		Location newerMoreAccurate = fix(0, 20);
		Location stale = fix(4 * 60000, 5);
		// Any fix beats a null current location.
		assertTrue(LocationUtils.isBetterLocation(current, null));
		assertTrue(LocationUtils.isBetterLocation(newerMoreAccurate, current));
		assertFalse(LocationUtils.isBetterLocation(current, newerMoreAccurate));
		assertFalse(LocationUtils.isBetterLocation(stale, current)); // more accurate, but too old
		assertTrue(LocationUtils.isFresh(newerMoreAccurate));
		assertFalse(LocationUtils.isFresh(stale));
		// A brand-new fix at 1500 m is still not fresh, so isFresh checks accuracy as well as age.
		assertFalse(LocationUtils.isFresh(fix(0, 1500))); // too inaccurate

		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // a comma is the decimal separator
		try {
			Location location = new Location("gps");
			location.setLatitude(52.5);
			location.setLongitude(13.25);
			// Dots and six decimals are expected even under the German default locale.
			assertEquals("52.500000,13.250000", LocationUtils.toLatLngString(location));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void timeFormatter() {
		// 3661000 ms is 1 h, 1 min and 1 s, each shown with two digits and a unit letter.
		assertEquals("01H:01M:01S", TimeFormatter.formatDuration(3661000));
	}
}
