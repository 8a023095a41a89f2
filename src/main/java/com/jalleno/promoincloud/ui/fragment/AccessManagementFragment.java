/*
 * Shows the user's access cards and lets them add or remove one, using the v2 REST API.
 * updateState is the hub: "state_update" shows the shared progress dialog and calls getCardList,
 * whose callbacks fill the ListView. Successful registerCard and unregisterCard calls loop back
 * into "state_update", so every change ends with a fresh reload. A card is added either by typing
 * its code in showReadCODE or by scanning with QRCodeActivity. Each row of the inner AccessAdapter
 * can open that card's QR image in ImageFragment or ask to remove the card.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jalleno.R;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.model.AccessCard;
import com.jalleno.promoincloud.domain.model.RemoveCardBody;
import com.jalleno.promoincloud.domain.repository.api.model.AssociateCardBody;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.ui.activity.QRCodeActivity;
import com.jalleno.promoincloud.util.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Must be hosted by a BaseActivity, because onCreateView casts getActivity() to it. The QR scan is
 * started on that activity, so its result arrives there under REQUEST_ACCESS_QRCODE rather than in
 * this fragment.
 */
public class AccessManagementFragment extends Fragment {
    private static final String TITLE = "TITLE";

    @BindView(R.id.tv_title)
    TextView titleTV;

    @BindView(R.id.access_list_lv)
    ListView accessLV;

    @BindView(R.id.access_title_tv)
    TextView accessTitleTV;

    @BindView(R.id.access_list_ll)
    LinearLayout accessLL;

    @BindView(R.id.tv_no_devices)
    TextView noDevicesTV;

    @BindView(R.id.ll_buttons)
    LinearLayout buttonsLL;

    @BindView(R.id.ll_update)
    LinearLayout updateLL;

    @BindView(R.id.ll_register)
    LinearLayout registerBTN;


    @BindView(R.id.ll_close_qrcode)
    LinearLayout qrcodeCloseLL;

    @BindView(R.id.iv_qrcode)
    ImageView qrcodeIV;


    @BindView(R.id.ll_read_buttons)
    LinearLayout readLL;

    @BindView(R.id.ll_read_qrcode)
    LinearLayout qrcodeReadLL;


    @BindView(R.id.ll_read_code)
    LinearLayout codeReadLL;


    /**
     * One dialog is shared by the list load, registration and removal. It is shown before a
     * request and dismissed by that request's callback if the fragment is still attached.
     */
    private ProgressDialog mProgress;


    private String mToken = "";
    private String mSecret = "YOUR_SECRET_HERE";
    private String mMessage = "Request Token";
    private String mID = "318_004";

    public String receivedWearID;

    /**
     * Holds the last value passed to updateState, even one that matches no case. It starts as
     * "state_main", but onCreateView at once moves it to "state_update".
     */
    public String state = "state_main";

    /**
     * Replaced by each successful list load. The adapter receives a copy, so later changes to this
     * list do not reach the rows.
     */
    List<AccessCard> mAccessCards;


    public static AccessManagementFragment newInstance() {
        return new AccessManagementFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_access, container, false);
        ButterKnife.bind(this, view);

        // Color.parseColor throws IllegalArgumentException unless primaryColor is a color string
        // it recognises, such as "#RRGGBB" or a named color. A bad value therefore fails here,
        // before the view is returned.
        updateLL.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));
        registerBTN.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));
        qrcodeCloseLL.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));
        qrcodeReadLL.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));
        codeReadLL.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));


        // Must come before updateState below, since the "state_update" branch calls
        // mProgress.show().
        mProgress = Utils.createProgressDialog(getActivity(), getString(R.string.loading));

        // Starting in "state_update" rather than "state_main" means every creation of the view
        // reloads the card list, including a return from ImageFragment through the back stack.
        updateState("state_update");

        ((BaseActivity) getActivity()).showFooter();

        return view;
    }

    @OnClick(R.id.ll_close_qrcode)
    protected void onClickCloseQRCode() {
        // The QR image and its close button are hidden together, so a close button is never left
        // without an image.
        qrcodeIV.setVisibility(View.GONE);
        qrcodeCloseLL.setVisibility(View.GONE);
    }

    @OnClick(R.id.ll_read_code)
    protected void onClickReadCode() {
        showReadCODE();
    }


    @OnClick(R.id.ll_read_qrcode)
    protected void onClickReadQRCode() {
        // The stored flag is read as is. No new permission request is made here; the user only
        // gets a warning popup.
        if (EICApp.cameraPermissionDenied) {
            Utils.createPopup(getString(R.string.warning), getString(R.string.camera_permission_denied), getString(R.string.dialog_ok), getActivity());
        } else {
            Intent pairIntent = new Intent(getActivity(),
                    QRCodeActivity.class);
            Bundle extras = new Bundle();
            // QRCodeActivity reads this int to decide what to do with the scanned code. The enum
            // is passed through getValue() because the extra is a plain int.
            extras.putInt("action", QRCodeActivity.QRCodeAction.ACTION_ASSOCIATE_CARD.getValue());
            pairIntent.putExtras(extras);
            // The scan result is delivered to the hosting activity
            getActivity().startActivityForResult(pairIntent, BaseActivity.REQUEST_ACCESS_QRCODE);
        }
    }


    @OnClick(R.id.ll_update)
    protected void onClickUpdate() {
        updateState("state_update");
    }


    @OnClick(R.id.ll_register)
    protected void onClickRegister() {
        updateState("state_register");
    }

    /**
     * A null state would throw NullPointerException in the string switch. "state_register" shows
     * the read buttons.
     */
    private void updateState(String state) {
        // A string matching no case changes no view. "state_register" only reveals the read
        // buttons and leaves the list as it was.
        switch (state) {
            case "state_main":
                readLL.setVisibility(View.VISIBLE);
                registerBTN.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));
                break;
            case "state_update":
                // Every path of getCardList's callbacks dismisses this dialog while the screen is
                // shown, so the show and dismiss stay paired.
                mProgress.show();
                // Any QR image still showing is hidden before the list reloads.
                qrcodeIV.setVisibility(View.GONE);
                getCardList();
                break;
            case "state_register":
                readLL.setVisibility(View.VISIBLE);
                break;
        }
        this.state = state;
    }

    /**
     * Builds a plain dialog holding a single EditText. OK with non-empty text shows the progress
     * dialog and passes the text to registerCard; OK with empty text, or Cancel, just closes the
     * dialog.
     */
    private void showReadCODE() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final EditText input = new EditText(getContext());

        builder.setMessage(getString(R.string.insert_nfc_code));
        builder.setTitle("");

        builder.setView(input);

        builder.setPositiveButton(getString(R.string.ok_alert), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No trimming is done, so a single space has length 1 and is sent as a card code.
                // An empty field sends nothing and leaves no progress dialog shown.
                if (input.getText().toString().length() > 0) {
                    // registerCard does not show the dialog itself, but its callbacks dismiss it,
                    // so the caller must show it first.
                    mProgress.show();
                    registerCard(input.getText().toString());
                }

            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        AlertDialog alert = builder.show();
        // The message view is looked up only after show(), because the dialog's content views are
        // created when it is first shown; before that, findViewById would find nothing.
        TextView messageText = alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextSize(14);
    }

    /**
     * Loads the cards of EICApp.userID. On a success code the list container is shown, and either
     * the empty text or the filled ListView replaces what was there. On any other outcome only a
     * network_error toast appears and the old list stays.
     */
    private void getCardList() {
        EICApp.getV2RestClient().getv2API().getCardList(EICApp.userID).enqueue(new Callback<com.jalleno.promoincloud.domain.repository.api.model.Response<List<AccessCard>>>() {
            @Override
            public void onResponse(Call<com.jalleno.promoincloud.domain.repository.api.model.Response<List<AccessCard>>> call,
                                   retrofit2.Response<com.jalleno.promoincloud.domain.repository.api.model.Response<List<AccessCard>>> response) {
                // The reply can arrive after the fragment has left its activity. getString would
                // then throw, so the callback returns at once and also skips the dismiss.
                if (!isAdded()) return;
                mProgress.dismiss();

                // Retrofit gives a null body for a non-2xx HTTP status. A 2xx reply can still
                // carry an application code other than EICApp.HTTP_OK. Both cases go to the error
                // branch.
                if (response.body() != null && response.body().getCode() == EICApp.HTTP_OK) {

                    mAccessCards = response.body().getData();

                    accessLL.setVisibility(View.VISIBLE);
                    // A success reply must carry a non-null list, because isEmpty() is called on
                    // it directly.
                    if (mAccessCards.isEmpty()) {
                        noDevicesTV.setVisibility(View.VISIBLE);
                        accessLV.setVisibility(View.GONE);
                    } else {
                        noDevicesTV.setVisibility(View.GONE);
                        accessLV.setVisibility(View.VISIBLE);
                        accessTitleTV.setText(getString(R.string.your_access));

                        // Copying into a new ArrayList gives the adapter its own list, so
                        // ArrayAdapter changes such as add or remove would not touch mAccessCards.
                        ArrayList<AccessCard> acc_array = new ArrayList<AccessCard>();
                        acc_array.addAll(mAccessCards);

                        // A new adapter replaces the old one on each load, so the rows always
                        // match the last reply.
                        AccessAdapter accessAdapter = new AccessAdapter(getActivity(), R.layout.access_item, acc_array);
                        accessLV.setAdapter(accessAdapter);
                    }
                } else {
                    Toast.makeText(getContext(),
                            getString(R.string.network_error),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<com.jalleno.promoincloud.domain.repository.api.model.Response<List<AccessCard>>> call, Throwable t) {
                if (!isAdded()) return;
                mProgress.dismiss();
                Toast.makeText(getContext(),
                        getString(R.string.network_error),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Asks the server to link the given code to EICApp.userID. Success shows a toast and reloads
     * through updateState("state_update"). A failing reply with a body shows the server's own
     * message; one without a body, or a transport failure, shows network_error. The caller must
     * already have shown mProgress, as showReadCODE does.
     */
    public void registerCard(String qrcode) {
        AssociateCardBody body = new AssociateCardBody();
        body.card_id = qrcode;
        body.user_id = EICApp.userID;
        EICApp.getV2RestClient().getv2API().associateCard(body).enqueue((new Callback<com.jalleno.promoincloud.domain.repository.api.model.Response<Void>>() {
            @Override
            public void onResponse(Call<com.jalleno.promoincloud.domain.repository.api.model.Response<Void>> call,
                                   retrofit2.Response<com.jalleno.promoincloud.domain.repository.api.model.Response<Void>> response) {
                if (!isAdded()) return;
                mProgress.dismiss();

                if (response.body() != null && response.body().getCode() == EICApp.HTTP_OK) {
                    Toast.makeText(getContext(),
                            getString(R.string.card_successfully_registered),
                            Toast.LENGTH_LONG).show();
                    // The dialog dismissed above is shown again by this reload and dismissed once
                    // more when the list arrives.
                    updateState("state_update");
                } else {
                    if (response.body() != null) {
                        Toast.makeText(getContext(),
                                response.body().getMessage(),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(),
                                getString(R.string.network_error),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<com.jalleno.promoincloud.domain.repository.api.model.Response<Void>> call, Throwable t) {
                if (!isAdded()) return;
                mProgress.dismiss();
                Toast.makeText(getContext(),
                        getString(R.string.network_error),
                        Toast.LENGTH_LONG).show();
            }
        }));
    }

    // Asks for confirmation, then removes the card and reloads the list
    private void unregisterCard(final String cardID) {
        // The confirmation reuses the logout_are_you_sure text. A touch outside the dialog cancels
        // it without sending any request.
        final SweetAlertDialog dialog_remove = new SweetAlertDialog(getActivity(), (SweetAlertDialog.NORMAL_TYPE))
                .setTitleText(getString(R.string.logout_are_you_sure))
                .setConfirmText(getString(R.string.ok_alert))
                .setCancelText(getString(R.string.cancel));
        dialog_remove.setCanceledOnTouchOutside(true);
        dialog_remove.getProgressHelper().setBarColor(Color.parseColor(BuilderUtils.primaryColor));

        // Setting the confirm listener after show() is still in time. Both calls run in the same
        // main-thread pass, so no click can be handled in between.
        dialog_remove.show();

        dialog_remove.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // The progress dialog goes up before the confirmation closes, so the screen always
                // shows some feedback. Each callback below dismisses it again.
                mProgress.show();
                dialog_remove.dismiss();

                RemoveCardBody body = new RemoveCardBody();
                // Only the card id is sent; unlike registerCard, no user id goes with the request.
                body.card_id = cardID;
                EICApp.getV2RestClient().getv2API().removeCard(body).enqueue(new Callback<com.jalleno.promoincloud.domain.repository.api.model.Response<Void>>() {
                    @Override
                    public void onResponse(Call<com.jalleno.promoincloud.domain.repository.api.model.Response<Void>> call,
                                           retrofit2.Response<com.jalleno.promoincloud.domain.repository.api.model.Response<Void>> response) {
                        if (!isAdded()) return;
                        mProgress.dismiss();
                        if (response.body() != null && response.body().getCode() == EICApp.HTTP_OK) {
                            Toast.makeText(getContext(),
                                    getString(R.string.card_successfully_unregistered),
                                    Toast.LENGTH_LONG).show();
                            // On success the list reloads, which drops the removed row.
                            updateState("state_update");
                        } else {
                            if (response.body() != null) {
                                Toast.makeText(getContext(),
                                        response.body().getMessage(),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getContext(),
                                        getString(R.string.network_error),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<com.jalleno.promoincloud.domain.repository.api.model.Response<Void>> call, Throwable t) {
                        if (!isAdded()) return;
                        mProgress.dismiss();
                        Toast.makeText(getContext(),
                                getString(R.string.network_error),
                                Toast.LENGTH_LONG).show();
                    }

                });
            }
        });
    }

    /**
     * Declared as an inner class so its row listeners can call the fragment's unregisterCard and
     * getFragmentManager. ArrayAdapter has no getFragmentManager of its own, so that call resolves
     * to the fragment.
     */
    public class AccessAdapter extends ArrayAdapter<AccessCard> {

        /**
         * Starts with an empty list; getCardList uses the three-argument form instead.
         */
        public AccessAdapter(Context context, int resource) {
            super(context, resource);
        }

        public AccessAdapter(Context context, int resource, List<AccessCard> items) {
            super(context, resource, items);
        }

        @NonNull
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // A recycled row view is reused as is. A new one is inflated with no parent, so the
            // root layout_ attributes of access_item are ignored and the ListView applies its own.
            View view = v;
            final AccessCard item = getItem(position);
            if (view == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(getContext());
                view = vi.inflate(R.layout.access_item, null);
            }

            // A null item leaves a recycled view showing the text and listeners of the row it last
            // held.
            if (item != null) {
                TextView accessIDTV = view.findViewById(R.id.tv_access_id);
                // Concatenating with "" hands setText a String. A null card_id shows as "null",
                // and an int value is shown as digits instead of being taken as a resource id.
                accessIDTV.setText(item.card_id + "");

                TextView accessTV = view.findViewById(R.id.tv_access);
                accessTV.setText(item.accesses + "");

                // Listeners are set again on every call, because a recycled view still carries the
                // listener bound to its previous item.
                ImageView qrcodeIV = view.findViewById(R.id.iv_icon_qrcode);
                qrcodeIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentManager fragmentManager = getFragmentManager();

                        // ImageFragment replaces the container and the transaction joins the back
                        // stack, so Back returns here. This fragment's view is then rebuilt, and
                        // onCreateView reloads the list.
                        ImageFragment fragment = ImageFragment.newInstance(item.qrcode);
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.fragment_container, fragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                });

                ImageView deleteIV = view.findViewById(R.id.iv_icon_remove);
                deleteIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only opens the confirmation dialog; nothing is removed until the user
                        // confirms.
                        unregisterCard(item.card_id);
                    }
                });
            }

            return view;
        }

    }
}
