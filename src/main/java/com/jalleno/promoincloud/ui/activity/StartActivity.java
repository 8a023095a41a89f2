package com.jalleno.promoincloud.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.EICApp;

import io.paperdb.Paper;

/**
 * Where the loading chain and the welcome screen lead: a user stored by login or sign-up goes on
 * to the main screen, anyone else to the login screen. It shows nothing and closes at once.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent;
        // LoginActivity and RegisterActivity store both keys; BaseActivity reads user_email.
        if (Paper.book().exist("user_id") && Paper.book().exist("user_email")) {
            // As WelcomeActivity's Begin does: the stored user's id is in EICApp before
            // BaseActivity's user control reads it.
            EICApp.getInstance().deserialize();
            intent = new Intent(this, BaseActivity.class);
            // The extras carry the action of a tapped notification (action_id, action_param).
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
