/*
 * Push-messaging callbacks: a new token, an incoming Firebase message, and reading a deep link
 * from launch extras.
 */
package com.altero.pugpigbolt.net.analytics;

import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

public interface Push
{
     void onNewToken(String token);

     void onMessageReceived(RemoteMessage remoteMessage);

     Uri getDeeplinkfromBundle(Bundle extras);
}
