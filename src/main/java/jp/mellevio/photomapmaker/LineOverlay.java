/*
 * Draws the selected photo over the map, either as a thumbnail under the button bar or fitted and
 * centred on a black background, with a red crosshair at the view centre and a green frame when
 * the photo has GPS tags. All state is static, so it is shared by every instance. onSizeChanged
 * must run first, because drawnewimage needs the view size to compute both the full-view and
 * thumbnail dimensions. onDraw then uses those values, and onTouchEvent toggles IsPhoto and calls
 * back into the activity for navigation, EXIF display and button visibility.
 */
package jp.mellevio.photomapmaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

// 図形を実際に描画する
/**
 * Custom View class
 */
public class LineOverlay extends View {
	/**
	 * Static, so every instance shares it; each new view replaces it in the constructor.
	 */
	private static photomapmaker app;  // 本体のアクティビティを示す
	private static final int THUMBNAILSIZE = 180;		// 横　縦のサイズを指定
 	public static boolean IsPhoto = false;  // 拡大図ならtrue
	private static int width ;  // 横の長さ
	private static int height ; // 縦の長さ
	private static int wbmp = 0; // サムネールの横の長さ
	private static int hbmp = 0; // サムネールの縦の長さ
	private static int wbmpfull = 0 ; // 拡大図の横の長さ
	private static int hbmpfull = 0 ; // 拡大図の縦の長さ
	private static BitmapDrawable bmpd = null ; // サムネールまたは拡大図
	public static boolean IsGPS = false ;

	/**
	 * Constructor
	 */
	public LineOverlay(photomapmaker context) {
		super(context);
		// Every new view starts in thumbnail mode.
		IsPhoto = false ;
		app = context ; 	// 本体のアクティビティを示す変数を保存
		setDrawingCacheEnabled(true);
		setFocusable(true);
	}

	
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		width = w ;
		height = h ;
		// The view size is only known now, and drawnewimage refuses sizes below 10, so the last
		// selected file is reloaded here.
		if( photomapmaker.stfile != null ){
			drawnewimage( photomapmaker.stfile );	// 最後に選択されたファイルがあれば
		}
		Log.d("DEBUG", "onSizeChanged " + w + " , " + h);
	}
	
	
	// 画像ファイル名が与えられたら再度画像を作り直す
	public void drawnewimage( String file ){	// 画像ファイル名を文字列に変換
		// Returning here also skips the showbutton call at the end.
		if(file == null || width < 10 || height < 10 ) return ;	// 有効なファイルではない 又は　サイズの指定が異常
		try {
			IsGPS = false ;
			if( FileUtil.IsgeoDegree( file ) ){
				IsGPS = true ;	// GPS 情報がある場合
			}
			File f = new File(file);
			// Decoding at the view's longer side keeps the image no smaller than needed; a
			// 720x1280 view decodes at 1280.
			int rsize = Math.max(width, height);	// 横縦の大きい方に合わせる（指定サイズ内に収まるようになる）
		
			Bitmap t = FileUtil.getBitmap(app, f, rsize);	// サムネールを作る
			if( t != null ){
			int tw = t.getWidth();	
			int th = t.getHeight();
			// Aspect ratios are compared in integer maths scaled by 180. A 4000x3000 image in a
			// 720x1280 view gives 240 against 101, so it fits the width: 720x540.
			if(tw * THUMBNAILSIZE / th > width * THUMBNAILSIZE / height ){	// 横が長いので横に合わせる
				wbmpfull = width ;
				hbmpfull = wbmpfull * th / tw ;
			} else {
				hbmpfull = height ;
				wbmpfull = hbmpfull * tw / th ;
			}
			// The thumbnail's longer side becomes 180, so 4000x3000 gives 180x135; square images
			// take the else branch and become 180x180.
			if(tw > th){	// 普通の写真
				 wbmp = THUMBNAILSIZE ;
				 hbmp = wbmp * th / tw ;
			} else {	// 縦長の写真
				 hbmp = THUMBNAILSIZE ;
				 wbmp = hbmp * tw / th ;
			}
			bmpd = new BitmapDrawable(t) ;
			invalidate();	// 再描画
		}
		} catch (Exception e){
		}
		// Runs even when loading failed, so the buttons stay shown in thumbnail mode.
		if(IsPhoto == false){
			 app.showbutton(! IsPhoto) ;  // ボタンを表示する			
		}
	}

	// 地図の中心又は再度選択となった場合画像を消す
	 public void returntomap(){
		 IsPhoto = false ;
		 app.showbutton(! IsPhoto) ;  // ボタンを表示する
		 invalidate();		// 再描画
	 }


	// ユーザがタッチした場合の処理 
	public boolean onTouchEvent(MotionEvent event) {
				
		float x = event.getX();	 // X 座標を取得
		float y = event.getY();  // Y 座標を取得
		
		// タッチ操作の内容で場合分け
		switch(event.getAction() & MotionEvent.ACTION_MASK){
		  case MotionEvent.ACTION_DOWN: // 指を画面に触れた場合
			   if( IsPhoto == true ){ // 画像を表示中 
				   // Corner squares of THUMBNAILSIZE pixels: bottom-left shows the previous image,
				   // bottom-right the next, top-right the EXIF data; a touch anywhere else leaves
				   // the full view.
				   if( x < THUMBNAILSIZE && y > height - THUMBNAILSIZE ){
					   app.nextfile(-1); //  左下を指定 => 前の画像
				   } else if( x > width - THUMBNAILSIZE && y > height - THUMBNAILSIZE ){
					   app.nextfile(1); // 右下を指定 => 次の画像
				   } else if( x > width - THUMBNAILSIZE && y < THUMBNAILSIZE ){
					   app.ShowExif(); // 右上を指定 => Exif 情報を表示
				   } else {
						IsPhoto = ! IsPhoto ;
					 app.showbutton(! IsPhoto) ;  // ボタンを表示する
				   	invalidate();  // 再描画指示
				   }		   
			  } else if( x < wbmp && y > app.getbuttonposition() && y < hbmp + app.getbuttonposition() ){ // サムネールを指定 => 拡大表示
				   IsPhoto = ! IsPhoto ;
				   app.showbutton(! IsPhoto) ;  // ボタンを表示する
				   invalidate();  // 再描画指示
			  }
			   break;
		}
		// Returning false does not consume the gesture, so the map beneath keeps receiving it and
		// this view gets no further events after ACTION_DOWN.
		return false;
	}
	
	
	// 写真を表示する
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG) ;
	    int nTop = app.getbuttonposition();	// ボタン下の位置
	    try {	// 写真を表示
	    	if( IsPhoto ){	// 実寸サイズ
			    paint.setColor(Color.BLACK); // 色を指定
			    // Black fill slightly larger than the view so the letterbox margins are covered.
			    canvas.drawRect(new Rect(0, 0 , width + 10 , height +10 ), paint );  // 長方形を描く
		    	// Centres the fitted image; 720x540 in a 720x1280 view gives dx 0, dy 370.
		    	int dx = (width - wbmpfull ) / 2 ;
		    	int dy = (height - hbmpfull ) / 2 ;
		    	bmpd.setBounds(dx, dy, wbmpfull + dx , hbmpfull + dy );
		    } else {	// サムネイルサイズ
		    	// Thumbnail drawn 2 pixels in from the left and just below the button bar at nTop.
		    	bmpd.setBounds(2, 2 + nTop , wbmp + 2, hbmp + 2 + nTop);
		    }
		    // Before any image has loaded bmpd is null; the exception is caught, so only the frame
		    // and crosshair below are drawn.
		    bmpd.draw(canvas);
		    
	    } catch( Exception e ){	    	
	    }
	    if( ! IsPhoto ){	// 実寸サイズでなくサムネールを表示している場合
	    	paint.setStyle(Paint.Style.STROKE);
	    	paint.setAntiAlias(true);		    
	    	paint.setStrokeWidth(2); // 線の太さ
	    	paint.setColor(Color.GREEN); // 緑
	    	// The green frame shares the thumbnail's bounds and appears only for photos with GPS
	    	// tags.
	    	if( IsGPS ){  // GPS 情報があったら枠を付ける
	    		paint.setStyle(Paint.Style.STROKE);
	    		canvas.drawRect(new Rect(2, 2 + nTop , wbmp +2, hbmp + 2 + nTop), paint );    // 長方形を描く
	    	}
		    paint.setColor(Color.RED); // 赤
			// Red 20-pixel crosshair at the view centre, over the map centre.
			canvas.drawLine(width/ 2 - 10 , height / 2, width / 2 + 10 , height / 2, paint ) ; 	   
			canvas.drawLine(width / 2 ,  height / 2 - 10 , width / 2 ,  height / 2 + 10 , paint ) ; 	   	
	    }
	}




}
