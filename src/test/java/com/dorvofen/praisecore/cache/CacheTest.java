/*
 * Tests the praisecore cache pieces: PhunCache with its SharedPreferences store and 60-second
 * expiry, and LruCache with a fixed capacity, per-entry time to live, least-recently-used eviction
 * and a race between two puts of one key. It also tests DrawableHandler setting a drawable on an
 * ImageView and FastBitmapDrawable copying its bitmap through a Parcel. The first test writes
 * through the shared PhunCache instance, then reads through new instances to prove values come
 * back from the "PhunCache" preferences file.
 */
package com.dorvofen.praisecore.cache;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	@Test
	public void phunCacheExpiresAndSurvivesInPreferences() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PhunCache cache = PhunCache.getInstance(app);
		cache.put("feed", "first page");
		assertEquals("first page", cache.get("feed"));
		assertEquals("first page", new PhunCache(app).get("feed")); // read back from preferences
		SharedPreferences preferences = app.getSharedPreferences("PhunCache", 0);
		// Each key is stored as a JSON object whose "expiry" is an absolute time in milliseconds;
		// put sets it 60000 ms ahead, so the remaining time falls within the last second of that
		// window.
		JSONObject body = new JSONObject(preferences.getString("feed", null));
		long ttl = body.getLong("expiry") - System.currentTimeMillis();
		assertTrue(ttl > 59000 && ttl <= 60000);

		body.put("expiry", System.currentTimeMillis() - 1); // the 60 s have passed
		preferences.edit().putString("feed", body.toString()).commit();
		// A new instance reading an expired entry returns null and also deletes the key from
		// preferences.
		assertNull(new PhunCache(app).get("feed"));
		assertFalse(preferences.contains("feed"));
	}

	@Test
	public void lruCacheEvictsLeastRecentlyUsedAndExpired() throws Exception {
		LruCache<String, String> cache = new LruCache<String, String>(3);
		cache.put("a", "1");
		cache.put("b", "2");
		// c lives for 1 ms only, so it has expired after the sleep below.
		cache.putWithTtl("c", "3", 1);
		assertEquals("1", cache.get("a")); // a is now the most recent, b the least
		// A fourth key past capacity 3 evicts b, the least recently used, while c stays because it
		// is still in the snapshot.
		cache.put("d", "4");
		assertFalse(cache.containsKey("b"));
		// The snapshot lists entries from most to least recent: d, then a, then c.
		EntryPair[] snapshot = cache.snapshot();
		assertEquals(3, snapshot.length);
		assertEquals("d", snapshot[0].key);
		assertEquals("a", snapshot[1].key);
		assertEquals("c", snapshot[2].key);

		Thread.sleep(5);
		// After 5 ms c's time to live is over: get returns null and removes it, so size and
		// snapshot both drop to 2.
		assertNull(cache.get("c"));
		assertEquals(2, cache.size());
		assertEquals(2, cache.snapshot().length);
	}

	@Test
	public void twoThreadsPuttingTheSameNewKeyLinkOneEntry() throws Exception {
		// The array lets the listener create the second thread once and lets the test join it
		// later.
		final Thread[] second = new Thread[1];
		final List<LruCache<String, String>> caches = new ArrayList<LruCache<String, String>>();
		// Capacity 1, so putting "b" evicts "a" and calls the listener while the first put is
		// still in progress.
		caches.add(new LruCache<String, String>(new RemoveListener() {
			@Override
			public void onRemoveItem(LruCache.LruEntry entry) {
				// the first put evicts "a"; let the second put of "b" reach the cache's lock first
				if ("a".equals(entry.key) && second[0] == null) {
					second[0] = new Thread(() -> caches.get(0).put("b", "2"));
					second[0].start();
					while (second[0].getState() != Thread.State.BLOCKED) Thread.yield();
				}
			}
		}, 1));
		LruCache<String, String> cache = caches.get(0);
		cache.put("a", "1");
		cache.put("b", "1");
		second[0].join();
		// Both puts of b must end in one linked entry holding the later value "2"; a second entry
		// for b would make size or snapshot length 2.
		assertEquals(1, cache.size());
		assertEquals(1, cache.snapshot().length);
		assertEquals("2", cache.get("b"));
	}

	private static FastBitmapDrawable drawable() {
		// A 2x2 bitmap with one red pixel at (1, 0), so a parcel copy can be checked pixel by
		// pixel.
		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(1, 0, Color.RED);
		return new FastBitmapDrawable(bitmap);
	}

	@Test
	public void drawableHandlerAppliesTheDrawableOfAMessage() {
		ImageView imageView = new ImageView(RuntimeEnvironment.getApplication());
		DrawableHandler handler = new DrawableHandler(imageView);
		FastBitmapDrawable drawable = drawable();
		// The message uses the handler's drawableMessage code and carries the drawable under
		// drawableKey in its data Bundle.
		Message message = handler.obtainMessage(DrawableHandler.drawableMessage);
		Bundle data = new Bundle();
		data.putParcelable(DrawableHandler.drawableKey, drawable);
		message.setData(data);
		handler.sendMessage(message);
		// Idling the main looper delivers the message, after which the ImageView holds the very
		// same drawable instance.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(drawable, imageView.getDrawable());

		// Written and read back from position 0 through CREATOR, the copy must have an equal
		// bitmap, red pixel included.
		Parcel parcel = Parcel.obtain();
		drawable.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		FastBitmapDrawable copy = FastBitmapDrawable.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertTrue(copy.getBitmap().sameAs(drawable.getBitmap()));
		assertEquals(Color.RED, copy.getBitmap().getPixel(1, 0));
	}
}
