package com.bralerix.share;

import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.support.v4.content.FileProvider;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.IMEApplication;
import com.bralerix.inputmethod.keyboard.dispatch.InputManager;
import com.bralerix.utils.ErrorLogger;
import com.bralerix.utils.PackageUtils;

import java.io.File;

/**
 * Commits an image file into the focused editor through the commitContent API.
 */
public class ContentCommitter
{
  /**
   * label is the clip label and mimeType the MIME type. Returns false when there is no
   * keyboard view, when the file is missing, when the editor does not accept the MIME type, or
   * when building the uri, granting access or committing fails.
   */
  public static boolean commitImage(Context paramContext, String label, String mimeType, File paramFile)
  {
    boolean committed;
    if ((LatinIME.getInstance().getKeyboardView() != null) && (paramFile.exists()))
    {
      EditorInfo localEditorInfo = LatinIME.getInstance().getCurrentInputEditorInfo();
      if (!canCommitMime(localEditorInfo, mimeType))
      {
        committed = false;
      }
      else
      {
        Uri localUri;
        try
        {
          // Messenger below this version code gets a file uri before Android N
          if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.N) && ("com.facebook.orca".equals(localEditorInfo.packageName)) && (PackageUtils.getVersionCode(paramContext, localEditorInfo.packageName) < 49938297)) {
            localUri = Uri.fromFile(paramFile);
          } else {
            localUri = FileProvider.getUriForFile(IMEApplication.getInstance(), "com.nordara.keyboard.theme.realmadridcf.provider.files", paramFile);
          }
        }
        catch (Exception localException)
        {
          ErrorLogger.logError("ShareCommit", localException, false);
          return false;
        }
        int flags;
        // From API 25, commitContent grants read access through this flag. Below that, read access
        // is granted explicitly to the target package and the commit flags stay 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
        {
          flags = InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
        }
        else
        {
          try
          {
            IMEApplication.getInstance().grantUriPermission(localEditorInfo.packageName, localUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            flags = 0;
          }
          catch (Exception localException)
          {
            ErrorLogger.logErrorWithMessage("ShareCommit", "grantUriPermission failed packageName=" + localEditorInfo.packageName + " contentUri=" + localUri, localException);
            return false;
          }
        }
        committed = false;
        try
        {
          InputContentInfoCompat localContentInfo = new InputContentInfoCompat(localUri, new ClipDescription(label, new String[] { mimeType }), null);
          committed = InputConnectionCompat.commitContent(InputManager.getInstance().getTextConnection().getInputConnection(), localEditorInfo, localContentInfo, flags, null);
        }
        catch (Exception localException)
        {
          // a failed commit leaves the result false
        }
      }
    }
    else
    {
      committed = false;
    }
    return committed;
  }
  
  private static boolean canCommitMime(EditorInfo paramEditorInfo, String mimeType)
  {
    if ((paramEditorInfo != null) && (LatinIME.getInstance().getKeyboardView() != null) && (InputManager.getInstance().getTextConnection().getInputConnection() != null))
    {
      String[] supportedMimeTypes = EditorInfoCompat.getContentMimeTypes(paramEditorInfo);
      for (String supportedMimeType : supportedMimeTypes) {
        if (ClipDescription.compareMimeTypes(mimeType, supportedMimeType)) {
          return true;
        }
      }
      return false;
    }
    return false;
  }
  
  public static boolean isMimeSupported(String mimeType)
  {
    if (LatinIME.getInstance().getKeyboardView() == null) {
      return false;
    }
    return canCommitMime(LatinIME.getInstance().getCurrentInputEditorInfo(), mimeType);
  }
}
