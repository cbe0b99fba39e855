/*
 * Receives Firebase Cloud Messaging callbacks. A new token is forwarded to TLKit and to
 * PushTokenCallback, and each incoming message is checked on two independent paths. Chat payloads
 * carrying a channel SID are shown only for a signed-in user with notifications or push enabled,
 * either directly or after a database task that runs with MessageSaveCallback and
 * NotificationTask. Separately, any message with a TLKit entry of type ONDUTY_EVENT refreshes the
 * application's on-duty state and may raise an alert notification, whether or not the user is
 * signed in.
 */
package com.talvolia.push;

import android.content.Context;

import app.util.AppUtils;

import app.common.messaging.model.MessageDbTask;
import app.common.messaging.notification.NotificationTask;
import app.common.service.AppComponent;
import app.common.service.MessageSaveCallback;
import app.common.service.PushTokenCallback;
import app.common.util.AudioMessageHelper;
import app.fleet.ServiceRegistry;

import com.talvolia.common.BWApplication;
import com.talvolia.messaging.db.MessagingDB;
import com.talvolia.messaging.twilio.TwilioNotificationReceiver;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mivaren.apis.TLKit;
import com.mivaren.apis.util.TLDiag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class FCMMessageService extends FirebaseMessagingService {

  @Override
  public void onNewToken(String token) {
    super.onNewToken(token);
    AppComponent appComponent = (AppComponent) ServiceRegistry.getInstance(getApplicationContext()).getService(26);
    // A missing AppComponent fails here with NullPointerException instead of later inside the
    // callback.
    Objects.requireNonNull(appComponent);

    // The current token is fetched again for PushTokenCallback, separately from passing the new
    // token to the engine, which the SDK keeps and resends until the engine accepts it.
    FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new PushTokenCallback(appComponent));
    TLKit.EngineUtils().SetPushToken(getApplicationContext(), token);
    TLDiag.d("FCMMessageService", "Updated push token on ContextKit");
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);

    String from = remoteMessage.getFrom();
    Map data = remoteMessage.getData();
    TLDiag.d("FCMMessageService", "onMessageReceived | From: " + from + " | Data: " + data.toString());
    for (Object key : data.keySet()) {
      Object value = data.get(key);
    }

    AppComponent appComponent = (AppComponent) ServiceRegistry.getInstance(this).getService(26);
    Context applicationContext = getApplicationContext();

    boolean isSignedIn = appComponent.session.isSignedIn();
    boolean isUserNotificationEnabled = appComponent.permissions.isNotificationsEnabled(applicationContext);
    boolean isTLKitPushNotificationEnabled = appComponent.permissions.isPushEnabled(applicationContext);
    // Either permission is enough, but sign-in is required in both cases.
    if (isSignedIn && (isUserNotificationEnabled || isTLKitPushNotificationEnabled)) {
      HashMap<String, ArrayList<TwilioNotificationReceiver.Payload>> pendingPayloads = TwilioNotificationReceiver.pendingPayloads;
      remoteMessage.getData().toString();
      Map<String, String> payloadData = remoteMessage.getData();
      TwilioNotificationReceiver.Payload payload;
      // A payload whose channel SID is null is treated as absent, leaving only the TLKit handling
      // below for this message.
      if (payloadData == null || (payload = new TwilioNotificationReceiver.Payload(payloadData)).channelSid == null) {
        payload = null;
      }
      if (payload != null) {
        AudioMessageHelper audioMessageHelper = AudioMessageHelper.getInstance();
        Map<String, String> audioData = remoteMessage.getData();
        Objects.requireNonNull(audioMessageHelper);
        AudioMessageHelper.AudioFile audioFile;
        // The optional audio attachment is a JSON object with an "android" entry holding url and file name
        try {
          String audioJson = audioData.get("audioFile");
          if (audioJson != null) {
            JSONObject androidAudio = new JSONObject(audioJson).getJSONObject("android");
            String url = androidAudio.getString("url");
            String fileName = androidAudio.getString("fileName");
            // getString throws when a key is missing, which lands in the catch. This check also
            // rejects empty values, so audioFile stays null unless both fields have text.
            if (url != null && fileName != null && !url.isEmpty() && !fileName.isEmpty()) {
              audioFile = new AudioMessageHelper.AudioFile(url, fileName);
            } else {
              audioFile = null;
            }
          } else {
            audioFile = null;
          }
        } catch (Exception e) {
          e.getMessage();
          audioFile = null;
        }
        // Channel messages go through the database first: MessageDbTask runs on the DB executor
        // with MessageSaveCallback, which holds the NotificationTask built here.
        if (!payload.isDirect) {
          AppComponent appComponentLocal = (AppComponent) ServiceRegistry.getInstance(applicationContext).getService(26);
          String channelSid = payload.channelSid;
          NotificationTask notificationTask = new NotificationTask(applicationContext, payload, audioFile);
          Objects.requireNonNull(appComponentLocal);
          MessagingDB messagingDB = appComponentLocal.messagingDB;
          MessageSaveCallback saveCallback = new MessageSaveCallback(appComponentLocal, notificationTask);
          Objects.requireNonNull(messagingDB);
          messagingDB.executor.execute(new MessageDbTask(messagingDB, saveCallback, channelSid));
        } else {
          // Direct messages skip the database and are shown immediately, with null for the second
          // argument.
          TwilioNotificationReceiver.showNotification(applicationContext, null, payload, audioFile);
        }
      }
    }

    // Handle incoming onduty notifications
    TLKitRemoteMessage tlKitMessage = TLKitRemoteMessage.newInstance(remoteMessage);
    // The TLKit path runs whether or not the chat path fired; newInstance yields null when the
    // data has no "tlkit" entry.
    if (tlKitMessage != null) {
      switch (tlKitMessage.getType()) {
        case ONDUTY_EVENT:
          // Refresh onDuty state
          BWApplication application = (BWApplication) getApplicationContext();
          application.refreshOnDutyState(true, true, null);

          // Show the alert text as a notification
          String alertText = (String) data.get("alert");
          // Only the exact sound value "default" turns on the sound; any other value, or none,
          // leaves audioFile null below.
          boolean playDefaultSound = "default".equals(data.get("sound"));
          if (!AppUtils.isEmpty(alertText)) {
            HashMap<String, ArrayList<TwilioNotificationReceiver.Payload>> pendingPayloads = TwilioNotificationReceiver.pendingPayloads;
            // The alert is wrapped in a direct Payload so that the same showNotification call used
            // for direct chat messages displays it, with a fixed channel SID and the largest
            // possible expiry.
            TwilioNotificationReceiver.Payload passportPayload = new TwilioNotificationReceiver.Payload();
            passportPayload.isDirect = true;
            passportPayload.channelSid = "DefaultChannelSid";
            passportPayload.text = alertText;
            passportPayload.expiresAt = Long.MAX_VALUE;

            // audioFile is non-null exactly when the sound flag is set.
            AudioMessageHelper.AudioFile audioFile = playDefaultSound ? new AudioMessageHelper.AudioFile("", "") : null;
            TwilioNotificationReceiver.showNotification(this, "", passportPayload, audioFile);
          }
        default:
          break;
      }
    }
  }
}
