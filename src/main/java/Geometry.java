public class Geometry {

	/**
	 * The unit vector from the first point to the second, scaled by 256, so that a component
	 * times a speed >> 8 is a step in pixels. Two equal points give {0, 0}.
	 */
	public static int[] direction(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		int length = sqrt(dx * dx + dy * dy);
		if (length == 0) {
			return new int[2];
		}
		// From (0, 0) to (3, 4): length 5, result {153, 204}.
		return new int[] {(dx << 8) / length, (dy << 8) / length};
	}

	// 整数平方根(牛顿法)
	private static int sqrt(int n) {
		// For n 0 the loop never runs and the result is 0.
		int root = n;
		int next = (root + 1) >> 1;
		while (next < root) {
			root = next;
			next = (root + n / root) >> 1;
		}
		return root;
	}
}
