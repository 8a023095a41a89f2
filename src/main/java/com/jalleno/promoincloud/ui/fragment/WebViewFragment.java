/*
 * Shows a single web page inside a fragment, taking its address from the arguments bundle set by
 * newInstance. onCreateView configures the WebView, opens a cancellable progress dialog and starts
 * the load. A WebViewClient dismisses the dialog when the page finishes, and onDestroyView
 * dismisses it if the view goes away first. Each instance loads only once: a recreated or re-shown
 * view pops the back stack instead of reloading. Cancelling the dialog backs out of the screen.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalleno.R;

/**
 *  Fragment WebView
 */
public class WebViewFragment extends Fragment {
    /**
     * Bundle key shared by newInstance and onCreateView for the page address.
     */
    private static final String URL = "url";
    /**
     * Set on the first view creation; any later onCreateView on the same instance sees true and
     * leaves the screen.
     */
    private boolean mAlreadyLoaded = false;
    /**
     * A field rather than a local because the cancel listener, the page client and onDestroyView
     * all need to reach it.
     */
    ProgressDialog mProgress;

    @BindView(R.id.webview)
    WebView mWebView;

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A non-null saved state means the fragment was rebuilt. In that case, or on a second
        // creation, the fragment pops itself off the back stack and returns no view, so the page
        // is never loaded twice.
        if (savedInstanceState != null || mAlreadyLoaded) {
            getActivity().getSupportFragmentManager().popBackStack();
            return null;
        }
        mAlreadyLoaded = true;
        View view = inflater.inflate(R.layout.webview, container, false);
        ButterKnife.bind(this, view);

        //Increasing the render priority
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        //Enabling hardware acceleration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        //init url
        String url = getArguments().getString(URL);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowContentAccess(false);
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Empty title, indeterminate and cancellable; cancelling dismisses the dialog and sends a
        // back press, which leaves the screen before the page arrives.
        mProgress = ProgressDialog.show(getActivity(), "", getString(R.string.progress_dialog), true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mProgress.dismiss();
                getActivity().onBackPressed();
            }
        });
        mProgress.setCancelable(true);
        mProgress.setCanceledOnTouchOutside(true);

        //Dismisses the progress dialog once the page has loaded
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The dialog may already be gone through cancel or onDestroyView, so it is
                // dismissed only while it is still showing.
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
            }
        });
        mWebView.loadUrl(url);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The wait goes with the page it waits for.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }
}
