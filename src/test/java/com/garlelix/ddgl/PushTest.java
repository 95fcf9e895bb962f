/*
 * Checks push registration through the bridge and at launch by reading the push client's own
 * preferences file. pushInit records the alias there and in the app's settings. EnterPage
 * registers a saved alias again and writes nothing without one.
 */
package com.garlelix.ddgl;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.os.Looper;

import com.garlelix.common.CommonFunction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class PushTest extends AppTest {

	private SharedPreferences pushClient() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("pushclient", 0);
	}

	@Test
	public void pushInitRegistersAndSavesTheAlias() {
		MainActivity main = main(null);
		bridge(main).pushInit("u1");
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("u1", pushClient().getString("alias", null));
		assertEquals("u1", new CommonFunction(main).getShare("alias"));

		// Clearing the push client's store proves that the alias written again at launch comes
		// from the app's saved copy.
		pushClient().edit().clear().commit();
		Robolectric.setupActivity(EnterPage.class);
		assertEquals("u1", pushClient().getString("alias", null));
	}

	@Test
	public void launchWithNoAliasRegistersNothing() {
		Robolectric.setupActivity(EnterPage.class);
		assertFalse(pushClient().contains("alias"));
		assertFalse(pushClient().contains("started"));
	}
}
