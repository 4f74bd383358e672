/*
 * A LinearLayout holding five child views with ids star1 to star5 acts as a rating bar. After
 * inflation it looks the children up and wires one shared click handler. Tapping star n selects
 * stars 1 to n, stores n and reports it to the listener; star1 instead toggles between 1 and 0.
 * setSelector and setStar store a configuration callback in finishInitListener and run it at once.
 * If the children have not been looked up yet, that first run fails and is swallowed, and init
 * replays the callback. setStar shows a fixed rating and makes the stars unclickable.
 */
package com.calrilix.dahuo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrilix.dahuo.R;

public class StarGroupView extends LinearLayout {

    /**
     * Holds the most recent configuration from setSelector or setStar, so init can apply it again
     * once the star views exist.
     */
    OnFinishInitListener finishInitListener;
    /**
     * Toggle state of star1 alone. Taps on stars 2 to 5 leave it unchanged, and setStar sets it
     * only for num 1.
     */
    boolean star1Selected = false;

    OnStarSelectedListener onStarSelectedListener;

    private View star1, star2, star3, star4, star5;
    /**
     * Last rating chosen by tapping, from 0 to 5, and returned by getSelectNum. setStar does not
     * change it.
     */
    private int selected=0;

    public StarGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only once inflation has finished, so the lookup is done here. A missing
        // star id leaves a null field, and init then throws NullPointerException.
        super.onFinishInflate();
        init();
    }

    public void init() {
        star1 = findViewById(R.id.star1);
        star2 = findViewById(R.id.star2);
        star3 = findViewById(R.id.star3);
        star4 = findViewById(R.id.star4);
        star5 = findViewById(R.id.star5);

        star1.setOnClickListener(listener);
        star2.setOnClickListener(listener);
        star3.setOnClickListener(listener);
        star4.setOnClickListener(listener);
        star5.setOnClickListener(listener);
        // Listeners are attached before the stored configuration runs. setOnClickListener makes a
        // view clickable again, so this order lets setStar's setClickable(false) take effect.
        if (null!=finishInitListener){
            finishInitListener.onFinishInit();
        }

    }

    public int getSelectNum(){
        return selected;
    }

    public void setOnStarSelectedListener(OnStarSelectedListener onStarSelectedListener) {
        this.onStarSelectedListener = onStarSelectedListener;
    }

    OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: in a fresh view, tapping star1 selects it and reports 1. Tapping it again
            // clears it and reports 0. Either way stars 2 to 5 are cleared.
            if (v == star1) {
                star1.setSelected(!star1Selected);
                star1Selected = !star1Selected;

                star2.setSelected(false);
                star3.setSelected(false);
                star4.setSelected(false);
                star5.setSelected(false);
                if (star1Selected){
                    selected=1;
                }else {
                    selected = 0;
                }
                if (onStarSelectedListener != null){
                    if (star1Selected) {
                        onStarSelectedListener.onStarSelected(1);
                    } else {
                        onStarSelectedListener.onStarSelected(0);
                    }
                }
            } else if (v == star2) {
                // Stars 2 to 5 always select themselves and every lower star. After star1 has been
                // toggled on, tapping star3 and then star1 gives 0, not 1, because star1Selected
                // is still true.
                star1.setSelected(true);
                star2.setSelected(true);
                star3.setSelected(false);
                star4.setSelected(false);
                star5.setSelected(false);
                selected=2;
                if (onStarSelectedListener != null){
                    onStarSelectedListener.onStarSelected(2);
                }
            } else if (v == star3) {
                star1.setSelected(true);
                star2.setSelected(true);
                star3.setSelected(true);
                star4.setSelected(false);
                star5.setSelected(false);
                selected=3;
                if (onStarSelectedListener != null) {
                    onStarSelectedListener.onStarSelected(3);
                }
            } else if (v == star4) {
                star1.setSelected(true);
                star2.setSelected(true);
                star3.setSelected(true);
                star4.setSelected(true);
                star5.setSelected(false);
                selected=4;
                if (onStarSelectedListener != null) {
                    onStarSelectedListener.onStarSelected(4);
                }
            } else if (v == star5) {
                star1.setSelected(true);
                star2.setSelected(true);
                star3.setSelected(true);
                star4.setSelected(true);
                star5.setSelected(true);
                selected=5;
                if (onStarSelectedListener != null){
                    onStarSelectedListener.onStarSelected(5);
                }
            }
        }
    };

    /**
     * Restyles all five stars. A resId of 0 keeps the current images and a sizeWH of 0 keeps the
     * current sizes.
     */
    public void setSelector(final int resId, final int sizeWH) {
        try {
            finishInitListener = new OnFinishInitListener() {
                @Override
                public void onFinishInit() {
                    if (resId != 0) {
                        ((ImageView) star1).setImageResource(resId);
                        ((ImageView) star2).setImageResource(resId);
                        ((ImageView) star3).setImageResource(resId);
                        ((ImageView) star4).setImageResource(resId);
                        ((ImageView) star5).setImageResource(resId);

                    }
                    if (sizeWH != 0) {
                        setSize(star1,sizeWH);
                        setSize(star2,sizeWH);
                        setSize(star3,sizeWH);
                        setSize(star4,sizeWH);
                        setSize(star5,sizeWH);
                    }
                }
            };
            // Runs immediately. Before inflation the star fields are null, so the cast or call
            // throws. The catch prints the error, and init later runs the same stored listener.
            finishInitListener.onFinishInit();

        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Shows a fixed rating of num stars with optional restyling, using the same 0-means-unchanged
     * rule as setSelector.
     */
    public void setStar(final int num,final int resId, final int sizeWH) {
        try {
            finishInitListener = new OnFinishInitListener() {
                @Override
                public void onFinishInit() {
                    if (resId != 0) {
                        ((ImageView) star1).setImageResource(resId);
                        ((ImageView) star2).setImageResource(resId);
                        ((ImageView) star3).setImageResource(resId);
                        ((ImageView) star4).setImageResource(resId);
                        ((ImageView) star5).setImageResource(resId);

                    }
                    if (sizeWH != 0) {
                        setSize(star1,sizeWH);
                        setSize(star2,sizeWH);
                        setSize(star3,sizeWH);
                        setSize(star4,sizeWH);
                        setSize(star5,sizeWH);
                    }
                    // Stops taps from changing the shown rating.
                    star1.setClickable(false);
                    star2.setClickable(false);
                    star3.setClickable(false);
                    star4.setClickable(false);
                    star5.setClickable(false);
                    // A num outside 1 to 5 matches no case, so the stars keep whatever selection
                    // they already had but stay unclickable.
                    switch (num){
                        case 1:{
                            star1.setSelected(true);
                            star1Selected = true;
                            star2.setSelected(false);
                            star3.setSelected(false);
                            star4.setSelected(false);
                            star5.setSelected(false);
                        }break;
                        case 2:{
                            star1.setSelected(true);
                            star2.setSelected(true);
                            star3.setSelected(false);
                            star4.setSelected(false);
                            star5.setSelected(false);
                        }break;
                        case 3:{
                            star1.setSelected(true);
                            star2.setSelected(true);
                            star3.setSelected(true);
                            star4.setSelected(false);
                            star5.setSelected(false);
                        }break;
                        case 4:{
                            star1.setSelected(true);
                            star2.setSelected(true);
                            star3.setSelected(true);
                            star4.setSelected(true);
                            star5.setSelected(false);
                        }break;
                        case 5:{
                            star1.setSelected(true);
                            star2.setSelected(true);
                            star3.setSelected(true);
                            star4.setSelected(true);
                            star5.setSelected(true);
                        }break;
                    }
                }
            };
            finishInitListener.onFinishInit();

        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Sets width and height to sizeWH pixels. The cast assumes the star's parent is a
     * LinearLayout.
     */
    public void setSize(View view, int sizeWH) {
        LinearLayout.LayoutParams lp = (LayoutParams) view.getLayoutParams();
        lp.height=sizeWH;
        lp.width=sizeWH;
        // The checks run in sequence, and later ones overwrite earlier ones. For sizeWH 15 the
        // margin becomes 0, then 1, then 1. Any value up to 40 ends at 1, and anything above 40
        // gives 2.
        if(sizeWH<=10){
            lp.leftMargin=0;
        }
        if(sizeWH<=20){
            lp.leftMargin=0;
        }
        if(sizeWH<=30){
            lp.leftMargin=1;
        }
        if(sizeWH<=40){
            lp.leftMargin=1;
        }
        if (sizeWH>40){
            lp.leftMargin=2;
        }
        view.setLayoutParams(lp);
    }

    public interface OnFinishInitListener {
        void onFinishInit();
    }

    public interface OnStarSelectedListener {
        void onStarSelected(int count);
    }

}
