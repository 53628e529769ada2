package com.velritia.eraser.tool.account;

import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import org.junit.Test;

public class HgDebugTest extends AppTest {
	@Test
	public void debug() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		backendAccount("Ann", "ann@mail.example", "secret1");
		start();
		drawerItem(R.id.nav_login_layout);
		typeInto(R.id.login_email, "ann@mail.example");
		typeInto(R.id.login_password, "secret1");
		System.out.println("DBG clickable " + topView(R.id.login_btn).hasOnClickListeners());
		clickTop(R.id.login_btn);
		System.out.println("DBG progress " + topView(R.id.login_progress_bar).getVisibility());
		waitFor(() -> app().getUserProfile() != null, 5000);
		System.out.println("DBG profile " + app().getUserProfile() + " top " + top());
	}
}
