/*
 * Checks how the start screen routes. On a first run HomePageActivity opens the guide, whose
 * button leads to login. On the next start it opens the welcome screen, which moves on to login
 * after a delay. Both starts share one test, because the second route depends on state the first
 * run leaves behind.
 */
package com.zenvabex.meimengteacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenvabex.meimengedu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class StartTest extends AppTest {

	@Test
	public void firstRunGoesThroughTheGuideThenWelcome() {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		Intent guide = shadowOf(home).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		GuideActivity guideActivity = start(GuideActivity.class, guide);
		guideActivity.findViewById(R.id.guide_btn).performClick();
		assertEquals(LoginActivity.class.getName(), next(guideActivity).getComponent().getClassName());

		HomePageActivity again = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		Intent welcome = shadowOf(again).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		WelcomeActivity welcomeActivity = start(WelcomeActivity.class, welcome);
		// Advances the main looper by two seconds, so the welcome screen's delayed move to login
		// runs.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(LoginActivity.class.getName(), next(welcomeActivity).getComponent().getClassName());
	}
}
