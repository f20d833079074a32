/*
 * Builds a framed copy of a photo. The picture is scaled onto a white page with padding, an
 * optional date-and-place line is drawn at the bottom right, and an optional wrapped description
 * is drawn above it. The constructor reads the padding, the bottom height, the page limits and the
 * text paints once. generate can then be called for each photo, and it recycles the bitmap it is
 * given.
 */
package com.android.opo.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.android.opo.R;
import com.android.opo.home.Address;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.OPOTools;

public class GenerateNewBitmap {
	private final String TAG = GenerateNewBitmap.class.getSimpleName();
	//相片间距
	private int padding;
	private int bottomHeight;
	private Context context;
	private int currYear;
	/**
	 * Page limits are 1.5 times the screen size, e.g. 1620 by 2880 pixels on a 1080 by 1920
	 * screen.
	 */
	private int maxPageWidth = 0;
	private int maxPageHeight = 0;
	
	private TextPaint descPaint;
	private Paint addrPaint;
	
	
	public GenerateNewBitmap(Context context) {
		this.context = context;
		currYear = OPOTools.getCurrYear();
		padding = context.getResources().getDimensionPixelSize(R.dimen.gallery_photo_padding);
		maxPageWidth = (int)(AppInfoMgr.get().screenWidth * 1.5f);
		maxPageHeight = (int)(AppInfoMgr.get().screenHeight*1.5f);
		bottomHeight = context.getResources().getDimensionPixelSize(R.dimen.gallery_photo_bottom_height);
		
		addrPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		addrPaint.setColor(context.getResources().getColor(R.color.text_two));
		addrPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.gallery_addr_size));
		addrPaint.setDither(true);
		addrPaint.setFilterBitmap(true);
		
		descPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		descPaint.setColor(Color.BLACK);
		descPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.gallery_desc_size));
		descPaint.setDither(true);
		descPaint.setFilterBitmap(true);
	}
	
	public Bitmap generate(Bitmap oldBitmap,Address address,int picTime,String desc){
		String addr = "";
		// The date-and-place line is built only when the photo has a time and the address has a
		// name. Otherwise addr stays empty and nothing is drawn for it.
		if(picTime != 0 && address != null && !TextUtils.isEmpty(address.name)){
			int[] date = OPOTools.getDate(picTime);
			String strTime;
			if(date[0]!=currYear){
				strTime = context.getString(R.string.format_y_m_d, date[0],date[1]+1,date[2]);
			}else{
				strTime = context.getString(R.string.format_m_d, date[1]+1,date[2]);
			}
			addr = context.getString(R.string.time_addr_tpl, strTime,address.name);
			
		}
		
		// The width limit is tried first, with the photo fitted inside the side padding. With a
		// 1620 limit and padding 20, a 1000x800 photo gets scale 1580/1000 = 1.58 and height 1264,
		// plus 40 for padding. A 1000x3000 photo would be 4740 high, over a 2880 limit. Its height
		// is therefore capped, the scale becomes 2840/3000 ≈ 0.947 and the width becomes 946 + 40
		// = 986.
		int retWidth = maxPageWidth;
		float scale = (float) (retWidth - padding*2) / (float)oldBitmap.getWidth();
		int retHeight = (int)(oldBitmap.getHeight() * scale);
		if(retHeight > maxPageHeight){
			retHeight = maxPageHeight;
			scale = (float) (retHeight - padding*2) / (float)oldBitmap.getHeight();
			retWidth = (int)(oldBitmap.getWidth() * scale) + padding*2;
		}else{
			retHeight +=padding*2;
		}
		retHeight+=bottomHeight;
		
		int bottomPadding = padding /2;
		// -1 marks an absent address or description, so the drawing steps below skip it.
		int addrX=-1,descX=-1;
		int addrHeight = 0;
		
		if(!TextUtils.isEmpty(addr)){
			Rect addrBound = new Rect();
			
			addrPaint.getTextBounds(addr, 0, addr.length(), addrBound);
			addrHeight = addrBound.height();
			addrX = retWidth -  addrBound.width() - padding;
		}
		
		StaticLayout descLayout=null;
		
		if(!TextUtils.isEmpty(desc)){
			descLayout = new StaticLayout(desc, descPaint, retWidth - padding * 2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			descX = padding;
		}
		
		Bitmap resultBitmap = Bitmap.createBitmap(retWidth, retHeight, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(resultBitmap);
		canvas.drawColor(Color.WHITE);
		
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postTranslate(padding, padding);
		canvas.drawBitmap(oldBitmap, matrix, null);
		if(addrX != -1){
			int addrY = retHeight - bottomPadding;
			canvas.drawText(addr, addrX, addrY, addrPaint);
		}
		
		if(descX != -1){
			// Puts the description's bottom above the address line, with an extra half padding
			// between the two when an address is drawn.
			int descY = retHeight - descLayout.getHeight()-bottomPadding-addrHeight;
			if(addrX != -1)
				descY -= bottomPadding;
			canvas.translate(padding, descY);
			descLayout.draw(canvas);
		}
		
		// The source bitmap is recycled here, so callers must not use it after generate returns.
		oldBitmap.recycle();
		return resultBitmap;
	}
}
