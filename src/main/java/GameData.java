/**
 * The game's tables, filled by Catalog at start from the shipped data files and indexed by id.
 */
public class GameData {

	// 技能(14个,技能6为开关技能)
	public static FrameSet[] frameSets;
	// 道具
	public static ObjectInfo[] objectInfos;
	// 任务
	public static Monster[] monsters;
}
