/*
 * Shows the favourite-shops variant by setting isCook before the base onCreate reads it.
 */
package com.calrilix.dahuo;

import android.os.Bundle;

/**我收藏的小铺*/
public class CooksBuyedList_CookAct extends CooksBuyedListAct {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isCook = true;
		super.onCreate(savedInstanceState);
	}

}
