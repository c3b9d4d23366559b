package droid.entities;

import com.shavenpuppy.jglib.algorithms.RadixSort;

import droid.DroidGameState;
import droid.Entity;
import droid.ITargetable;
import droid.Paradroid;

import java.util.ArrayList;

/**
 * This class finds things to target-- it works like a query engine
 */
class TargetFinder {
	
	/*
	 * Members
	 */
	private final int maxTargets;
	/**
	 * Buffers are sized to maxTargets and reused on every query.
	 */
	private final RadixSort sorter;
	private final ITargetable[] targets;
	private final int[] distance;
	private final ArrayList targetList;
	
	/**
	 * Construct a target finder
	 * @param maxTargets max number of targets to look for
	 */
	TargetFinder(int maxTargets) {
		this.maxTargets = maxTargets;
		sorter = new RadixSort(maxTargets);
		targets = new ITargetable[maxTargets];
		distance = new int[maxTargets];
		targetList = new ArrayList(maxTargets);
	}
	
	/**
	 * Get a list of targets.
	 * @param x X position in pixels
	 * @param y Y position in pixels
	 * @param maxRange the max range allowed for things we look for
	 * @return ArrayList of ITargetable in order of distance from origin x/y <b>Warning! Result value changes!</b>
	 */
	ArrayList getTargets(int x, int y, int maxRange) {
		DroidGameState gameState = Paradroid.getGameState();
		
		// Use range squared for speed reasons
		maxRange *= maxRange;
		
		// Find all targets
		ArrayList entities = gameState.getEntities();
		int numTargets = 0;
		int n = entities.size();
		// Collection stops at maxTargets in entity-list order, so a nearer target later in the
		// list can be missed.
		for (int i = 0; i < n && numTargets < maxTargets; i++) {
			Entity e = (Entity)entities.get(i);
			if (e.isActive() && e.canBeTargeted() && e.canCollide() && e instanceof ITargetable) {
				ITargetable target = (ITargetable)e;
				// Distance is measured to the target's centre, its map position plus its centre
				// offset.
				int dx = target.getMapX() + target.getCentreX() - x;
				int dy = target.getMapY() + target.getCentreY()- y;
				int dist = dx * dx + dy * dy;
				
				if (dist < maxRange) {
					distance[numTargets] = dist;
					targets[numTargets++] = target;
				}
			}
		}
		
		// Sort by range - distances stored in distance[]
		targetList.clear();
		if (numTargets != 0) {
			// Indices must be reset before each sort. Only the first numTargets slots are sorted,
			// so stale entries beyond them are ignored.
			sorter.resetIndices().sort(distance, numTargets);
			
			// And add to ArrayList
			int[] index = sorter.getIndices();
			for (int i = 0; i < numTargets; i++) {
				targetList.add(targets[index[i]]);
			}
		}
		
		// The same list instance is returned every call, so callers must copy it to keep results.
		return targetList;
	}
}
