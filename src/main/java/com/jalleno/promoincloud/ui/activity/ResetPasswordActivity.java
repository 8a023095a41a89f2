package com.jalleno.promoincloud.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalleno.R;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.domain.model.ResetPasswordBody;
import com.jalleno.promoincloud.domain.repository.api.model.Response;

import retrofit2.Call;

/**
 * Opened when the server asks the user to change the password: saves the new one and closes,
 * back to the main screen.
 */
public class ResetPasswordActivity extends AppCompatActivity {

    EditText passwordET;

    Button resetPasswordBTN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        passwordET = findViewById(R.id.et_password);
        resetPasswordBTN = findViewById(R.id.btn_reset_password);

        resetPasswordBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetPasswordClick();
            }
        });
    }

    private void onResetPasswordClick() {
        // Same rule as RegisterActivity: at least 8 characters.
        String password = passwordET.getText().toString();
        if (password.isEmpty() || password.length() < 8) {
            passwordET.setError(getString(R.string.password_length));
            return;
        }
        passwordET.setError(null);

        // Disabled while the request is pending, re-enabled on every path that keeps the screen.
        resetPasswordBTN.setEnabled(false);

        ResetPasswordBody body = new ResetPasswordBody();
        body.new_password = password;
        body.store_id = EICApp.storeID;
        body.user_id = EICApp.userID;

        EICApp.getV2RestClient().getv2API().resetPassword(body).enqueue(new retrofit2.Callback<Response<Void>>() {
            @Override
            public void onResponse(Call<Response<Void>> call, retrofit2.Response<Response<Void>> response) {
                if (response.body() != null && response.body().getCode() == EICApp.HTTP_CREATED) {
                    finish();
                } else {
                    resetPasswordBTN.setEnabled(true);
                    // A body with another code shows the server's message; no body, the generic error.
                    if (response.body() != null) {
                        Toast.makeText(ResetPasswordActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ResetPasswordActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Response<Void>> call, Throwable t) {
                resetPasswordBTN.setEnabled(true);
                Toast.makeText(ResetPasswordActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
