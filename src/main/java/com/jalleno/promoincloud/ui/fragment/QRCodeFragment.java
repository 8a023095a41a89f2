/*
 * Runs a camera QR scanner and routes each decoded code according to the action chosen when the
 * fragment was created. newInstance puts the action into the arguments, and onCreateView reads it
 * back, builds the scanner view and creates a presenter that takes this fragment as its view.
 * onResume and onPause tell the presenter to start and stop scanning, and startScanning and
 * stopScanning here drive the camera. For card association a decoded code is returned as the
 * activity result at once. Other codes go to the presenter, and the presenter's callbacks mostly
 * end by setting a result or opening a browser and then finishing the host activity.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.jalleno.R;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.domain.interactor.ProcessQRCodeImpl;
import com.jalleno.promoincloud.domain.model.v2.StoreV2;
import com.jalleno.promoincloud.executor.MainThreadExecutorImp;
import com.jalleno.promoincloud.executor.ThreadExecutor;
import com.jalleno.promoincloud.ui.activity.QRCodeActivity;
import com.jalleno.promoincloud.ui.presenter.QRCodePresenter;
import com.jalleno.promoincloud.ui.presenter.QRCodePresenterImpl;
import com.jalleno.promoincloud.ui.view.QRCodeView;
import com.jalleno.promoincloud.util.MessageUtil;
import com.jalleno.promoincloud.util.QRCodeScannerView;

import permission.auron.com.marshmallowpermissionhelper.FragmentManagePermission;

public class QRCodeFragment extends FragmentManagePermission implements QRCodeView {

    QRCodePresenter qrCodePresenter;
    private QRCodeScannerView scannerView;
    public ProgressDialog mProgress;
    private QRCodeActivity.QRCodeAction action;

    /**
     * Only the action's int value goes into the arguments, so the fragment can be rebuilt from its
     * arguments alone.
     */
    public static QRCodeFragment newInstance(QRCodeActivity.QRCodeAction action) {
        QRCodeFragment fragment = new QRCodeFragment();

        Bundle args = new Bundle();

        args.putInt("action", action.getValue());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The stored int is used as an index into values(), so this lookup holds only while each
        // action's getValue() equals its ordinal. getArguments() is non-null only when the
        // fragment was created through newInstance.
        action = QRCodeActivity.QRCodeAction.values()[getArguments().getInt("action")];
        scannerView = new QRCodeScannerView(getActivity());
        // The interactor gets a ThreadExecutor and a MainThreadExecutorImp, and the presenter gets
        // this fragment as the view it calls back into.
        qrCodePresenter = new QRCodePresenterImpl(this, new ProcessQRCodeImpl(new ThreadExecutor(), new MainThreadExecutorImp()));
        return scannerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        qrCodePresenter.startScanning();
    }

    @Override
    public void onPause() {
        super.onPause();
        qrCodePresenter.stopScanning();
    }

    public void showError() {
        MessageUtil.showShortMessage(getActivity(), getString(R.string.page_error));
    }

    @Override
    public void navigateToBrowser(String qrCode) {
        switch (action) {
            case ACTION_SCAN:
                if (!qrCode.startsWith("http://") && !qrCode.startsWith("https://"))
                    qrCode = "http://" + qrCode;
                if (qrCode.contains("page") && qrCode.contains("unico")) {
                    String[] splitedUrl = qrCode.split("/");
                    String pageName = splitedUrl[splitedUrl.length - 1];
                    qrCodePresenter.addPageToHistory(pageName);
                } else {
                    // Any other scanned URL is handed to whatever app handles ACTION_VIEW for it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(qrCode));
                    startActivity(intent);
                }
                break;
            case ACTION_ASSOCIATE_USER:
                if (!qrCode.startsWith("http://") && !qrCode.startsWith("https://"))
                    qrCode = "http://" + qrCode;
                if (qrCode.contains("page") && qrCode.contains("unico")) {
                    String[] splitedUrl = qrCode.split("/");
                    qrCode = splitedUrl[splitedUrl.length - 1];
                }
                Intent intentAssociateUser = new Intent();
                intentAssociateUser.putExtra("QRCODE", qrCode);
                getActivity().setResult(Activity.RESULT_OK, intentAssociateUser);
                getActivity().finish();
                break;
            case ACTION_ASSOCIATE_CARD:
                Intent intentAssociateCard = new Intent();
                intentAssociateCard.putExtra("QRCODE", qrCode);
                getActivity().setResult(Activity.RESULT_OK, intentAssociateCard);
                getActivity().finish();
                break;
            case ACTION_CONFIRM_ORDER:
                if (!qrCode.startsWith("http://") && !qrCode.startsWith("https://"))
                    qrCode = "http://" + qrCode;
                if (qrCode.contains("page") && qrCode.contains("unico")) {
                    String[] splitedUrl = qrCode.split("/");
                    qrCode = splitedUrl[splitedUrl.length - 1];
                }
                Intent intentConfirmOrder = new Intent();
                intentConfirmOrder.putExtra("QRCODE", qrCode);
                getActivity().setResult(Activity.RESULT_OK, intentConfirmOrder);
                getActivity().finish();
                break;
        }
    }

    /**
     * The store is kept in the static EICApp.physicalStore instead of the intent. Only the page id
     * and the QR-activator flag travel in the result.
     */
    public void goToPage(int pageId, StoreV2 physicalStore, boolean fromQRCode) {
        EICApp.physicalStore = physicalStore;
        Intent intentPage = new Intent();
        intentPage.putExtra("PAGE_ID", pageId);
        intentPage.putExtra("IS_QRCODE_ACTIVATOR", fromQRCode);
        getActivity().setResult(Activity.RESULT_OK, intentPage);
        getActivity().finish();
    }

    @Override
    public void startScanning() {
        // The handler is installed before the camera starts, so the first decode already has a
        // handler.
        scannerView.setResultHandler(new QRCodeScannerView.ResultHandler() {
            @Override
            public void handleResult(Result rawResult) {
                // Card association skips the presenter and returns the raw decoded text, whatever
                // barcode format it came from.
                if (action == QRCodeActivity.QRCodeAction.ACTION_ASSOCIATE_CARD) {
                    Intent intentAssociateCard = new Intent();
                    intentAssociateCard.putExtra("QRCODE", rawResult.getText());
                    getActivity().setResult(Activity.RESULT_OK, intentAssociateCard);
                    getActivity().finish();
                } else {
                    // The barcode format name is passed along with the text so the presenter can
                    // judge the format.
                    qrCodePresenter.handleQRCode(rawResult.getBarcodeFormat().toString(), rawResult.getText());
                }
            }
        });
        scannerView.startCamera();
    }

    @Override
    public void stopScanning() {
        scannerView.stopCamera();
    }

    @Override
    public void showUrlError() {
        MessageUtil.showShortMessage(getActivity(), getString(R.string.url_error));
        // Unlike showError, the URL and format errors also close the scanner activity.
        getActivity().finish();
    }

    @Override
    public void showFormatError() {
        MessageUtil.showShortMessage(getActivity(), getString(R.string.format_error));
        getActivity().finish();
    }

    @Override
    public void showProgress() {
        // The dialog is indeterminate, and the reference is kept in a public field.
        mProgress = ProgressDialog.show(getActivity(), "", getString(R.string.progress_dialog), true);
    }
}
