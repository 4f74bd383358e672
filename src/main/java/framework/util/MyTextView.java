/*
 * A TextView subclass whose three constructors match TextView's and each call the private inti
 * hook with the context after super.
 */
package framework.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
		inti(context);
	}

	public MyTextView(Context context, AttributeSet as) {
		super(context, as);
		inti(context);
	}

	public MyTextView(Context context, AttributeSet as, int defStyle) {
		super(context, as, defStyle);
		inti(context);
	}

	private void inti(Context mthis) {

	}

}
