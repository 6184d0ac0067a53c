/*
 * Starts an SMS purchase for one item and tracks it through the shared PayState fields. a(item)
 * stores the item, clears the result, sets status 1 and sends that item's text with sent and
 * delivery broadcasts limited to this package. Whatever handles those broadcasts updates status
 * and result; a() reports busy while status is 1 to 3, b() and d() read back result and item, and
 * c() resets both for the next purchase.
 */
package android.pay;

import android.app.PendingIntent;
import android.content.Intent;
import android.pay.sms.SMSManager;
import android.telephony.SmsManager;

import com.mr.buniao.ps.BuNiaoPS;

/**
 * 短信计费, 结果由SMSManager$SMSReceiver通过PayState返回。
 */
public final class b_2 extends a_2 {
	/** 计费短信号码
	 */
	private static final String NUMBER = "1066000";
	/** 各道具的计费短信内容
	 */
	private static final String[] TEXTS = {"BUNIAO#0", "BUNIAO#1", "BUNIAO#2"};

	public b_2() {
	}
	@Override
	public void a(byte item) {
		PayState.item = item;
		PayState.result = 0;
		PayState.status = 1;
		try {
			BuNiaoPS activity = BuNiaoPS.activity;
			// UPDATE_CURRENT makes a later request with the same request code replace the earlier
			// PendingIntent rather than reuse it.
			int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
			// The item number is the request code, so each item gets its own sent and delivery
			// PendingIntents.
			PendingIntent sentIntent = PendingIntent.getBroadcast(activity, item,
					new Intent(SMSManager.SMS_SEND_ACTION).setPackage(activity.getPackageName()), flags);
			PendingIntent deliveryIntent = PendingIntent.getBroadcast(activity, item,
					new Intent(SMSManager.SMS_DELIVERY_ACTION).setPackage(activity.getPackageName()), flags);
			// An item outside TEXTS throws here and is handled like any send failure.
			SmsManager.getDefault().sendTextMessage(NUMBER, null, TEXTS[item], sentIntent, deliveryIntent);
		} catch (Exception e) {
			// Any failure becomes result 2 with status 4, so a() stops reporting a purchase in
			// progress.
			PayState.report((byte) 2);
			PayState.status = 4;
		}
	}
	@Override
	public boolean a() {
		return PayState.status >= 1 && PayState.status < 4;
	}
	@Override
	public int b() {
		return PayState.result;
	}
	@Override
	public void c() {
		PayState.result = 0;
		PayState.status = 0;
	}
	@Override
	public int d() {
		return PayState.item;
	}
	@Override
	public void e() {
		// 本版本没有运营商的游戏门户, 不做任何事
	}
}
