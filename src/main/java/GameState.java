/**
 * What the saves hold besides the hero itself: the current map and story timeline, one row of
 * unlock flags and keys per save slot, and the debug record.
 */
public class GameState {

	public static Hero game;
	public static int currentMap;
	public static int timeline;
	/**
	 * unlocked and saveKeys both have one entry per progress label, one for each save slot.
	 */
	public static boolean[] unlocked = new boolean[GameStrings.progressLabels.length];
	public static String[][] saveKeys = new String[GameStrings.progressLabels.length][1];
	public static int debugA;
	public static int debugB;
	public static int debugC;
	public static int debugD;
	public static int debugE;
}
