/*
 * Sends a GIF or sticker image file to Messenger and, when Messenger opens the activity with a
 * pick intent, hosts a picker view for replying into a thread. start builds an action_share intent
 * with the image path and a source code (1 for GIF, 2 for sticker); onCreate reads it and hands it
 * through shareFromIntent to sendImage. sendImage builds a uri, attaches serialized MSMeta
 * metadata, and either finishes a Messenger reply or starts a new share. A PICK intent instead
 * sets launchedFromMessenger, parses the thread metadata to pick the GIF or sticker view, and tab
 * selections then drive that view. The activity finishes whenever it pauses.
 */
package com.bralerix.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.android.inputmethod.latin.LatinIME;
import com.bluelinelabs.logansquare.LoganSquare;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.messenger.MessengerThreadParams;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.download.util.AppLog;
import com.bralerix.inputmethod.keyboard.OnlineView;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.utils.AppSettings;
import com.bralerix.utils.ErrorLogger;
import com.bralerix.share.models.MSMeta;

import java.io.File;

public class MessageShareActivity
  extends AppCompatActivity
  implements TabLayout.OnTabSelectedListener
{
  private FrameLayout container;
  private OnlineView contentView;
  /**
   * Set true only in onCreate for a PICK intent and cleared in onDestroy. shareFromIntent uses it
   * to choose a reply over a new share, and isLaunchedFromMessenger exposes it to other code.
   */
  public boolean launchedFromMessenger;
  /**
   * 1 means GIF and 2 means sticker. It picks the event category in logEvent and the tab names in
   * onTabSelected, and any other value logs nothing.
   */
  private int sharedSource;
  /**
   * When true, the next onTabSelected clears it and reselects the tab instead of moving the
   * content view.
   */
  private boolean skipTabSelect;
  private MessengerThreadParams threadParams;
  
  public static void start(Context paramContext, String imagePath, int source)
  {
    Intent localIntent = new Intent();
    localIntent.setClass(paramContext, MessageShareActivity.class);
    localIntent.setAction("action_share");
    localIntent.putExtra("shared_img_path", imagePath);
    localIntent.putExtra("shared_source", source);
    // startActivity requires FLAG_ACTIVITY_NEW_TASK when the given context is not an Activity.
    localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    paramContext.startActivity(localIntent);
  }
  
  /**
   * Always sends as a reply (isPicking true), so the result goes back through
   * finishShareToMessenger on the given activity.
   */
  public static void shareImage(MessageShareActivity paramMessageShareActivity, String imagePath, int source)
  {
    sendImage(paramMessageShareActivity, imagePath, source, true);
  }
  
  /**
   * Does nothing when the path is empty or the file is missing. Any exception from building the
   * uri, serializing or the Messenger call is logged and swallowed, so callers get no failure
   * signal.
   */
  private static void sendImage(MessageShareActivity paramMessageShareActivity, String imagePath, int source, boolean isPicking)
  {
    try
    {
      AppLog.log("activity: " + paramMessageShareActivity + ", imgPath: " + imagePath + ", source: " + source + ", isPicking: " + isPicking);
      if (!TextUtils.isEmpty(imagePath))
      {
        File localFile = new File(imagePath);
        if (localFile.exists())
        {
          Uri localUri;
          // From Android N a file uri handed to another app is rejected, so a FileProvider content
          // uri is used there, and a plain file uri before it.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            localUri = FileProvider.getUriForFile(paramMessageShareActivity.getApplicationContext(), "com.nordara.keyboard.theme.realmadridcf.provider.files", localFile);
          } else {
            localUri = Uri.fromFile(localFile);
          }
          ShareToMessengerParams localParams = null;
          MSMeta localMeta = new MSMeta();
          // Source 1 tags the metadata "gif" and sends image/gif. Source 2 tags it "sticker" and
          // picks the type from the path suffix, so "a/b.png" gives image/png and "a/b.webp" gives
          // image/gif. Any other source leaves the params null.
          if (source == 1)
          {
            localMeta.setImage("gif");
            String localMetaData = LoganSquare.serialize(localMeta);
            localParams = ShareToMessengerParams.newBuilder(localUri, "image/gif").setMetaData(localMetaData).build();
          }
          else if (source == 2)
          {
            localMeta.setImage("sticker");
            String localMetaData = LoganSquare.serialize(localMeta);
            localParams = ShareToMessengerParams.newBuilder(localUri, imagePath.endsWith("png") ? "image/png" : "image/gif").setMetaData(localMetaData).build();
          }
          // picked from Messenger: reply to the thread; otherwise open a new share
          if (isPicking)
          {
            MessengerUtils.finishShareToMessenger(paramMessageShareActivity, localParams);
          }
          else
          {
            MessengerUtils.shareToMessenger(paramMessageShareActivity, 1, localParams);
            paramMessageShareActivity.finish();
          }
        }
      }
    }
    catch (Exception localException)
    {
      ErrorLogger.logException(localException);
    }
  }
  
  /**
   * On the action_share path launchedFromMessenger is still false, because onCreate sets it only
   * for PICK, so this opens a new share and closes the activity. The "send" event is then logged
   * for the current sharedSource.
   */
  private void shareFromIntent(String imagePath, int source)
  {
    sendImage(this, imagePath, source, this.launchedFromMessenger);
    logEvent("send", "page");
  }
  
  private void logEvent(String action, String label)
  {
    switch (this.sharedSource)
    {
    case 1: 
      TraceLogger.logEvent(this, "gif_messenger", action, label);
      break;
    case 2: 
      TraceLogger.logEvent(this, "sticker_messenger", action, label);
      break;
    default: 
      break;
    }
  }
  
  /**
   * False for any context that is not this activity.
   */
  public static boolean isLaunchedFromMessenger(Context paramContext)
  {
    if ((paramContext instanceof MessageShareActivity)) {
      return ((MessageShareActivity)paramContext).launchedFromMessenger;
    }
    return false;
  }
  
  @Override
  public void onTabSelected(TabLayout.Tab paramTab)
  {
    AppLog.log("position: " + paramTab.getPosition());
    if (this.skipTabSelect)
    {
      this.skipTabSelect = false;
      paramTab.select();
    }
    else
    {
      this.contentView.setCurrentPosition(paramTab.getPosition());
    }
    // GIF tabs map positions 0, 1 and 2 to recent, trending and hot; sticker tabs map 0 and 1 to
    // recent and trending. Any other position logs with a null name.
    String tabName = null;
    switch (this.sharedSource)
    {
    case 1: 
      if (paramTab.getPosition() == 0) {
        tabName = "recent";
      } else if (paramTab.getPosition() == 1) {
        tabName = "trending";
      } else if (paramTab.getPosition() == 2) {
        tabName = "hot";
      }
      TraceLogger.logEvent(this, "gif_messenger", tabName, "page");
      break;
    case 2: 
      if (paramTab.getPosition() == 0) {
        tabName = "recent";
      } else if (paramTab.getPosition() == 1) {
        tabName = "trending";
      }
      TraceLogger.logEvent(this, "sticker_messenger", tabName, "page");
      break;
    default: 
      break;
    }
  }
  
  @Override
  public void onTabUnselected(TabLayout.Tab paramTab)
  {
    AppLog.log("position: " + paramTab.getPosition());
  }
  
  @Override
  public void onTabReselected(TabLayout.Tab paramTab)
  {
    AppLog.log("position: " + paramTab.getPosition());
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // The picker and share paths depend on the running input method, so without a LatinIME
    // instance the activity closes at once.
    if (LatinIME.getInstance() == null)
    {
      finish();
      return;
    }
    Intent localIntent = getIntent();
    if (localIntent == null) {
      return;
    }
    if ("action_share".equals(localIntent.getAction()))
    {
      String imagePath = localIntent.getStringExtra("shared_img_path");
      // A missing source extra defaults to 1, so the share goes out as a GIF.
      this.sharedSource = localIntent.getIntExtra("shared_source", 1);
      shareFromIntent(imagePath, this.sharedSource);
    }
    else if ("android.intent.action.PICK".equals(localIntent.getAction()))
    {
      AppLog.log("activity was launched from Messenger");
      this.launchedFromMessenger = true;
      // Null thread params or metadata that fails to parse both leave localMeta null, which closes
      // the activity below.
      this.threadParams = MessengerUtils.getMessengerThreadParamsForIntent(localIntent);
      MSMeta localMeta;
      if (this.threadParams != null)
      {
        AppLog.log("activity was launched from Messenger, mThreadParams: " + this.threadParams);
        AppLog.log("activity was launched from Messenger, mThreadParams metadata: " + this.threadParams.metadata);
        try
        {
          localMeta = LoganSquare.parse(this.threadParams.metadata, MSMeta.class);
        }
        catch (Exception localException)
        {
          ErrorLogger.logException(localException);
          localMeta = null;
        }
      }
      else
      {
        localMeta = null;
      }
      if (localMeta == null)
      {
        finish();
        return;
      }
      setContentView(R.layout.activity_message_share);
      setTitle("Reply with " + getResources().getString(R.string.english_ime_name));
      setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      this.container = ((FrameLayout)findViewById(R.id.container));
      // The metadata tag is the one sendImage writes ("gif" or "sticker"), so a reply keeps the
      // kind of image the thread was started with.
      if ("gif".equals(localMeta.getImage()))
      {
        this.sharedSource = 1;
        this.contentView = ((OnlineView)LayoutInflater.from(this).inflate(R.layout.keyboard_gif_view, null));
      }
      else if ("sticker".equals(localMeta.getImage()))
      {
        this.sharedSource = 2;
        this.contentView = ((OnlineView)LayoutInflater.from(this).inflate(R.layout.keyboard_sticker_view, null));
      }
      else
      {
        // Any other tag names no picker: the activity closes, as for missing metadata.
        finish();
        return;
      }
      // Width and label color are set before the view is attached and shown.
      this.contentView.setViewWidth(AppSettings.getScreenWidth(this));
      this.contentView.setTabLabelColor(getResources().getColor(R.color.text_color_black));
      this.container.addView(this.contentView);
      this.contentView.onShow();
      logEvent("enter", "page");
    }
  }
  
  @Override
  protected void onDestroy()
  {
    AppLog.log("onDestroy");
    super.onDestroy();
    if (this.contentView != null) {
      this.contentView.onHide();
    }
    // Cleared so a destroyed instance no longer reports a Messenger launch.
    this.launchedFromMessenger = false;
    System.gc();
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    if (paramMenuItem.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(paramMenuItem);
  }
  
  @Override
  protected void onPause()
  {
    AppLog.log("onPause");
    super.onPause();
    AppEventsLogger.deactivateApp(this);
    // The activity closes on every pause, including when a share hands off to Messenger, so it
    // never lingers in the background.
    finish();
  }
  
  @Override
  protected void onResume()
  {
    AppLog.log("onResume");
    super.onResume();
    AppEventsLogger.activateApp(this);
  }
}
