/*
 * Collects a name and email and registers them with the store's subscription endpoint. onCreate
 * binds the views, fills the intro and consent boxes from EICApp.store, then starts staggered
 * entry animations; the last of them focuses the name field and opens the keyboard. checkBox
 * mirrors the two boxes into the privacy and comm flags, which onClickSubscribe reads together
 * with the text fields to build a SubscribeBody. subscribeOnServer posts that body asynchronously.
 * On a zero result code it stores the user in EICApp, SharedPreferences and Paper, then replaces
 * this screen with BaseActivity.
 */
package com.jalleno.promoincloud.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.jalleno.R;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.domain.repository.api.model.SubscribeBody;
import com.jalleno.promoincloud.util.Utils;

import io.paperdb.Paper;

import retrofit2.Call;
import retrofit2.Callback;

public class SubscribeActivity extends AppCompatActivity {

    @BindView(R.id.tv_subscribe_logo)
    TextView subscribeLogoTV;
    @BindView(R.id.et_subscribe_name)
    EditText nameET;
    @BindView(R.id.et_subscribe_email)
    EditText emailET;
    @BindView(R.id.tv_subscribe_intro)
    TextView subscribeIntroTV;
    @BindView(R.id.cb_subscribe_privacy)
    CheckBox subscribePrivacyCB;
    @BindView(R.id.cb_subscribe_comm)
    CheckBox subscribeCommCB;

    SharedPreferences prefs;
    /**
     * Starts false, so onClickSubscribe refuses every attempt until the privacy box has been
     * checked at least once.
     */
    boolean privacy = false;
    /**
     * Starts true and changes only through checkBox, so if the comm box is hidden and never
     * toggled the request carries a2 = "1".
     */
    boolean comm = true;

    Animation animName, animEmail, animSubscribe, animLogoFadein;

    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        // Binding has to come before fillView and loadAnimations, because both use the bound view
        // fields.
        ButterKnife.bind(this);
        prefs = getSharedPreferences("PREF", MODE_PRIVATE);
        fillView();
        loadAnimations();
    }

    private void fillView() {
        if (EICApp.store.getSubscribeIntro() != null)
            subscribeIntroTV.setText(Html.fromHtml(EICApp.store.getSubscribeIntro()));
        String privacy = EICApp.store.getSubscribePrivacy();
        if (privacy != null) {
            // Replace the placeholder with a link to the privacy file
            if (privacy.contains("[[link_privacy]]")) {
                // The placeholder is removed where it stands and the link is appended at the end,
                // so "Accept [[link_privacy]] now" becomes "Accept  now <a href=...>Privacy
                // Policy</a>".
                privacy = privacy.replace("[[link_privacy]]", "");
                privacy += " <a href=\"" + EICApp.store.getPrivacyFile() + "\">Privacy Policy</a>";
            }
            subscribePrivacyCB.setText(Html.fromHtml(privacy));
            // Without LinkMovementMethod the anchor inside the checkbox label would render but not
            // respond to taps.
            subscribePrivacyCB.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // A null or empty text hides the comm box entirely, and comm keeps whatever value it
        // already has.
        if (EICApp.store.getSubscribeComm() != null && !EICApp.store.getSubscribeComm().equals(""))
            subscribeCommCB.setText(Html.fromHtml(EICApp.store.getSubscribeComm()));
        else subscribeCommCB.setVisibility(View.GONE);


    }

    private void loadAnimations() {
        animLogoFadein = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in);
        animName = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.move_from_bottom);
        animEmail = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.move_from_bottom);
        animSubscribe = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.move_from_bottom);
        // The start offsets stagger the entries: logo and name at 200 ms, email at 400 ms, then
        // the button, intro and both boxes together at 1000 ms.
        animLogoFadein.setStartOffset(200);
        subscribeLogoTV.startAnimation(animLogoFadein);

        animName.setStartOffset(200);
        nameET.startAnimation(animName);
        animEmail.setStartOffset(400);
        emailET.startAnimation(animEmail);
        animSubscribe.setStartOffset(1000);
        // One animation object is shared by the last four views, and its end is the cue to focus
        // the name field and force the soft keyboard open.
        animSubscribe.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                nameET.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        findViewById(R.id.btn_subscribe).startAnimation(animSubscribe);
        subscribeIntroTV.startAnimation(animSubscribe);
        subscribePrivacyCB.startAnimation(animSubscribe);
        subscribeCommCB.startAnimation(animSubscribe);
    }

    private void saveUserPreferences(String userEmail, String userName) {
        SharedPreferences.Editor editor = prefs.edit();
        // The email, not a separate identifier, is what gets stored under USER_ID.
        editor.putString("USER_ID", userEmail);
        editor.putString("USER_NAME", userName);
        editor.apply();
    }

    private void subscribeOnServer(SubscribeBody body) {
        // The dialog is shown before the request and is removed on every callback path.
        pd = Utils.createProgressDialog(this, getString(R.string.loading_registration));
        Call<Response<Void>> call = EICApp.getRestClient().getBicAPI().subscribeAccount(
                EICApp.store.getId(), body);
        call.enqueue(new Callback<Response<Void>>() {
            @Override
            public void onResponse(Call<Response<Void>> call, retrofit2.Response<Response<Void>> response) {
                // An error status has no body: it is a failure.
                if (response.body() == null) {
                    // Reusing the failure path removes the dialog and shows the generic error; t
                    // is null in this case.
                    onFailure(call, null);
                    return;
                }
                Utils.removeProgressDialog(pd);
                // Only code 0 counts as success; any other code leaves the screen open with the
                // dialog gone and no message.
                if (response.body().getCode() == 0) {
                    showToast(response.body().getMessage());
                    // The user is recorded in memory, SharedPreferences and Paper before
                    // navigating, so BaseActivity starts with the saved user.
                    EICApp.userEmail = body.email;
                    EICApp.userName = body.nome;
                    saveUserPreferences(body.email, body.nome);
                    Paper.book().write("user_email", body.email);
                    goToBaseActivity();
                }
            }

            @Override
            public void onFailure(Call<Response<Void>> call, Throwable t) {
                showToast(getString(R.string.page_error));
                Utils.removeProgressDialog(pd);
            }
        });
    }

    @OnClick(R.id.btn_subscribe)
    protected void onClickSubscribe() {
        SubscribeBody body = new SubscribeBody();
        // a1 is fixed at "1"; a2 is then set from comm, "1" when checked and "0" otherwise.
        body.a1 = "1";
        body.a2 = "0";

        if (!privacy) {
            showToast(getString(R.string.mandatory));
            return;
        } else {
            if (comm) {
                body.a2 = "1";
            } else {
                body.a2 = "0";
            }
        }

        if (Utils.isEditTextEmpty(nameET)) {
            showToast(getResources().getString(R.string.empty_name));
            nameET.requestFocus();
            return;
        } else {
            body.nome = nameET.getText().toString();
        }

        if (Utils.isEditTextEmpty(emailET)) {
            showToast(getResources().getString(R.string.empty_email));
            emailET.requestFocus();
            return;
        } else {
            String email = emailET.getText().toString();
            if (!Utils.isEmailValid(email)) {
                showToast(getResources().getString(R.string.email_not_valid));
                // An invalid address is cleared from the field before focus returns to it, so the
                // user retypes it from scratch.
                emailET.setText("");
                emailET.requestFocus();
                return;
            }
            body.email = email;
        }

        subscribeOnServer(body);
    }

    @OnCheckedChanged({R.id.cb_subscribe_privacy, R.id.cb_subscribe_comm})
    protected void checkBox(CheckBox checkBox) {
        boolean isChecked = checkBox.isChecked();
        switch (checkBox.getId()) {
            case R.id.cb_subscribe_privacy:
                privacy = isChecked;
                break;
            case R.id.cb_subscribe_comm:
                comm = isChecked;
                break;
            default:
        }
    }

    private void goToBaseActivity() {
        Intent i = new Intent(SubscribeActivity.this, BaseActivity.class);
        startActivity(i);
        // Finishing removes this screen from the back stack, so pressing back from BaseActivity
        // does not return to the form.
        finish();
    }

    private void showToast(String message) {
        Toast.makeText(SubscribeActivity.this, message, Toast.LENGTH_SHORT).show();
    }
}
