/*
 * Prints results instead of asserting them. Every log goes to standard output, and the country
 * property (default "us") sets the network country. Each shown dialog's title is printed. A
 * receipt check runs only when receipt.url is set, and it takes gameid, free, signedData and
 * signature from properties, each with a default.
 */
package com.evvolia.agreed;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import kr.co.lorvotra.unity.Plugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start example: Android launches Plugin and this plays Unity's part. Run it with
 * mvn test -Dtest=StartExample [-Dcountry=kr] [-Dreceipt.url=http://127.0.0.1:PORT/verify ...]
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void run() {
		ShadowLog.stream = System.out;
		Plugin plugin = Robolectric.buildActivity(Plugin.class).setup().get();
		shadowOf((TelephonyManager) plugin.getSystemService(Context.TELEPHONY_SERVICE))
				.setNetworkCountryIso(System.getProperty("country", "us"));

		new Agree().callAgree();
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println("Dialog shown: " + shadowOf((AlertDialog) dialog).getTitle());
		}

		String url = System.getProperty("receipt.url");
		if (url != null) {
			// Integer.getInteger reads the free system property as an integer and gives 0 when it
			// is unset or not a number.
			boolean verified = plugin.EvvoliaReceiptVerify(url, System.getProperty("gameid", "1"),
					Integer.getInteger("free", 0), System.getProperty("signedData", "{}"),
					System.getProperty("signature", ""), true);
			System.out.println("EvvoliaReceiptVerify: " + verified);
		}
	}
}
