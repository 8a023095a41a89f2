/*
 * Checks a scanned code's format and text and reports one of three outcomes on the main thread.
 * readQRCode stores the format, the text and the callback in fields, then passes this object to
 * the interactor executor. run posts the whole check to the main-thread executor.
 */
package com.jalleno.promoincloud.domain.interactor;

import android.webkit.URLUtil;

import com.jalleno.promoincloud.executor.InteractorExecutor;
import com.jalleno.promoincloud.executor.MainThreadExecutor;

/**
 * Implementation of ProcessQRCode interactor
 */
public class ProcessQRCodeImpl extends AbstractInteractor implements ProcessQRCode {

    Callback callback;

    String format;
    String qrCode;

    public ProcessQRCodeImpl(InteractorExecutor interactorExecutor, MainThreadExecutor mainThreadExecutor) {
        super(interactorExecutor, mainThreadExecutor);
    }

    @Override
    public void readQRCode(String format, String url, Callback callback) {
        this.callback = callback;
        this.format = format;
        this.qrCode = url;
        getInteractorExecutor().run(this);
    }

    @Override
    public void run() {
        getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // format must not be null. For example, "EAN_13" gives onFormatError even when the
                // text is a URL, and "QR_CODE" with invalid URL text gives onUrlError.
                if(format.equals("QR_CODE")) {
                    if (URLUtil.isValidUrl(qrCode))
                        callback.onUrlDecoded(qrCode);
                    else
                        callback.onUrlError();
                } else
                    callback.onFormatError();
            }
        });
    }
}
