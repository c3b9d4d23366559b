package droid.brains;

/**
 * A path finder implementation
 */
interface PathFinderInt {

	/**
	 * Values returned by nextStep(). HomingBrain restarts on NOT_INITIALIZED or CANCELLED, keeps
	 * stepping on SEARCHING, and wanders on FAILED.
	 */
	int SEARCH_STATE_SUCCEEDED = 1;

	int SEARCH_STATE_FAILED = 2;

	int SEARCH_STATE_NOT_INITIALIZED = 3;

	int SEARCH_STATE_INVALID = 4;

	int SEARCH_STATE_CANCELLED = 5;

	int SEARCH_STATE_SEARCHING = 6;

	static interface Map {

		/**
		 * Get the cost of moving from the parent to the node
		 * @param parent
		 * @param node
		 * @return the move cost, or -1 if the move is not possible
		 */
		int getCost(int parent, int node);

		/**
		 * Get the neighbours of a given node
		 * @param index
		 * @param parent
		 * @param into the list to receive the neighbours
		 */
		void getNeighbours(int index, int parent, IntList into);

		/**
		 * Get the distance between two nodes
		 * @param parent
		 * @param child
		 */
		int getDistance(int parent, int child);


	}

	/**
	 * HomingBrain passes packed start and goal tiles, plus the list it later reads as the path.
	 */
	void findPath(int startState, int endState, IntList into);

	int nextStep();

	void cancel();

}
