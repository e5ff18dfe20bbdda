/*
 * Shows an info screen with two protocol pages, a children-mode switch and an about text. Both
 * buttons open the same protocol activity and are told apart only by the isAgreement extra. The
 * switch starts from the stored mode in ChildrenModeUtils and hands every change to a dialog,
 * whose callbacks set its final state. The about text comes from a raw resource, with the version
 * name appended.
 */
package org.vv.baby.cognize.pinyin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.thjhsoft.protocal.ChildrenModeCloseDialog;
import com.thjhsoft.protocal.ChildrenModeDialog;
import com.thjhsoft.protocal.ChildrenModeUtils;
import com.thjhsoft.protocal.UserProtocolActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class InfoMenuActivity extends BaseActivity {
	Switch switchChildMode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_menu);
		
		findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InfoMenuActivity.this, UserProtocolActivity.class);
				intent.putExtra("isAgreement", true);
				startActivity(intent);
			}
			
		});
		findViewById(R.id.btn_safe).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InfoMenuActivity.this, UserProtocolActivity.class);
				intent.putExtra("isAgreement", false);
				startActivity(intent);	
			}
			
		});
		switchChildMode = findViewById(R.id.switch_child_mode);
		// The initial state comes from the stored mode, not from any state the switch kept itself.
		switchChildMode.setChecked(ChildrenModeUtils.getInstance().isChildrenMode());
		// A Switch has already toggled itself when onClick runs, so its checked state is not read
		// here: the current mode picks the dialog and the dialog's callbacks set the switch to the
		// outcome.
		switchChildMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ChildrenModeUtils.getInstance().isChildrenMode()){
					ChildrenModeCloseDialog dlg = ChildrenModeCloseDialog.newInstance();
					// Made non-cancelable; closed leaves the switch off and ignore turns it back
					// on.
					dlg.setCancelable(false);
					dlg.setListener(new ChildrenModeCloseDialog.IListener() {
						@Override
						public void closed() {
							switchChildMode.setChecked(false);
						}
						@Override
						public void ignore() {
							switchChildMode.setChecked(true);
						}	
					});
					dlg.show(getSupportFragmentManager(), "childrenModeCloseDialog");
				}else{
					// In the opening dialog, opened leaves the switch on and ignore turns it back
					// off.
					ChildrenModeDialog dlg = ChildrenModeDialog.newInstance(null);
					dlg.setCancelable(false);
					dlg.setListener(new ChildrenModeDialog.IListener() {
						@Override
						public void opened() {
							switchChildMode.setChecked(true);
						}

						@Override
						public void ignore() {
							switchChildMode.setChecked(false);
						}
					});
					dlg.show(getSupportFragmentManager(), "childrenModeDialog");
				}			
			}
		});
		TextView tvInfo = findViewById(R.id.tv_info);
		// readAbout ends every line with a separator, so the version name starts on a line of its
		// own after the text.
		tvInfo.setText(readAbout(R.raw.about)+BuildConfig.VERSION_NAME);
	}
	
	/**
	 * Reads the raw resource as UTF-8 line by line. On an IOException it returns whatever was read
	 * so far, which may be empty, and finally closes the reader whether or not reading failed.
	 */
	private String readAbout(int resid){
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(
				    new InputStreamReader(getResources().openRawResource(resid),"utf-8"));
			String s;
			while ((s = reader.readLine()) != null) {
			    sb.append(s).append(System.getProperty("line.separator"));
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}finally{
			if(reader!=null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
		
}
