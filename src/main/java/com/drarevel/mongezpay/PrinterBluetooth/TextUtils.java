/*
 * Draws receipt content onto a canvas the caller provides, using one anti-aliased black Paint
 * whose size is set with setTextSize. Horizontal text positions are calculated against a fixed
 * width of 400.
 */
package com.drarevel.mongezpay.PrinterBluetooth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.drarevel.mongezpay.R;

public class TextUtils {

    private Canvas canvas;
    private Paint paint;
    private int TotalWidth = 400;
    private Context context;

    public TextUtils(Canvas canvas) {
        this.canvas = canvas;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);

    }
    /**
     * Only this constructor stores a Context, and drawImage needs that Context to load its
     * resource.
     */
    public TextUtils(Canvas canvas,Context context) {
        this.context = context;
        this.canvas = canvas;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);

    }


    public void initCanvas(Bitmap bgBitmap){

       // The canvas is filled white first, so any transparent parts of the background bitmap show
       // white.
       canvas.drawColor(Color.WHITE);
       canvas.drawBitmap(bgBitmap, 0, 0, null);
    }
    public void drawTextCenter(String text,int y){
        float textWidth = paint.measureText(text);
        // Centres the text on the 400 width; text 100 wide starts at 200 - 50 = 150.
        float txtLeft = (float) TotalWidth/2 - textWidth/2;
        canvas.drawText(text, txtLeft, y, paint);
    }
    public void drawTextRight(String text,int y){
        float textWidth = paint.measureText(text);
        // Leaves a 20 margin on the right; text 100 wide starts at 400 - 20 - 100 = 280.
        float txtLeft = (float) TotalWidth-20 - textWidth;
        canvas.drawText(text, txtLeft, y, paint);
    }
    public void setTextSize(int textSize){
        paint.setTextSize(textSize);
    }

    public void drawImage(int width){
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_bluetooth);
        int top;
        int left;
        // Widths under 700 place the logo at left 60, top -30; wider canvases place it at left 0,
        // top -90.
        if(width<700){
             top = -30;
             left = 60;
        }else {
             top = -90;
             left=0;
        }
        try {
            canvas.drawBitmap(bitmap, left,top, null);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
