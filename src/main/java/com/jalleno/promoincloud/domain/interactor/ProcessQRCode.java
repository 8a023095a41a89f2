package com.jalleno.promoincloud.domain.interactor;

/**
 * Checks a scanned code: it must be a QR code holding a valid URL.
 */
public interface ProcessQRCode {

    interface Callback {
        void onUrlDecoded(String url);

        void onUrlError();

        void onFormatError();
    }

    void readQRCode(String format, String url, Callback callback);
}
