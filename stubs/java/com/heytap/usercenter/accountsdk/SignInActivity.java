package com.heytap.usercenter.accountsdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the account app's sign-in and account pages (the sign-in service, not rebuilt
 * here; see AccountAgent): signed out, it asks for an account name and signs in under it;
 * signed in, it shows the account and signs out.
 */
public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        page.addView(title);
        Button button = new Button(this);
        if (AccountAgent.isLogin(this, getPackageName())) {
            title.setText("Signed in");
            button.setText("Sign out");
            button.setOnClickListener(v -> {
                AccountAgent.signOut(this);
                finish();
            });
        } else {
            title.setText("Sign in");
            EditText name = new EditText(this);
            name.setHint("Account name");
            name.setText("lab user");
            page.addView(name);
            button.setText("Sign in");
            button.setOnClickListener(v -> {
                String accountName = name.getText().toString().trim();
                if (!accountName.isEmpty()) {
                    AccountAgent.signIn(accountName);
                    finish();
                }
            });
        }
        page.addView(button);
        setContentView(page);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountAgent.pageClosed();
    }
}
