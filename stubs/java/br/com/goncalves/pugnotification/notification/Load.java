// Stand-in for the PugNotification library's Load: collects a notification's parts; simple().build()
// posts it (on API 26+ in the library's channel for the flags given, whose sound, vibration and lights
// are those flags). The click opens the given activity with the bundle as extras, through a
// PendingIntent whose request code is the notification's id.
package br.com.goncalves.pugnotification.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public class Load {
    static final String CHANNEL_ID = "pugnotification";

    private final Context context;
    private final NotificationCompat.Builder builder;
    private int identifier;
    private int defaults;
    private Class<?> clickActivity;
    private Bundle clickExtras;

    Load(Context context) {
        this.context = context;
        builder = new NotificationCompat.Builder(context, CHANNEL_ID);
    }

    public Load identifier(int identifier) {
        this.identifier = identifier;
        return this;
    }

    public Load title(String title) {
        builder.setContentTitle(title);
        return this;
    }

    public Load title(int titleRes) {
        return title(context.getString(titleRes));
    }

    public Load message(String message) {
        builder.setContentText(message);
        return this;
    }

    public Load message(int messageRes) {
        return message(context.getString(messageRes));
    }

    public Load ticker(String ticker) {
        builder.setTicker(ticker);
        return this;
    }

    public Load smallIcon(int smallIcon) {
        builder.setSmallIcon(smallIcon);
        return this;
    }

    /**
     * A drawable that is not a bitmap (e.g. an XML shape) leaves the large icon unset.
     */
    public Load largeIcon(int largeIcon) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), largeIcon);
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }
        return this;
    }

    /**
     * The Notification.DEFAULT_* flags (sound, vibrate, lights).
     */
    public Load flags(int defaults) {
        this.defaults = defaults;
        builder.setDefaults(defaults);
        return this;
    }

    public Load autoCancel(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public Load click(Class<?> activity, Bundle bundle) {
        clickActivity = activity;
        clickExtras = bundle;
        return this;
    }

    public Simple simple() {
        return new Simple(this);
    }

    void post() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel's notifications drop their own defaults, so the channel carries them.
            String channelId = CHANNEL_ID + "-" + defaults;
            CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            if ((defaults & Notification.DEFAULT_SOUND) == 0) {
                channel.setSound(null, null);
            }
            channel.enableVibration((defaults & Notification.DEFAULT_VIBRATE) != 0);
            channel.enableLights((defaults & Notification.DEFAULT_LIGHTS) != 0);
            manager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }
        if (clickActivity != null) {
            Intent intent = new Intent(context, clickActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (clickExtras != null) {
                intent.putExtras(clickExtras);
            }
            builder.setContentIntent(PendingIntent.getActivity(context, identifier, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        Notification notification = builder.build();
        manager.notify(identifier, notification);
    }
}
