/*
 * Builds the upgrade screen from two parallel arrays. The button at each index of BUTTONS buys the
 * product at the same index of PRODUCTS. A click first logs a billing click event, then asks the
 * host to start the purchase. The close button pops only this screen.
 */
package com.velritia.eraser.tool.billing;

import android.os.Bundle;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.BaseFragment;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.utils.StatisticsManager;

/**
 * Upgrade screen: offers the premium products, buys through the host and closes with POP.
 */
public class BecomePro extends BaseFragment {

    /**
     * Read by index together with BUTTONS, so a product added here needs its button at the same
     * position there.
     */
    private static final String[] PRODUCTS = {"com.velritia.eraser.tool.monthly", "com.velritia.eraser.tool.yearly", Inventory.ONE_TIME};
    private static final int[] BUTTONS = {R.id.become_pro_monthly, R.id.become_pro_yearly, R.id.become_pro_one_time};

    @Override
    protected int getLayout() {
        return R.layout.fragment_become_pro;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (int i = 0; i < BUTTONS.length; i++) {
            // Copied into a final local so each lambda captures its own product id, not the loop
            // index.
            final String productId = PRODUCTS[i];
            view.findViewById(BUTTONS[i]).setOnClickListener(v -> {
                StatisticsManager.addBillingEvent(StatisticsManager.BILLING_CLICK, productId);
                // Without an attached host the click is still counted but no purchase starts.
                if (communicator != null) {
                    communicator.buyPremium(productId);
                }
            });
        }
        view.findViewById(R.id.become_pro_close).setOnClickListener(v -> {
            if (communicator != null) {
                communicator.createTransition(null, TransitionMode.POP, null);
            }
        });
    }
}
