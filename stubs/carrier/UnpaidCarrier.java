package carrier;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Stand-in for the mobile carrier's SMS billing, which cannot be had here. Installed as a Robolectric shadow of
 * SmsManager by the start and the tests: every charge SMS the game sends is recorded and answered unpaid, by
 * firing its sent PendingIntent with a failure code. It never answers paid.
 */
@Implements(SmsManager.class)
public class UnpaidCarrier extends ShadowSmsManager {
	@Implementation
	@Override
	protected void sendTextMessage(String destination, String scAddress, String text, PendingIntent sent,
			PendingIntent delivery) {
		super.sendTextMessage(destination, scAddress, text, sent, delivery);
		try {
			sent.send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		} catch (PendingIntent.CanceledException e) {
			throw new IllegalStateException(e);
		}
	}
}
