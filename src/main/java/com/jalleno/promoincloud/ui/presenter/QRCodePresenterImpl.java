/*
 * Connects the QR scanning screen to the QR decoding interactor and to two chained network calls.
 * handleQRCode hands the scanned format and text to ProcessQRCode and turns each of its three
 * callback outcomes into one view action, while startScanning and stopScanning pass straight to
 * the view. addPageToHistory first posts a history record for the scanned token. Only when that
 * returns HTTP_CREATED does it ask for the store behind the same token, then it opens that store's
 * page or backs out. The view given to the constructor must be a QRCodeFragment, because the
 * history callbacks cast it to reach its progress dialog, its error display and its activity.
 */
package com.jalleno.promoincloud.ui.presenter;

import android.widget.Toast;

import app.Config;

import com.jalleno.R;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.domain.interactor.ProcessQRCode;
import com.jalleno.promoincloud.domain.model.v2.StoreV2;
import com.jalleno.promoincloud.domain.repository.api.model.QRCodeStoreResponse;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.domain.repository.api.model.v2.HistoryBody;
import com.jalleno.promoincloud.ui.fragment.QRCodeFragment;
import com.jalleno.promoincloud.ui.view.QRCodeView;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Holds no state besides the view and interactor passed in, so one instance can serve repeated
 * scans.
 */
public class QRCodePresenterImpl implements QRCodePresenter
{
    private QRCodeView qrCodeView;

    private ProcessQRCode processQRCode;

    /*
     * Constructor.
	 */
    public QRCodePresenterImpl(QRCodeView qrCodeView, ProcessQRCode processQRCode)
    {
        this.qrCodeView = qrCodeView;
        this.processQRCode = processQRCode;
    }

	/*
	 * Presenter's implementation.
	 */

    @Override
    public void handleQRCode(final String format, final String text)
    {
        // The interactor decides what the scanned text means, and this presenter only routes the
        // outcome, so no view call happens until one of the callbacks fires.
        processQRCode.readQRCode(format, text, new ProcessQRCode.Callback()
        {
            @Override
            public void onUrlDecoded(String url)
            {
                qrCodeView.navigateToBrowser(url);
            }

            @Override
            public void onUrlError()
            {
                qrCodeView.showUrlError();
            }

            @Override
            public void onFormatError()
            {
                qrCodeView.showFormatError();
            }
        });
    }

	@Override
	public void startScanning()
	{
		qrCodeView.startScanning();
	}

	@Override
	public void stopScanning()
	{
		qrCodeView.stopScanning();
	}

    @Override
    public void addPageToHistory(final String token)
    {
        // The record joins the token with the store, user and app ids held as static fields on
        // EICApp, so those must already be set when this runs, as the seller app list does on tap.
        HistoryBody history = new HistoryBody();
        history.qrcode = token;
        history.manager_id = EICApp.storeID;
        history.user_id = EICApp.userID;
        history.app_id = EICApp.appID;

        EICApp
            .getAppRestClient()
            .getPicAPI()
            .addHistory(history)
            .enqueue(new Callback<Response<String>>()
            {
                @Override
                public void onResponse(Call<Response<String>> call, retrofit2.Response<Response<String>> response)
                {
					((QRCodeFragment)qrCodeView).mProgress.dismiss();

                    // Success needs both a parsed body and a body code equal to
                    // EICApp.HTTP_CREATED; a delivered response whose body code differs is handled
                    // as a failure.
                    if (response.body() != null && response.body().getCode() == EICApp.HTTP_CREATED)
                    {
                        // The store lookup starts only after the history record is accepted, and
                        // it uses the same token and the current Config.LANGUAGE.
                        EICApp
                            .getV2RestClient()
                            .getv2API()
                            .getStoreByToken(Config.LANGUAGE, token)
                            .enqueue(new Callback<Response<QRCodeStoreResponse>>()
                            {
                                @Override
                                public void onResponse(Call<Response<QRCodeStoreResponse>> call, retrofit2.Response<Response<QRCodeStoreResponse>> response)
                                {
                                    // Same success test as the history call; the page id, the
                                    // store data and the activator flag all come from one
                                    // QRCodeStoreResponse.
                                    if (response.body() != null && response.body().getCode() == EICApp.HTTP_CREATED)
                                    {
                                        StoreV2 store_data = response.body().getData().store_data;
                                        boolean is_activator = response.body().getData().is_activator;

										((QRCodeFragment)qrCodeView).goToPage(response.body().getData().page_id, store_data, is_activator);
                                    }
                                    else
                                    {
										((QRCodeFragment)qrCodeView).showError();
										((QRCodeFragment)qrCodeView).getActivity().onBackPressed();
                                    }
                                }

                                @Override
                                public void onFailure(Call<Response<QRCodeStoreResponse>> call, Throwable t)
                                {
									((QRCodeFragment)qrCodeView).showError();
									((QRCodeFragment)qrCodeView).getActivity().onBackPressed();
                                }
                            });
                    }
                    else
                    {
                        // Reuses the failure path with a null throwable, which onFailure never
                        // reads, so a rejected record also shows the page_error toast and leaves
                        // the screen.
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<Response<String>> call, Throwable t)
                {
					((QRCodeFragment)qrCodeView).mProgress.dismiss();

					Toast.makeText(((QRCodeFragment)qrCodeView).getActivity(), R.string.page_error, Toast.LENGTH_SHORT).show();
					((QRCodeFragment)qrCodeView).getActivity().onBackPressed();
                }
            });

		// This is called after enqueue returns, and Retrofit on Android delivers callbacks later
		// on the main thread, so the progress is shown before either callback dismisses it.
		qrCodeView.showProgress();
    }
}
