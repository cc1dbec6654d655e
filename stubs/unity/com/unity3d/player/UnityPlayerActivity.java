// Stand-in for the Unity engine's player activity, which no registry serves.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Unlike Unity's activity, no player view is created here.
 */
public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The player starts here and makes this the running activity.
		UnityPlayer.currentActivity = this;
	}
}
