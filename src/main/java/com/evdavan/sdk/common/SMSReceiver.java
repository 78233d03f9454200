/*
 * Watches incoming SMS broadcasts for a verification code and passes it to a listener. onReceive
 * rebuilds each message from the raw PDUs in the intent extras. It then tests each body against a
 * fixed pattern and sends any code it finds to the AuthCodeListener supplied in the constructor.
 * The receiver must be registered by the caller for the SMS-received action.
 */
package com.evdavan.sdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class SMSReceiver extends BroadcastReceiver {
    /**
     * May be null; in that case codes are found but not delivered.
     */
    private AuthCodeListener listener;

    public SMSReceiver(AuthCodeListener onAuthCodeListener){
        listener = onAuthCodeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast action is ignored.
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs = null;
            if (bundle != null) {
                // The PDUs arrive as an Object array of byte arrays, one per message part.
                Object[] pdus = (Object[]) bundle.get("pdus");  
                if (pdus != null && pdus.length > 0){
                    msgs = new SmsMessage[pdus.length];
                    for (int i = 0; i < pdus.length; i++) {
                        byte[] pdu = (byte[]) pdus[i];
                        msgs[i] = SmsMessage.createFromPdu(pdu);
                    }
                }
            }
            if (msgs != null){
                String smsBody = null, authCode;
                // Each part is matched on its own, so a code counts only when one part's body
                // holds the whole pattern.
                for (SmsMessage msg : msgs) {  
                    smsBody = msg.getMessageBody();
                    authCode = null;
                    // the auth code is the leading six digits of the message
                    if (Pattern.compile("^\\d{6}\\（示例.*$").matcher(smsBody).matches()) {
                        // A match guarantees six leading digits, so the substring cannot go out of
                        // range; for example, a matching body that begins with 482913 yields
                        // "482913".
                        authCode = smsBody.substring(0, 6);
                    }
                    if (!TextUtils.isEmpty(authCode) && listener != null){
                        listener.onAuthCodeReceived(authCode);
                    }
                }
            }
        }

    }

    public interface AuthCodeListener {
        public void onAuthCodeReceived(String authCode);
    }

}
