/*
 * Static helpers show non-cancelable alert dialogs with a fixed title and one or two buttons. When
 * the caller passes no listener, a button falls back to a handler that only dismisses the dialog.
 * Two Dialog subclasses close themselves when a finger lifts on a touch that reached the dialog
 * unhandled. MyDialog also drops the window title; MyTitleDialog keeps it.
 */
package com.calrilix.dahuo.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

/**
 * 对话框工具类
 */
public class DialogUtil {

    public interface SimpleClickListener {
        void onClick(String value);
    }

    /**
     * Builds a one-button notice; a non-null oncl replaces the dismiss-only default handler.
     */
    public static void showDialog(Activity mthis, String str, final DialogInterface.OnClickListener oncl) {// 提示对话框
        AlertDialog.Builder b = new AlertDialog.Builder(mthis)
                .setTitle("提示：")
                .setMessage(str);
        DialogInterface.OnClickListener li = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        if (oncl != null) {
            li = oncl;
        }
        // With cancelable off, the back key and outside taps can't close the dialog, so the button
        // is the only way out.
        b.setCancelable(false);
        b.setPositiveButton("确定", li).create();
        b.show();
    }

    /**
     * Two-button variant. A null label falls back to the built-in text and a null listener to
     * liPos, so both buttons may end up sharing the same dismiss-only handler.
     */
    public static void showUsuDialog(Activity mthis, String str, final String posstr, final String negstr,
                                     final DialogInterface.OnClickListener onclpos,
                                     final DialogInterface.OnClickListener onclneg) {// 提示对话框
        AlertDialog.Builder b = new AlertDialog.Builder(mthis)
                .setTitle("提示：")
                .setMessage(str);
        DialogInterface.OnClickListener liPos = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        b.setCancelable(false);
        b.setPositiveButton(posstr == null ? "确定" : posstr, onclpos == null ? liPos : onclpos);
        b.setNegativeButton(negstr == null ? "取消" : negstr, onclneg == null ? liPos : onclneg);
        b.create();
        b.show();
    }

    public interface OnCheckListSelectedListener {
        void onCheckListSelected(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * requestFeature must run before any content is set on the window, which is why every
     * constructor calls it right after super.
     */
    public static class MyDialog extends Dialog {
        protected MyDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        public MyDialog(Context context, int themeResId) {
            super(context, themeResId);
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        }

        public MyDialog(Context context) {
            super(context);
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        /**
         * Dialog.onTouchEvent only sees touches that no view inside the dialog consumed. ACTION_UP
         * on such a touch calls dismiss(), which ignores the cancelable flag.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                dismiss();
            }
            return super.onTouchEvent(event);
        }
    }

    /**
     * Same close-on-release behaviour as MyDialog, but the window title is left in place.
     */
    public static class MyTitleDialog extends Dialog {
        protected MyTitleDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);

        }

        public MyTitleDialog(Context context, int themeResId) {
            super(context, themeResId);


        }

        public MyTitleDialog(Context context) {
            super(context);

        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                dismiss();
            }
            return super.onTouchEvent(event);
        }
    }
}
