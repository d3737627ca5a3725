/*
 * Each alarm intent is matched on its "msg" extra. bc_endcall hangs up through the hidden
 * telephony interface, bc_vibrator vibrates, and bc_playalarm sounds a tone. Any other value does
 * nothing.
 */
package com.video.autoredial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

// receives the alarms that Content sets when a redial call connects; the "msg" extra says what to do
public class PlayReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String msg = intent.getStringExtra("msg");
		// iTelephony stays null where Content could not look it up
		if ("bc_endcall".equals(msg) && Content.iTelephony != null)
		{
			Content.iTelephony.endCall();
		}
		else if ("bc_vibrator".equals(msg))
		{
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates once for 1000 ms, the warning given before the hang-up.
			vibrator.vibrate(1000);
		}
		else if ("bc_playalarm".equals(msg))
		{
			// Plays on the alarm stream at full volume, so the tone sounds even when ring volume
			// is low, and it stops by itself after 1000 ms.
			ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
			tone.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 1000);
		}
	}
}
