package droid.brains;

import droid.Brain;
import droid.GameMap;
import droid.Heading;
import droid.IEntity;
import droid.Paradroid;
import droid.Tile;
import droid.entities.Gidrah;

/**
 * A brain that chases its target by heading for a spot behind it
 */
public class ChaseBrain extends HomingBrain {

	/**
	 * Instance of this brain for use by a specific Gidrah
	 */
	public class ChaseBrainInstance extends HomingBrainInstance {
		/**
		 * Serializable stuff
		 */
		private static final long serialVersionUID = 1L;
		protected ChaseBrainInstance(Gidrah gidrah) {
			super(gidrah);
		}
		protected void updateTarget() {
			IEntity target = getGidrah().getTarget();
			if (target == null) {
				// With no target of its own, the player is chased.
				target = Paradroid.getGameState().getPlayer();
			}
			// Looks up to 4 tiles behind when moving straight, 3 when diagonal.
			int mul = 4;
			if (Heading.isDiagonal(target.getHeading())) {
				mul = 3;
			}
			GameMap map = Paradroid.getGameState().getMap();
			int tx = target.getTileX();
			int ty = target.getTileY();
			// A heading of -1 aims at the target's own tile.
			if (target.getHeading() != -1) {
				// Steps back one tile at a time and stops at the first tile that is null or
				// impassable on any of the 3 layers. If the first tile is blocked, targetX and
				// targetY keep their previous values.
				for (int i= 1; i<=mul; i++) {
					tx = target.getTileX() - Heading.DX[target.getHeading()] * i;
					ty = target.getTileY() - Heading.DY[target.getHeading()] * i;
					for (int z=0; z<3; z++) {
						Tile t = map.getTile(tx, ty, z);
						if (t == null || t.isImpassable()) {
							return;
						}
					}
					targetX = tx;
					targetY = ty;
				}
			} else {
				targetX = tx;
				targetY = ty;
			}
		}
	}

	/**
	 * Creates the brain
	 */
	public ChaseBrain() {
	}

	/**
	 * @see droid.Brain#spawn(droid.entities.Gidrah)
	 */
	public Brain spawn(Gidrah gidrah) {
		return new ChaseBrainInstance(gidrah);
	}


}
