/*
 * A dialog fragment showing a message, given as a resource ID or a string, with OK and an optional
 * Cancel button. Arguments travel in a Bundle so they survive recreation. A host activity that
 * implements ICallback hears about OK; one that implements IDismissListener hears about closings
 * other than OK. Each callback gets the dialog number, so one activity can tell several dialogs
 * apart. Every instance uses the same tag, so show first dismisses any visible instance.
 */
package com.dradania.watchplus.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dradania.watchplus.R;

public class AlertDialogFragment extends DialogFragment
{
    private static final String TAG = AlertDialogFragment.class.getSimpleName();
    private static final String MESSAGE_ID = "message_id";
    private static final String MESSAGE_STR = "message_str";
    private static final String HAS_NEGATIVE_BUTTON = "has_negative_button";
    private static final String DIALOG_NUMBER = "dialog_number";

    /**
     * Bound to the host activity in onAttach; null if the activity does not implement ICallback.
     */
    private ICallback mCallback = null;

    /**
     * Cleared when OK is pressed or after one report, so onDismiss reports at most once and never
     * after OK.
     */
    private IDismissListener mDismissListener = null;

    /**
     * The platform needs a public empty constructor to recreate the fragment; state comes only
     * from the arguments.
     */
    public AlertDialogFragment()
    {
        // nothing todo
    }

    public static AlertDialogFragment newInstance(int messageId, boolean hasNegativeButton, int dialogNumber)
    {
        AlertDialogFragment frag = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt(MESSAGE_ID, messageId);
        args.putBoolean(HAS_NEGATIVE_BUTTON, hasNegativeButton);
        args.putInt(DIALOG_NUMBER, dialogNumber);
        frag.setArguments(args);
        return frag;
    }

    public static AlertDialogFragment newInstance(String message, boolean hasNegativeButton, int dialogNumber)
    {
        AlertDialogFragment frag = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE_STR, message);
        args.putBoolean(HAS_NEGATIVE_BUTTON, hasNegativeButton);
        args.putInt(DIALOG_NUMBER, dialogNumber);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof ICallback) {
            mCallback = (ICallback) activity;
        }
        else {
            mCallback = null;
        }

        if (activity instanceof IDismissListener) {
            mDismissListener = (IDismissListener) activity;
        }
        else {
            mDismissListener = null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        boolean aHasNegativeButton = false;
        final Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt gives 0 for a missing key, so 0 means "use the string". With neither
            // set, the dialog has no message.
            int aMessageId = args.getInt(MESSAGE_ID);
            if (aMessageId != 0) {
                builder.setMessage(aMessageId);
            }
            else {
                String aMessageStr = args.getString(MESSAGE_STR);
                if (aMessageStr != null) {
                    builder.setMessage(aMessageStr);
                }
            }
            aHasNegativeButton = args.getBoolean(HAS_NEGATIVE_BUTTON);
        }

        // Example: a fragment created without arguments reports dialog number 0.
        final int dialogNumber = args != null ? args.getInt(DIALOG_NUMBER) : 0;

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (mCallback != null) {
                    mCallback.onClickPositiveButton(dialogNumber);
                }
                // Clears the dismiss listener so the dismissal caused by OK is not reported a
                // second time through onDismiss.
                mDismissListener = null;
                AlertDialogFragment.this.dismiss();
            }
        });

        if (aHasNegativeButton == true) {
            // Cancel only dismisses and leaves the listener set, so onDismiss reports this
            // closing.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    AlertDialogFragment.this.dismiss();
                }
            });
        }

        return builder.create();
    }

    @Override
    @Deprecated
    public final void show(FragmentManager manager, String tag)
    {
        show(manager);
    }

    public void show(FragmentManager manager)
    {
        // Only an old instance whose dialog is currently showing is dismissed; a hidden one is
        // left as it is.
        deleteDialogFragment(manager);
        super.show(manager, TAG);
    }

    public static void deleteDialogFragment(FragmentManager manager)
    {
        AlertDialogFragment oldFragment = (AlertDialogFragment)manager.findFragmentByTag(TAG);
        if (oldFragment == null) return;
        Dialog dialog = oldFragment.getDialog();
        if (dialog == null) return;
        if (dialog.isShowing() == false) return;
        oldFragment.dismiss();
    }

    @Override
    public void onDestroyView()
    {
        Activity activity = getActivity();
        if (activity != null && activity.isChangingConfigurations()) {
            // The dialog is restored after recreation, so this dismissal is not reported.
            mDismissListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if (mDismissListener != null) {
            Bundle args = getArguments();
            int dialogNumber = args == null ? 0 : args.getInt(DIALOG_NUMBER);
            mDismissListener.onDismiss(dialogNumber);
            mDismissListener = null;
        }
    }

    public interface ICallback
    {
        public void onClickPositiveButton(int dialogNumber);
    }

    public interface IDismissListener
    {
        public void onDismiss(int dialogNumber);
    }
}
