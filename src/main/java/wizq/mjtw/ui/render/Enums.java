/*
 * Groups shared enums; ComparisonResult names the possible outcomes of an ordering comparison.
 */
package wizq.mjtw.ui.render;

public class Enums {
	public static enum ComparisonResult {
		UNKNOWN,
		SAME_ORDER,
		ASCENDING,
		DESCENDING,
	}
}
