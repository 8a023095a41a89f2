/*
 * QR scanner screen: scanning control, progress, URL and format errors, and opening a code in a
 * browser.
 */
package com.jalleno.promoincloud.ui.view;

/**
 * QR code scanner screen.
 */
public interface QRCodeView {
    void navigateToBrowser(String qrCode);

    void startScanning();

    void stopScanning();

    void showUrlError();

    void showFormatError();

    void showProgress();
}
