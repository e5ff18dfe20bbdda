package com.thjhsoft.protocal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Replacement for the children-mode library's dialog that turns children mode on.
 */
public class ChildrenModeDialog extends DialogFragment {
	public interface IListener {
		void opened();

		void ignore();
	}

	private IListener listener;

	/** The message is shown in the dialog; null shows the default one. */
	public static ChildrenModeDialog newInstance(String message) {
		ChildrenModeDialog dlg = new ChildrenModeDialog();
		Bundle args = new Bundle();
		args.putString("message", message);
		dlg.setArguments(args);
		return dlg;
	}

	public void setListener(IListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String message = getArguments().getString("message");
		return new AlertDialog.Builder(getActivity())
				.setTitle("儿童模式")
				.setMessage(message != null ? message : "开启后，每天的使用时间有限制。")
				.setPositiveButton("开启", (dialog, which) -> {
					ChildrenModeUtils.getInstance().setChildrenMode(true);
					listener.opened();
				})
				.setNegativeButton("取消", (dialog, which) -> listener.ignore())
				.create();
	}
}
