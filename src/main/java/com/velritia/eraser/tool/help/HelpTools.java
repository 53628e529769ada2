/*
 * Help activity whose top toolbar, once created by the base setup, shows a close icon on its close
 * button.
 */
package com.velritia.eraser.tool.help;

import android.widget.ImageButton;

import com.velritia.eraser.tool.R;

public class HelpTools extends HelpActivity {
    @Override
    protected void setTopToolbar() {
        super.setTopToolbar();
        if (topToolbar != null) {
            ImageButton back = topToolbar.findViewById(R.id.help_close_button);
            back.setImageResource(R.mipmap.ic_close);
        }
    }
}
