package com.thjhsoft.protocal;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.Scanner;

/**
 * Replacement for the library's agreement screen: the extra isAgreement picks the user agreement
 * (true) or the privacy policy (false), read from the app's assets.
 */
public class UserProtocolActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = getIntent().getBooleanExtra("isAgreement", false) ? "agreement.txt" : "privacy.txt";
		TextView tv = new TextView(this);
		try {
			Scanner scanner = new Scanner(getAssets().open("protocol/" + name), "UTF-8");
			tv.setText(scanner.useDelimiter("\\A").next());
			scanner.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(tv);
		setContentView(scrollView);
	}
}
