/*
 * Shows a one-time consent dialog and records acceptance as the existence of the private file
 * "agreed_person.dat". The static openAgreedDialog builds an instance and delegates to the
 * instance method. That method either reports true at once when the file already exists, or stores
 * the callback and shows an AlertDialog whose title, layout and button text are looked up by
 * resource name. The confirm button writes the file and then reports true. Cancelling or pressing
 * Back reports false, or, when there is no callback, sends Unity the quit message.
 */
package com.evvolia.agreed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class AgreedPersonInfo {

  /**
   * 동의여부 가져오기 위한 콜백
   */
  public interface AgreedCallback {
    void callbackAgreed(boolean agreed);
  }

  /** 별도의 문서에서 datafile을 관리한다. */
  private static final String AGREEDPERSON_FILE = "agreed_person.dat";

  /** activity */
  private Activity mAct = null;

  /** 콜 백 */
  private AgreedCallback mAgreedCallback = null;

  /** 동의 다이얼로그 */
  private AlertDialog mDlgAgree = null;

  /*********************************************************************
   * constructor
   * 
   * @param act
   *          Activity
   *********************************************************************/
  public AgreedPersonInfo(Activity act) {
    this.mAct = act;
  }

  /**
   * 동의 클릭 시 처리
   * 
   * @return void
   */
  private void setAgreed() {
    // If the file already exists, consent was recorded earlier, so the method neither writes nor
    // calls the callback again.
    File file = mAct.getFileStreamPath(AGREEDPERSON_FILE);
    if (file != null && file.isFile()) {
      return;
    }
    FileOutputStream stream = null;
    try {
      stream = mAct.openFileOutput(AGREEDPERSON_FILE, Activity.MODE_PRIVATE);
      // The content is never read: checkAgreed only tests whether the file exists, so one byte is
      // enough.
      stream.write(1);
    } catch (Exception e) {
      // A failed write is only printed. The callback below still receives true, but with no file
      // the dialog will be shown again on the next call.
      e.printStackTrace();
    } finally {
      if (stream != null) {
        try {
          stream.close();
        } catch (Exception e) {
        }
      }
    }

    if (mAgreedCallback != null) {
      mAgreedCallback.callbackAgreed(true);
    }
  }

  /**
   * With no callback registered, a refusal falls back to asking Unity to quit.
   */
  private void setNotAgreed() {
    if (mAgreedCallback != null) {
      mAgreedCallback.callbackAgreed(false);
    } else {
      Agree.quitApplication();
    }
  }

  /**
   * 팝업 창 띄우는 메소드
   * 
   * @param callback
   * @return boolean
   */
  public boolean openAgreedDialog(AgreedCallback callback) {
Log.i("tag","openagreeee");
    // Because consent is already stored, the callback is invoked synchronously and false tells the
    // caller that no dialog was shown.
    if (checkAgreed(mAct)) {
      Log.i("tag","openagreeee fail");
      if (callback != null) {
        callback.callbackAgreed(true);
      }
      return false;
    }

    // The callback is stored only when a dialog is actually shown, replacing any set through
    // setAgreedCallback.
    this.mAgreedCallback = callback;

   

    // 팝업 보이기
    
    AlertDialog.Builder alertd = new AlertDialog.Builder(this.mAct);

    alertd.setIcon(android.R.drawable.ic_dialog_alert);
    
    // getIdentifier returns 0 when no resource has that name, so the resource names must exist in
    // the app package.
    int title_agree = mAct.getResources().getIdentifier("agreeperson_title", "string", mAct.getPackageName());
    alertd.setTitle(title_agree);
    
    View view = LayoutInflater.from(mAct).inflate(mAct.getResources().getIdentifier("agreed_person", "layout", mAct.getPackageName()), null);
    alertd.setView(view);

    int confirm_person = mAct.getResources().getIdentifier("confirm_person", "string", mAct.getPackageName());
    alertd.setPositiveButton(confirm_person, new DialogInterface.OnClickListener() {
      /*****************************************************************
       * 확인 버튼을 눌렀을 때 동의 처리
       *****************************************************************/
      public void onClick(DialogInterface dialog, int which) {
        setAgreed();
      }
    });

    // Back never reaches this listener, because the key listener below consumes it; this covers
    // other cancellations of the dialog.
    alertd.setOnCancelListener(new DialogInterface.OnCancelListener() {
      public void onCancel(DialogInterface dialog) {
        setNotAgreed();
      }
    });

    alertd.setOnKeyListener(new DialogInterface.OnKeyListener() {
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
        // Search and Menu are consumed, so they do nothing while the dialog is up.
        case KeyEvent.KEYCODE_SEARCH:
        case KeyEvent.KEYCODE_MENU:
          break;

        case KeyEvent.KEYCODE_BACK:
          if (mDlgAgree != null) {
            mDlgAgree.dismiss();
          }
          setNotAgreed();
          break;

        // Returning false lets every other key take its normal path.
        default:
          ret = false;
        }
        return ret;
      }
    });

    // The dialog is kept in mDlgAgree before it is shown so that the Back handler can dismiss it.
    mDlgAgree = alertd.create();


    mDlgAgree.show();

    return true;
  }

  /**
   * 콜백 등록하는 메소드
   * 
   * @param callback
   */
  public void setAgreedCallback(AgreedCallback callback) {
    this.mAgreedCallback = callback;
  }

  /**
   * 해당 사용 허용 여부 알려주는 메소드
   * 
   * @param act
   * @return boolean 
   */
  public static boolean checkAgreed(Activity act) {
    File file = act.getFileStreamPath(AGREEDPERSON_FILE);
    if (file != null && file.isFile()) {
      return true;
    }
    return false;
  }

  /**
   * 동의 받는 과정
   * 
   * @param act
   * @param callback
   * @return boolean <중복동의를 하지 않도록 한다>
   */
  public static boolean openAgreedDialog(Activity act, AgreedCallback callback) {
    // Each call builds a fresh instance. It returns true if a dialog was shown and false if
    // consent already existed.
    AgreedPersonInfo info = new AgreedPersonInfo(act);
    return info.openAgreedDialog(callback);
  }
}
