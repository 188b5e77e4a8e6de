// Plain stand-in of iFlytek's speech SDK (MSC), which no registry serves: called members only.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** Nothing was said before the engine stopped listening. */
    public static final int MSP_ERROR_NO_DATA = 10118;
}
