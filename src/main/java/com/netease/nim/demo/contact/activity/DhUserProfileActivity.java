/*
 * Shows the user profile with its own layout and toolbar, for the account passed through start
 * with FLAG_ACTIVITY_SINGLE_TOP. When the account contains "c", it also shows a to_cook view.
 * Clicking that view looks up framework.util.DdUtil by reflection and calls its toCook(Context,
 * int).
 */
package com.netease.nim.demo.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.lang.reflect.Method;

public class DhUserProfileActivity extends UserProfileActivity
{
    public interface ICallBack
    {
        void OnCallBack(String sMsg);
    }
    public ICallBack ick = null;
    
    public static void start(Context context, String account) 
    {
        Intent intent = new Intent();
        intent.setClass(context, DhUserProfileActivity.class);
        intent.putExtra("account", account);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dhuser_profile_activity);

        ToolBarOptions options = new ToolBarOptions();
        options.titleId = R.string.user_profile;
        setToolBar(R.id.toolbar, options);
        // The "c" check below reads this value, so it relies on the "account" extra that start
        // puts on the intent.
        account = getIntent().getStringExtra("account");
        initActionbar();
        findViews();
        registerObserver(true);
        if(account.indexOf("c") >= 0) //如果是厨友id
        {
	        View to_cook = findViewById(R.id.to_cook);
	        to_cook.setVisibility(View.VISIBLE);
	        to_cook.setOnClickListener(new View.OnClickListener() 
	        {
	            @Override
	            public void onClick(View v) 
	            {
	            	try
					{
		            	@SuppressWarnings("rawtypes")
						Class cls = Class.forName("framework.util.DdUtil");
						Method m = cls.getDeclaredMethod("toCook", Context.class, int.class);
						// The id is the account with every "c" removed: "c123" gives 123. A rest
						// that is not numeric throws NumberFormatException, which the catch below
						// takes.
						m.invoke(cls.newInstance(), DhUserProfileActivity.this, Integer.parseInt(account.replace("c", "")));
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
	            }
	        });
        }
    }
}
