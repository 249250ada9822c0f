/*
 * Checks the wallet screen for a fresh role-2 account. Both day counters read zero once loaded,
 * and each info icon opens its own explanation dialog, which its close button dismisses.
 */
package com.galsavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsavio.TestServer;
import com.galsavio.tufang.R;
import com.galsavio.view.EntrustDialog;
import com.galsavio.view.ManagerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyWalletActivityTest {

	@Before
	public void setUp() {
		TestServer.start();
	}

	@Test
	public void newAccountHasNoDaysAndTheIconsExplainEachPeriod() {
		TestServer.signUp(RuntimeEnvironment.getApplication(), "13977120001", 2);
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		final TextView manager = (TextView) wallet.findViewById(R.id.tv_manager_days);
		// The counter starts empty and is filled asynchronously, so the test waits for any text
		// before reading it.
		TestServer.waitFor(() -> manager.getText().length() > 0);
		assertEquals("0天", manager.getText().toString());
		assertEquals("0天", ((TextView) wallet.findViewById(R.id.tv_deletegion_days)).getText().toString());

		wallet.findViewById(R.id.manager_img).performClick();
		assertExplainsAndCloses(ManagerDialog.class, "管理期说明");
		wallet.findViewById(R.id.entrust_img).performClick();
		assertExplainsAndCloses(EntrustDialog.class, "委托期说明");
	}

	/**
	 * Takes the most recent dialog and checks its class and that it is showing. It then reads the
	 * title as the first child of the layout that holds the close button, closes the dialog and
	 * checks that it is gone.
	 */
	private void assertExplainsAndCloses(Class<?> type, String title) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(type.isInstance(dialog) && dialog.isShowing());
		ViewGroup content = (ViewGroup) dialog.findViewById(R.id.btn_close).getParent();
		assertEquals(title, ((TextView) content.getChildAt(0)).getText().toString());
		dialog.findViewById(R.id.btn_close).performClick();
		assertFalse(dialog.isShowing());
	}
}
