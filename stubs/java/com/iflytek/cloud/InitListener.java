// Plain stand-in of iFlytek's speech SDK (MSC), which no registry serves: called members only.
package com.iflytek.cloud;

/** Told once an engine is ready; the code is ErrorCode.SUCCESS. */
public interface InitListener {
    void onInit(int code);
}
