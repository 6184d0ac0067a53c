package carrier;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.shadows.ShadowSmsManager;

/**
 * Stand-in for the mobile carrier's SMS billing, which cannot be had here. The start and the tests call answer()
 * while the game runs: each charge SMS the game has sent (recorded by Robolectric's SmsManager) is answered once,
 * unpaid, by firing its sent PendingIntent with a failure code. It never answers paid.
 */
public final class UnpaidCarrier {
	private ShadowSmsManager.TextSmsParams answered;

	public UnpaidCarrier() {
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	public void answer() {
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		if (sent != null && sent != answered) {
			answered = sent;
			try {
				sent.getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
			} catch (PendingIntent.CanceledException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
