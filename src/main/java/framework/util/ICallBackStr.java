/*
 * Callback that hands back the EditText holding the user's input.
 */
package framework.util;

import android.widget.EditText;

public interface ICallBackStr {
    // input text
    public void OnCallBack(EditText edit);
}
