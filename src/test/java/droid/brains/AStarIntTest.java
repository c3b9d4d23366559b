package droid.brains;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The homing brains' path search
 */
public class AStarIntTest {

	/**
	 * From 0: a dead end (1) that looks nearest, a step (2) beside the goal (3), and a dear way straight to the
	 * goal. The dead end adds nothing to the open list, and the next node taken must still be the cheapest.
	 */
	@Test
	public void aDeadEndLeavesTheCheapestWayFirst() {
		AStarInt search = new AStarInt(new PathFinderInt.Map() {
			public int getCost(int from, int to) {
				return from == 0 && to == 3 ? 10 : 1;
			}
			public void getNeighbours(int state, int parent, IntList into) {
				into.clear();
				if (state == 0) {
					into.add(1);
					into.add(2);
					into.add(3);
				} else if (state == 2) {
					into.add(3);
				}
			}
			public int getDistance(int from, int to) {
				return from == 2 ? 1 : 0;
			}
		}, 16);
		IntList path = new IntList(true, 4);
		search.findPath(0, 3, path);
		while (search.nextStep() == AStarInt.SEARCH_STATE_SEARCHING) {
		}
		assertEquals(2, path.size());
		assertEquals(2, path.get(0));
	}
}
