/*
 * Decides from the mobile network's country code whether two consent dialogs must be shown, and
 * reports the outcome to the Unity object "AgreedObject" through UnitySendMessage. For "kr", both
 * dialogs are opened on the UI thread; each acceptance sends its own success message and a refusal
 * sends "quitApp". For any other code, both success messages are sent at once without asking.
 */
package com.evvolia.agreed;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * @Desc 인적사항 및 이용 동의 클래스
 */
public class Agree {

	/**
	 * Reads the two-letter code of the network the device is registered on, through the Unity
	 * activity's TelephonyManager.
	 */
	private String getCountry() {
		TelephonyManager tm = (TelephonyManager)UnityPlayer.currentActivity
				.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkCountryIso();

	}

	// 동의하지 않았을 때 종료
	static void quitApplication() {

		UnityPlayer.UnitySendMessage("AgreedObject", "quitApp", "");

	}

	void callAgree() {
		Log.i("tag", "agree open");
		Activity mAct = UnityPlayer.currentActivity;
		// Only an exact, lower-case "kr" match leads to the dialogs.
		if (getCountry().equals("kr")) {
			// Dialogs must be created on the UI thread. Both are opened in one pass, so the second
			// appears over the first and each reports on its own.
			mAct.runOnUiThread(new Runnable() {
				public void run() {
					Activity mAct = UnityPlayer.currentActivity;
					// 인적사항 이용 동의
					AgreedPersonInfo.openAgreedDialog(mAct,
							new AgreedPersonInfo.AgreedCallback() {
								@Override
								public void callbackAgreed(boolean agreed) {
									if (agreed == true) {
										UnityPlayer
												.UnitySendMessage(
														"AgreedObject",
														"agreedPersonSuccess",
														"true");
									} else {
										quitApplication();
									}
								}
							});
					// 개인정보 수집 및 이용 동의
					AgreedUseInfo.openAgreedDialog(mAct,
							new AgreedUseInfo.AgreedCallback() {
								@Override
								public void callbackAgreed(boolean agreed) {
									if (agreed == true) {
										UnityPlayer
												.UnitySendMessage(
														"AgreedObject",
														"agreedUseSuccess",
														"true");
									} else {
										quitApplication();
									}
								}
							});
				}
			});
		} else {
			
			// Sends the same two messages the dialogs would send on acceptance.
			UnityPlayer
			.UnitySendMessage(
					"AgreedObject",
					"agreedPersonSuccess",
					"true");
			UnityPlayer
			.UnitySendMessage(
					"AgreedObject",
					"agreedUseSuccess",
					"true");
		}

	}
}
