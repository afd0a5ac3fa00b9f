/*
 * Lists failure reasons with numeric IDs grouped by hundreds (1xx code parsing, 2xx Wi-Fi, 3xx
 * connection) and maps each one to a localized string resource. A caller may attach a native error
 * code, which getErrorCode returns instead of the ID. Because each constant is a single shared
 * instance, setErrorCode changes what every holder of that constant sees, and the value stays
 * until it is set again.
 */
package com.evrebex.maxhub.screensharesdk.common.exception;

import android.content.Context;

import com.evrebex.maxhub.mobile.modules.R;

/**
 * 错误原因.
 *
 */
public enum ErrorInfo {
    ERROR_UNKNOWN(0),
    ERROR_PARSE_QRCODE(101),
    ERROR_ILLEGAL_QRCODE(102),
    ERROR_UNSUPPORT_PROTOCOL(103),
    ERROR_PARSE_PIN_CODE(104),
    ERROR_WIFI_CONFIG_CHANGED(201),
    ERROR_WIFI_NOT_SUPPORT_5G(202),
    ERROR_WIFI_NOT_ENABLEED(203),
    ERROR_WIFI_ENABLE_FAIL(204),
    ERROR_WIFI_CONNECT_FAIL(205),
    ERROR_CONNECT_TIMEOUT(301),
    ERROR_REQUEST_MIRROR_REJECTED(302),
    ERROR_PROTOCOL_BUFFER_EXCEPTION(303),
    ERROR_SAFEMODE_RESPONSE_TIMEOUT(304),
    ERROR_LAN_IP_IS_NULL(305),
    ERROR_CONNECT_FAIL(306),
    ;
    /**
     * Sentinel meaning no native code has been set. Passing this value to setErrorCode makes
     * getErrorCode return the ID again.
     */
    public static final int DEFAULT_ERROR_CODE = -97531;

    private int mID;

    /**
     * 错误码
     */
    private int mErrorCode = DEFAULT_ERROR_CODE;

    /**
     * 获取错误说明.
     *
     * @param context 用于读取字符串资源
     * @return 错误说明文字
     */
    public String getDescription(Context context) {
        int resId;
        // ERROR_UNKNOWN and ERROR_WIFI_CONNECT_FAIL have no case here and get the unknown-reason
        // text. ERROR_CONNECT_TIMEOUT and ERROR_CONNECT_FAIL share one string.
        switch (this) {
            case ERROR_PARSE_QRCODE:
                resId = R.string.error_parse_qrcode;
                break;
            case ERROR_ILLEGAL_QRCODE:
                resId = R.string.error_illegal_qrcode;
                break;
            case ERROR_UNSUPPORT_PROTOCOL:
                resId = R.string.error_unsupport_qrcode;
                break;
            case ERROR_PARSE_PIN_CODE:
                resId = R.string.error_parse_pin_code;
                break;
            case ERROR_REQUEST_MIRROR_REJECTED:
                resId = R.string.error_server_reject;
                break;
            case ERROR_PROTOCOL_BUFFER_EXCEPTION:
                resId = R.string.error_parse_data;
                break;
            case ERROR_WIFI_ENABLE_FAIL:
                resId = R.string.error_wifi_enable_failed;
                break;
            case ERROR_WIFI_CONFIG_CHANGED:
                resId = R.string.error_wifi_configuration_changed;
                break;
            case ERROR_WIFI_NOT_SUPPORT_5G:
                resId = R.string.error_wifi_not_support_5G;
                break;
            case ERROR_WIFI_NOT_ENABLEED:
                resId = R.string.error_wifi_not_enabled;
                break;
            case ERROR_CONNECT_TIMEOUT:
            case ERROR_CONNECT_FAIL:
                resId = R.string.error_connect_to_server_timeout;
                break;
            case ERROR_SAFEMODE_RESPONSE_TIMEOUT:
                resId = R.string.error_safemode_response_timeout;
                break;
            case ERROR_LAN_IP_IS_NULL:
                resId = R.string.error_lan_ip_is_null;
                break;
            default:
                resId = R.string.error_unknown_reason;
        }
        return context.getResources().getString(resId);
    }

    public int getId() {
        return mID;
    }

    ErrorInfo(int id) {
        mID = id;
    }

    /**
     * 设置 原生错误码
     *
     * @param errorCode 原生错误码
     */
    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    private boolean isDefaultCode() {
        return mErrorCode == DEFAULT_ERROR_CODE;
    }

    /**
     * 返回 mErrorCode 否则返回 mID
     *
     * @return 优先返回原生errorCode
     */
    public int getErrorCode() {
        // Example: after ERROR_CONNECT_FAIL.setErrorCode(-5) this returns -5. Without a native
        // code it returns 306.
        if (!isDefaultCode()) {
            return mErrorCode;
        }
        return getId();
    }

    /**
     * CONNECT_FAIL 原样返回，其余均转换为 CONNECT_TIMEOUT
     *
     * @param errorInfo 要传递到的 ErrorInfo
     * @return 生成 ErrorInfo
     */
    public static ErrorInfo genConnectFailError(ErrorInfo errorInfo) {
        // Null and every constant other than ERROR_CONNECT_FAIL become ERROR_CONNECT_TIMEOUT.
        if (errorInfo == null || errorInfo != ERROR_CONNECT_FAIL) {
            errorInfo = ERROR_CONNECT_TIMEOUT;
        }
        return errorInfo;
    }


}
