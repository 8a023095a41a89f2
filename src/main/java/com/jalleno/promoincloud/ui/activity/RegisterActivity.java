/*
 * Runs the registration screen. It collects a name, email and password, checks them locally,
 * requires the privacy box to be ticked, and posts a RegisterBody to the v2 API. Texts from
 * EICApp's store objects fill the intro and checkbox labels. checkBox() copies checkbox changes
 * into the privacy and comm flags, which are read when the request is built. A created response
 * saves the returned id and email, then shows a verify-email popup that leads to BaseActivity. A
 * conflict response switches to LoginActivity with the typed email. Any other outcome shows a
 * message and re-enables the register button.
 */
package com.jalleno.promoincloud.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jalleno.R;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.model.v2.User;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.domain.repository.api.model.v2.RegisterBody;
import com.jalleno.promoincloud.util.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.paperdb.Paper;

import retrofit2.Call;

public class RegisterActivity extends AppCompatActivity {

    @BindView(R.id.et_register_name)
    EditText nameET;

    @BindView(R.id.et_register_email)
    EditText emailET;

    @BindView(R.id.et_register_password)
    EditText passwordET;

    @BindView(R.id.btn_user_register)
    Button registerBTN;

    @BindView(R.id.tv_register_intro)
    TextView registerIntroTV;

    @BindView(R.id.tv_login)
    TextView loginTV;

    @BindView(R.id.cb_register_privacy)
    CheckBox registerPrivacyCB;

    @BindView(R.id.cb_register_comm)
    CheckBox registerCommCB;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * privacy starts false, so registration is refused until the privacy box is actually ticked.
     * comm starts true, so a2 is sent as "1" unless the comm box changes to unchecked, including
     * when that box is hidden.
     */
    boolean privacy = false;
    boolean comm = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        // Runs before fillView, which reads EICApp.store and EICApp.managerStore.
        EICApp.getInstance().deserialize();

        fillView();

        // The 200 ms delay lets the layout settle before the name field takes focus and asks for
        // the soft keyboard.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                nameET.setFocusableInTouchMode(true);
                nameET.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameET, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);

        //status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color = Color.parseColor(BuilderUtils.primaryColor);
            int darkColor = Utils.calculateDarkColor(color);
            window.setStatusBarColor(darkColor);
        }

        toolbar.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));

        // Only a successful load changes the toolbar, replacing its logo with the bitmap. A failed
        // load leaves the toolbar without a logo.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                toolbar.setLogo(new BitmapDrawable(getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        Picasso.with(this).load(BuilderUtils.appLogo).into(target);
    }

    @OnClick(R.id.tv_login)
    protected void onClickLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.btn_user_register)
    protected void onRegisterClick() {
        // The button is disabled before validation so repeated taps cannot send a second request.
        // Every path that does not end the screen turns it back on.
        registerBTN.setEnabled(false);

        if (validate() == false) {
            registerBTN.setEnabled(true);
            return;
        } else {
            registerUser(nameET.getText().toString(), emailET.getText().toString(), passwordET.getText().toString());
        }
    }

    /**
     * A single handler serves both checkboxes and tells them apart by view id. Changes to any
     * other id are ignored.
     */
    @OnCheckedChanged({R.id.cb_register_privacy, R.id.cb_register_comm})
    protected void checkBox(CheckBox checkBox) {
        boolean checked = checkBox.isChecked();

        switch (checkBox.getId()) {
            case R.id.cb_register_privacy:
                privacy = checked;
                break;
            case R.id.cb_register_comm:
                comm = checked;
                break;
        }
    }

    /**
     * a1 is always "1". a2 is finally "1" or "0" according to comm. The privacy check runs after
     * the body is built, so a refused attempt only shows the mandatory message and re-enables the
     * button.
     */
    private void registerUser(String name, final String email, String password) {

        final RegisterBody registerBody = new RegisterBody();
        registerBody.store_id = EICApp.store.getId();
        registerBody.email = email;
        registerBody.password = password;
        registerBody.name = name;
        registerBody.a1 = "1";
        registerBody.a2 = "0";
        registerBody.platform_code = "android";

        if (privacy == false) {
            Toast.makeText(this, getString(R.string.mandatory), Toast.LENGTH_SHORT).show();
            registerBTN.setEnabled(true);
            return;
        }

        if (comm) {
            registerBody.a2 = "1";
        } else {
            registerBody.a2 = "0";
        }

        EICApp.getV2RestClient().getv2API().registerUser(registerBody).enqueue(new retrofit2.Callback<Response<User>>() {
            @Override
            public void onResponse(Call<Response<User>> call, retrofit2.Response<Response<User>> response) {
                // unsuccessful HTTP responses carry no body
                if (response.body() == null) {
                    registerBTN.setEnabled(true);
                    Toast.makeText(RegisterActivity.this, getString(R.string.page_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Compares the code carried in the response body with EICApp's status constants,
                // not the HTTP status. A created user is stored both with Paper and in EICApp's
                // static fields before the popup appears.
                if (response.body().getCode() == EICApp.HTTP_CREATED) {
                    storeAuthToken(response.body().getData().getId(), registerBody.email);

                    EICApp.userID = response.body().getData().getId();
                    EICApp.userEmail = registerBody.email;
                    showVerifyEmailPopup();
                } else if (response.body().getCode() == EICApp.HTTP_CONFLICT) {
                    Toast.makeText(RegisterActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                    // Passes the email typed on this screen so that LoginActivity receives it as
                    // the "email" extra.
                    intent.putExtra("email", emailET.getText().toString());
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(RegisterActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    registerBTN.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<Response<User>> call, Throwable t) {
                registerBTN.setEnabled(true);
                Toast.makeText(RegisterActivity.this, getString(R.string.page_error), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Each label is set only when its store text is present. In the privacy text, every
     * [[link_privacy]] placeholder becomes an anchor to the privacy file, and LinkMovementMethod
     * makes that anchor tappable inside the checkbox. The comm checkbox is hidden when its text is
     * null or empty.
     */
    private void fillView() {
        if (EICApp.store.getSubscribeIntro() != null) {
            registerIntroTV.setText(Html.fromHtml(EICApp.store.getSubscribeIntro()));
        }
        if (EICApp.managerStore.getSubscribePrivacy() != null) {
            String text = EICApp.managerStore.getSubscribePrivacy();

            if (text.contains("[[link_privacy]]")) {
                String link = "<a href=\"" + EICApp.managerStore.getPrivacyFile() + "\">Privacy Policy</a>";
                text = text.replace("[[link_privacy]]", link);
            }
            registerPrivacyCB.setText(Html.fromHtml(text));
            registerPrivacyCB.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (EICApp.managerStore.getSubscribeComm() != null && !EICApp.managerStore.getSubscribeComm().equals("")) {
            registerCommCB.setText(Html.fromHtml(EICApp.managerStore.getSubscribeComm()));
        } else {
            registerCommCB.setVisibility(View.GONE);
        }
    }


    /**
     * Checks all three fields without stopping at the first failure, so each invalid field shows
     * its own error and each valid one has its error cleared. For example, "Al" fails the
     * 3-character name rule while "Ann" passes. A 7-character password fails and an 8-character
     * one passes.
     */
    public boolean validate() {
        boolean valid = true;

        String name = nameET.getText().toString();
        String email = emailET.getText().toString();
        String password = passwordET.getText().toString();

        if (name.isEmpty() || name.length() < 3) {
            nameET.setError(getString(R.string.name_length));
            valid = false;
        } else {
            nameET.setError(null);
        }

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailET.setError(getString(R.string.email_not_valid));
            valid = false;
        } else {
            emailET.setError(null);
        }

        if (password.isEmpty() || password.length() < 8) {
            passwordET.setError(getString(R.string.password_length));
            valid = false;
        } else {
            passwordET.setError(null);
        }

        return valid;
    }

    /**
     * Store a zero auth token and the user information with Paper
     *
     * @param id, the user id
     * @param email, the user email
     */
    private void storeAuthToken(long id, String email) {
        // The token is stored under the key read from the auth_token string resource, while email
        // and id use fixed keys.
        Paper.book().write(getString(R.string.auth_token), 0);
        Paper.book().write("user_email", email);
        Paper.book().write("user_id", id);
    }

    private void showVerifyEmailPopup() {
        SweetAlertDialog pDialog = Utils.createPopup(getString(R.string.verify_email_popup_title), getString(R.string.verify_email_popup_content),
                getString(R.string.verify_email_popup_confirm), this);
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                Intent intent = new Intent(RegisterActivity.this, BaseActivity.class);
                // CLEAR_TOP with NEW_TASK removes activities above an existing BaseActivity, and
                // finish() also closes this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
