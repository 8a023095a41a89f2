/*
 * Passes user registration to the RegisterUser interactor and maps its success or error callback
 * to navigation to the base activity or an error shown on the LoginView.
 */
package com.jalleno.promoincloud.ui.presenter;

import com.jalleno.promoincloud.domain.interactor.RegisterUser;
import com.jalleno.promoincloud.ui.view.LoginView;

public class LoginPresenterImpl implements LoginPresenter {

    LoginView loginView;
    RegisterUser registerUser;

    public LoginPresenterImpl(LoginView loginView, RegisterUser registerUser) {
        this.loginView = loginView;
        this.registerUser = registerUser;
    }

    @Override
    public void registerUserOnServer(String deviceToken, String name, String lastName, String email, String authMethod) {
        registerUser.registerUser(new RegisterUser.Callback() {
            @Override
            public void onSuccess() {
                loginView.navigateToBaseActivity();
            }

            @Override
            public void onError() {
                loginView.showError();
            }
        });
    }

    /**
     * The lifecycle hooks below are empty; the presenter holds no state to set up or release.
     */
    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }
}
