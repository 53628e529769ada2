/*
 * Inflates the sign-up success layout through BaseFragment and, once the view exists, binds its ok
 * button to a host transition.
 */
package com.velritia.eraser.tool.account;

import android.os.Bundle;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.BaseFragment;
import com.velritia.eraser.tool.base.TransitionMode;

/**
 * Confirmation shown after a successful sign-up; its only action closes the account screens.
 */
public class SignUpSuccessFragment extends BaseFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_sign_up_success;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.success_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // POP_OFF clears the whole back stack, so back cannot reach any account screen
                // afterwards. A pop needs no target fragment or data bundle, hence the two nulls.
                communicator.createTransition(null, TransitionMode.POP_OFF, null);
            }
        });
    }
}
