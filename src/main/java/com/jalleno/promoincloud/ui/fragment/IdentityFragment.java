/*
 * Shows the user's identity code, its QR image and whether an account is already associated.
 * onCreateView binds the views, starts an asynchronous request for the codes of the current store
 * and user, and then opens a progress dialog. The callback closes that dialog and fills the views.
 * Only one of two cards is visible: the associated card with the username when one is returned,
 * otherwise the card for associating.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalleno.R;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.domain.repository.api.model.IdentityResponse;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;

public class IdentityFragment extends Fragment {

    @BindView(R.id.tv_association_code)
    TextView associationCodeTV;
    @BindView(R.id.iv_qrcode)
    ImageView qrcodeIV;
    @BindView(R.id.cv_associate)
    CardView associateCV;
    @BindView(R.id.cv_associated)
    CardView associatedCV;
    @BindView(R.id.tv_associated_username)
    TextView associatedUsernameTV;

    private ProgressDialog mProgress;

    public static IdentityFragment newInstance() {
        return new IdentityFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.fragment_identity, container, false);
        ButterKnife.bind(this, view);

        // Retrofit delivers the callback on the main thread after this method returns, so
        // showProgress below has already set mProgress when the callback dismisses it.
        EICApp.getV2RestClient().getv2API().getIdentityCodes(EICApp.storeID, EICApp.userID).enqueue(new Callback<Response<IdentityResponse>>() {
            @Override
            public void onResponse(Call<Response<IdentityResponse>> call, retrofit2.Response<Response<IdentityResponse>> response) {
                // A response that arrives after the fragment left its activity is dropped before
                // it touches views or resources.
                if (!isAdded()) return;
                mProgress.dismiss();
                // The views change only when the code equals HTTP_CREATED. Any other code, or no
                // body (an error status), just closes the progress dialog.
                if(response.body() != null && response.body().getCode() == EICApp.HTTP_CREATED) {
                    associationCodeTV.setText(response.body().getData().code);
                    Picasso.with(getActivity()).load(response.body().getData().qrcode).into(qrcodeIV);
                    String associated_username = response.body().getData().associated_username;
                    // An empty username means no association yet, so the associate card replaces
                    // the associated one.
                    if(!associated_username.equals("")) {
                        associateCV.setVisibility(View.GONE);
                        associatedCV.setVisibility(View.VISIBLE);
                        associatedUsernameTV.setText(associated_username);
                    } else {
                        associatedCV.setVisibility(View.GONE);
                        associateCV.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<Response<IdentityResponse>> call, Throwable t) {
                if (!isAdded()) return;
                mProgress.dismiss();
                Toast.makeText(getContext(), getString(R.string.page_error), Toast.LENGTH_SHORT).show();
            }
        });
        showProgress();

        return view;
    }

    private void showProgress() {
        // The dialog has an empty title and an indeterminate spinner.
        mProgress = ProgressDialog.show(getActivity(), "", getString(R.string.progress_dialog), true);
    }
}
