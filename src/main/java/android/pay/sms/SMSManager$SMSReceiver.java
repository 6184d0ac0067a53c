/*
 * Handles broadcasts about outgoing SMS. For the send action, it reports code 1 to PayState on
 * success or code 2 on the four listed failures, and sets PayState.status to 4 in both cases.
 * Delivery broadcasts are matched but do nothing.
 */
package android.pay.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.pay.PayState;
import android.telephony.SmsManager;

/**
 * 发送短信接收
 */
public class SMSManager$SMSReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context _context, Intent _intent) {
		//用于区别发送短信的状态。
		String action = _intent.getAction();
		// The result code comes from the broadcast. Codes not listed in the switch leave PayState
		// untouched.
		int rs = getResultCode();
		//短信发送广播
		if(action.equals(SMSManager.SMS_SEND_ACTION)) {
			switch (rs) {
			case Activity.RESULT_OK: // 发送成功
				PayState.report((byte) 1);
				PayState.status = 4;
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:// 发送失败
			case SmsManager.RESULT_ERROR_NO_SERVICE:// 无服务
			case SmsManager.RESULT_ERROR_NULL_PDU:
			case SmsManager.RESULT_ERROR_RADIO_OFF:// 无线已关闭
				PayState.report((byte) 2);
				PayState.status = 4;
				break;
			}
		}
		//短信发送传送广播
		else if(action.equals(SMSManager.SMS_DELIVERY_ACTION)) {
			
		}
	}
}
