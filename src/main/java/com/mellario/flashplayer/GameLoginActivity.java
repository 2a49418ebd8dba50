/*
 * Runs a login through FreeAccount and hands its outcome back to the activity that started this
 * one. onCreate builds the FreeAccount with this activity as both host and listener. Once the
 * account plugin reports a load result, login(2) is requested. loginResult then copies the account
 * data into the launching intent and sets the activity result.
 */
package com.mellario.flashplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.mellario.free.account.FreeAccount;

public class GameLoginActivity extends Activity implements FreeAccount.LoginEventListener {
    
    private FreeAccount mFreeAccount ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFreeAccount = new FreeAccount(this, this) ;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mFreeAccount != null)
        {
            mFreeAccount.onConfigurationChanged(newConfig) ;
        }
    }
    @Override
    public void pluginLoadResult(int result) 
    {
        // Only a load result of 0 starts the login; any other value leaves the activity open with
        // no result set.
        if (result == 0) 
        {
            //加载成功
            if(mFreeAccount != null)
            {
                mFreeAccount.login(2) ;
            }
        }
    }
    @Override
    public void loginResult(int result,long finalSkyId, String tiket, String userName) 
    {
        Intent intent = getIntent();
        switch(result)
        {
        case 0:
            intent.putExtra("skyId", String.valueOf(finalSkyId));
            intent.putExtra("ticketId", tiket);
            intent.putExtra("userName", userName);
            setResult(RESULT_OK, intent);
            finish() ;
            break;
        // Result 1 records a cancel but keeps the activity open, so a later callback can still
        // replace the result; result 2 cancels and closes.
        case 1:
            setResult(RESULT_CANCELED, intent);
            break ;
        case 2:
            setResult(RESULT_CANCELED, intent);
            finish();
            break;
        default:
            break ;
        }
    }
}
