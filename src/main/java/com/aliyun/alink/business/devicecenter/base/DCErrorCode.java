/*
 * Describes a device-centre error as a numeric id, a symbolic code, a message and an optional
 * extra. Each factory builds a fresh instance, so a caller may change msg, through setMsg, or any
 * other field without affecting later errors. parseMtopRsp starts from SERVER_FAIL and overlays
 * what a server response carries.
 */
package com.aliyun.alink.business.devicecenter.base;

import com.aliyun.alink.business.mtop.AlinkResponse;

/**
 * 设备中心错误码。每个工厂方法返回新的实例，调用方可以改写其内容。
 */
public class DCErrorCode {
    /**
     * Ids are grouped by thousand: 1xxx parameters and system, 2xxx configuration, 3xxx device
     * authentication, 4xxx server.
     */
    public static final int ID_PARAMS_ERROR = 1001;
    public static final int ID_SYSTEM_ERROR = 1002;
    public static final int ID_CONFIG_ERROR = 2001;
    public static final int ID_CONFIG_CLASS_NOT_FOUND = 2002;
    public static final int ID_CONFIG_FAILURE = 2003;
    public static final int ID_AUTH_ERROR = 3001;
    public static final int ID_AUTH_ACQUIRE_UUID_TIMEOUT = 3002;
    public static final int ID_AUTH_TIMEOUT = 3003;
    public static final int ID_AUTH_SEND_AUTHCODE_TIMEOUT = 3004;
    public static final int ID_SERVER_FAIL = 4001;

    public int id;
    public String code;
    public String msg;
    public String extra;

    public DCErrorCode(int id, String code, String msg) {
        this.id = id;
        this.code = code;
        this.msg = msg;
    }

    /**
     * Returns this so it chains onto a factory call, e.g. PARAMS_ERROR().setMsg(...).
     */
    public DCErrorCode setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public static DCErrorCode PARAMS_ERROR() {
        return new DCErrorCode(ID_PARAMS_ERROR, "PARAMS_ERROR", "参数错误");
    }

    public static DCErrorCode SYSTEM_ERROR() {
        return new DCErrorCode(ID_SYSTEM_ERROR, "SYSTEM_ERROR", "系统错误");
    }

    public static DCErrorCode CONFIG_ERROR() {
        return new DCErrorCode(ID_CONFIG_ERROR, "CONFIG_ERROR", "配网出错");
    }

    public static DCErrorCode CONFIG_CLASS_NOT_FOUND() {
        return new DCErrorCode(ID_CONFIG_CLASS_NOT_FOUND, "CONFIG_CLASS_NOT_FOUND", "缺少配网模块");
    }

    public static DCErrorCode CONFIG_FAILURE() {
        return new DCErrorCode(ID_CONFIG_FAILURE, "CONFIG_FAILURE", "配网失败");
    }

    public static DCErrorCode AUTH_ERROR() {
        return new DCErrorCode(ID_AUTH_ERROR, "AUTH_ERROR", "设备认证出错");
    }

    public static DCErrorCode AUTH_ACQUIRE_UUID_TIMEOUT() {
        return new DCErrorCode(ID_AUTH_ACQUIRE_UUID_TIMEOUT, "AUTH_ACQUIRE_UUID_TIMEOUT", "获取设备uuid超时");
    }

    public static DCErrorCode AUTH_TIMEOUT() {
        return new DCErrorCode(ID_AUTH_TIMEOUT, "AUTH_TIMEOUT", "设备认证超时");
    }

    public static DCErrorCode AUTH_SEND_AUTHCODE_TIMEOUT() {
        return new DCErrorCode(ID_AUTH_SEND_AUTHCODE_TIMEOUT, "AUTH_SEND_AUTHCODE_TIMEOUT", "发送授权码超时");
    }

    public static DCErrorCode SERVER_FAIL() {
        return new DCErrorCode(ID_SERVER_FAIL, "SERVER_FAIL", "服务端失败");
    }

    /**
     * 服务端失败：code和消息取自返回的data，code为数字时也作为id。
     */
    public static DCErrorCode parseMtopRsp(AlinkResponse response) {
        // A null response or null data returns a plain SERVER_FAIL.
        DCErrorCode error = SERVER_FAIL();
        if (response != null && response.data != null) {
            // extra keeps the raw server code even when it is not a number.
            error.extra = response.data.code;
            // message wins over description; when both are null, msg keeps the SERVER_FAIL text.
            if (response.data.message != null) {
                error.msg = response.data.message;
            } else if (response.data.description != null) {
                error.msg = response.data.description;
            }
            try {
                // Example: code "4003" sets id 4003; a code such as "FAIL_BIZ", or a null code,
                // throws NumberFormatException, so id stays 4001.
                error.id = Integer.parseInt(response.data.code);
            } catch (NumberFormatException notNumber) {
                // the gateway's own codes are words; the id stays SERVER_FAIL
            }
        }
        return error;
    }

    @Override
    public String toString() {
        // Prints all four fields, so a logged error also shows extra.
        return "DCErrorCode{id=" + id + ", code='" + code + "', msg='" + msg + "', extra='" + extra + "'}";
    }
}
