package com.brivatix.sqk.network.bean.enums

/**
 * Description：接口返回状态码
 *
 *
 */
enum class ResponseStatus private constructor(val msg: String) {
    /**
     * 成功
     */
    SUCCESS(""),
    /**
     * 失败
     */
    fail(""),
    /**
     * 服务器内部错误
     */
    E_SERVICE("服务器内部错误"),
    /**
     * 无效参数
     */
    E_EINVAL("无效参数"),
    /**
     * 参数不合法
     */
    E_PARAM_VALID("参数不合法"),
    /**
     * 上传失败
     */
    E_UPLOAD("上传失败"),
    /**
     * 操作失败
     */
    E_OPERATE("操作失败"),
    /**
     * 未登录
     */
    E_NOTLOGIN("未登录"),

    /**
     * 未知错误
     */
    UNKNOWN("")
}
