/*
 * Presses the verify screen's button with blank text, wrong text and no network, and checks that
 * each is refused with its own toast while the screen stays open.
 */
package com.valbebex.bacamanga;

import static org.junit.Assert.*;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The access gate: only its refusals are tried; its code stays unentered. */
public class VerifyTest extends AppTestBase {

	@Test
	public void refusesOfflineEmptyAndWrongInput() {
		verify a = Robolectric.buildActivity(verify.class).setup().get();
		EditText veri = (EditText) a.findViewById(R.id.veri);
		// Text made only of spaces is refused as empty.
		veri.setText("   ");
		a.findViewById(R.id.button1).performClick();
		assertEquals("Password tidak cocok Kosong", ShadowToast.getTextOfLatestToast());
		veri.setText("salah");
		a.findViewById(R.id.button1).performClick();
		assertEquals("Password tidak cocok (gunakan huruf kecil)", ShadowToast.getTextOfLatestToast());
		goOffline();
		a.findViewById(R.id.button1).performClick();
		assertEquals("Network Not Available, Please Check your connection!", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
