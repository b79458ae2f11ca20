/*
 * Checks that a start with no mode setting opens Digitimer4 showing a fresh board. It also checks
 * that the modeS and modeT settings make the start launch DigitimerS and DigitimerT instead.
 */
package com.belvabex.digitimer4;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void defaultStartOpensDigitimer4WithItsBoard() throws Exception {
		Digitimer4 digi = open(null);
		assertEquals(Digitimer4.class, digi.getClass());
		assertEquals("10:00", text(R.id.timer));
		// Scores are compared trimmed, so spacing around the digits doesn't fail the test.
		assertEquals("0", text(R.id.left_score).trim());
		assertEquals("0", text(R.id.right_score).trim());
		assertEquals("1st", text(R.id.center_period));
		assertEquals("HOME", text(R.id.center_left_team));
		assertEquals("GUEST", text(R.id.center_right_team));
	}

	@Test
	public void modeSettingChoosesTheScreen() throws Exception {
		open("modeS");
		// For these modes the test checks the class named in the started intent, not an opened
		// screen.
		assertEquals(DigitimerS.class.getName(), started.getComponent().getClassName());
		open("modeT");
		assertEquals(DigitimerT.class.getName(), started.getComponent().getClassName());
	}
}
