/*
 * Maps a navigation button's resource ID to a newly created fragment for that tab.
 */
package com.torderia.moneyshake.fragment;

import android.app.Fragment;

import com.torderia.moneyshake.R;

public class FragmentFactory {

	//创建Fragment，通过对应的按钮资源id，
	//获取不同的Fragment
	public static Fragment getInstanceByIndex(int rId){
		Fragment fragment = null;
		switch(rId){
		case R.id.main:
			fragment = new MainFragment();
			break;
		case R.id.power:
			fragment = new PowerFragment();

			break;
		case R.id.shop:
			fragment = new ShopFragment();

			break;
		case R.id.personal:
			fragment = new PersonalFragment();

			break;		
		}
		// Any other ID leaves the fragment null, so callers receive null.
		return fragment;
	}
	
}
