/*
 * Lists the outcomes of license registration, each with a readable message and a numeric code.
 */
package net.obvaria.license;

public enum RegStatus {
    REG_AUTHENTICATION_OK(0,"authentication ok(在线授权成功)"),
    REG_DATA_ERR("Recv data error(数据接收错误)"),
    REG_REACH_UPLIMIT("The number of registrations has reached an upper limit(注册设备达到上限)"),
    REG_INVALID_SERIAL("Invalid serial(无效序列号)"),
    REG_BLACKLIST("Blacklist, please contact the administrator(黑名单限制,请联系管理员)"),
    REG_FAIL_TO_GET_DEVICE_SERIAL("Fail to get Devices Serial(获取设备序列号失败)"),
    REG_UNCHECKED_EXCEPTION("Unchecked Exception"),
    REG_UNSUPPORTED_ONLINE_LICENSE("Unsupported online license(不支持网络授权)"),
    REG_UNKNOW_ERROR("Unknown result(未知错误)"),
    ;
    final String msg;
    final int error;
    /** 未指定错误码时为-1 */
    RegStatus(String msg){
        // Only REG_AUTHENTICATION_OK sets its own code (0), so every failure shares -1 and only
        // the constant or msg tells them apart.
        this(-1,msg);
    }
    RegStatus(int error,String msg){
        this.error=error;
        this.msg = msg;
    }
}
