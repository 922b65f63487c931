/*
 * Registration screen whose back, editor and submit actions are handled by separate listener
 * classes reading its package-visible fields. register builds a LoginParam for the new account
 * with an encrypted password and auto-login, remember and source all set to 1, then runs a
 * LoginTask with its flag set to true. The user name field is prefilled from the GetResult extra,
 * and loginAtRegister is read from the launching intent.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.zone.sessionmanage.task.LoginTask;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Encryptor;

public class UserRegisterActivity extends BaseActivity
{
    private TextView    titleLabel, backButton;
    private Button      registerButton;

    TextView userInput;
    EditText passwordInput,confirmPasswordInput;
    /**
     * Read from the loginAtRegister extra in onCreate; it stays false when the intent has no
     * extras.
     */
    boolean loginAtRegister = false;

    private TextView.OnEditorActionListener editorListener = new RegisterEditorListener(this);
    private View.OnClickListener backListener = new RegisterBackListener(this);
    Handler handler = new RegisterHandler(this);
    private View.OnClickListener registerListener = new RegisterSubmitListener(this);

    public final void register(String userName,String password){
        LoginParam param = new LoginParam();
        param.setUserName(userName);
        // Encrypted with the same fixed key string LoginSubmitListener uses, so both paths send
        // the password in the same encoded form.
        password= Encryptor.getInstance().encrypt("n7=7=7d", password);
        param.setPassword(password);
        param.setAutoLogin(1);
        param.setRememberFlag(1);
        param.setSource(1); 
        LoginTask login = new LoginTask(this,param,true);
        login.execute();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.session_user_register);

        titleLabel = (TextView)findViewById(R.id.name_label);
        titleLabel.setText(R.string.register);
        backButton = (TextView)findViewById(R.id.common_back);
        backButton.setBackgroundResource(R.drawable.btn_topbar_back_selector);
        backButton.setText("");
        backButton.setOnClickListener(backListener);

        userInput = (TextView)findViewById(R.id.input_user);
        // TextView shows an empty field when the GetResult extra is absent and setText receives
        // null.
        userInput.setText(getIntent().getStringExtra("GetResult"));
        passwordInput = (EditText)findViewById(R.id.input_pwd);
        // Only the password field gets the editor listener, so the Next action moves focus from
        // password to confirm-password.
        passwordInput.setOnEditorActionListener(editorListener);
        confirmPasswordInput = (EditText)findViewById(R.id.confirm_pwd);

        registerButton = (Button)findViewById(R.id.register);
        registerButton.setOnClickListener(registerListener);

        if (getIntent() != null && getIntent().getExtras() != null){
        	loginAtRegister = getIntent().getExtras().getBoolean("loginAtRegister",false);
        } 
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSkinChanged(boolean autochange)
    {
        super.onSkinChanged(autochange);
    }

    
}
