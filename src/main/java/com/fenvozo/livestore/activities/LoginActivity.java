/*
 * Passes the typed username and password to AutoLoginUi.submit on each press of the login button,
 * and calls AutoLoginUi.attach on every resume, so whatever it binds to this screen is bound again
 * each time the screen comes back to the front.
 */
package com.fenvozo.livestore.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenvozo.livestore.R;
import com.fenvozo.livestore.apps.AutoLoginUi;

/**
 * Login screen: imports a playlist through the panel's automatic login.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final EditText username = findViewById(R.id.login_username);
        final EditText password = findViewById(R.id.login_password);
        findViewById(R.id.hax_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLoginUi.submit(username.getText().toString(), password.getText().toString());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AutoLoginUi.attach(this);
    }
}
