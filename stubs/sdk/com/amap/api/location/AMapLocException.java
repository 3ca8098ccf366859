// Stand-in for the AMap location SDK (com.amap.api.location), written for this project.
package com.amap.api.location;

/**
 * 定位结果的错误信息，错误码 0 表示定位成功。
 */
public class AMapLocException extends Exception {

    public static final int ERROR_CODE_NONE = 0;

    private final int mErrorCode;

    public AMapLocException(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
