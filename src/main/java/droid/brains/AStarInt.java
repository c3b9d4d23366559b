package droid.brains;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A Very fast implementation of A*-search, using integer states.
 */
class AStarInt implements PathFinderInt, Serializable {

	/**
	 * Serializable stuff
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Our map object
	 */
	private final Map map;

	/**
	 * Maximum number of nodes for the search.
	 */
	private final int maxNodes;

	/**
	 * Contains the open list of nodes waiting to be visited
	 */
	private final NodeList openList;

	/**
	 * Contains the closed list of nodes already visited
	 */
	private final NodeList closedList;

	/**
	 * The array of neighbor nodes for a state
	 */
	private IntList neighbours = new IntList(true, 8);

	/**
	 * Comparisson object for nodes
	 */
	private static final Comparator f_comparator = new Comparator() {
		// Orders by ascending F, with null before any node, so the cheapest node sorts to index 0.
		public int compare(Object o1, Object o2) {
			ComparesF n1 = (ComparesF)o1;
			ComparesF n2 = (ComparesF)o2;

			if (n1 == n2) {
				return 0;
			}

			if ((n1 == null) && (n2 != null)) {
				return -1;
			} else if ((n1 != null) && (n2 == null)) {
				return 1;
			} else {
				return (n1.getF() > n2.getF()) ? +1 : (n1.getF() == n2.getF() ? 0 : -1);
			}
		}
	};

	/**
	 * Comparisson object for nodes
	 */
	private static final Comparator userState_comparator = new Comparator() {
		public int compare(Object o1, Object o2) {
			ComparesUserState n1 = (ComparesUserState)o1;
			ComparesUserState n2 = (ComparesUserState)o2;

			if (n1 == n2) {
				return 0;
			}

			if ((n1 == null) && (n2 != null)) {
				return -1;
			} else if ((n1 != null) && (n2 == null)) {
				return 1;
			} else {
				return (n1.getUserState() > n2.getUserState()) ? +1 : (n1.getUserState() == n2.getUserState() ? 0 : -1);
			}
		}
	};

	/**
	 * A simple Nodelist class
	 * Easy to swap out for something else.. if you need it
	 * Note that this class contains a large array of nodes. This array is sorted on F before the head is popped.
	 * This means that the lowest F cost of any node in the open list is at nodes[0] when popping;
	 */
	private static class NodeList implements Serializable {

		/**
		 * Serializable version stuff
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * The nodes
		 */
		final Node[] node;

		/**
		 * The number of nodes
		 */
		int count;

		/**
		 * True if the nodes are sorted on F
		 */
		boolean sorted;

		/**
		 * True if the nodes are sorted on the userState
		 */
		boolean userStateSorted;

		/**
		 * The lookup value used to find equivalent nodes
		 */
		final IntVal intVal = new IntVal();

		/**
		 * Probe for binarySearch. getF and getUserState both return val, so one instance works
		 * with either comparator.
		 */
		static class IntVal implements ComparesF, ComparesUserState, Serializable {

			/**
			 * Serializable version
			 */
			private static final long serialVersionUID = 1L;

			int val;

			/**
			 * Over-ridden equals method
			 */
			public boolean equals(Object o) {
				// Only meaningful against a Node; any other argument throws ClassCastException.
				if (((Node)o).userState == val) {
					return true;
				}
				return false;
			}

			/**
			 * Sets the intVal
			 * @return The object, for convenience
			 */
			IntVal set(int v) {
				val = v;
				return this;
			}

			public int getF() {
				return val;
			}

			public int getUserState() {
				return val;
			}
		}

		/**
		 * Create the nodelist
		 * @param size
		 */
		NodeList(int size) {
			node = new Node[size];
		}

		/**
		 * @param newNode The node to add to the list in O(1) time, but the
		 * list will have to be sorted before you start popping nodes.
		 * @returns true for success, false for failure (array is full)
		 */
		boolean addNode(Node newNode) {
			// Capacity is fixed at construction, so a full list refuses the node instead of
			// growing.
			if (count == node.length) {
				return false;
			}

			sorted = false;
			userStateSorted = false;
			node[count++] = newNode;
			return true;
		}

		/**
		 * Removes the node with this user state, for finding duplicates
		 * @param userState
		 */
		void removeNode(int userState) {
			assert (userState != -1);
			int index = findNode(userState);
			assert (index != -1);
			// The hole is filled by the last node. This is O(1) but breaks both orders, so both
			// flags are cleared. The removed node goes back to the pool and must not be used
			// afterwards.
			sorted = false;
			userStateSorted = false;
			NODEPOOL.release(node[index]);
			node[index] = node[--count];
			node[count] = null;
		}

		/**
		 * Returns the position of the node in the nodes array,
		 * which may move around when the array is re-sorted.
		 * Note: only searches by userState!
		 */
		int findNode(int userState) {

			assert (userState != -1);

			// Sort the array
			if ((count > 0) && (!userStateSorted)) {
				// The one array holds either F order or userState order, so sorting by state gives
				// up F order.
				Arrays.sort(node, 0, count, userState_comparator);
				userStateSorted = true;
				sorted = false;
			}

			// A negative result means the state is absent.
			int ret = Arrays.binarySearch(node, 0, count, intVal.set(userState), userState_comparator);
			if ((ret < 0) || (ret >= count)) {
				return -1;
			}

			if (node[ret].userState != userState) {
				return -1;
			}

			return ret;
		}

		/**
		 * Gets the node, if any
		 */
		Node getNode(int userState) {
			int index = findNode(userState);
			if (index == -1) {
				return null;
			}
			if (node[index].userState == userState) {
				return node[index];
			} else {
				return null;
			}
		}

		/**
		 * Empties the list into the pool
		 */
		void clear() {
			int i = 0;
			while (i < count) {
				NODEPOOL.release(node[i]);
				node[i] = null;
				i++;
			}
			count = 0;
		}

		/** @returns the size */
		int size() {
			return count;
		}

		/**
		 * @returns true for empty, false for any data in the list
		 */
		boolean isEmpty() {
			if (count == 0) {
				return true;
			}

			return false;
		}

		/**
		 * Pop the topmost node off
		 * Aka sort the array and return nodes[0];
		 */
		Node popHead() {
			// Sort it
			if ((count > 0) && (!sorted)) {
				// Callers must not pop an empty list; nextStep checks isEmpty first.
				Arrays.sort(node, 0, count, f_comparator);
				userStateSorted = false;
				sorted = true;
			}

			Node ret = node[0];
			System.arraycopy(node, 1, node, 0, --count);
			node[count] = null;
			return ret;
		}
	}

	/**
	 * Very quick pool implementation
	 */
	private static class NodePool {

		/**
		 * The pool
		 */
		private final ArrayList pool = new ArrayList(8192);

		/**
		 * Attempts to obtain a node
		 * @param userState
		 * @param parent
		 * @return A node
		 */
		Node obtain(int userState, Node parent) {
			// An empty pool allocates a fresh node, marked fromPool so it may later be released
			// into the pool.
			if (pool.size() == 0) {
				Node ret = new Node(userState, parent);
				ret.fromPool = true;
				return ret;
			}
			Node ret = (Node)pool.remove(pool.size() - 1);
			assert (ret.fromPool) : "Node not from pool found in pool!";
			assert (ret.pooled) : "Node wasn't pooled but we found it in the pool!";
			// Only pooled, userState and parent are reset. g, h, f and child keep their old
			// values, so callers must set the costs.
			ret.pooled = false;
			ret.userState = userState;
			ret.parent = parent;
			return ret;
		}

		/**
		 * Puts a node into a pool
		 * @param node
		 */
		void release(Node node) {
			// These assertions catch a node released twice, or one not created by this pool.
			assert (node.fromPool) : "Node not from pool attempt to place in pool!";
			assert (node.pooled == false) : "Node should already be in the pool!";
			node.pooled = true;
			pool.add(node);
		}
	}

	/**
	 * One pool is shared by every instance, so nodes released by one search may be reused by
	 * another.
	 */
	private static final NodePool NODEPOOL = new NodePool();

	/**
	 * Compare interfaces for nodes
	 */
	interface ComparesF {
		int getF();
	}

	interface ComparesUserState {
		int getUserState();
	}

	/**
	 * Internal node class
	 */
	private static class Node implements ComparesF, ComparesUserState, Serializable {

		/**
		 * Serialization stuff
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * True if this node was from our pool
		 */
		boolean fromPool;

		/**
		 * True if we've been pooled
		 */
		boolean pooled;

		/**
		 * Parent node
		 */
		Node parent; // Parent ptr in the data structure tree

		/**
		 * Child node
		 */
		Node child; // Child ptr in the data structure tree

		/**
		 * G cost for this node
		 */
		int g;

		/**
		 * H cost for this node
		 */
		int h;

		/**
		 * F cost for this node
		 */
		int f;

		/**
		 * The user state associated with this node
		 */
		int userState;

		/**
		 * Packaging of some base stuff
		 * @param userState
		 * @param parent
		 */
		Node(int userState, Node parent) {
			this.userState = userState;
			this.parent = parent;
		}

		/** @returns f */
		public int getF() {
			return f;
		}

		/** @returns userState */
		public int getUserState() {
			return userState;
		}

		/**
		 * Over-ridden equals method
		 */
		public boolean equals(Object obj) {
			if (((Node)obj).userState == userState) {
				return true;
			}
			return false;
		}

		/**
		 * Copies the costs of another node
		 * @param src
		 */
		void dup(Node src) {
			g = src.g;
			h = src.h;
			f = src.f;
		}
	}

	/**
	 * The goal node
	 */
	private Node end;

	/**
	 * The start node
	 */
	private Node start;

	/**
	 * The number of steps taken to find the last result
	 */
	private int steps;

	/**
	 * Where to put the path into
	 */
	private IntList path;

	/**
	 * Search succeeded
	 */
	public static final int SEARCH_STATE_SUCCEEDED = 1;

	/**
	 * Search failed
	 */
	public static final int SEARCH_STATE_FAILED = 2;

	/**
	 * Search not yet initialized
	 */
	public static final int SEARCH_STATE_NOT_INITIALIZED = 3;

	/**
	 * Search is invalid
	 */
	public static final int SEARCH_STATE_INVALID = 4;

	/**
	 * Search cancelled
	 */
	public static final int SEARCH_STATE_CANCELLED = 5;

	/**
	 * Search in progress
	 */
	public static final int SEARCH_STATE_SEARCHING = 6;

	/**
	 * Private state of search
	 */
	private int state = SEARCH_STATE_NOT_INITIALIZED;

	/**
	 * Creates the object
	 * @param map The path-finding map
	 * @param maxNodes The maximum number of nodes to contain
	 */
	public AStarInt(Map map, int maxNodes) {
		this.map = map;
		this.maxNodes = maxNodes;
		// Both lists hold at most maxNodes, and the search fails once either would overflow.
		openList = new NodeList(maxNodes);
		closedList = new NodeList(maxNodes);
	}

	/**
	 * Sets both the start and end states and prepares the system for a search.
	 * Do this as many times as you want but calling it breaks the current search.
	 */
	public synchronized void findPath(int startState, int endState, IntList path) {
		// Clearing returns the previous search's nodes to the pool, so any search in progress is
		// abandoned.
		openList.clear();
		closedList.clear();

		steps = 0;
		this.path = path;
		state = SEARCH_STATE_SEARCHING;

		// Drop the start state in
		start = NODEPOOL.obtain(startState, null);
		openList.addNode(start);
		start.g = 0;
		start.h = map.getDistance(startState, endState);
		start.f = start.h;
		// end never enters either list. Only its userState is compared, and its parent is set when
		// the goal is found.
		end = NODEPOOL.obtain(endState, null);
	}

	/**
	 * Cancel the search. Removes any state we might be in
	 */
	public synchronized void cancel() {
		state = SEARCH_STATE_CANCELLED;
		cleanup();
	}

	/**
	 * Empties the nodelists.
	 * Note that empty does not necessary equal deleted since a node might not be created via new, it may come from the pool
	 */
	private void cleanup() {
		openList.clear();
		closedList.clear();
		neighbours.clear();
	}

	/**
	 * Performs one step of the search and returns the current state of the search
	 * @see #SEARCH_STATE_CANCELLED
	 * @see #SEARCH_STATE_FAILED
	 * @see #SEARCH_STATE_INVALID
	 * @see #SEARCH_STATE_NOT_INITIALIZED
	 * @see #SEARCH_STATE_SEARCHING
	 * @see #SEARCH_STATE_SUCCEEDED
	 */
	public synchronized int nextStep() {
		// A finished, failed or cancelled search keeps returning its final state without further
		// work.
		if (state != SEARCH_STATE_SEARCHING) {
			return state;
		}

		// Failed if open list is empty
		if (openList.isEmpty()) {
			state = SEARCH_STATE_FAILED;
			cleanup();
			return state;
		}

		// Increment step counter
		steps++;

		// Grab the most likely candidate
		Node n = openList.popHead();

		// Check for the goal, once we pop that we're done
		if (n.equals(end)) {
			// equals compares userState only, so any node for the goal state ends the search.
			goalFound(n);
		} else {
			goalNotFound(n);
		}

		return state;
	}

	/**
	 * Goal was found
	 */
	private void goalFound(Node n) {
		end.parent = n.parent;

		path.clear();

		// When start is the goal, the path is left empty.
		if (n != start) {
			Node parent = n.parent;
			Node child = n;

			// Walks parent links back from the goal to set child links, then walks forward from
			// start. The start state is excluded and the goal included, so start A via B to goal C
			// yields [B, C].
			do { // Iterate backwards through each parent of the goal node.
				parent.child = child;
				child = parent;
				parent = parent.parent;
			} while (!(child.equals(start))); // Until each parent is the start node
			n = start;
			do {
				n = n.child;
				if (n != null) {
					path.add(n.userState);
				}
			} while (n != null && !n.equals(end)); // Until it reaches the goal node
		}

		// Cleanup
		state = SEARCH_STATE_SUCCEEDED;

		// Nodes return to the pool only after their states are copied into path.
		cleanup();
	}

	/**
	 * Goal was not found
	 * @param n The node being investigated
	 */
	private void goalNotFound(Node n) {
		// Pop the best node (n) and generate its children
		// So create a node, and set all the stuff...
		map.getNeighbours(n.userState, n.parent != null ? n.parent.userState : -1, neighbours);
		// neighbours is a shared buffer filled by getNeighbours, which gets the parent's state, or
		// -1 for the start node.
		int numNeighbours = neighbours.size();
		for (int i=0; i<numNeighbours; i++) {
			int newState = neighbours.get(i);
			int newg = n.g + map.getCost(n.userState, newState);

			Node foundOnOpenList = openList.getNode(newState);
			// A neighbour already open or closed with g no greater than newg is skipped. Otherwise
			// the old node is removed and a fresh one is added to the open list.
			if ((foundOnOpenList == null) || (foundOnOpenList.g > newg)) {
				Node foundOnClosedList = closedList.getNode(newState);
				if ((foundOnClosedList == null) || (foundOnClosedList.g > newg)) {
					if (foundOnClosedList != null) {
						// A cheaper route reopens a closed state.
						closedList.removeNode(foundOnClosedList.userState);
					}

					if (foundOnOpenList != null) {
						openList.removeNode(foundOnOpenList.userState);
					}

					Node newNode = NODEPOOL.obtain(newState, n); // Then add the new one
					newNode.g = newg;
					newNode.h = map.getDistance(newState, end.userState);
					newNode.f = newNode.g + newNode.h;

					// A full open list ends the search as failed.
					if (!openList.addNode(newNode)) {
						state = SEARCH_STATE_FAILED;
						cleanup();

						// May as well drop out since we haven't a hope of solving it.
						break;
					}
				}
			}
		}

		// n is closed only after its neighbours are expanded.
		if (!closedList.addNode(n)) {
			state = SEARCH_STATE_FAILED;
			cleanup();
		}
	}

}
