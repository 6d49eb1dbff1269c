/*
 * Builds a small icon and a size label for one image file on a background thread, for a list row
 * that may be recycled meanwhile. The path in the ImageView tag is captured at construction. It is
 * checked before decoding and again in onPostExecute, so a row reused for another file never shows
 * a stale picture. An icon comes from the OS thumbnail when a MediaStore ID is given, otherwise
 * from a subsampled decode of the file, and is then scaled to fit 48 pixels. Successful results go
 * into ImageCache and TextCache under the file path, where the adapter finds them on the next
 * bind.
 */
package jp.mellevio.photomapmaker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;

public class DownloadTask extends AsyncTask<ImageView, Void, Bitmap> {
    private ImageView imagev;
    /**
     * File path taken from the view's tag when the task is created.
     */
    private String tag;
    /**
     * Static because the static makeFileIcon uses it, so each new task replaces the value seen by
     * all tasks.
     */
    private static ContentResolver cont_reslv;
    private static ImageView curimageview;
    /**
     * Shared by all tasks so that only one icon is built at a time.
     */
    private static final Object mLockForMake = new Object();
    private String tagparam;
    private TextView textView;
    /**
     * Longest side of a finished icon, in pixels.
     */
    private static int ICONSIZE = 48;
    /**
     * MediaStore image ID, or -1 when the adapter found none.
     */
    private int nThumID;
    
    public DownloadTask(ImageView _imageView, TextView _textView, int _nThumID, ContentResolver _cont_reslv) {
        imagev = _imageView;
        // Both views must already carry tags; the adapter sets them before it creates the task.
        tag = _imageView.getTag().toString();
        textView = _textView;
        tagparam = _textView.getTag().toString();
        nThumID = _nThumID;
        cont_reslv = _cont_reslv;
    }

    protected Bitmap doInBackground(ImageView... imgv) {
        Bitmap image = null;
        // If the view has moved on to another path, no work is done and null is returned, which
        // onPostExecute ignores.
        if (this.tag.equals(imgv[0].getTag()) && CheckboxCursorAdapter.bShowImage ){
            File f= new File(imgv[0].getTag().toString());
            image=makeFileIcon(f,nThumID);
            // 画像パラメータの保存
            int[] size = getimagesizefromfile(f);
            // Appends the pixel size, for example " (4000x3000)", to the attribute text.
            tagparam = tagparam +" (" + size[0] + "x" + size[1] + ")";
            // Only a successful icon is cached, so a file that failed is tried again on its next
            // bind.
            if(image != null ) {
                ImageCache.setImage(f.getPath(),image);
                TextCache.setText(f.getPath(),tagparam);
            }
        }
        return image;
    }

    /**
     * Runs on the UI thread; the tag is checked again because the row may have been rebound while
     * the decode ran.
     */
    protected void onPostExecute(Bitmap result) {
        if( result != null && 
                this.tag.equals(imagev.getTag()) && CheckboxCursorAdapter.bShowImage){
            imagev.setImageBitmap(result);
            textView.setText(this.tagparam);
        }
    }
  /**
   * A bounds-only decode reads the image header without allocating pixels.
   */
  public int[] getimagesizefromfile(File file){
    int[] outsize = new int[2];

    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(file.getPath(), opts);
    outsize[0]=opts.outWidth;     // 横幅
    outsize[1]=opts.outHeight;    // 縦幅
      return outsize;
  }

    private static Bitmap resizeBitmapForIcon( Bitmap workBitmap, boolean isRecycle ) {
        Bitmap retBitmap = null;
        int width = workBitmap.getWidth();
        int height = workBitmap.getHeight();
        // The smaller ratio fits the longer side to ICONSIZE. A 96x64 bitmap gives min(0.75, 0.5)
        // = 0.5 and becomes 48x32; a 24x24 one gives 2 and is enlarged to 48x48.
        float rate = Math.min( (float)ICONSIZE / height, (float)ICONSIZE / width );
        Matrix matrix = new Matrix();
        matrix.postScale( rate, rate );

        // A rate of exactly 1 means the bitmap already fits, so it is returned as is and never
        // recycled.
        if( matrix.isIdentity() ) {
            retBitmap = workBitmap;
        } else {
            Bitmap bitmap = Bitmap.createBitmap( workBitmap, 0, 0, width, height, matrix, true );
            // The copy is stored as ARGB_4444; the scaled intermediate is recycled, and the source
            // is recycled too when isRecycle is set.
            retBitmap = bitmap.copy( Bitmap.Config.ARGB_4444, false );
            bitmap.recycle();
            if( isRecycle ) workBitmap.recycle();
        }
        return retBitmap;
    }
    /**
     * 画像ファイルを縮小して読み込む
     * 画像の解像度を取得し、縦横それぞれを100で割った値でサンプリングする。
     * @param file 画像ファイル
     * @return 縮小されたビットマップ(ARGB_4444)
     */
    private static Bitmap getIconForImageThumnail(File file){
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        // A 4000x3000 image gives 40 and 30, so the decode samples by the larger value; any side
        // under 100 pixels gives 0.
        int scaleW = opts.outWidth/100;
        int scaleH = opts.outHeight/100;
        // The floor of 1 keeps images under 100 pixels on both sides at full size.
        int scale = Math.max(Math.max(scaleW,scaleH),1);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = scale;                  // サンプリングサイズ
        opts.inPreferredConfig = Bitmap.Config.ARGB_4444;  // 16bit bitmap
        return BitmapFactory.decodeFile(file.getPath(), opts);
    }

    /**
     * アイコンの作成
     * 画像をビットマップデータの状態にしてからアイコンビットマップを作る。
     * 画像は縦または横のどちらかが最大サイズになる縮小されたビットマップ
     * @param file は、画像ファイル
     * @param nThum は、OSのサムネイルID(-1なら未登録)
     * @return 変換されたビットマップデータ、失敗時はnull
     */
    static Bitmap makeFileIcon(File file, int nThum){
        Bitmap workBitmap = null;

        try{
            synchronized(mLockForMake){
                // Sleeping inside the lock can throw InterruptedException, which the catch below
                // turns into a null result.
                Thread.sleep(0); // long by millisec(0-999), long nanosecond(0-999999999)
                Bitmap retBitmap = null;
                // 比率保存での画像の縮小計算

                // OS既存のthumbnail取得
                if( nThum > -1) {
                    // The OS thumbnail is tried first; a null result falls through to decoding the
                    // file.
                    retBitmap = loadOSthumb(file.getPath(), cont_reslv, nThum);
                }
                // OSでサムネイルが作成されない場合
                if( retBitmap == null) {
                    retBitmap = getIconForImageThumnail(file);
                }
                // アイコンサイズへの縮小処理実施
                if(retBitmap != null){
                    // Passing true recycles the intermediate bitmap once the scaled icon exists.
                    workBitmap = resizeBitmapForIcon(retBitmap, true );
                }
            }
        } catch( OutOfMemoryError e ){
            workBitmap=null;
        } catch( InterruptedException e ){
            workBitmap=null;
        } catch( Exception e ){
            workBitmap=null;
        }

        return workBitmap;
    }
    //
    // OSに設定済みのサムネイルデータを読み込む
    //
    private static Bitmap loadOSthumb(String filename,ContentResolver cont_reslv,int nThum) {
        // 取得元のURIを決定(filenameでファイルの所在判断)
        Uri urit = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
        if( filename.indexOf("sdcard") == -1) {
            urit = MediaStore.Images.Thumbnails.INTERNAL_CONTENT_URI;
        }
        return ThumbnailUtil.getThumbnailBitmap(cont_reslv,
                nThum, MediaStore.Images.Thumbnails.MICRO_KIND,
                null,urit);
    }
    /**
     * サムネイルファイルを読み込んでビットマップ生成
     * @param stFile キャッシュフォルダ内のファイル名
     * @return 読み込んだビットマップ
     */
    private static Bitmap loadthumbnailImage(String stFile){
        String path = "/sdcard/.spm_cache/"+stFile;
        File srcFile = new File(path);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
        return BitmapFactory.decodeFile(srcFile.getPath(), opts);
    }

    private static byte[] bmp2data( Bitmap src, Bitmap.CompressFormat format, int quality ) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        src.compress( format, quality, os );
        return os.toByteArray();
    }

    private static void writeDataFile( String name, byte[] w ) throws Exception {
        String path = "/sdcard/.spm_cache/"+name;
        File srcFile = new File(path);
        OutputStream out = null;
        try {
            out = new FileOutputStream(srcFile);
            out.write(w, 0, w.length);
            out.close();
        } catch(Exception ex) {
            if ( out != null ) {
                try {
                    out.close();
                } catch(Exception e) {
                    
                }
            }
            throw ex;
        }
    }

    private static void Checkfilelist(String stFile) throws IOException {
        boolean[] bExist;
        int nCount = 0;
        String path = "/sdcard/.spm_cache/";

        path = path +FileList.currPath;
    
        // ファイルオブジェクト生成
        File srcFile = new File(path,"imglist.txt");
        
        String[] stname;
        if ( srcFile.exists() ) {
            BufferedReader br = new BufferedReader(new FileReader(srcFile));
            int i=0;
            String str = br.readLine();
            while( str != null ){
                i++;
                str = br.readLine();
            }
            br.close();
    
            if (i!=0) {
                bExist = new boolean[i];
                stname = new String[i];
                String[] stpram = new String[i];
                br = new BufferedReader(new FileReader(srcFile));
                i=0;
                str = br.readLine();
                while( str != null ){
                    String[] stTmp = str.split(",");
                    if (stTmp.length ==3) {
                        if( "0".equalsIgnoreCase(stTmp[0])) {
                            bExist[i]= false;
                        } else {
                            bExist[i]= true;
                        }
                        stname[i]= stTmp[1];
                        stpram[i]= stTmp[2];
                        // 出力中ファイルがある場合には、Trueとして更新する
                        if( stFile.equalsIgnoreCase(stname[i])) {
                            bExist[i]=true;
                        }
                        i++;
                    }
                    str = br.readLine();
                }
                br.close();
                nCount = i;
    
                OutputStream output;
                try {
                    output = new FileOutputStream(srcFile);
                } catch (FileNotFoundException e) {
                    return;
                }
                for( i=0; i<nCount; i++ ) {
                    String stw;
                    if( bExist[i]){
                        stw = "1," + stname[i] + "," + stpram[i]+"\n";
                    } else {
                        stw = "0," + stname[i] + "," + stpram[i]+"\n";
                    }
                    output.write(stw.getBytes());
                }
                output.close();
            }
        }
        return;        
    }
}
