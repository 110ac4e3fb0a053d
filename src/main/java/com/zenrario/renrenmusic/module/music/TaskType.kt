package com.zenrario.renrenmusic.module.music

/**
 * Values skip 8–10, 12 and 13, so getTaskType maps those to UNKNOWN.
 */
enum class TaskType(val value: Int) {
    LIFE_CYCLE(1),              //生涯任务
    EVERY_DAY(2),               //每日任务
    RANDOM_COINS(3),            //轻触赚金币
    STEP_WITHDRAW_COINS(4),     //步步为赢领金币
    CHECK_IN(5),                //每日签到
    INVITE_FRIENDS(6),          //邀请好友
    NEWER_RED_PAPER(7),         //新人红包
    BREAKTHROUGH(11),           //段位突破赛任务
    TRY_PLAY(14),               //试玩页签任务
    MUSIC(15),                  //玩音乐猜歌名任务
    UNKNOWN(-1)
}
