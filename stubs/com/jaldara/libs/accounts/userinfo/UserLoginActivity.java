// Stand-in for the account sign-in library (com.jaldara.libs.accounts): signs a typed name in on
// this device, or the signed-in name out.
package com.jaldara.libs.accounts.userinfo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldara.lib.datainterface.domain.User;
import com.jaldara.libs.accounts.impl.MzwAccountManager;

public class UserLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView state = new TextView(this);
        final EditText name = new EditText(this);
        Button button = new Button(this);
        layout.addView(state);
        layout.addView(name);
        layout.addView(button);
        setContentView(layout);

        User user = MzwAccountManager.getInstance().loadUser(this);
        if (user != null) {
            state.setText("Signed in as " + user.getUsername());
            name.setVisibility(View.GONE);
            button.setText("Sign out");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MzwAccountManager.getInstance().logout(UserLoginActivity.this);
                    finish();
                }
            });
        } else {
            state.setText("Name");
            button.setText("Sign in");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String typed = name.getText().toString().trim();
                    if (!TextUtils.isEmpty(typed)) {
                        MzwAccountManager.getInstance().login(UserLoginActivity.this, typed);
                        finish();
                    }
                }
            });
        }
    }
}
