/*
 * Links the current user to a store by sending an association code to the v2 API. The code is
 * either typed into a text field or returned by a QR scanner activity. Both paths build the same
 * request from the app-wide store and user IDs, enqueue it, then show a blocking progress dialog
 * that the callbacks dismiss. A created code in the response shows a success toast and keeps the
 * screen. Any other result, or a network failure, shows an error toast and leaves the screen
 * through the activity's back handling.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalleno.R;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.domain.repository.api.model.AssociationBody;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.ui.activity.QRCodeActivity;

import retrofit2.Call;
import retrofit2.Callback;

public class AssociationFragment extends Fragment{

    /**
     * Request code for launching the scanner activity; the result handler below branches on the
     * result code only.
     */
    public static final int REQUEST_CODE_QRCODE = 1;

    /**
     * Assigned by showProgress and dismissed by whichever callback of the pending request runs; it
     * is null until the first request starts.
     */
    private ProgressDialog mProgress;

    /**
     * Filled by the generated AssociationFragment_ViewBinding when onCreateView binds the layout.
     */
    @BindView(R.id.et_association_code)
    EditText associationCodeET;

    public static AssociationFragment newInstance() {
        return new AssociationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_associate_user, container, false);

        // Assigns associationCodeET and wires both button clicks through the generated binding;
        // the bound field stays null until this runs.
        ButterKnife.bind(this, view);

        return view;
    }

    @OnClick(R.id.btn_association_code)
    protected void onClickAssociationCode(){
        AssociationBody body = new AssociationBody();
        // Appending an empty string turns the integer IDs into the strings the body expects, e.g.
        // 42 becomes "42".
        body.store_id = EICApp.storeID + "";
        body.user_id = EICApp.userID + "";
        // getText returns an Editable, and the concatenation takes its current text as a String.
        body.code = associationCodeET.getText()+"";

        // The dialog is shown only after the request is enqueued. Retrofit on Android delivers
        // callbacks on the main thread after this method returns, so mProgress is already set when
        // a callback dismisses it.
        EICApp.getV2RestClient().getv2API().associateUser(body).enqueue(new Callback<Response<Void>>() {
            @Override
            public void onResponse(Call<Response<Void>> call, retrofit2.Response<Response<Void>> response) {
                // Skips all UI work once the fragment is detached, because getString, getContext
                // and getActivity need a host.
                if (!isAdded()) return;
                mProgress.dismiss();

                // Success is judged by the code inside the response envelope compared with
                // EICApp.HTTP_CREATED, not by the HTTP status; a missing body counts as failure.
                if(response.body() != null && response.body().getCode()== EICApp.HTTP_CREATED){
                    Toast.makeText(getContext(), getString(R.string.successful_association), Toast.LENGTH_SHORT).show();
                }else{
                    if (response.body() != null)
                        Toast.makeText(getContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getContext(), getString(R.string.page_error), Toast.LENGTH_SHORT).show();
                    // On any failure the screen is left through the host activity's back handling,
                    // while success stays on this screen.
                    getActivity().onBackPressed();
                }

            }

            @Override
            public void onFailure(Call<Response<Void>> call, Throwable t) {
                if (!isAdded()) return;
                mProgress.dismiss();

                Toast.makeText(getContext(), getString(R.string.page_error), Toast.LENGTH_SHORT).show();
                getActivity().onBackPressed();
            }
        });

        showProgress();
    }

    @OnClick(R.id.btn_association_qrcode)
    protected void onClickAssociationQRCode(){
        Intent intent = new Intent(getActivity(), QRCodeActivity.class);
        Bundle b = new Bundle();
        // Tells the scanner which action to perform through the "action" extra, using the enum's
        // int value.
        b.putInt("action", QRCodeActivity.QRCodeAction.ACTION_ASSOCIATE_USER.getValue());
        intent.putExtras(b);
        // Started from the fragment so the result is delivered to this fragment's
        // onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_QRCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled scan falls through the switch and does
        // nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:

                AssociationBody body = new AssociationBody();
                body.store_id = EICApp.storeID + "";
                body.user_id = EICApp.userID + "";
                // The scanned text comes back in the "QRCODE" extra of the result intent.
                body.code = data.getExtras().getString("QRCODE");

                // Same request and response handling as the typed-code path, again with the dialog
                // shown after enqueue.
                EICApp.getV2RestClient().getv2API().associateUser(body).enqueue(new Callback<Response<Void>>() {
                    @Override
                    public void onResponse(Call<Response<Void>> call, retrofit2.Response<Response<Void>> response) {
                        if (!isAdded()) return;
                        mProgress.dismiss();

                        if(response.body() != null && response.body().getCode()== EICApp.HTTP_CREATED){
                            Toast.makeText(getContext(), getString(R.string.successful_association), Toast.LENGTH_SHORT).show();
                        }else{
                            if (response.body() != null)
                                Toast.makeText(getContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(getContext(), getString(R.string.page_error), Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                        }

                    }

                    @Override
                    public void onFailure(Call<Response<Void>> call, Throwable t) {
                        if (!isAdded()) return;
                        mProgress.dismiss();

                        Toast.makeText(getContext(), getString(R.string.page_error), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    }
                });

                showProgress();
                break;

        }
    }

    private void showProgress(){
        // Passes an empty title and the final true argument, which makes the spinner
        // indeterminate.
        mProgress = ProgressDialog.show(getActivity(), "", getString(R.string.progress_dialog), true);
    }
}
