/*
 * Holds the immutable outcome of a purchase step: a PurchaseStatus value, an error code, a
 * message, a success flag and an optional typed payload. The three-argument constructor leaves
 * status at 0, which is STATUS_FAILED, and result at null, so a success built that way still
 * reports status 0.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class PurchaseResult<T> {
    /***************************************** 公共状态结构属性 *******************************************/
    /**
     * 支付状态值
     */
    @PurchaseStatus
    private int status;
    /**
     * 错误码
     */
    private int code;
    /**
     * 错误信息
     */
    private String msg;

    /***************************************** 具体结果返回数据 *******************************************/
    private boolean isSuccess;
    /**
     * 返回对应的数据
     */
    private T result;

    /**
     * Here status stays 0 and result stays null, whatever isSuccess says.
     */
    public PurchaseResult(int code, String msg, boolean isSuccess) {
        this.code = code;
        this.msg = msg;
        this.isSuccess = isSuccess;
    }

    public PurchaseResult(@PurchaseStatus int status, int code, String msg, boolean isSuccess, T result) {
        this.status = status;
        this.code = code;
        this.msg = msg;
        this.isSuccess = isSuccess;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Simply negates isSuccess; it ignores status and code.
     */
    public boolean isFail() {
        return !isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    @Override
    public String toString() {
        // The payload is turned into text through StringVerifyUtil.objectToString, not by direct
        // concatenation.
        return "PurchaseResult{" +
                "status=" + status +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                ", isSuccess=" + isSuccess +
                ", result=" + StringVerifyUtil.objectToString(result) +
                '}';
    }

    /**
     * Source-retained marker for status, so it is checked only at compile time. Here error is 2
     * and failure is 0.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseStatus {
        /**
         * 取消
         */
        int STATUS_CANCEL = -1;
        /**
         * 异常
         */
        int STATUS_ERROR = 2;
        /**
         * 失败
         */
        int STATUS_FAILED = 0;
        /**
         * 成功
         */
        int STATUS_SUCCESS = 1;
    }
}
