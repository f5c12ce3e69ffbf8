/*
 * Base for tab fragments; each must supply initContent returning a String.
 */
package com.torderia.moneyshake.fragment;

import android.app.Fragment;

public abstract class BaseFragment extends Fragment {
	public abstract String initContent();
}
