/*
 * Renders text into one shared ARGB_8888 bitmap through a static Canvas and hands its pixels to
 * native code. FlashTextField_CanvasCreate must run first: it sizes the bitmap, allocates the
 * matching pixels array and resets the pen to 0,0. drawText lays lines out inside a bound, copies
 * the whole bitmap into pixels and calls drawTextCallBack. origin_x and origin_y keep the pen
 * between calls, so the next drawText continues where the last one stopped. GetTextMetrics reports
 * through the static font_h and font_w instead of a return value.
 */
package com.mellario.flashplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

public class FlashTextField {

	private static Bitmap canvasBitmap = null;
	private static Canvas canvas = new Canvas();
	/**
	 * Pen position in bitmap pixels, kept across drawText calls; origin_y is the top of the
	 * current line, not its baseline.
	 */
	static float origin_x;
	static float origin_y;
	static float font_h;
	static float font_w;
	/**
	 * Sized to the bitmap's width times height by FlashTextField_CanvasCreate; getPixels fills it
	 * row by row with a stride equal to the bitmap width.
	 */
	static int[] pixels;
	static int width;
	static int height;
	protected class TextFormat
	{
		String FontName;
		int align;
		int leading;
		int letterSpacing;
		int  propertyFieldFlag;
		int color;
		int size;
		boolean bold;
		boolean italic;
		boolean underline;
		boolean wrapWord;
	}
	public static Bitmap CreateBitmap(int width, int height)
	{
		return Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
	}
	public static int FlashTextField_CanvasCreate( int width,int height)
	{
		Log.i("Afp","FlashTextField_CanvasCreate width = "+width+" height = "+height);
		canvasBitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
		
		canvas.setBitmap(canvasBitmap);
		pixels = new int[canvasBitmap.getWidth()*canvasBitmap.getHeight()];
		origin_x = 0;
		origin_y = 0;
		
		return 0;
	}
	private static Canvas Canvas(Bitmap canvasBitmap)
	{
		return null;
	}

	public native static int drawTextCallBack(int[] pixels);
	
	/**
	 * font_h is the height of the tight glyph bounds of str, while font_w is its advance width, so
	 * the two values do not come from the same box.
	 */
	public static void GetTextMetrics(String str, float size)
	{    
		Paint pTextPaint = new Paint();
		Rect textRect = new Rect(); 
		pTextPaint.setTextSize(size);
		pTextPaint.getTextBounds(str, 0,str.length(), textRect);
		FlashTextField.font_h = textRect.height();
		FlashTextField.font_w = pTextPaint.measureText(str);
	}

	/**
	 * Bold and italic map to one of the four Typeface styles; fake bold is also turned on whenever
	 * the style has the BOLD bit, so text looks bold even if the family has no bold face.
	 */
	private static Paint createPaint(TextFormat textFormat)
	{
		int style;

		if(textFormat.bold && textFormat.italic)
			style = Typeface.BOLD_ITALIC;
		else if(textFormat.bold)
			style = Typeface.BOLD;
		else if(textFormat.italic)
			style = Typeface.ITALIC;
		else
			style = Typeface.NORMAL;

		Typeface typeface = Typeface.create(textFormat.FontName, style);

		Paint p = new Paint();
		p.setTypeface(typeface);
		p.setAntiAlias(true);
		p.setUnderlineText(textFormat.underline);		
		p.setTextSize(textFormat.size);
		p.setColor(textFormat.color);

		p.setFakeBoldText((style & Typeface.BOLD) != 0);
	
		return p;
	}

	
	public static boolean drawText(String text,TextFormat textFormat,Rect TextfieldBound)
	{
		Log.i("Afp","drawText"+text);
		Paint paint = createPaint(textFormat);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float w = 0;
		float x = origin_x;
		// fontMetrics.top is negative, so the baseline sits |top| below origin_y and the tallest
		// glyph starts at origin_y.
		float y = origin_y-fontMetrics.top;
		// Line advance is descent minus ascent, rounded up: ascent -11.2 and descent 2.9 give
		// ceil(14.1) = 15.
		float h = (float) Math.ceil(fontMetrics.descent- fontMetrics.ascent);
		boolean ret = true;
		// Both limits use the bound's size only, because drawing starts at bitmap x 0 and y 0, not
		// at the bound's left and top.
		float Rect_bottom =  TextfieldBound.bottom-TextfieldBound.top;
		float full_width = TextfieldBound.right - TextfieldBound.left;
		String suffix ="\r"+"suffix";
		// split drops trailing empty strings, so the marker keeps trailing breaks: "ab\n" becomes
		// ["ab", "", "suffix"], len is 2, the empty line still advances y and the marker is never
		// drawn.
		text += suffix;
		String[] lines = text.split("[\r\n]");  
		int len = lines.length -1;
		int  count = 0;
		// A leading empty piece is skipped, so text that starts with one line break does not move
		// down a line.
		if(lines[0].length() == 0)
		{
			count = 1;
		}
		for(;count < len;count++)  
		{  
			String line = lines[count];  
			int remaining = line.length();
			if(remaining == 0)
			{
				origin_x = 0;
				y += h;
				continue;
			} 
			int fitCount = 0; 
			while(remaining > 0)
			{
				// ret turns false once a chunk is about to be drawn; below it decides whether
				// origin_y steps back a line.
				ret = false;
				// Past the bound, what is drawn so far still goes to native, and true reports that
				// text was cut off; origin_y is left unchanged.
				if(y >= Rect_bottom)
				{
					canvasBitmap.getPixels(pixels, 0, canvasBitmap.getWidth() ,0,0, canvasBitmap.getWidth(), canvasBitmap.getHeight());
					drawTextCallBack(pixels);
					return true;
				}
				// Characters that fit in the room left after origin_x; when none fit, the chunk
				// restarts at the left edge with the full width.
				fitCount = paint.breakText(line, true, full_width - origin_x, null);
				
				if(!(fitCount >0))
				{		
					origin_x = 0;
					fitCount = paint.breakText(line, true, full_width, null);
				}
							
				w = paint.measureText(line,0,fitCount);
				// For full_width 100 and w 40: left gives x 0, right gives 60, centre gives 30;
				// any other align keeps x from before. origin_x is added afterwards.
				switch(textFormat.align)
				{
					case 0: //左对齐
						x = 0;
						break;
					case 1: //右对齐  
						x = full_width - w;  //在此坐标下开始写		
						break;
					case 2: //居中
						x = (full_width - w) / 2;
						break;
				}
				x += origin_x;
				
				
				canvas.drawText(line, 0,fitCount, x, y , paint);	
				// Without wrapWord only the first chunk that fits is drawn, and the rest of the
				// line is dropped.
				if (!textFormat.wrapWord) {
					origin_x = 0;
					y += h;
					break;
				}
				y += h;
				remaining -= fitCount;
				line = line.substring(fitCount);
				
				// origin_x only moves while it is nonzero, and past full_width it wraps back by
				// one width.
				if(0!= origin_x)
				{	
					origin_x +=  w; 
					if(origin_x > full_width)
						origin_x -= full_width;
				}	
				
			}
			origin_x = 0;
		}
		// The width of the last drawn chunk moves the pen right, so a following call continues on
		// the same line.
		origin_x +=  w;
		if(origin_x > full_width)
		   origin_x -= full_width;
		// Undoes the top offset so the next call's y equals this y; when a chunk was drawn,
		// subtracting h puts the pen back on the last drawn line.
		origin_y = fontMetrics.top + y;
		if(!ret)
            origin_y -= h;
		canvasBitmap.getPixels(pixels, 0, canvasBitmap.getWidth() ,0,0, canvasBitmap.getWidth(), canvasBitmap.getHeight()); 
		drawTextCallBack(pixels);
		return false;
	}
}
