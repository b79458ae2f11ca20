/*
 * Runs the app's start under Robolectric through AppTest's open, passing the mode system property
 * (null when not given). It then prints the opened screen's class name and its timer and period
 * texts, plus scores and team names when that layout has them.
 */
package com.belvabex.digitimer4;

import org.junit.Test;

/**
 * The app's start, with Robolectric as its host: mvn -q test -Dtest=StartApp [-Dmode=mode1|modeS|modeT].
 * Opens the screen that StartActivity starts and prints what it shows.
 */
public class StartApp extends AppTest {
	@Test
	public void start() throws Exception {
		open(System.getProperty("mode"));
		System.out.println("Screen:  " + screen.get().getClass().getSimpleName());
		System.out.println("Timer:   " + text(R.id.timer));
		// Only screens whose layout has a left_score view get a score row; findViewById gives null
		// otherwise, so the score and team texts are never read there.
		if (screen.get().findViewById(R.id.left_score) != null) {
			System.out.println("Score:   " + text(R.id.left_score).trim() + " - " + text(R.id.right_score).trim());
			System.out.println("Teams:   " + text(R.id.center_left_team) + " - " + text(R.id.center_right_team));
		}
		System.out.println("Period:  " + text(R.id.center_period));
	}
}
