/*
 * Dialog button listener that sends an empty-string message to the named method on the named Unity
 * game object, then dismisses the dialog.
 */
package net.braralix.nativeunityplugin;

import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

public class DialogOnClicker implements DialogInterface.OnClickListener {
	private String gameObjectName;
	private String methodName;
	
	public DialogOnClicker(String gameObjectName, String methodName){
		this.gameObjectName = gameObjectName;
		this.methodName = methodName;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		UnityPlayer.UnitySendMessage(this.gameObjectName, this.methodName, "");
		dialog.cancel();
		}
}
