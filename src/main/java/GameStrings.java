/**
 * Holds the game's fixed Chinese UI text as public string arrays: gameplay tips, menu and help
 * labels, item, equipment, task and synthesis labels, confirmation prompts and status messages.
 */
public class GameStrings {
    public static final String[] tipTexts = {"使用“2、4、6、8”键控制角色移动。", "角色升级后能在技能界面学习技能。", "技能可被设置快捷键，并在战斗中能方便使用。", "宝石可镶嵌在装备上，也能合成更高级的宝石。", "角色每升1级后请去属性界面给角色加点。", "道具也能设置成“*、#”快捷键。"};
    public static final String[] progressLabels = {"进度一", "进度二", "进度三"};

    static {
        String[] confirmLabels = {"确定", "返回"};
    }

    public static final String[] mainMenuLabels = {"进入游戏", "返回"};
    public static final String[] equipHelpTexts = {"点击右软键进入装备界面。使用“2、4、6、8键”移动选框选择要设置的装备，点击“左软键”功能键使用装备，点击“右软键”可以返回选择装备类别。", "点击右软键进入技能界面。使用“2、4、6、8键”移动选框选择要设置的技能后，点击“左软键”功能键设置快捷键，点击“右软键”可返回选择技能分支。"};
    /**
     * Eight key hints in order: up, down, left, right, normal attack, skills, items and the world
     * map.
     */
    public static final String[] controlHelpTexts = {"按上或2键向上移动。", "按下或8键向下移动。", "按左或4键向左移动。", "按右或6键向右移动。", "按5键或确认键进行普通攻击，连按有连招。", "按1、3、7、9任意一键可施放技能。", "按*、#使用道具。", "按0键开启世界地图。"};
    public static final String[] versionInfo = {"版本号：", "1.0.0", "提供商：", "示例软件", "工作室", "客服电话：", "000-00000000", "客服邮箱：", "service@", "studio.example"};
    public static final String[] skillStatusLabels = {"（已完成）", "（未完成）", "（已接受）", "（未接受）", "（", "级）"};
    public static final String[] synthesisLabels = {"合成几率：50%", "合成几率：100%", "需要材料：", "*"};
    public static final String[] attributeLabels = {"力量影响攻击力上下限", "敏捷影响命中和闪避", "体质影响防御和生命", "精神影响精力值"};
    /**
     * Two halves of one question asking whether to use this stat-point allocation; discardPrompts
     * below pairs the same way for abandoning a task.
     */
    public static final String[] confirmPrompts = {"是否使用", "该加点方式？"};
    public static final String[] discardPrompts = {"是否放弃", "此任务？"};
    public static final String[] unlockNotes = {"，", "主角", "级可用。"};
    /**
     * Entries are reached only by position, so inserting or reordering one shifts the meaning of
     * every later index.
     */
    public static final String[] messages = {"等级不足！", "购买成功！", "金币不足无法购买！", "材料不足！", "材料2不足！", "合成成功！", "任务已满！", "接受新任务！", "已有此任务！", "任务完成！", "未学习此技能！", "等级不足无法学习！", "剩余技能点不足！", "前置技能等级不足！", "此技能已满级！", "镶嵌成功！", "无装备无法镶嵌！", "此装备已镶嵌宝石！", "无需设置快捷键！", "未设置快捷键！", "药品不足请及时补充！", "大侠请重新来过！", "装备未穿齐！按0键跳过。", "技能快捷键未设置全!按0键跳过并自动设置快捷键。", "请到商城开启后续技能！", "主角等级不足无法使用该宝石！", "材料1不足", "材料2不足", "材料3不足", "合成失败"};
    public static final String[] itemInfoLabels = {"使用等级：", "　数量：", "描述："};
    public static final String[] equipStatLabels = {"攻击力：", "—", "护甲：", "力量：", "敏捷：", "体力：", "智力：", "已镶嵌："};
    public static final String[] taskLabels = {"任务名称：", "任务接收：", "任务交付：", "任务描述：", "收集：", "击杀："};
}
