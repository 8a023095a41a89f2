/*
 * Shows a seller menu with a button grid and code, formation, documents, links and contacts
 * panels, switching between them by hiding every panel and showing one, with the current panel
 * kept in mState so Back returns to the grid. Entering an access code runs the main flow. clickGo
 * splits the code into a store id, a shifted endpoint prefix and an app id. connect then points
 * every global REST client and Endpoints entry at hosts built from that prefix and registers a
 * user. On a created response it rebuilds AppBuilder for the app id and requests settings, and
 * builderSettings accepts the code only if the settings' manager id equals the decoded store id.
 * One progress dialog field spans these asynchronous steps.
 */
package com.jalleno.promoincloud.ui.sellers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import app.Config;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.clans.fab.FloatingActionMenu;
import com.jalleno.R;
import com.jalleno.builder.AppBuilder;
import com.jalleno.builder.events.NetworkErrorEvent;
import com.jalleno.builder.events.SettingsEvent;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.app.Endpoints;
import com.jalleno.promoincloud.app.OrderManagement;
import com.jalleno.promoincloud.domain.model.v2.User;
import com.jalleno.promoincloud.domain.repository.api.model.DocumentResponse;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.domain.repository.api.model.v2.RegisterBody;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitAPIv2Repository;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitAPPAPIRepository;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitBeaconAPIRepository;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitDocumentsAPIRepository;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitOMAPIRepository;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitOauthRepository;
import com.jalleno.promoincloud.ui.adapter.SellerDocumentsAdapter;
import com.jalleno.promoincloud.ui.presenter.LoadingPresenterImpl;
import com.jalleno.promoincloud.util.Utils;
import com.squareup.otto.Subscribe;

import io.paperdb.Paper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class SellerButtonsActivity extends AppCompatActivity {


    @BindView(R.id.ll_grid)
    LinearLayout gridLL;
    @BindView(R.id.rl_code)
    RelativeLayout codeRL;
    @BindView(R.id.et_code)
    EditText codeET;
    @BindView(R.id.sv_formation)
    ScrollView formationSV;
    @BindView(R.id.lv_documents)
    ListView documentsLV;
    @BindView(R.id.sv_links)
    ScrollView linksSV;
    @BindView(R.id.ll_contacts)
    LinearLayout contactsLL;
    @BindView(R.id.fab_menu)
    FloatingActionMenu fab;
    @BindView(R.id.btn_go)
    Button goBTN;

    /**
     * Holds one of the six state strings handled by updateState; it starts on the grid, and
     * onBackPressed finishes the activity only from this value.
     */
    String mState = "state_buttons";
    /**
     * The documents client keeps a fixed host and does not follow the endpoint prefix decoded from
     * an access code.
     */
    private RetrofitDocumentsAPIRepository client;
    /**
     * Null until the first network action; connect and clickDocuments each replace it with a new
     * dialog.
     */
    private ProgressDialog mProgress;
    /**
     * Kept so invalidCodePopup can see whether an error popup is already on screen.
     */
    private SweetAlertDialog mInvalidCodePopup;
    /**
     * Set by clickGo before connect runs, and compared later in builderSettings against the
     * manager id from the settings.
     */
    private int mStoreID;
    private int mAppID;
    private AppBuilder mAppBuilder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_buttons);
        // Must follow setContentView so the bound views exist; it also wires the @OnClick methods.
        ButterKnife.bind(this);

        client = new RetrofitDocumentsAPIRepository("http://www.sales-portal.example/");
    }

    @OnClick(R.id.btn_categories)
    protected void clickCategories() {
        startActivity(new Intent(SellerButtonsActivity.this, AppListActivity.class));
    }

    @OnClick(R.id.btn_code)
    protected void clickCode() {
        updateState("state_code");
    }
    @OnClick(R.id.btn_go)
    protected void clickGo() {
        String code = codeET.getText().toString().trim();
        try {
            // code layout: <store id>3<shifted endpoint prefix>3<app id>
            String[] codeSplit = code.split("3");
            // split drops trailing empty pieces, so a code with fewer than three parts makes an
            // index throw, and any piece after the third is ignored. Made-up example: "bc3f3ab"
            // gives store id 12, prefix "a" and app id 1.
            mStoreID = transformNumber(codeSplit[0]);
            String endpointMod = cipher(codeSplit[1], 5);
            // The prefix is spliced into host names, so it may hold only letters, digits and
            // hyphens; an empty prefix also passes.
            if (!endpointMod.matches("[A-Za-z0-9-]*")) {
                throw new IllegalArgumentException(getString(R.string.invalid_code));
            }
            mAppID = transformNumber(codeSplit[2]);

            connect(endpointMod, mAppID, mStoreID, code);
        } catch (Exception ex) {
            invalidCodePopup();
            if (mProgress!=null) {
                mProgress.dismiss();
            }
        }
    }
    // Shifts each character back by key, wrapping values below 'a'
    private String cipher(String a, int key) {
        String s = "";
        int len = a.length();

        for(int x = 0; x < len; x++) {
            // Subtracting key, or adding 26 - key when the result drops below 'a', shifts back
            // within the lowercase alphabet: with key 5, 'h' gives 'c' and 'c' gives 'x' ('c' +
            // 21). Other characters go through the same arithmetic and may come out as symbols,
            // which the pattern check in clickGo rejects.
            int c = (char) (a.charAt(x) - key);

            if (c < 'a') {
                c = a.charAt(x) + (26 - key);
            }
            s += (char)c;
        }
        return s;
    }
    // Maps each letter to its alphabet index and parses the concatenated digits
    private int transformNumber(String num) {
        String map = "abcdefghijklmnopqrstuvwxyz";
        String result = "";
        for (int i=0; i<num.length(); i++) {
            // indexOf yields 0 to 25 for a lowercase letter, so "ab" builds "01" and parses to 1.
            // A character outside a-z appends "-1", which makes parseInt throw unless it ends up
            // as a leading sign. An empty piece or more digits than an int holds also makes
            // parseInt throw.
            result += map.indexOf(num.toCharArray()[i]);
        }
        return Integer.parseInt(result);
    }

    private void connect(String endpointMod, final int appID, final int storeID, String code) {
        // Created before the request. It is dismissed by the failure callback, by a store-id
        // mismatch, by networkError and in onPause.
        mProgress = Utils.createProgressDialog(this, getString(R.string.loading));
        EICApp.appID = appID;
        // "pic" stands for no prefix, so the endpoints use the plain host names.
        if (endpointMod.equals("pic")) {
            endpointMod = "";
        }
        // All five endpoints share the prefix; endpoint and endpoint_v2 both get the portal host.
        Endpoints.endpoint_app = "https://"+ endpointMod+ "app.svc-platform.example/";
        Endpoints.endpoint_v2 = "https://"+ endpointMod+ "portal.svc-platform.example/";
        Endpoints.endpoint_oauth = "https://"+ endpointMod+ "oauth2.svc-platform.example/";
        Endpoints.endpoint = "https://"+ endpointMod+ "portal.svc-platform.example/";
        Endpoints.endpoint_om = "https://"+ endpointMod+ "om.svc-platform.example/";
        Log.d("SELLER", Endpoints.endpoint +  " | " + appID);
        // Replacing the global clients makes later calls anywhere in the app use the new hosts.
        // They must exist before registerUser below, which goes through the v2 client.
        EICApp.restClient = new RetrofitBeaconAPIRepository(Endpoints.endpoint);
        EICApp.appRestClient = new RetrofitAPPAPIRepository(Endpoints.endpoint_app);
        EICApp.v2RestClient = new RetrofitAPIv2Repository(Endpoints.endpoint_v2);
        EICApp.oauthRestClient = new RetrofitOauthRepository(Endpoints.endpoint_oauth);
        OrderManagement.getInstance().setRestClient(new RetrofitOMAPIRepository(Endpoints.endpoint_om));


        // The access code itself is sent as the password. The name is the stored email plus
        // "_comm"; String.valueOf on a null email turns it into "null_comm".
        RegisterBody body = new RegisterBody();
        body.store_id = "" + storeID;
        body.email = Paper.book().read("user_email");
        body.password = code;
        body.name = String.valueOf((Object) Paper.book().read("user_email")) + "_comm";
        body.a1 = "1";
        body.a2 = "1";
        body.platform_code = "android";


        Call<Response<User>> call = EICApp.getV2RestClient().getv2API().registerUser(body);
        call.enqueue(new Callback<Response<User>>() {
            @Override
            public void onResponse(Call<Response<User>> call, final retrofit2.Response<Response<User>> response) {
                // Only a body whose code equals HTTP_CREATED counts as success. Anything else goes
                // through onFailure with a null throwable, so both paths share one error handling.
                if (response.body() == null || response.body().getCode() != EICApp.HTTP_CREATED) {
                    onFailure(call, null);
                    return;
                }
                // The new user id is kept both in memory and in Paper storage.
                EICApp.userID = response.body().getData().getId();
                Paper.book().write("user_id", EICApp.userID);
                // Stored orders are cleared and the empty state is persisted before the app is
                // switched.
                OrderManagement.getInstance().emptyAll();
                OrderManagement.getInstance().serialize();
                SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

                // Removing the stored language means no earlier language choice carries over to
                // the newly selected app.
                if (sharedPref.contains(getString(R.string.lang_storage))) {
                    sharedPref.edit().remove(getString(R.string.lang_storage)).apply();
                }
                // destroy comes before init so the builder is rebuilt for the decoded app id with
                // the new endpoints.
                AppBuilder.destroy();
                AppBuilder.init(appID, Config.LANGUAGE, Endpoints.endpoint_app, Endpoints.endpoint_oauth);
                // Subscribing before requestSettings lets the settings reply or a network error
                // reach builderSettings or networkError.
                AppBuilder.getBus().register(SellerButtonsActivity.this);
                mAppBuilder = AppBuilder.getInstance();
                mAppBuilder.invalidateBackendCache();
                mAppBuilder.requestSettings();
            }

            @Override
            public void onFailure(Call<Response<User>> call, Throwable t) {
                // Also called directly from onResponse when the response is not a created user.
                mProgress.dismiss();
                invalidCodePopup();
            }
        });

    }
    @OnClick(R.id.btn_cancel)
    protected void clickCancel() {
        updateState("state_buttons");
    }

    @OnClick(R.id.btn_formation)
    protected void clickFormation() {
        updateState("state_formation");
    }
    /**
     * This and the following video buttons each open a fixed video page through goToUrl.
     */
    @OnClick(R.id.btn_introduction)
    protected void goToVideoIntroduction() {
        goToUrl("https://www.youtube.com/watch?v=Dm7ujbBMsUQ");
    }
    @OnClick(R.id.btn_portal)
    protected void goToVideoPortal() {
        goToUrl("https://www.youtube.com/watch?v=yfdlebJMQ8A");
    }
    @OnClick(R.id.btn_eventsincloud)
    protected void goToVideoEventsincloud() {
        goToUrl("https://www.youtube.com/watch?v=5Wriq1Sd_mk");
    }
    @OnClick(R.id.btn_landing_page)
    protected void goToVideoLandingPage() {
        goToUrl("https://www.youtube.com/watch?v=OJiYPtHZcCU");
    }
    @OnClick(R.id.btn_order_management)
    protected void goToVideoOrderManagement() {
        goToUrl("https://www.youtube.com/watch?v=1nzL_KdyiuA");
    }
    @OnClick(R.id.btn_app_builder)
    protected void goToVideoAppBuilder() {
        goToUrl("https://www.youtube.com/watch?v=RjH_1uRW6jE");
    }

    @OnClick(R.id.btn_documents)
    protected void clickDocuments() {
        // Loads the document list from the fixed-host client and shows it in the documents panel.
        // The progress dialog covers the request.
        mProgress = Utils.createProgressDialog(this, getString(R.string.loading));
        Call<List<DocumentResponse>> call = client.getDocumentsAPI().getDocumentsList();
        call.enqueue(new Callback<List<DocumentResponse>>() {
            @Override
            public void onResponse(Call<List<DocumentResponse>> call, retrofit2.Response<List<DocumentResponse>> response) {
                // A null body is handled like a network failure, showing a toast instead of the
                // list.
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                mProgress.dismiss();
                final List<DocumentResponse> list = response.body();
                // The list is final so the item click listener below can look up the tapped
                // document's path.
                SellerDocumentsAdapter adapter = new SellerDocumentsAdapter(list, SellerButtonsActivity.this);
                documentsLV.setAdapter(adapter);

                documentsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        goToUrl("http://www.sales-portal.example/wp-content/uploads/commerciali/"
                                +list.get(position).path);
                    }
                });
                // The panel changes only after the adapter is set, so a failed load leaves the
                // current panel in place.
                updateState("state_documents");
            }

            @Override
            public void onFailure(Call<List<DocumentResponse>> call, Throwable t) {
                mProgress.dismiss();
                Toast.makeText(SellerButtonsActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }

        });
    }
    /**
     * Hands the URI to whichever installed app handles ACTION_VIEW for it; startActivity throws
     * ActivityNotFoundException if no app does.
     */
    private void goToUrl (String url) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
    @OnClick(R.id.btn_links)
    protected void clickLinks() {
        updateState("state_links");
    }
    /**
     * This and the following buttons each open a fixed external page through goToUrl.
     */
    @OnClick(R.id.btn_jalleno)
    protected void goToJallenoWebsite() {
        goToUrl("http://www.sales-portal.example");
    }
    @OnClick(R.id.btn_amr)
    protected void goToAMRWebsite() {
        goToUrl("http://www.device-lease.example");
    }
    @OnClick(R.id.btn_hic_website)
    protected void goToHICWebsite() {
        goToUrl("http://www.lodging-suite.example");
    }
    @OnClick(R.id.btn_hic_video)
    protected void goToHICVideo() {
        goToUrl("https://www.youtube.com/watch?v=CSy3SBF2ulU&t=1s");
    }
    @OnClick(R.id.btn_foodymenu)
    protected void goToFoodymenuWebsite() {
        goToUrl("http://www.dining-board.example");
    }
    @OnClick(R.id.btn_contacts)
    protected void clickContacts() {
        updateState("state_contacts");
    }

    /**
     * Every known state hides all panels and then shows exactly one. An unknown string is stored
     * in mState but leaves the views unchanged.
     */
    private void updateState(String state) {
        this.mState = state;
        switch (this.mState) {
            case "state_buttons":
                hideAll();
                gridLL.setVisibility(View.VISIBLE);
                break;
            case "state_code":
                hideAll();
                codeRL.setVisibility(View.VISIBLE);
                break;
            case "state_formation":
                hideAll();
                formationSV.setVisibility(View.VISIBLE);
                break;
            case "state_documents":
                hideAll();
                documentsLV.setVisibility(View.VISIBLE);
                break;
            case "state_links":
                hideAll();
                linksSV.setVisibility(View.VISIBLE);
                break;
            case "state_contacts":
                hideAll();
                contactsLL.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * Also hides the floating action menu, which no state shows again.
     */
    private void hideAll() {
        gridLL.setVisibility(View.GONE);
        codeRL.setVisibility(View.GONE);
        formationSV.setVisibility(View.GONE);
        documentsLV.setVisibility(View.GONE);
        linksSV.setVisibility(View.GONE);
        contactsLL.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);
    }
    @Override
    public void onBackPressed() {
        if (mState.equals("state_buttons")) finish();
        else updateState("state_buttons");
    }
    /**
     * Reached through the AppBuilder bus after requestSettings. On a mismatch the code is rejected
     * and the subscription stays in place. On a match the store id becomes global, the activity
     * unsubscribes so later settings events no longer reach it, and LoadingPresenterImpl takes
     * over.
     */
    @Subscribe
    public void builderSettings(SettingsEvent event) {
        if (event.getBuilderSettings().manager_id != mStoreID) {
            mProgress.dismiss();
            invalidCodePopup();
            return;
        }
        EICApp.storeID = event.getBuilderSettings().manager_id;
        AppBuilder.getBus().unregister(this);
        new LoadingPresenterImpl(this);
    }
    /**
     * A network error while settings load is reported as an invalid code.
     */
    @Subscribe
    public void networkError(NetworkErrorEvent event) {
        invalidCodePopup();
        mProgress.dismiss();
    }
    /**
     * A new popup is built only when none is showing, so repeated failures do not stack dialogs.
     */
    private void invalidCodePopup() {
        if (mInvalidCodePopup==null || !mInvalidCodePopup.isShowing()) {
            mInvalidCodePopup = Utils.createPopup(getString(R.string.error), getString(R.string.invalid_code), getString(R.string.ok_alert), this);
            mInvalidCodePopup.show();
        }
    }

    /**
     * Dismissing here keeps the dialog from outliving the visible activity; a later callback then
     * dismisses an already dismissed dialog.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mProgress!=null) {
            mProgress.dismiss();
        }
    }
}
