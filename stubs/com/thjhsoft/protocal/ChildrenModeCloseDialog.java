package com.thjhsoft.protocal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Replacement for the children-mode library's dialog that turns children mode off.
 */
public class ChildrenModeCloseDialog extends DialogFragment {
	public interface IListener {
		void closed();

		void ignore();
	}

	private IListener listener;

	public static ChildrenModeCloseDialog newInstance() {
		return new ChildrenModeCloseDialog();
	}

	public void setListener(IListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle("儿童模式")
				.setMessage("要关闭儿童模式吗？")
				.setPositiveButton("关闭", (dialog, which) -> {
					ChildrenModeUtils.getInstance().setChildrenMode(false);
					listener.closed();
				})
				.setNegativeButton("取消", (dialog, which) -> listener.ignore())
				.create();
	}
}
