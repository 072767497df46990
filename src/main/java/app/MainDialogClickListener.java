/*
 * Handles a dialog button press by action: 0 opens the update link from the activity's update
 * info, and any other value starts unbinding as a background task.
 */
package app;

import android.content.DialogInterface;

import wiki.xenon.app.MainActivity;

public final class MainDialogClickListener implements DialogInterface.OnClickListener
{
	public final int action;
	public final MainActivity activity;

	public MainDialogClickListener(MainActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch ( action )
		{
			case 0:
				// optString yields an empty string when the info has no "url" key.
				activity.openUrl(activity.updateInfo.optString("url"));
				return;
			default:
				//执行解绑
				activity.runBackgroundTask("正在解除绑定…", new NetworkCall(activity, 3), new ResultHandler(activity, 5));
				return;
		}
	}
}
