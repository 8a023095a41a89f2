package com.jalleno.promoincloud.util;

import android.content.Context;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Camera barcode scanner of the QR screen; results reach the ResultHandler inherited from
 * ZXingScannerView.
 */
public class QRCodeScannerView extends ZXingScannerView {

    public QRCodeScannerView(Context context) {
        super(context);
    }
}
