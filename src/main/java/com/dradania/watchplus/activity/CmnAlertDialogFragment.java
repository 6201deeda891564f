/*
 * Shows a message dialog from a custom layout and reports on dismissal whether OK was pressed. Two
 * builders fill an argument Bundle and show the dialog. Builder targets a FragmentBase and passes
 * the request code as the target request code. BuilderForActivity stores the code in the arguments
 * for an activity that implements IDismissListenerForActivity. With a fragment target, the dialog
 * dismisses itself when that fragment stops. A negative code, which the no-argument show methods
 * use, means no callback is sent.
 */
package com.dradania.watchplus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradania.watchplus.R;

public class CmnAlertDialogFragment extends DialogFragment {
	private static final String TAG = CmnAlertDialogFragment.class.getSimpleName();

	private static final String TITLE = "title";
	private static final String MESSAGE = "message";
	private static final String POSITIVE_BUTTON_TITLE = "positive_button_title";
	private static final String HAS_NEGATIVE_BUTTON = "has_negative_button";
	private static final String REQUEST_CODE_FOR_ACTIVITY = "request_code_for_activity";

	/**
	 * FragmentBase that holds the stop listener; set in onCreateDialog and cleared in onDismiss.
	 */
	private FragmentBase mTarget = null;
	/**
	 * Only the OK button sets this, so a cancel tap, a back press or a dismissal on stop reports
	 * false.
	 */
	private boolean mPressOK = false;

	private FragmentBase.IOnFragmentStopListener mOnFragmentStopListener = new FragmentBase.IOnFragmentStopListener() {
		@Override
		public void onFragmentStop() {
			// Dismisses even when state loss is allowed, since the target may stop after its state
			// is saved.
			dismissAllowingStateLoss();
		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// If onCreateDialog runs again, the earlier registration is dropped first so the listener
		// is not added twice.
		if (mTarget != null) {
			mTarget.removeOnFragmentStopListener(mOnFragmentStopListener);
			mTarget = null;
		}

		Fragment targetFragment = getTargetFragment();
		if (targetFragment instanceof FragmentBase) {
			mTarget = (FragmentBase) targetFragment;
			mTarget.addOnFragmentStopListener(mOnFragmentStopListener);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog_theme);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_alart, null);

		final Bundle args = getArguments();

		// Missing arguments give a null title, which hides the title row, and an empty message.
		final String title = args != null ? args.getString(TITLE) : null;

		final String message = args == null ? "" : args.getString(MESSAGE);

		final String buttonTitle = args == null ? "" : args.getString(POSITIVE_BUTTON_TITLE);

		final boolean hasNegativeButton = args != null && args.getBoolean(HAS_NEGATIVE_BUTTON);

		if (title == null) {
			view.findViewById(R.id.layout_title).setVisibility(View.GONE);
		} else {
			TextView textTitle = (TextView) view.findViewById(R.id.text_title);
			textTitle.setText(title);
		}

		TextView textMessage = (TextView) view.findViewById(R.id.text_message);
		textMessage.setText(message);

		Button buttonOk = (Button) view.findViewById(R.id.button_ok);
		// A null button title, including one that was never set, falls back to the OK string.
		if (buttonTitle == null) {
			buttonOk.setText(R.string.ok);
		} else {
			buttonOk.setText(buttonTitle);
		}
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPressOK = true;
				dismiss();
			}
		});

		// Without the flag the cancel button is hidden, so OK is the only button.
		if (hasNegativeButton) {
			View buttonCancel = view.findViewById(R.id.button_cancel);
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		} else {
			view.findViewById(R.id.button_cancel).setVisibility(View.GONE);
		}

		builder.setView(view);
		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Dismissing explicitly makes a back press or an outside tap end in onDismiss with pressOk
		// false.
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (mTarget != null) {
			mTarget.removeOnFragmentStopListener(mOnFragmentStopListener);

			// Builder.show() sets -1 here, so only show(int) triggers the callback; the target is
			// then cleared so the dialog does not report again.
			int requestCode = getTargetRequestCode();
			if (requestCode >= 0) {
				mTarget.onDismissDialog(requestCode, mPressOK);
				setTargetFragment(null, 0);
			}
			mTarget = null;
		}

		// Only BuilderForActivity.show(int) puts this key, so fragment-built dialogs read the -1
		// default. Both builders always set arguments, so getArguments is non-null here.
		final int requestCode = getArguments().getInt(REQUEST_CODE_FOR_ACTIVITY, -1);
		if (requestCode >= 0) {
			Activity activity = getActivity();
			if (activity instanceof IDismissListenerForActivity) {
				((IDismissListenerForActivity)activity).onDismissDialog(requestCode, mPressOK);
			}
		}
	}

	/**
	 * アクティビティ中のダイアログ終了を検知するインターフェース.
	 * {@link BuilderForActivity#show(int)}のメソッド引数がrequestCodeとなる.
	 */
	public interface IDismissListenerForActivity {
		void onDismissDialog(int requestCode, boolean pressOk);
	}

	/**
	 * {@link BuilderForActivity#show(int)}を使用し表示したダイアログのリスナ登録が可能である.
	 * {@link IDismissListenerForActivity}を参照
	 */
	public static class BuilderForActivity {
		/**
		 * The Activity supplies strings and the fragment manager; no target fragment is set, so
		 * fragment callbacks never run for these dialogs.
		 */
		private final Activity mActivity;
		private final Bundle mArgs = new Bundle();
		/**
		 * The default tag is the class's simple name; show returns the tag so callers can find the
		 * dialog later.
		 */
		private String mTag = TAG;

		public BuilderForActivity(Activity activity) {
			mActivity = activity;
		}

		public BuilderForActivity setTitle(int resId) {
			return setTitle(mActivity.getString(resId));
		}
		public BuilderForActivity setTitle(String title) {
			mArgs.putString(TITLE, title);
			return this;
		}
		public BuilderForActivity setMessage(int resId) {
			return setMessage(mActivity.getString(resId));
		}
		public BuilderForActivity setMessage(String message) {
			mArgs.putString(MESSAGE, message);
			return this;
		}

		public BuilderForActivity setNegativeButton(boolean hasNegativeButton) {
			mArgs.putBoolean(HAS_NEGATIVE_BUTTON, hasNegativeButton);
			return this;
		}

		public BuilderForActivity setTag(String tag) {
			mTag = tag;
			return this;
		}

		public String show() {
			CmnAlertDialogFragment dialog = new CmnAlertDialogFragment();
			dialog.setArguments(mArgs);
			dialog.show(mActivity.getFragmentManager(), mTag);
			return mTag;
		}

		public String show(int requestCoe) {
			// Negative codes are rejected because onDismiss treats them as a request for no
			// callback.
			if (requestCoe < 0) {
				throw new IllegalArgumentException("request-code is need ( >= 0 )."
						+ " code=" + requestCoe);
			}

			CmnAlertDialogFragment dialog = new CmnAlertDialogFragment();

			mArgs.putInt(REQUEST_CODE_FOR_ACTIVITY, requestCoe);
			dialog.setArguments(mArgs);
			dialog.show(mActivity.getFragmentManager(), mTag);
			return mTag;
		}
	}

	public static class Builder {
		private final FragmentBase mFragment;
		private final Bundle mArgs = new Bundle();
		private String mTag = TAG;

		public Builder(FragmentBase fragment) {
			mFragment = fragment;
		}

		public Builder setTitle(int resId) {
			return setTitle(mFragment.getString(resId));
		}
		public Builder setTitle(String title) {
			mArgs.putString(TITLE, title);
			return this;
		}
		public Builder setMessage(int resId) {
			return setMessage(mFragment.getString(resId));
		}
		public Builder setMessage(String message) {
			mArgs.putString(MESSAGE, message);
			return this;
		}
		public Builder setPositiveButtonTitle(int resId) {
			return setPositiveButtonTitle(mFragment.getString(resId));
		}
		public Builder setPositiveButtonTitle(String buttonTitle) {
			mArgs.putString(POSITIVE_BUTTON_TITLE, buttonTitle);
			return this;
		}

		public Builder setNegativeButton(boolean hasNegativeButton) {
			mArgs.putBoolean(HAS_NEGATIVE_BUTTON, hasNegativeButton);
			return this;
		}

		public Builder setTag(String tag) {
			mTag = tag;
			return this;
		}

		public String show() {
			CmnAlertDialogFragment dialog = new CmnAlertDialogFragment();
			// Target request code -1 keeps the fragment stop listener but suppresses
			// onDismissDialog.
			dialog.setTargetFragment(mFragment, -1);
			dialog.setArguments(mArgs);
			dialog.show(mFragment.getFragmentManager(), mTag);

			return mTag;
		}

		public String show(int requestCode) {
			if (requestCode < 0) {
				throw new IllegalArgumentException("request-code is need ( >= 0 )."
						+ " code=" + requestCode);
			}

			CmnAlertDialogFragment dialog = new CmnAlertDialogFragment();
			dialog.setTargetFragment(mFragment, requestCode);
			dialog.setArguments(mArgs);
			dialog.show(mFragment.getFragmentManager(), mTag);

			return mTag;
		}
	}
}
