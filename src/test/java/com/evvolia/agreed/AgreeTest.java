/*
 * Tests the consent flow that Agree.callAgree starts, under Robolectric. Each test builds a Plugin
 * activity, sets the network country, calls Agree and runs the main looper, then checks three
 * things: the dialogs shown, the consent read back through AgreedPersonInfo and AgreedUseInfo, and
 * the Unity messages logged by the stub player. Outside "kr" both successes arrive with no dialog.
 * In "kr" two dialogs appear, and each positive button records only its own consent, while back or
 * cancel sends a quit and records nothing.
 */
package com.evvolia.agreed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import kr.co.lorvotra.unity.Plugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AgreeTest {

	/**
	 * Each constant is a message as the stub UnityPlayer logs it, object.method(argument), so
	 * tests compare plain strings.
	 */
	private static final String PERSON = "AgreedObject.agreedPersonSuccess(true)";
	private static final String USE = "AgreedObject.agreedUseSuccess(true)";
	private static final String QUIT = "AgreedObject.quitApp()";

	private Plugin plugin;

	private void start(String country) {
		// The country is set after setup, so callAgree, which runs later, sees it.
		plugin = Robolectric.buildActivity(Plugin.class).setup().get();
		shadowOf((TelephonyManager) plugin.getSystemService(Context.TELEPHONY_SERVICE))
				.setNetworkCountryIso(country);
	}

	/** Calls Agree as Unity's script does and returns every dialog shown so far. */
	private List<Dialog> callAgree() {
		// Idling runs what was posted to the main looper, so queued dialogs are showing before the
		// list is read.
		new Agree().callAgree();
		idle();
		return ShadowDialog.getShownDialogs();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What Unity's objects received, as the stand-in logs it. */
	private static List<String> unity() {
		List<String> messages = new ArrayList<>();
		// The log lasts the whole test, so this holds every message so far, not only the latest
		// call's.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	private static boolean press(Dialog dialog, int keyCode) {
		// Only the key-down event is sent, with no matching up event; the result says whether the
		// dialog consumed it.
		boolean consumed = dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle();
		return consumed;
	}

	@Test
	public void outsideKoreaBothConsentsSucceedWithoutDialog() {
		start("us");
		assertTrue(callAgree().isEmpty());
		assertEquals(List.of(PERSON, USE), unity());
	}

	@Test
	public void inKoreaEachButtonRecordsItsOwnConsentOnce() {
		start("kr");
		List<Dialog> dialogs = callAgree();
		// Both dialogs are shown together, person first, before either is answered.
		assertEquals(2, dialogs.size());
		AlertDialog person = (AlertDialog) dialogs.get(0);
		AlertDialog use = (AlertDialog) dialogs.get(1);
		assertEquals(plugin.getString(R.string.agreeperson_title), shadowOf(person).getTitle().toString());
		assertEquals(plugin.getString(R.string.agree_title), shadowOf(use).getTitle().toString());

		person.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(AgreedPersonInfo.checkAgreed(plugin));
		assertFalse(AgreedUseInfo.checkAgreed(plugin));
		assertEquals(List.of(PERSON), unity());

		use.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(AgreedUseInfo.checkAgreed(plugin));
		assertEquals(List.of(PERSON, USE), unity());

		// Once recorded, no dialog opens again and both successes come at once.
		assertEquals(2, callAgree().size());
		assertEquals(List.of(PERSON, USE, PERSON, USE), unity());
		assertFalse(AgreedPersonInfo.openAgreedDialog(plugin, null));
		assertFalse(AgreedUseInfo.openAgreedDialog(plugin, null));
	}

	@Test
	public void backKeyOrCancelRefusesAndRecordsNothing() {
		start("kr");
		List<Dialog> dialogs = callAgree();
		Dialog person = dialogs.get(0);

		// Search and menu are consumed, yet the dialog stays open and nothing reaches Unity.
		assertTrue(press(person, KeyEvent.KEYCODE_SEARCH));
		assertTrue(press(person, KeyEvent.KEYCODE_MENU));
		assertTrue(person.isShowing());
		assertTrue(unity().isEmpty());

		press(person, KeyEvent.KEYCODE_BACK);
		assertFalse(person.isShowing());
		assertEquals(List.of(QUIT), unity());

		// Cancelling the use dialog is also a refusal and adds a second quit.
		dialogs.get(1).cancel();
		idle();
		assertEquals(List.of(QUIT, QUIT), unity());

		// With no callback, refusal quits straight through Unity.
		assertTrue(AgreedUseInfo.openAgreedDialog(plugin, null));
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertEquals(List.of(QUIT, QUIT, QUIT), unity());
		assertFalse(AgreedPersonInfo.checkAgreed(plugin));
		assertFalse(AgreedUseInfo.checkAgreed(plugin));
	}
}
