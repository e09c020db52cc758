/*
 * Keeps the app in the foreground while the service runs. onCreate promotes the service with an
 * ongoing, high-priority notification that shows the game-running text, and onDestroy removes that
 * notification. The notification uses the ForegroundService channel id, which is registered with
 * the system first on Android 8.0 and later. onBind returns null, so the service is only used
 * through start calls.
 */
package com.EvmeNex.BOG2.pangu.core.keepAlive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.EvmeNex.BOG2.pangu.R;

/**
 * 应用前台常驻Service服务
 **/
public class KeepAliveService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        // startForeground needs a non-zero notification id; the notification is built before the
        // service is promoted.
        startForeground(1, createForegroundNotification());
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification from the status bar.
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * 创建一个前台状态通知栏
     */
    private Notification createForegroundNotification() {
        NotificationChannel channel;
        // Notification channels exist only from API 26. On older releases the channel id given to
        // the builder is ignored and setPriority takes effect instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(
                    "ForegroundService",
                    "Service",
                    NotificationManager.IMPORTANCE_HIGH
            );
            NotificationManager manager
                    = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, "ForegroundService")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.game_running))
                .setContentText(getString(R.string.game_running))
                .setTicker(getString(R.string.game_running))
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
