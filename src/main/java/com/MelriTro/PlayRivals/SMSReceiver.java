package com.MelriTro.PlayRivals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.unity3d.player.UnityPlayer;

/**
 * Receives SMS_RECEIVED while StartSMSService has it enabled, and hands each message to Unity as
 * "PlayRivalsManager" "SMSReceived" "sender,body".
 */
public class SMSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            UnityPlayer.UnitySendMessage("PlayRivalsManager", "SMSReceived",
                    message.getOriginatingAddress() + "," + message.getMessageBody());
        }
    }
}
