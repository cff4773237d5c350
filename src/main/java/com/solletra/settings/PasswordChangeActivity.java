/*
 * Screen for changing the account password: it inflates its layout, binds the title and three
 * password fields through ButterKnife, and reacts to the back and ok buttons. On ok, save checks
 * the inputs locally and, only when every check passes, posts the old and new passwords with the
 * stored user hash to the settings service. The server reply decides whether the screen closes or
 * the old-password field is flagged as wrong.
 */
package com.solletra.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.core.Error;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserData;
import com.facebook.R;

import java.util.HashMap;

public class PasswordChangeActivity extends AppCompatActivity {

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.oldpassword) EditText oldPasswordEditText;
    @BindView(R.id.newpassword) EditText newPasswordEditText;
    @BindView(R.id.repeatpassword) EditText repeatPasswordEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);
        // Binding has to follow setContentView because the fields are looked up in the inflated
        // layout; the title text set next depends on it.
        ButterKnife.bind(this);
        title.setText(getString(R.string.change_password));
    }

    @OnClick(R.id.back)
    public void close() {
        finish();
    }

    @OnClick(R.id.ok)
    public void save() {
        String newPassword = newPasswordEditText.getText().toString();
        // The checks run in order and only the first failing one marks a field; for example "abc"
        // typed twice passes the match check and is then flagged by the length check on the new
        // password.
        if (!newPassword.equals(repeatPasswordEditText.getText().toString())) {
            newPasswordEditText.setError(getString(R.string.not_equal));
            repeatPasswordEditText.setError(getString(R.string.not_equal));
        } else
        if (newPassword.length() < 4) {
            newPasswordEditText.setError(getString(R.string.error_invalid_password));
        } else
        if (oldPasswordEditText.getText().toString().length() < 4) {
            oldPasswordEditText.setError(getString(R.string.error_invalid_password));
        }
        else if (repeatPasswordEditText.getText().length() < 4) {
            repeatPasswordEditText.setError(getString(R.string.error_invalid_password));
        } else {
            SettingsService settingsService = ServiceBuilder.build(SettingsService.class);
            String hash = new UserData(getApplicationContext()).getHash();
            HashMap<String, String> params = new HashMap<>();
            // The stored user hash travels under the field name "red", the same name the other
            // requests in this package use for it.
            params.put("red", hash);
            params.put("oldPass", oldPasswordEditText.getText().toString());
            params.put("newPass", newPassword);
            // The reply is parsed as Error: a transport or parse failure shows its message as a
            // toast, an ok result confirms and closes the screen, and any other result is treated
            // as a wrong old password.
            settingsService.changePassword(params).enqueue(new RetrofitCallback<Error>(Error.class) {
                @Override
                protected void onFailure(String error) {
                    Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onSuccess(Error result) {
                    if (result.isOk()) {
                        Toast.makeText(getBaseContext(), getString(R.string.password_changed), Toast.LENGTH_SHORT).show();
                        finish();
                    } else
                        oldPasswordEditText.setError(getString(R.string.error_incorrect_password));

                }
            });
        }
    }
}
