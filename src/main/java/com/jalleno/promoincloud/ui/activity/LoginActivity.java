/*
 * Signs a user in with email and password against the current store, and offers password recovery
 * and a link to registration. onCreate binds views, wires the login button and prefills an email
 * passed in by a caller. It opens the keyboard after a short delay and themes the status bar,
 * toolbar and logo from BuilderUtils. login validates input and posts a LoginBody; when the
 * envelope reports HTTP_CREATED it caches the user id and email in EICApp statics and Paper, then
 * starts BaseActivity in a fresh task.
 */
package com.jalleno.promoincloud.ui.activity;

import android.app.Activity;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalleno.R;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.model.v2.User;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.domain.repository.api.model.v2.LoginBody;
import com.jalleno.promoincloud.domain.repository.api.model.v2.RecoverPasswordBody;
import com.jalleno.promoincloud.util.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.paperdb.Paper;

import retrofit2.Call;
import retrofit2.Callback;

public class LoginActivity extends AppCompatActivity {

    @BindView(R.id.et_login_email)
    EditText loginEmailET;
    @BindView(R.id.et_login_password)
    EditText loginPasswordET;
    @BindView(R.id.btn_login)
    Button loginBTN;
    @BindView(R.id.toolbar)
    Toolbar toolbar;


    /**
     * Extra key for prefilling the email field; a missing, null or empty value leaves the field as
     * the layout set it.
     */
    public static final String EMAIL_PARAM = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        // Set by hand rather than through ButterKnife, so the generated binding never touches this
        // button's listener.
        loginBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();

            }
        });



        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(EMAIL_PARAM)) {
                String email = getIntent().getExtras().getString(EMAIL_PARAM);
                if (email != null) {
                    if (!email.equals("")) {
                        loginEmailET.setText(email);
                    }
                }
            }
        }

        // The 200 ms delay gives the window time to attach and take focus, since a showSoftInput
        // request made earlier can be ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loginEmailET.setFocusableInTouchMode(true);
                loginEmailET.requestFocus();
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(loginEmailET, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200L);


        // setStatusBarColor exists only from Lollipop, and it takes effect only with
        // DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent status flag cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color


            window.setStatusBarColor(Utils.calculateDarkColor(Color.parseColor(BuilderUtils.primaryColor)));

        }


        // Color.parseColor throws IllegalArgumentException if BuilderUtils.primaryColor is not a
        // parseable color string.
        toolbar.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));


        // Load failures and placeholders are ignored, so the toolbar stays without a logo if the
        // image can't be fetched.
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


    /**
     * Disabling the button first stops a second tap from sending a duplicate request while this
     * one is pending; every path that keeps the user on this screen enables it again.
     */
    public void login() {

        loginBTN.setEnabled(false);

        if (!validate()) {
            loginBTN.setEnabled(true);
            return;
        }

        String email = loginEmailET.getText().toString();
        String password = loginPasswordET.getText().toString();
        final LoginBody loginBody = new LoginBody();
        // Reads the id from EICApp.store, which must already be set before this screen is used.
        loginBody.store_id = EICApp.store.getId();
        loginBody.user_email = email;
        loginBody.user_password = password;

        Call<Response<User>> call = EICApp.getV2RestClient().getv2API().loginUser(loginBody);


        call.enqueue(new Callback<Response<User>>() {
            @Override
            public void onResponse(Call<Response<User>> call, retrofit2.Response<Response<User>> response) {

                // Retrofit leaves the body null for any non-2xx status, with the payload in
                // errorBody, so such replies are handled as a network failure with a null
                // Throwable.
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                // Success is judged by the envelope's code, not the HTTP status, and any other
                // code shows the server's message and lets the user retry. On success the button
                // stays disabled because the activity is being replaced.
                if (response.body().getCode() == EICApp.HTTP_CREATED) {

                    onSuccessfulLogin(response.body().getData().getId(), loginBody.user_email);

                } else {
                    Toast.makeText(LoginActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    loginBTN.setEnabled(true);


                }

            }

            @Override
            public void onFailure(Call<Response<User>> call, Throwable t) {
                loginBTN.setEnabled(true);
                Toast.makeText(LoginActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Checks both fields without stopping at the first error, so both error marks can show at
     * once. For example "abc" fails the password rule and "abcd" passes, while "a@", with no
     * domain, fails the email pattern.
     */
    public boolean validate() {
        boolean valid = true;

        String email = loginEmailET.getText().toString();

        String password = loginPasswordET.getText().toString();

        if (email.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            loginEmailET.setError(getString(R.string.invalid_mail));
            valid = false;
        } else {
            loginEmailET.setError(null);
        }


        if (password.isEmpty() || (password.length() < 4)) {
            loginPasswordET.setError(getString(R.string.password_length));
            valid = false;
        } else {
            loginPasswordET.setError(null);
        }


        return valid;
    }

    @OnClick(R.id.tv_login_to_register)
    protected void onClickRegister() {
        startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
    }

    @OnClick(R.id.tv_recover_password)
    protected void onClickRecover() {


        String email = loginEmailET.getText().toString();

        // Applies the same email rule as validate; the password field plays no part in recovery.
        if (!email.isEmpty() && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {

            loginEmailET.setError(null);

            RecoverPasswordBody recoverPasswordBody = new RecoverPasswordBody();
            recoverPasswordBody.user_email = email;
            recoverPasswordBody.store_id = EICApp.store.getId();


            Call<Response<Void>> call = EICApp.getV2RestClient().getv2API().resetPasswordUser(recoverPasswordBody);

            call.enqueue(new Callback<Response<Void>>() {
                @Override
                public void onResponse(Call<Response<Void>> call, retrofit2.Response<Response<Void>> response) {

                    if (response.body() == null) {
                        onFailure(call, null);
                        return;
                    }
                    // The server's message is shown whatever its code, so both success and refusal
                    // reach the user through this toast.
                    Toast.makeText(LoginActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFailure(Call<Response<Void>> call, Throwable t) {

                    Toast.makeText(LoginActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();


                }
            });
        } else {
            loginEmailET.setError(getString(R.string.invalid_mail));
        }

    }


    private void storeAuthToken(long userId, String userEmail) {

        Paper.book().write(getString(R.string.auth_token), 0);
    }

    private void onSuccessfulLogin(long userID, String userEmail) {
        //String set up of the auth token
        storeAuthToken(userID, userEmail);
        //static vars cache configuration
        EICApp.userID = userID;
        // The EICApp statics serve the running process, while the Paper copies under user_email
        // and user_id survive restarts.
        EICApp.userEmail = userEmail;
        Paper.book().write("user_email", userEmail);
        Paper.book().write("user_id", userID);

        Intent intent = new Intent(LoginActivity.this, BaseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK with CLEAR_TASK removes this activity and the rest of the back stack, so Back
        // from BaseActivity does not return to login.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }
}
