package com.thjhsoft.protocal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Replacement for the children-mode library's dialog shown when today's time is used up.
 */
public class ChildrenModeTimeoutDialog extends DialogFragment {
	public interface IListener {
		void closed();

		void delayed();

		void quit();
	}

	private IListener listener;

	public static ChildrenModeTimeoutDialog newInstance() {
		return new ChildrenModeTimeoutDialog();
	}

	public void setListener(IListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle("儿童模式")
				.setMessage("今天的使用时间已经用完了。")
				.setPositiveButton("关闭儿童模式", (dialog, which) -> {
					ChildrenModeUtils.getInstance().setChildrenMode(false);
					listener.closed();
				})
				.setNeutralButton("延时", (dialog, which) -> {
					ChildrenModeUtils.getInstance().restartUsingTime();
					listener.delayed();
				})
				.setNegativeButton("退出", (dialog, which) -> listener.quit())
				.create();
	}
}
