/*
 * Callback that hands a decoded Bitmap back to its caller.
 */
package framework.util;

import android.graphics.Bitmap;

public interface ICallBack_Bitmap {
    public void OnCallBack(Bitmap b);
}
