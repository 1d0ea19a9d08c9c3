package com.galrelio.menu;

import static org.junit.Assert.assertTrue;

import com.galrelio.tranca.AppHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher shows the logo, and after its 2 s animation the main menu comes to the front. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void splashOpensTheMainMenu() {
		AppHost host = new AppHost();
		assertTrue(host.launch(Splash.class) instanceof Splash);
		host.run(Duration.ofSeconds(3));
		assertTrue(String.valueOf(host.top()), host.top() instanceof MainMenu);
	}
}
