/*
 * Checks the eight-way heading helper. calcHeading turns the signs of a move into one of the
 * headings 0..7, or hands back the old heading when the move is zero. isDiagonal holds only for
 * the odd headings.
 */
package droid;

import static org.junit.Assert.*;

import org.junit.Test;

public class HeadingTest {

	@Test
	public void headingsFollowTheSignsOfTheMoveAndKeepTheOldOneWhenStill() {
		for (int h = 0; h < 8; h ++) {
			// Each step is scaled by 5 and 3, which changes its size but keeps its signs, so the
			// heading must still come back the same.
			assertEquals(h, Heading.calcHeading(Heading.DX[h] * 5, Heading.DY[h] * 3, -1));
		}
		// Here dx is zero and dy is positive, which gives heading 2.
		assertEquals(2, Heading.calcHeading(0, 7, -1));
		assertEquals(-1, Heading.calcHeading(0, 0, -1));
		assertEquals(6, Heading.calcHeading(0, 0, 6));
	}

	@Test
	public void onlyTheOddHeadingsAreDiagonal() {
		assertTrue(Heading.isDiagonal(1));
		assertTrue(Heading.isDiagonal(7));
		assertFalse(Heading.isDiagonal(0));
		assertFalse(Heading.isDiagonal(6));
		assertFalse(Heading.isDiagonal(-1));
	}
}
