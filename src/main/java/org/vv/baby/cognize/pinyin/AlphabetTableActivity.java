/*
 * Screen that only sets the activity_alphabet_table layout and has no logic of its own.
 */
package org.vv.baby.cognize.pinyin;

import android.os.Bundle;

/**
 * Shows the pinyin table.
 */
public class AlphabetTableActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alphabet_table);
	}
}
