package com.velritia.eraser.tool.base;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.dialogs.QuasatroDialog;

/**
 * Base of the app's activities: paints the status bar and shows QuasatroDialogs.
 */
public abstract class QuasatroActivity extends AppCompatActivity {

    public void setStatusBarColor() {
        // The status bar colour can be set from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The colour is read through ContextCompat, which also works below API 23.
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.drawable.background_color));
        }
    }

    public void showDialog(QuasatroDialog dialog) {
        // A dialog shown on a finishing activity can fail to attach to its window, so in that case
        // the request is dropped.
        if (!isFinishing()) {
            dialog.show();
        }
    }
}
