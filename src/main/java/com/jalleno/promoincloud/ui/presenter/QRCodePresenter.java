package com.jalleno.promoincloud.ui.presenter;

/**
 * Presenter of the QR code scanner screen.
 */
public interface QRCodePresenter {
    void handleQRCode(String format, String text);

    void startScanning();

    void stopScanning();

    void addPageToHistory(String token);
}
