/*
 * Shows a one-time usage-consent dialog and records acceptance as the existence of the private
 * file "agreed_use.dat". The static openAgreedDialog creates an instance whose openAgreedDialog
 * either reports true at once when the file exists, or keeps the callback and shows an
 * AlertDialog. The confirm button writes the file and then reports true. Cancellation or Back
 * reports false, or, when no callback is held, sends Unity the quit message.
 */
package com.evvolia.agreed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class AgreedUseInfo {

  /**
   * 동의여부 가져오기 위한 콜백
   */
  public interface AgreedCallback {
    void callbackAgreed(boolean agreed);
  }

  /** 별도의 문서에서 datafile을 관리한다. */
  private static final String AGREED_FILE = "agreed_use.dat";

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
  public AgreedUseInfo(Activity act) {
    this.mAct = act;
  }

  /**
   * 동의 클릭 시 처리
   * 
   * @return void
   */
  private void setAgreed() {
    // An existing file means consent is already stored, so this returns without writing or calling
    // back.
    File file = mAct.getFileStreamPath(AGREED_FILE);
    if (file != null && file.isFile()) {
      return;
    }
    FileOutputStream stream = null;
    try {
      stream = mAct.openFileOutput(AGREED_FILE, Activity.MODE_PRIVATE);
      // Only the file's existence matters to checkAgreed, so a single byte is written.
      stream.write(1);
    } catch (Exception e) {
      // The error is only printed. The callback still gets true, but with no file the dialog
      // reappears on the next call.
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
   * When no callback is held, a refusal leads straight to the Unity quit message.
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
    // When consent is already stored, the callback fires synchronously and false signals that no
    // dialog was shown.
    if (checkAgreed(mAct)) {
      if (callback != null) {
        callback.callbackAgreed(true);
      }
      return false;
    }

    this.mAgreedCallback = callback;

   

    // 팝업 보이기
    AlertDialog.Builder alertd = new AlertDialog.Builder(this.mAct);

    alertd.setIcon(android.R.drawable.ic_dialog_alert);
    
    int title = mAct.getResources().getIdentifier("agree_title", "string", mAct.getPackageName());
    alertd.setTitle(title);
    
    // Unlike the title and button, which are looked up by name at runtime, the layout comes from
    // the generated R class.
    View view = LayoutInflater.from(mAct).inflate(R.layout.agreed_use, null);
    alertd.setView(view);
    // getIdentifier yields 0 when the name is missing, so "confirm_use" must exist in the package.
    int confirm_use = mAct.getResources().getIdentifier("confirm_use", "string", mAct.getPackageName());
    
    alertd.setPositiveButton(confirm_use, new DialogInterface.OnClickListener() {
      /*****************************************************************
       * 확인 버튼을 눌렀을 때 동의 처리
       *****************************************************************/
      public void onClick(DialogInterface dialog, int which) {
        setAgreed();
      }
    });

    // The key listener consumes Back, so this handles only other kinds of cancellation.
    alertd.setOnCancelListener(new DialogInterface.OnCancelListener() {
      public void onCancel(DialogInterface dialog) {
        setNotAgreed();
      }
    });

    alertd.setOnKeyListener(new DialogInterface.OnKeyListener() {
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
        // Search and Menu are swallowed while the dialog is open.
        case KeyEvent.KEYCODE_SEARCH:
        case KeyEvent.KEYCODE_MENU:
          break;

        case KeyEvent.KEYCODE_BACK:
          if (mDlgAgree != null) {
            mDlgAgree.dismiss();
          }
          setNotAgreed();
          break;

        // Other keys are not consumed and keep their default handling.
        default:
          ret = false;
        }
        return ret;
      }
    });

    // The dialog is stored before it is shown so the Back branch can dismiss it.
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
    // openAgreedDialog overwrites this value whenever it actually shows the dialog.
    this.mAgreedCallback = callback;
  }

  /**
   * 해당 사용 허용 여부 알려주는 메소드
   * 
   * @param act
   * @return boolean 
   */
  public static boolean checkAgreed(Activity act) {
    File file = act.getFileStreamPath(AGREED_FILE);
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
    // A new instance per call; the result is true when the dialog was shown.
    AgreedUseInfo info = new AgreedUseInfo(act);
    return info.openAgreedDialog(callback);
  }
}
