/*
 * Reports dictionary downloads in two system notifications: id 30001 shows running progress, and
 * id 30002 shows per-word and final results. One notifier instance is made per word and serves as
 * its download listener. All instances share static word sets and notification builders, so
 * together they act as one batch tracker. The constructor adds the word to the pending set,
 * onDownloading counts it as downloading, and onComplete, onFailed and onCancel take it out. When
 * the pending set becomes empty, the progress notification is cancelled, a summary is posted
 * unless the last word was cancelled, and the sets are cleared for the next batch.
 */
package com.bralerix.language;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.IMEApplication;
import com.bralerix.download.BaseDownloadListener;
import com.bralerix.download.DownloadInfo;
import com.bralerix.download.DownloadTask;
import com.bralerix.ui.activity.LanguageChooserActivity;

import java.util.LinkedHashSet;

public class DictDownloadNotifier extends BaseDownloadListener {

    /**
     * Built from the application context when the class is first loaded, so
     * IMEApplication.getInstance() must already return the application by then.
     */
    private final static NotificationManagerCompat notificationManager =
            NotificationManagerCompat.from(IMEApplication.getInstance());

    /** The notification channel of both notifications (Android 8 and later). */
    static final String CHANNEL_ID = "language_download";

    /**
     * Created by the first constructor and reused by every later instance; only its content text
     * changes between posts.
     */
    private static NotificationCompat.Builder progressBuilder;
    private static NotificationCompat.Builder resultBuilder;

    /**
     * Set to true when a constructor finds more than one pending word. Only a constructor writes
     * it, so it stays true after a batch shrinks back to one word, until a new notifier is made.
     */
    private static boolean multiLanguage;

    /**
     * Insertion-ordered sets, so summary lists show words in the order they were queued or
     * finished. A word queued twice takes one slot, and the first of its notifiers to finish
     * removes it for both.
     */
    private static LinkedHashSet<String> pendingWords = new LinkedHashSet<>();
    /**
     * Counts the words that have reported progress; its size, capped at the pending size, is the
     * position shown in the progress text.
     */
    private static LinkedHashSet<String> downloadingWords = new LinkedHashSet<>();
    /**
     * Filled by onComplete and onFailed across the whole batch, and emptied only after a summary
     * is posted.
     */
    private static LinkedHashSet<String> completedWords = new LinkedHashSet<>();
    private static LinkedHashSet<String> failedWords = new LinkedHashSet<>();

    /**
     * The word this instance reports; it is used in the message text and as this instance's key in
     * the shared sets.
     */
    private String word;

    public DictDownloadNotifier(String word) {
        this.word = word;
        pendingWords.add(this.word);
        multiLanguage = pendingWords.size() > 1;

        // The channel is created inside the first-time builder setup, so it exists before any
        // notification is posted on CHANNEL_ID.
        if (progressBuilder == null) {
            createChannel(IMEApplication.getInstance());
            Intent intent = new Intent();
            intent.setClass(IMEApplication.getInstance(), LanguageChooserActivity.class);
            // Request code 1001 with FLAG_UPDATE_CURRENT keeps this PendingIntent separate from
            // the result one, which uses request code 0, though both open LanguageChooserActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    IMEApplication.getInstance(),
                    1001,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // setWhen runs only once, so every progress notification carries the time the first
            // notifier was made, not the time of the update.
            progressBuilder = new NotificationCompat.Builder(IMEApplication.getInstance(), CHANNEL_ID)
                    .setContentTitle(IMEApplication.getInstance().getString(R.string.language_download_notify_title))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(
                            IMEApplication.getInstance().getResources(),
                            R.mipmap.ic_launcher_keyboard));
        }

        if (resultBuilder == null) {
            Intent intent = new Intent();
            intent.setClass(IMEApplication.getInstance(), LanguageChooserActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    IMEApplication.getInstance(),
                    0,
                    intent, 0);
            resultBuilder = new NotificationCompat.Builder(IMEApplication.getInstance(), CHANNEL_ID)
                    .setContentTitle(IMEApplication.getInstance().getString(R.string.language_download_notify_title))
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(
                            IMEApplication.getInstance().getResources(),
                            R.mipmap.ic_launcher_keyboard));
        }
    }

    private static void createChannel(Context context) {
        // Channels exist only from Android 8 (API 26). Before that, the builders' channel id is
        // ignored. IMPORTANCE_LOW posts the notifications without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists makes no duplicate; the system keeps the
            // existing one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.language_download_notify_title), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public void onFailed(DownloadTask task, DownloadInfo info, int error) {
        super.onFailed(task, info, error);

        if (resultBuilder != null) {
            // This per-word failure text is posted first on id 30002, and the batch summary below
            // replaces it if this was the last pending word.
            resultBuilder.setContentText(IMEApplication.getInstance().getString(
                    R.string.dict_download_notify_failed, word));
            notificationManager.notify(
                    30002,
                    resultBuilder.build());
        }

        pendingWords.remove(word);
        downloadingWords.remove(word);
        // The word moves from pending to failed. Only a constructor adds to pending, so a retry
        // needs a new notifier.
        failedWords.add(word);

        // Last word of the batch: only now is progress removed and a summary built.
        if (pendingWords.size() == 0) {
            notificationManager.cancel(
                    30001);
            downloadingWords.clear();
            if (resultBuilder != null) {
                StringBuilder completedStrBuilder = new StringBuilder();
                StringBuilder failedStrBuilder = new StringBuilder();
                for (String word : completedWords) {
                    completedStrBuilder.append(word).append(",");
                }
                if (completedStrBuilder.length() > 0) {
                    completedStrBuilder.deleteCharAt(completedStrBuilder.length() - 1);
                } else {
                    // With no successes, the completed list reads "0". For example, failed {fr}
                    // and completed {} give the arguments "fr" and "0".
                    completedStrBuilder.append("0");
                }
                for (String word : failedWords) failedStrBuilder.append(word).append(",");
                // failedWords holds at least this word, so there is always a trailing comma to
                // delete. For example, {de, fr} builds "de,fr," and becomes "de,fr".
                failedStrBuilder.deleteCharAt(failedStrBuilder.length() - 1);

                CharSequence message = IMEApplication.getInstance().getString(
                        R.string.dict_download_all_complete_failed,
                        failedStrBuilder.toString(),
                        completedStrBuilder.toString());
                resultBuilder.setContentText(message);
                notificationManager.notify(
                        30002,
                        resultBuilder.build());
                // Clearing here starts the next batch with empty results; it happens only when a
                // summary has been posted.
                completedWords.clear();
                failedWords.clear();
            }
        }
    }

    @Override
    public void onCancel(DownloadTask task, DownloadInfo info) {
        super.onCancel(task, info);

        // A cancelled word is neither completed nor failed, so it is simply dropped. If it was the
        // last pending word, the batch ends with no summary and any earlier results are discarded.
        pendingWords.remove(word);
        downloadingWords.remove(word);
        if (pendingWords.size() == 0) {
            notificationManager.cancel(
                    30001);
            downloadingWords.clear();
            completedWords.clear();
            failedWords.clear();
        }
    }

    @Override
    public void onDownloading(DownloadInfo info) {
        super.onDownloading(info);
        if (progressBuilder != null) {
            // Progress that arrives when nothing is pending only removes the progress
            // notification.
            if (pendingWords.size() == 0) {
                notificationManager.cancel(
                        30001);
                downloadingWords.clear();
            } else {
                // Adding is idempotent, so repeated progress callbacks for one word count it once.
                downloadingWords.add(word);
                // currentIndex is min(pending, downloading). For example, pending {en, fr, de} and
                // downloading {en, fr} give 2, and the message gets 2 and 3 - 2 = 1.
                int currentIndex = pendingWords.size() < downloadingWords.size() ?
                        pendingWords.size() : downloadingWords.size();

                String message = "";
                // pending is at least 1 in this branch, so one of the two cases always sets the
                // text.
                if (pendingWords.size() == 1) {
                    message = IMEApplication.getInstance().getString(
                            R.string.dict_download_downloading, word);
                } else if (pendingWords.size() > 1) {
                    message = IMEApplication.getInstance().getString(
                            R.string.dict_download_downloading_pending,
                            currentIndex,
                            pendingWords.size() - currentIndex);
                }
                progressBuilder.setContentText(message);
                Notification notification = progressBuilder.build();
                // The plain assignment leaves FLAG_NO_CLEAR as the only flag, so the progress
                // notification survives the user's clear-all and is removed by the cancel calls on
                // id 30001.
                notification.flags = Notification.FLAG_NO_CLEAR;
                notificationManager.notify(
                        30001,
                        notification);
            }
        }
    }

    @Override
    public void onComplete(DownloadTask task, DownloadInfo info) {
        super.onComplete(task, info);

        if (resultBuilder != null) {
            // Posted first; in a single-word batch with no failures, this same text becomes the
            // final message below.
            resultBuilder.setContentText(IMEApplication.getInstance().getString(
                    R.string.dict_download_complete, word));
            notificationManager.notify(
                    30002,
                    resultBuilder.build());
        }
        pendingWords.remove(word);
        downloadingWords.remove(word);
        completedWords.add(word);
        if (pendingWords.size() == 0) {
            notificationManager.cancel(
                    30001);
            downloadingWords.clear();

            if (resultBuilder != null) {
                CharSequence message = null;
                if (failedWords.size() == 0) {
                    // In a batch of more than one word with no failures, one combined message
                    // replaces the per-word text.
                    if (multiLanguage) {
                        message = IMEApplication.getInstance().getString(
                                R.string.dict_download_all_added);
                    } else {
                        // Builds the notification only to read back the EXTRA_TEXT set above,
                        // which is this word's completion text.
                        message = resultBuilder.build().extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString();
                    }
                } else {
                    StringBuilder completedStrBuilder = new StringBuilder();
                    StringBuilder failedStrBuilder = new StringBuilder();
                    for (String word : completedWords) completedStrBuilder.append(word).append(",");
                    // Both lists are non-empty here: completedWords holds this word, and
                    // failedWords failed the emptiness check above, so each trailing comma can be
                    // deleted.
                    completedStrBuilder.deleteCharAt(completedStrBuilder.length() - 1);
                    for (String word : failedWords) failedStrBuilder.append(word).append(",");
                    failedStrBuilder.deleteCharAt(failedStrBuilder.length() - 1);

                    message = IMEApplication.getInstance().getString(
                            R.string.dict_download_all_complete_failed,
                            failedStrBuilder.toString(),
                            completedStrBuilder.toString());
                }
                resultBuilder.setContentText(message);
                notificationManager.notify(
                        30002,
                        resultBuilder.build());
                // Results are cleared only after the summary is posted, ready for the next batch.
                completedWords.clear();
                failedWords.clear();
            }
        }
    }
}
