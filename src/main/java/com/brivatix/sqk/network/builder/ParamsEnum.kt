package com.brivatix.sqk.network.builder

/**
 * Each entry's param is the wire key of a request field; several entries share one key ("type",
 * "status"), so one request can hold only one of them.
 */
enum class ParamsEnum(val param: String) {
    PARAM_SESSION("kk_s"),

    PARAM_PHONE("phone"), // 获取验证码：手机号
    PARAM_NAME("name"), // 登录参数：手机号
    PARAM_IMAGE_CODE("imgcode"), // 获取验证码：图形验证码
    PARAM_PASSWORD("password"), // 登录参数：登录密码

    PARAM_REGISTER_CONFIRM_PASSWORD("repassword"),
    PARAM_PAGE("page"), // 页码
    PARAM_PAGE_NUM("pagenum"), // 每页显示数量
    PARAM_PLATFORM_TYPE("type"),

    PARAM_MEET_NAME("meet_name"), // 创建会议：会议名称
    PARAM_COVER("cover"), // 创建会议：封面
    PARAM_MEETING_START_TIME("user_start_time"), // 会议参数：开始时间

    PARAM_TITLE("title"), // 创建直播：直播间标题
    PARAM_LIVE_START_TIME("start_time"), // 创建直播：开始时间
    PARAM_LIVE_END_TIME("end_time"), // 创建直播：结束时间
    PARAM_LIVE_ADDRESS("address"), // 创建直播：观看地址
    PARAM_LIVE_WATCH_TYPE("watch_type"), // 创建直播：观看方式
    PARAM_LIVE_PAY_MONET("paymoney"), // 创建直播：直播设置（付费金额）
    PARAM_LIVE_WATCH_PASSWORD("watch_password"), // 创建直播：直播设置（口令）
    PARAM_LIVE_SCREEN_DISPLAY_DIRECTION("live_show_type"), // 创建直播：横竖屏显示类型
    PARAM_LIVE_VID("vid"), // 修改直播状态：直播ID
    /**
     * Same key "type" as PARAM_PLATFORM_TYPE and PARAM_LIVE_ALLOW_VISITOR_CHAT; putting two of
     * these on one builder leaves one value under that key.
     */
    PARAM_LIVE_BANNED_SPEAK_ALL("type"), // 全员禁言
    PARAM_LIVE_ALLOW_VISITOR_CHAT("type"), // 开启 / 关闭游客聊天

    PARAM_MEETING_ID("meet_id"), // 会议参数：meet_id
    /**
     * Shares "status" with PARAM_MEET_STATUS; the two differ only in meaning at the call site.
     */
    PARAM_MEET_ACTION("status"), // 修改会议状态：status
    PARAM_MEET_STATUS("status"), // 会议参数：会议状态

    PARAM_USER_ID("uid"), // 用户 ID

    PARAM_NICK_NAME("nickname"), // 修改昵称：昵称
    PARAM_AVATAR("avatar"), // 修改头像：头像

    PARAM_OLD_PASSWORD("oldpass"), // 修改密码：原密码
    PARAM_NEW_PASSWORD("newpass"), // 修改密码：新密码
    PARAM_CONFIRM_PASSWORD("renewpass"), // 修改密码：确认密码

    PARAM_SMS_CODE("phonecode"), // 注册：短信验证码
    PARAM_CLAUSE("clause"), // 注册：是否同意注册条款（true / false）

    PARAM_RMB("rmb") // 支付：支付金额
}
