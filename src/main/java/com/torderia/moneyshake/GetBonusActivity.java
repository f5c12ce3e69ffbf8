/*
 * Screen that hosts a BonusFragment in R.id.content, with a back button that finishes it;
 * ResetProfileActivity opens it after a sign-up.
 */
package com.torderia.moneyshake;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.torderia.moneyshake.fragment.BonusFragment;

public class GetBonusActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_bonus);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		getFragmentManager().beginTransaction().replace(R.id.content, new BonusFragment()).commit();
	}
}
