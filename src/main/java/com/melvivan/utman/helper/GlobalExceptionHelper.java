/*
 * A lazily created singleton that reports caught exceptions. Each error is logged and then posted
 * to the crash-reporting SDK. As an RxJava Consumer, it can be passed directly where an error
 * handler is expected.
 */
package com.melvivan.utman.helper;

import com.melvivan.base.utils.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.functions.Consumer;

/**
 * 全局的异常处理
 */

public class GlobalExceptionHelper implements Consumer<Object> {

    private static GlobalExceptionHelper errorReport;

    private GlobalExceptionHelper() {
    }


    public static GlobalExceptionHelper getInstance() {
        // Each call takes the class lock, even after the instance exists.
        synchronized (GlobalExceptionHelper.class) {
            if (errorReport == null) {
                errorReport = new GlobalExceptionHelper();
            }
        }
        return errorReport;
    }

    /**
     * 将异常上报
     *
     * @param cause
     */
    public void reportError(Throwable cause) {
        Logger.info("GlobalExceptionHelper", "some error generated", cause);
        CrashReport.postCatchedException(cause);
    }

    @Override
    public void accept(Object o) {
        // Anything that is not a Throwable makes this cast throw ClassCastException.
        reportError((Throwable) o);
    }
}
