/*
 * Names the analytics events the game reports, binding each constant to the fixed string that
 * getEventName hands out. Most strings are used as they are, but the _x constants, HoldSheroes and
 * PVPTimes are String.format patterns with a %d or %02d slot, which the caller must fill before
 * sending.
 */
package com.EvmeNex.BOG2.pangu.bean;

public enum GameEvent {

    /** 初始化 */
    Init("game_init"),

    /** 点击开始游戏 */
    ClickStartGame("click_start_game"),

    /** 完成注册 */
    CompleteRegistration("complete_registration"),

    /** 完成登入 */
    CompleteLogin("complete_login"),

    /** 进入新手引导 */
    EnterNewPlayerGuide("enter_new_player_guide"),

    /** 选阵营 */
    SelectCamp("select_camp"),

    /** 战斗引导1 */
    BossBattleGuide1("boss_battle_guide1"),

    /** 战斗引导2 */
    BossBattleGuide2("boss_battle_guide2"),

    /** 结束引导战斗 */
    BattleGuideEnd("battle_guide_end"),

    /**  创建角色 */
    CreateRole("create_role"),

    /** 进入游戏  */
    EnterGame("enter_game"),

    /** 进入服务器  */
    EnterServer("enter_sevrer"),

    /** 结束新手引导  */
    NewPlayerGuideEnd("new_player_guide_end"),

    /** 角色升级  */
    LevelChanged("level_changed"),

    /**  登出角色 */
    LogoutRole("logout_role"),

    /**  进入主城 */
    EnterMainCity("enter_main_city"),

    /** 玩家战力变化 **/
    CombatPowerChanged("combat_power_changed"),

    /**  玩家章节通关 */
    ChapterLevelChanged("chapter_level_changed"),

    /** 内购触发事件 */
    Purchase("purchase"),

    /**  玩家每日登录情况 */
    DayLogin_x("d%02dlogin"),

    /** 首日登陆 */
    FirstDayLaunch_x("%dlaunch"),

    /** 活动 */
    ActivityValue_x("activity%d"),

    /** 任务：完成1-9关 */
    ChapterTask1_9("chaptertask1_9"),

    UnlockIsis("unlock_isis"),

    UnlockAbraham("unlock_abraham"),

    /** 可以多人 */
    UnlockMultiplayer("unlock_multiplayer"),

    /**  章节完成 */
    ChapterCompleted_x("chapter%d_completed"),

    /** 十连抽达成次数 */
    TenGachaTimes_x("10gacha%d_times"),

    /**
     * With String.format(getEventName(), 5) this gives "05sheroes", because %02d pads the count to
     * two digits.
     */
    HoldSheroes("%02dsheroes"),

    /**
     * A value of 3 gives "pvp03_times". Values of 100 or more print every digit, since %02d only
     * sets a minimum width.
     */
    PVPTimes("pvp%02d_times"),

    BuyVigor("buy_vigor"),

    WeeklyCard("weeklycard"),

    MonthlyCard("monthlycard")

    ;

    private final String eventName;

    GameEvent(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Returns the raw string with any pattern slot still unfilled, so filling it is left to each
     * caller.
     */
    public String getEventName() {
        return eventName;
    }
}
