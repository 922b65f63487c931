/*
 * Login screen that prefills the user name from saved accounts and offers the saved names as
 * autocomplete suggestions. Submission, back and register clicks go to separate listener classes
 * that reach back into its package-visible fields. When an activity started for request code 1
 * returns a name and password, the fields are filled and a login fires from onResume. Pressing
 * back with no current user clears the session user and finishes with RESULT_OK, passing the
 * auto-scroll and auto-playbook flags on to the caller.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.Wait;
import com.nd.android.pandareader_rmjdmm.R;

import java.util.List;

public class UserLoginActivity extends BaseActivity
{
    /**
     * Set in onActivityResult and consumed in onResume, which clicks the login button once and
     * then clears it.
     */
    private boolean    pendingLogin = false;
    private Context    context;

    private TextView   titleLabel, backButton, rightButton;
    private Button     loginButton;
    /**
     * Package-visible so LoginSubmitListener and the other listeners can read these inputs.
     */
    AutoCompleteTextView    userInput;
    EditText           passwordInput;
    TextView autoLoginCheck;
    
    /**
     * The listeners are built with this during construction, before onCreate has bound any views;
     * they read the views only when invoked later.
     */
    private View.OnClickListener backListener = new LoginBackListener(this);
    Handler handler = new LoginHandler(this);
    private TextView.OnEditorActionListener editorListener = new LoginEditorListener(this);
    private View.OnClickListener autoLoginListener = new AutoLoginClickListener(this);
    private View.OnClickListener loginListener = new LoginSubmitListener(this);
    private View.OnClickListener registerListener = new RegisterOpenListener(this);

    @Override
    public ActivityType getActivityType()
    {
        return ActivityType.user_login;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            // Android calls onActivityResult before onResume when returning to this activity, so
            // setting pendingLogin here lets onResume submit the filled-in credentials.
            case 1:
                if(resultCode == RESULT_OK)
                {
                    if(userInput != null)
                    {
                        userInput.setText(data.getStringExtra("GetResult"));
                    }
                    if(passwordInput != null)
                    {
                        passwordInput.setText(data.getStringExtra("GetPassword"));
                    }
                    if(loginButton != null)
                    {
                        pendingLogin = true;
                    }
                }
                break;
            default:
                break;
        }
        // The wait dialog is dismissed for every request code and result.
        Wait.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        pendingLogin = false;

        // requestWindowFeature has to come before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.session_user_login);
        this.context = getBaseContext();

        //设置账号列表的提示内容
        new UserAccountStore();
        List<LoginParam> accountList = UserAccountStore.loadAccounts(context);
        // Saved accounts with source 0 are dropped. The index steps back after each removal so the
        // element shifted into slot i is checked too. Example: sources [0, 0, 1] leave just the
        // third account.
        for (int i=0;i<accountList.size();++i){
			if (accountList.get(i).getSource() == 0){
				accountList.remove(i);
				--i;
			}
		}
        String[] account = new String[accountList.size()];
        for (int i=0;i<accountList.size();++i){
			account[i] = accountList.get(i).getUserName();
		}
        ArrayAdapter<String> autoCompleteAdapter =
            new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, account);

        titleLabel = (TextView)findViewById(R.id.name_label);
        titleLabel.setText(R.string.login);
        backButton = (TextView)findViewById(R.id.common_back);
        backButton.setBackgroundResource(R.drawable.btn_topbar_back_selector);
        backButton.setText("");
        backButton.setOnClickListener(backListener);
        rightButton = (TextView)findViewById(R.id.right_view);
        rightButton.setBackgroundResource(R.drawable.btn_topbar_edge_selector);
        rightButton.setText(R.string.register);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(registerListener);

        userInput = (AutoCompleteTextView)findViewById(R.id.input_user);
        userInput.setAdapter(autoCompleteAdapter);
        // Android treats a threshold below 1 as 1, so suggestions appear after the first typed
        // character.
        userInput.setThreshold(0);
        userInput.setOnEditorActionListener(editorListener);

        passwordInput = (EditText)findViewById(R.id.input_pwd);

        autoLoginCheck = (TextView)findViewById(R.id.check_auto);
        autoLoginCheck.setOnClickListener(autoLoginListener);
        // Auto-login starts selected, and LoginSubmitListener reads this selected state as the
        // auto-login choice.
        autoLoginCheck.setSelected(true);
        
        loginButton = (Button)findViewById(R.id.login);
        loginButton.setOnClickListener(loginListener);

        //Initialize last account
        if (account.length > 0){
        	userInput.setText(account[account.length-1]);
        }
        LoginParam lastUser = UserAccountStore.loadLastUser(this.context);
        if (lastUser != null){
        	userInput.setText(lastUser.getUserName());
        	passwordInput.requestFocus();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handle = false;
        // 按下BACK，且没有当前用户
        if((keyCode == KeyEvent.KEYCODE_BACK))
        {
            // Handled only when there is no cached name or no current user; otherwise back falls
            // through to the base activity.
            if(SessionManager.getCachedUserName() == null || !SessionManager.hasUser())
            {
                SessionManager.setUser(null, null);
                Intent backIntent = new Intent();
                backIntent.putExtra("key_auto_scroll", getIntent().getBooleanExtra("key_auto_scroll",false));
                backIntent.putExtra("key_auto_playbook", getIntent().getBooleanExtra("key_auto_playbook",false));
                setResult(RESULT_OK, backIntent);
                finish();
                handle = true;
            }
        }

        if(handle)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume()
    {
        if(pendingLogin)
        {
            pendingLogin = false;
            // pendingLogin is cleared before the click so a later resume does not submit again.
            loginButton.performClick();
        }
        super.onResume();
    }

    @Override
    public void onSkinChanged(boolean autochange)
    {
        super.onSkinChanged(autochange);
    }

}
