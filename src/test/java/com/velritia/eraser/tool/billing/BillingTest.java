/*
 * Tests the premium upgrade path against the local backend: the drawer's go-premium item, a
 * purchase sent to the backend, the receipt sent along with log-in, and the layer limit for free
 * users. Purchases are injected with BillingClient.deliverTestPurchase using one fixed monthly
 * receipt. The backend's view is read by plan(), which logs in with raw credentials and takes
 * profile.plan from the reply.
 */
package com.velritia.eraser.tool.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.HomeFragment;
import com.velritia.eraser.tool.picker.ImagePickerFragment;

import java.io.File;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BillingTest extends AppTest {
	private static final String ANN = "ann@mail.test";
	/**
	 * The JSON the Purchase is built from: the monthly product id and a purchase token.
	 */
	private static final String RECEIPT = "{\"productId\":\"com.velritia.eraser.tool.monthly\",\"purchaseToken\":\"t-1\"}";

	private NavigationView nav() {
		return view(R.id.nav_view_albums);
	}

	private boolean goPremiumShown() {
		return nav().getMenu().findItem(R.id.nav_go_premium).isVisible();
	}

	/** Ann logs in by e-mail on a started app. */
	private void logIn() {
		logInByMail(ANN, "secret1");
		assertTrue(waitFor(() -> app().getUserProfile() != null, 10000));
	}

	/** The plan the backend keeps for Ann's account. */
	private String plan() {
		// The e-mail is ANN already URL-encoded. The "\\A" delimiter makes next() return the whole
		// reply body in one token for the JSON parser.
		try (Scanner in = new Scanner(backendCall("POST", "authorize", "email=ann%40mail.test&password=secret1&authorization_type=local", null).getInputStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("profile").getString("plan");
		} catch (Exception e) {
			// Wrapping the failure keeps plan() free of checked exceptions, so it can be called
			// inside a waitFor condition.
			throw new AssertionError(e);
		}
	}

	@Test
	public void goPremiumInThePickerDrawerOpensTheUpgradeScreen() {
		start();
		assertTrue(goPremiumShown());
		drawerItem(R.id.nav_go_premium);
		assertTrue(top() instanceof BecomePro);
	}

	@Test
	public void aPurchaseGoesToTheBackendClosesTheUpgradeScreenAndMakesTheDrawerPro() throws Exception {
		backendAccount("Ann", ANN, "secret1");
		start();
		logIn();
		drawerItem(R.id.nav_go_premium);
		click(R.id.become_pro_monthly);
		BillingClient.deliverTestPurchase(new Purchase(RECEIPT));
		// The backend is polled until it records the plan; the upgrade screen must have closed and
		// go-premium vanished from the drawer.
		assertTrue(waitFor(() -> plan().equals("premium"), 10000));
		assertTrue(top() instanceof ImagePickerFragment);
		assertFalse(goPremiumShown());
		assertEquals(View.VISIBLE, nav().getHeaderView(0).findViewById(R.id.nav_pro_image).getVisibility());
	}

	@Test
	public void theReceiptOfAnOwnedSubscriptionGoesWithEveryLogin() throws Exception {
		backendAccount("Ann", ANN, "secret1");
		start();
		BillingClient.deliverTestPurchase(new Purchase(RECEIPT));
		idle();
		// A purchase made while logged out does not change the plan on the backend.
		assertEquals("free", plan());
		logIn();
		// Read right after logIn with no wait: the owned receipt goes with the log-in itself.
		assertEquals("premium", plan());
	}

	@Test
	public void aFreeUserWithOneLayerGetsTheUpgradeScreenForAnotherForegroundLayer() throws Exception {
		// app() is used before startWithPhoto, so the application exists before any activity
		// starts.
		startWithPhoto(picture(new File(app().getFilesDir(), "photo.png"), 300, 200, Color.GREEN));
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 10000));
		addLayer(R.id.dialog_layer_adding_empty);
		assertEquals(1, app().getCanvas().layersCount());
		addLayer(R.id.dialog_layer_adding_empty);
		// A second layer is refused for a free user: the upgrade screen opens and no layer is
		// added.
		assertTrue(top() instanceof BecomePro);
		click(R.id.become_pro_close);
		assertTrue(top() instanceof HomeFragment);
		addLayer(R.id.dialog_layer_adding_image);
		assertTrue(top() instanceof BecomePro);
		// An image layer is refused the same way, and the layer count is still 1.
		assertEquals(1, app().getCanvas().layersCount());
	}

	/** The layers drawer's "+", then Empty or Image in the dialog. */
	private void addLayer(int choice) {
		clickTop(R.id.layer_drawer_add_btn);
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		idle();
	}
}
