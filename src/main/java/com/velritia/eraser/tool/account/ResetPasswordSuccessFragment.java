/*
 * Confirmation screen added by ForgotPasswordFragment after a successful request; its only control
 * closes it with a POP_OFF transition.
 */
package com.velritia.eraser.tool.account;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.BaseFragment;
import com.velritia.eraser.tool.base.TransitionMode;

public class ResetPasswordSuccessFragment extends BaseFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_reset_password_success;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout ok = view.findViewById(R.id.success_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses POP_OFF, not the POP that the other account screens use to close
                // themselves.
                communicator.createTransition(null, TransitionMode.POP_OFF, null);
            }
        });
    }
}
