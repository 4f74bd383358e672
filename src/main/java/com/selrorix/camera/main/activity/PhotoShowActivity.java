/*
 * Shows the photo whose file path arrives in the "PhotoPath" intent extra and lets the user stack
 * watermark images over it inside waterLayout, then save the result. Each tap on the watermark
 * button adds a WaterImageView whose view id equals an increasing counter. The shared
 * ondeleteClick listener finds a watermark by that id to remove it or to mark it as the only
 * selected one. Saving clears every selection flag, captures waterLayout as a bitmap and writes it
 * to a fixed file.
 */
package com.selrorix.camera.main.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrilix.dahuo.R;
import com.selrorix.camera.custom.WaterImageView;
import com.selrorix.camera.utils.MyUtil;

import java.io.IOException;

/**
 * 图片显示
 */
public class PhotoShowActivity extends Activity implements View.OnClickListener
{
	private ImageView photoImage;// 图片
	private String photoPath;// 图片路径
	private RelativeLayout waterLayout;
	/**
	 * Last id handed out to a watermark; it only grows, so ids of removed watermarks are never
	 * reused.
	 */
	private int mPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_photo_show);
		TextView tv1 = (TextView) findViewById(R.id.tv_left);
		TextView tv2 = (TextView) findViewById(R.id.tv_middle);
		TextView tv3 = (TextView) findViewById(R.id.tv_right);
		tv1.setVisibility(View.VISIBLE);
		tv2.setVisibility(View.VISIBLE);
		tv3.setVisibility(View.VISIBLE);
		tv1.setText("返回");
		tv2.setText("添加水印");
		tv3.setText("保存");
		tv3.setOnClickListener(this);
		photoImage = (ImageView) findViewById(R.id.iv_photo);
		ImageView waterBtn = (ImageView) findViewById(R.id.iv_water);
		waterBtn.setOnClickListener(this);
		waterLayout = (RelativeLayout) findViewById(R.id.rl_waterlayout);
		photoPath = getIntent().getStringExtra("PhotoPath");

		// With no path nothing is decoded, and the watermark button also does nothing.
		if (photoPath != null)
		{
            Bitmap mp = BitmapFactory.decodeFile(photoPath);

            photoImage.setImageBitmap(mp);
			photoImage.setOnClickListener(this);
		}
	}

	/**
	 * 水印文字
	 * 
	 * @param bitamp 原图
	 * @return 绘制了文字的新图
	 */
	public Bitmap textBitmap(Bitmap bitamp)
	{
		// Draws onto a blank ARGB_8888 copy of the same size: the source bitmap first, then the
		// red bold text on top.
		Bitmap cretMap = Bitmap.createBitmap(bitamp.getWidth(),
				bitamp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cretMap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.DEV_KERN_TEXT_FLAG);// 设置画笔
		paint.setTextSize(60.0f);// 字体大小
		paint.setTypeface(Typeface.DEFAULT_BOLD);// 粗体
		paint.setColor(Color.RED);// 采用的颜色
		String msg = "搭伙";
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawBitmap(bitamp, 0, 0, paint);
		canvas.drawText(msg, 0, 0, paint);
		canvas.save();
		canvas.restore();
		return cretMap;
	}

	/**
	 * 水印删除/选中监听
	 */
	public WaterImageView.OnDeleteClick ondeleteClick = new WaterImageView.OnDeleteClick()
	{
		@Override
		public void delteClick(int position)
		{
			// Removes the first child whose view id matches the position given by the watermark.
			int size = waterLayout.getChildCount();
			for (int i = 0; i < size; i++)
			{
				View iv = waterLayout.getChildAt(i);
				int id = iv.getId();
				if (position == id)
				{
					waterLayout.removeViewAt(i);
					// Stopping here is required: after removeViewAt the indices shift and size is
					// stale, so continuing could read past the end.
					break;
				}
			}
		}

		@Override
		public void selectedClick(int position)
		{
			int size = waterLayout.getChildCount();
			for (int i = 0; i < size; i++)
			{
				View iv = waterLayout.getChildAt(i);
				int id = iv.getId();
				// Index 0 is skipped; every later child is cast to WaterImageView, so waterLayout
				// must hold only watermarks after its first child.
				if (i != 0)
				{
					WaterImageView wtv = (WaterImageView) iv;
					if (position == id)
					{
						// Exactly the matching watermark gets 1 and all others 0, so at most one
						// is selected.
						wtv.setIsClick(1);
					}
					else
					{
						wtv.setIsClick(0);
					}
					wtv.invalidate();
				}
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		if(v.getId()==R.id.iv_water)
		{
			if (photoPath != null)
			{
				// 在照片上添加水印图片
				final Bitmap wcBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.icon1);
				// Pre-increment, so the first watermark gets id 1, the second 2, and so on.
				mPosition += 1;
				WaterImageView lm = new WaterImageView(this, wcBitmap,
						ondeleteClick);
				lm.setmPosition(mPosition);
				lm.setId(mPosition);
				lm.setIsClick(1);
				RelativeLayout.LayoutParams temp_params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				temp_params.setMargins(10, 0, 0, 10);
				lm.setLayoutParams(temp_params);
				waterLayout.addView(lm, temp_params);
			}
		}
		else if(v.getId()==R.id.tv_right)
		{
			// Selection flags are cleared and redrawn before the capture, so the saved image shows
			// no watermark as selected.
			int size = waterLayout.getChildCount();
			for (int i = 0; i < size; i++)
			{
				View iv = waterLayout.getChildAt(i);
				if (i != 0)
				{
					WaterImageView wtv = (WaterImageView) iv;
					{
						wtv.setIsClick(0);
					}
					wtv.invalidate();
				}
			}
			// Every save targets this same external-storage path.
			String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/test/save.jpg";
			Bitmap bitmap = MyUtil.getScreenShot(waterLayout);
			try
			{
				MyUtil.writeBitmap(savePath, bitmap);
			}
			catch (IOException e)
			{
				// A write failure is only printed; the user is not told.
				e.printStackTrace();
			}
		}
		else if(v.getId()==R.id.iv_photo)
		{
			
		}
	}
}
