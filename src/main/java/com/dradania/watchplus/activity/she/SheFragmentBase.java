/*
 * Holds the behaviour shared by this screen group's fragments: slide-in and slide-out animations
 * for a write-setting button, result dialogs after a settings write, and file paths for the user's
 * background and trimming images. The show and hide animations share the mButtonAnimator field,
 * and each call cancels whatever that field holds before it builds its own animation, so the
 * newest call wins. All image files sit in one folder under the app's files directory, with
 * separate demo-mode file names, and the delete helpers resolve their paths through the same
 * getters. saveBitmap writes a bitmap as JPEG to any of these paths, creating the folder and the
 * file first when they are missing.
 */
package com.dradania.watchplus.activity.she;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CmnAlertDialogFragment;
import com.dradania.watchplus.activity.FragmentBase;
import com.dradania.watchplus.view.ObjectAnimatorBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sheen用のFragmentの基盤クラス
 */
public abstract class SheFragmentBase extends FragmentBase {

    /** Sheenバックグランド画像の保存フォルダ */
    public static final String SHEEN_BG_FOLDER_NAME = "sheen_bg";

    /** Animator */
    private Animator mButtonAnimator = null;

    /**
     * Removes a layout listener that onCreateView added to this fragment's view tree. Called from
     * onDestroyView, so that the window's observer does not keep the listener and the fragment.
     */
    protected void removeOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener aListener) {
        // getView returns null once the view has been torn down, and then there is no observer to
        // detach from.
        View view = getView();
        if (view != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(aListener);
        }
    }

    /**
     * 設定書き込みボタンを表示するアニメーションを開始する
     */
    protected void showWriteSettingButtonAnimation(View aButton) {
        // Moves the button from one button-height below its rest position back to offset 0. For a
        // 120 px button, translationY goes from 120 to 0.
        showWriteSettingButtonAnimationFromArea(aButton, aButton.getHeight(), 0);
    }

    /**
     * 設定書き込みボタンを表示するアニメーションを開始する
     *
     * @param aButton
     *            the write setting button view
     * @param aHiddenAreaViewHeight
     *            hidden area view height
     * @param aBottomOffset
     *            bottom offset
     */
    protected void showWriteSettingButtonAnimationFromArea(View aButton, float aHiddenAreaViewHeight, float aBottomOffset) {

        // The button starts moving at once and finishes 300 ms later; the hide variant below uses
        // the same timing.
        final long t_WaitTime = 0;
        final long t_AnimationTime = 300;

        showWriteSettingButtonAnimationFromArea(aButton, t_WaitTime, t_AnimationTime, aHiddenAreaViewHeight, aBottomOffset);
    }

    /**
     * 設定書き込みボタンを表示するアニメーションを開始する
     *
     * @param aButton
     *            the write setting button view
     */
    protected void showWriteSettingButtonAnimationFromArea(final View aButton, final long aWaitTime, final long aAnimationTime,
            float aHiddenAreaViewHeight, float aBottomOffset) {

        ObjectAnimatorBuilder.clearAnimatorWithoutRotation(aButton);

        // Cancelling runs the old animator's listeners, which also null this field. The new
        // animator is assigned only afterwards, so those callbacks cannot clear it.
        if (mButtonAnimator != null) {
            mButtonAnimator.cancel();
            mButtonAnimator = null;
        }

        // Enabled before the slide begins, so the button takes taps while it is still moving in.
        aButton.setEnabled(true);

        ObjectAnimatorBuilder t_Builder = new ObjectAnimatorBuilder(aButton);

        // With a positive duration, a zero-length first step puts the button at the hidden offset,
        // so the wait is spent out of sight rather than wherever the button last stood. With zero
        // duration this step is skipped.
        if (aAnimationTime > 0) {
            t_Builder.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR, aHiddenAreaViewHeight);
        }

        // After aWaitTime, eases out from the hidden offset to aBottomOffset over aAnimationTime.
        t_Builder.addTranslateYAnimation(aWaitTime, aAnimationTime, ObjectAnimatorBuilder.Easing.EASE_OUT, aHiddenAreaViewHeight, aBottomOffset);

        mButtonAnimator = t_Builder.build();
        mButtonAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is restored here because a finished hide animation leaves the button
                // INVISIBLE.
                aButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                mButtonAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                mButtonAnimator = null;
            }
        });
        mButtonAnimator.start();

    }

    /**
     * 設定書き込みボタンを非表示するアニメーションを開始する
     */
    protected void hideWriteSettingButtonAnimation(View aButton) {

        // Slides from rest down by the button's own height. For a 120 px button, translationY goes
        // from 0 to 120, which takes it fully out of its slot.
        final float t_AnimationTo = aButton.getHeight();

        hideWriteSettingButtonAnimationFromArea(aButton, 0, t_AnimationTo);
    }

    /**
     * 設定書き込みボタンを非表示するアニメーションを開始する
     *
     * @param aButton
     *            the write setting button view
     * @param aAnimationFrom
     *            animation start position
     * @param aAnimationTo
     *            animation end position
     */
    protected void hideWriteSettingButtonAnimationFromArea(View aButton, float aAnimationFrom, float aAnimationTo) {

        final long t_WaitTime = 0;
        final long t_AnimationTime = 300;

        hideWriteSettingButtonAnimationFromArea(aButton, t_WaitTime, t_AnimationTime, aAnimationFrom, aAnimationTo);
    }

    /**
     * 設定書き込みボタンを非表示するアニメーションを開始する
     *
     * @param aButton
     *            the write setting button view
     */
    protected void hideWriteSettingButtonAnimationFromArea(final View aButton, long aWaitTime, long aAnimationTime, float aAnimationFrom, float aAnimationTo) {

        ObjectAnimatorBuilder.clearAnimatorWithoutRotation(aButton);

        if (mButtonAnimator != null) {
            mButtonAnimator.cancel();
            mButtonAnimator = null;
        }

        // Disabled first, so taps during the 300 ms slide-out are ignored.
        aButton.setEnabled(false);

        ObjectAnimatorBuilder t_Builder = new ObjectAnimatorBuilder(aButton);
        // A single ease-in step from aAnimationFrom to aAnimationTo; unlike the show path there is
        // no zero-length jump first.
        t_Builder.addTranslateYAnimation(aWaitTime, aAnimationTime, ObjectAnimatorBuilder.Easing.EASE_IN, aAnimationFrom, aAnimationTo);

        mButtonAnimator = t_Builder.build();
        mButtonAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The button is hidden only after the slide finishes. On Android a cancelled
                // animator also reaches onAnimationEnd, so a hide cut short by a show still runs
                // this line, and the show's start callback then makes the button visible again.
                aButton.setVisibility(View.INVISIBLE);

                mButtonAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                mButtonAnimator = null;
            }
        });
        mButtonAnimator.start();

    }

    /**
     * 設定書き込みエラーのダイアログを表示する
     *
     * @param aError
     *            error code
     * @param aRequestCode
     *            request code
     */
    protected void showWriteErrorDialog(int aError, int aRequestCode) {

        // Returns without showing any dialog when isStart() reports false.
        if (isStart() == false) {
            return;
        }

        int t_MessageId;

        // エラーが発生した場合のダイアログを出す
        switch (aError) {
            // Codes 130 and 241 show the waiting message. Every other code, 0 included, shows the
            // generic failure message.
            case 130:
            case 241:
                t_MessageId = R.string.waiting;
                break;

            default:
                t_MessageId = R.string.failed_to_setting;
                break;
        }

        // The request code goes to the dialog unchanged, so the caller can match the result to
        // this dialog.
        new CmnAlertDialogFragment.Builder(this)
                .setMessage(t_MessageId)
                .show(aRequestCode);

    }

    /**
     * 設定書き込み成功のダイアログを表示する
     *
     * @param aRequestCode
     *            request code
     */
    protected void showWriteSuccessDialog(int aRequestCode) {

        if (isStart() == false) {
            return;
        }

        new CmnAlertDialogFragment.Builder(this)
                .setMessage(R.string.success_to_setting)
                .show(aRequestCode);
    }

    /**
     * SheMainActivityを取得
     */
    protected SheMainActivity getSheMainActivity() {
        // The cast throws ClassCastException if a different activity hosts the fragment; before
        // attach, getActivity() gives null and so does this method.
        return (SheMainActivity)getActivity();
    }

    /**
     * ユーザーが設定したバックグラウンド画像を取得
     * 
     * @param aDemoMode 一時的なデーターか
     */
    public static File getUserBackgroundImageFile(Context aContext, boolean aDemoMode) {

        // Demo mode uses a file of its own, so demo data never shares a path with the saved image.
        if (aDemoMode) {
            return getUserBackgroundImageFileForDemoMode(aContext);
        } else {
            return getUserBackgroundImageFileForNonDemoMode(aContext);
        }
    }

    /**
     * ユーザーが設定したバックグラウンド画像を取得
     */
    public static File getUserBackgroundImageFileForNonDemoMode(Context aContext) {
    	
        // Only builds the path: neither the folder nor the file is created here, since saveBitmap
        // does that when writing.
        File cacheDir = new File(aContext.getFilesDir(), SHEEN_BG_FOLDER_NAME);
        File cacheFile = new File(cacheDir, "user_bg_image.jpg");
        return cacheFile;
    }
    
    /**
     * ユーザーが設定したバックグラウンド画像を取得
     */
    public static File getUserBackgroundImageFileForDemoMode(Context aContext) {
    	
        File cacheDir = new File(aContext.getFilesDir(), SHEEN_BG_FOLDER_NAME);
        File cacheFile = new File(cacheDir, "user_bg_image_demo.jpg");
        return cacheFile;
    }
    

    /**
     * 設定したバックグラウンド画像を削除
     * @return 成功した場合はtrue
     */
    public static boolean deleteUserBackgroundImage(Context aContext, boolean aDemoMode) {

        // A missing file counts as success, so the result is false only when an existing regular
        // file fails to delete. A directory at that path is left in place and also yields true.
        File bgImageFile = getUserBackgroundImageFile(aContext, aDemoMode);
        boolean ret = true;
        if (bgImageFile.isFile()) {
            ret = bgImageFile.delete();
        }
        return ret;
    }
    
    /**
     * 設定したバックグラウンド画像を削除
     * @return 成功した場合はtrue
     */
    public static boolean deleteUserBackgroundImageForDemoMode(Context aContext) {
    	
    	// Gives the same result as deleteUserBackgroundImage(aContext, true).
    	File bgImageFile = getUserBackgroundImageFileForDemoMode(aContext);
        boolean ret = true;
        if (bgImageFile.isFile()) {
            ret = bgImageFile.delete();
        }
        return ret;
    }

    /**
     * ユーザーが設定を始めたバックグラウンド画像を取得
     * 
     * @param aDemoMode 一時的なデーターか
     */
    protected static File getUserTrimmingImageFile(Context aContext, boolean aDemoMode) {

        // Same choice as for the background image, but this method is protected while its two
        // targets are public.
        if (aDemoMode) {
            return getUserTrimmingImageFileForDemoMode(aContext);
        } else {
            return getUserTrimmingImageFileForNonDemoMode(aContext);
        }
    }

    /**
     * ユーザーが設定を始めたバックグラウンド画像を取得
     */
    public static File getUserTrimmingImageFileForNonDemoMode(Context aContext) {

        // Same folder as the background image with another file name; no delete helper removes the
        // folder itself.
        File cacheDir = new File(aContext.getFilesDir(), SHEEN_BG_FOLDER_NAME);
        File cacheFile = new File(cacheDir, "user_trimming_image.jpg");
        return cacheFile;
    }

    /**
     * ユーザーが設定を始めたバックグラウンド画像を取得
     */
    public static File getUserTrimmingImageFileForDemoMode(Context aContext) {

        File cacheDir = new File(aContext.getFilesDir(), SHEEN_BG_FOLDER_NAME);
        File cacheFile = new File(cacheDir, "user_trimming_image_demo.jpg");
        return cacheFile;
    }


    /**
     * ユーザーが設定を始めたバックグラウンド画像を削除
     * @return 成功した場合はtrue
     */
    public static boolean deleteUserTrimmingImage(Context aContext, boolean aDemoMode) {

        // As with the background image, a missing file returns true.
        File bgImageFile = getUserTrimmingImageFile(aContext, aDemoMode);
        boolean ret = true;
        if (bgImageFile.isFile()) {
            ret = bgImageFile.delete();
        }
        return ret;
    }

    /**
     * ユーザーが設定を始めたバックグラウンド画像を削除
     * @return 成功した場合はtrue
     */
    public static boolean deleteUserTrimmingImageForDemoMode(Context aContext) {

        // Gives the same result as deleteUserTrimmingImage(aContext, true).
        File bgImageFile = getUserTrimmingImageFileForDemoMode(aContext);
        boolean ret = true;
        if (bgImageFile.isFile()) {
            ret = bgImageFile.delete();
        }
        return ret;
    }


    /**
     * bitmapをFileに保存する。
     * @param aFile 保存先
     * @param aBitmap 保存するbitmap
     * @return true/false
     */
    public boolean saveBitmap(File aFile, Bitmap aBitmap) {
        boolean ret = false;
        // 画像保存
        FileOutputStream out = null;
        try {
            if (! aFile.exists()) {
                // The folder is created only when it is not already a directory. A failure is only
                // logged: the FileOutputStream below then throws FileNotFoundException, an
                // IOException, and the method returns false.
                if((! aFile.getParentFile().isDirectory()) && (! aFile.getParentFile().mkdirs())) {
                    Log.e(Log.Tag.OTHER, "saveBitmap() mkdirs() failed. aFile=" + aFile.getCanonicalPath());
                }
                // A false result here is only logged; whether the stream below opens decides
                // success.
                if(!aFile.createNewFile()) {
                    Log.e(Log.Tag.OTHER, "saveBitmap() createNewFile() failed. aFile=" + aFile.getCanonicalPath());
                }
            }

            out = new FileOutputStream(aFile);
            aBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // ret becomes true once the stream opens and compress returns without throwing. The
            // boolean that compress returns does not feed into ret.
            ret = true;

        } catch (IOException e) {
            Log.e(Log.Tag.OTHER, "saveBitmap()", e);

        } finally {
            // The stream is closed in finally, so it is released on the error path too. A failure
            // to close is only a warning and leaves ret as it was.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.w(Log.Tag.OTHER, "saveBitmap()", e);
            }
        }

        return ret;
    }
}
