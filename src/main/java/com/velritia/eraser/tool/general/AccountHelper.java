/*
 * Lets the user choose a Google account and saves its name in preferences. request starts the
 * system account picker, and the hosting activity must pass its onActivityResult calls on to this
 * helper, which stores the chosen name, flags the change and notifies the listener.
 */
package com.velritia.eraser.tool.general;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.AccountPicker;
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.utils.PrefWrapper;

import us.quasatro.utils.L;

public class AccountHelper
{
    private AccountHelperListener accountHelperListener;

    public AccountHelper(AccountHelperListener listener)
    {
        accountHelperListener = listener;
    }

    /**
     * Returns null until an account has been picked at least once; a cancelled pick keeps the
     * earlier value.
     */
    public static String getAccountEmail()
    {
        return PrefWrapper.get("android_account", null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // REQUEST_CODE_GOOGLE_PHOTOS_SYNC must match the request code passed to
        // startActivityForResult in request(); other results are ignored.
        if (QuasatroConstants.REQUEST_CODE_GOOGLE_PHOTOS_SYNC == requestCode)
        {
            if (Activity.RESULT_OK == resultCode)
            {
                String accountEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                PrefWrapper.set("android_account", accountEmail);
                //flags that the google account was changed
                PrefWrapper.set("pref_change_google_photos_account", true);
                QuasatroApplication.get().getInventory().updateOldAccount();
                L.i("Account picked: " + accountEmail);
            }
            else
            {
                L.i("No account picked");
            }
            // Called for both outcomes with no argument, so the listener learns the result only by
            // reading getAccountEmail.
            accountHelperListener.onAccountPicked();
        }
    }

    public void request(Activity activity)
    {
        // Offers only accounts of type com.google, with no account preselected and without forcing
        // the prompt.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
        activity.startActivityForResult(intent, QuasatroConstants.REQUEST_CODE_GOOGLE_PHOTOS_SYNC);
    }

    public interface AccountHelperListener
    {
        void onAccountPicked();
    }
}
