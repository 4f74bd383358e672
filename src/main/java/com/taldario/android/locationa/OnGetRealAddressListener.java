package com.taldario.android.locationa;

/**
 * 取到真实地址的监听者 (LocationHandler 只保存它)
 */
public interface OnGetRealAddressListener {
}
