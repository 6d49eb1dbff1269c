/*
 * Shows the rows of a file browser cursor, each with a checkbox, and keeps each row's checked
 * state by list position. Column 1 of the cursor holds an icon resource, column 2 a file name and
 * column 3 an attribute text. In plain mode the SimpleCursorAdapter binding does the work and only
 * the checkbox is wired up. In thumbnail mode the constructor first matches each image row to a
 * MediaStore image ID. getView then shows a cached icon and text, or starts a DownloadTask that
 * fills them in later. Checkbox changes go to onCheckedChanged, which records them in bCheck and
 * lets FileList.onItemChosen refuse a selection.
 */
package jp.mellevio.photomapmaker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

public class CheckboxCursorAdapter extends SimpleCursorAdapter implements CompoundButton.OnCheckedChangeListener {

    private LayoutInflater mInflater;
    private FileList fileListView;
    private boolean bthumbnailmode = false;
    private boolean bthumbfilemode = false;
    private ContentResolver cont_reslv;
    /**
     * Checked state for each list position, restored each time a recycled row is bound.
     */
    private Boolean[] bCheck;
    private Boolean[] bImgExist;
    private boolean bcachefolder = false;
    /**
     * MediaStore image ID for each row, or -1 where no match was found; passed to DownloadTask to
     * choose the OS thumbnail path.
     */
    private int[] nIID;
    /**
     * Static flag that DownloadTask reads both before decoding and before displaying a result.
     */
    static public boolean bShowImage = false;

    public CheckboxCursorAdapter(FileList context, int layout, Cursor c, String[] from,
            int[] to) {
        super(context, layout, c, from, to);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fileListView = context;
        cont_reslv = fileListView.getContentResolver();
        // All three arrays are indexed by list position, so they take their length from the cursor
        // given here.
        bCheck = new Boolean[c.getCount()];
        bImgExist = new Boolean[c.getCount()];
        nIID = new int[c.getCount()];
        for (int i = 0; i < c.getCount(); i++) {
            bCheck[i] = false;
            bImgExist[i] = false;
            nIID[i] = -1;
        }
        bShowImage = true;
        bthumbnailmode = context.bthumbnailmode;
        bthumbfilemode = false;
        if (bthumbnailmode) {
            // Only thumbnail mode looks up IDs; otherwise every nIID entry stays -1.
            checkIDinfolder(c,cont_reslv);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!bthumbnailmode) {
            View v = super.getView(position, convertView, parent);
            CheckBox chBox = (CheckBox) v.findViewById(R.id.selected_chbox_id);
            // The position tag lets the single shared listener know which row's box changed.
            chBox.setTag(Integer.valueOf(position));
            chBox.setOnCheckedChangeListener(this);
            // The listener is attached before this call, so if the recycled box held a different
            // state the change also reaches onCheckedChanged.
            chBox.setChecked(bCheck[position]);
            return v;
        }

        View row = convertView;
        ViewHolder holder;

        // A new row gets a ViewHolder so that later rebinds skip the findViewById lookups.
        if (row == null) {
            row = mInflater.inflate(R.layout.fileelement, parent, false);

            holder = new ViewHolder();
            holder.imageViewIcon = (ImageView) row.findViewById(R.id.file_icon_id);
            holder.chBox = (CheckBox) row.findViewById(R.id.selected_chbox_id);
            holder.textViewName = (TextView) row.findViewById(R.id.file_name_id);
            holder.textViewParm= (TextView) row.findViewById(R.id.file_attr_id);
            row.setTag(holder);
        } else
            holder = (ViewHolder) row.getTag();

        Cursor cursor = (Cursor) getItem(position);
        String fileName = cursor.getString(2);
        holder.textViewName.setText(fileName);
        holder.textViewParm.setText(cursor.getString(3));

        // A row whose icon column equals the file drawable is treated as an image file; any other
        // row gets the folder icon.
        if (R.drawable.file == cursor.getInt(1)) {
            File f= new File(FileList.currPath,fileName);
            // 非同期処理での画像ファイルのアイコン設定処理(アイキャッチ用サムネイル)
            Bitmap image= ImageCache.getImage(f.getPath());
            String stparam = TextCache.getText(f.getPath()) ;
            // 描画画像のIDを記録、一致しなければ描画に使わない
            holder.imageViewIcon.setTag(f.getPath());
            // DownloadTask reads this tag in its constructor as the base text to which it appends
            // the image size.
            holder.textViewParm.setTag(cursor.getString(3));
            if( image==null ){
                holder.imageViewIcon.setImageDrawable(fileListView.getResources().getDrawable(R.drawable.file));
                holder.imageViewIcon.setTag(f.getPath());
                // 新規にデータ取得して更新、ただし動作はAsynncタスクを用いる
                DownloadTask task = new DownloadTask(holder.imageViewIcon,holder.textViewParm,nIID[position],cont_reslv);
                try{
                    // If the executor refuses the task, the row keeps the placeholder; the cache
                    // is still empty, so the next bind of this row tries again.
                    task.execute(holder.imageViewIcon);
                } catch(RejectedExecutionException e) {
                    
                }
            } else {
                holder.imageViewIcon.setImageBitmap(image);
            }
            // Cached text replaces the raw attribute with the version that includes the pixel
            // size.
            if( stparam!=null ) {
                holder.textViewParm.setText(stparam);
            }
        } else {
            holder.imageViewIcon.setImageResource(R.drawable.folder);
        }
        
        holder.chBox.setTag(Integer.valueOf(position));
        holder.chBox.setOnCheckedChangeListener(this);
        holder.chBox.setChecked(bCheck[position]);

        return row;

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int position = ((Integer) buttonView.getTag()).intValue();
        bCheck[position] = isChecked;
        Cursor cursor = (Cursor) getItem(position);
        String fileName = cursor.getString(2);
        // When FileList refuses, unchecking the box calls this method again with false, which
        // clears bCheck for the row and reports the deselection.
        if (!fileListView.onItemChosen(fileName, position, isChecked))
            buttonView.setChecked(false);
    }

    /**
     * Holds the four child views of a thumbnail-mode row so they are found once per inflated row.
     */
    class ViewHolder {

        public ImageView imageViewIcon;
        public CheckBox chBox;
        public TextView textViewName;
        public TextView textViewParm;
    }

    /**
     * Queries images whose path contains currPath but not currPath followed by two more slashes.
     * With currPath "/sdcard/DCIM", "/sdcard/DCIM/a.jpg" is kept and "/sdcard/DCIM/x/b.jpg" is
     * excluded. Each file row is then given the ID of the first result whose name matches,
     * ignoring case.
     */
    private void checkIDinfolder(Cursor cursor, ContentResolver cont_reslv) {

        // 対象フォルダ内のイメージ件数を取得
        if(cursor.getCount()==0) return;
        
        Uri urib = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Any path without "sdcard" is looked up in internal storage; DownloadTask picks its
        // thumbnail URI by the same test.
        if( FileList.currPath.indexOf("sdcard") == -1) {
            urib = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }
        
        // イメージID取得
        Cursor c =cont_reslv.query(urib, null, MediaStore.Images.Media.DATA + " like ? AND " + MediaStore.Images.Media.DATA + " not like ?",new String[] { "%" + FileList.currPath+ "%","%" + FileList.currPath+ "/%/%"}, null);
        c.moveToFirst();
        int nCount = c.getCount();
        String[] szfile = new String[nCount];
        int[] nImgID = new int[nCount];
        int j = 0;
        for( int i=0; i<nCount; i++ ) {
            // Results are kept only when the folder part of their path, rebuilt by makefoldrname,
            // occurs within currPath; j counts the kept entries.
            if (FileList.currPath.indexOf(makefoldrname(c.getString(1)))!=-1) {
                szfile[j] = c.getString(3);
                nImgID[j] = Integer.parseInt(c.getString(0));
                j = j+1;
            }
            c.moveToNext();
        }
        c.close();
        nCount = j;
        cursor.moveToFirst();
        for( int i=0; i<cursor.getCount(); i++ ) {
            if( R.drawable.file == cursor.getInt(1) ) {
                // ID検索
                for( j=0; j<nCount; j++ ) {
                    if ( (szfile[j].equalsIgnoreCase(cursor.getString(2)) )) {
                        nIID[i]=nImgID[j];
                        // Setting j to nCount ends the search at the first name match.
                        j=nCount;
                    }
                }
            }
            cursor.moveToNext();
        }
    }

    /**
     * Returns the folder part of a path without its leading slash, skipping a segment containing
     * "mnt". "/mnt/sdcard/DCIM/a.jpg" splits into "", "mnt", "sdcard", "DCIM", "a.jpg"; j becomes
     * 2, so the loop yields "sdcard/DCIM" and drops the file name. "/sdcard/DCIM/a.jpg" gives the
     * same result with j at 1.
     */
    private String makefoldrname(String szin) {
        String[] stTmp = szin.split("/");
        int j=1;
        if (stTmp[j].indexOf("mnt") !=-1 )j=2;
        String szout = stTmp[j];
        for( int i=(j+1); i < (stTmp.length-1);i++ ) {
            szout = szout + "/" + stTmp[i];
        }
        return szout;
    }

    private void Checkfilelist(Cursor cursor) throws IOException {
        boolean[] bExist = null;
        int nCount = 0;
        String path = "/sdcard/.spm_cache/" + FileList.currPath;
        // ファイルオブジェクト生成
        File srcFile = new File(path,"imglist.txt");
        // 存在しなければ作成 並びに存在しない画像を削除する
        String[] stname = null;
        String[] stpram = null;
        if ( srcFile.exists() ) {
            // 存在時に書き込み
            BufferedReader br = new BufferedReader(new FileReader(srcFile));
            int i=0;
            String str = br.readLine();
            while( str != null ){
                i=i+1;
                str = br.readLine();
            }
            br.close();

            if (i>0) {
                bExist = new boolean[i];
                stname = new String[i];
                stpram = new String[i];
                br = new BufferedReader(new FileReader(srcFile));
                i=0;
                str = br.readLine();
                while( str != null ){
                    String[] stTmp = str.split(",");
                    if (stTmp.length == 3) {
                        if( "0".equalsIgnoreCase(stTmp[0])) {
                            bExist[i]= false;
                        } else {
                            bExist[i]= true;
                        }
                        stname[i]= stTmp[1];
                        stpram[i]= stTmp[2];
                        i=i+1;
                    }
                    str = br.readLine();
                }
                br.close();
                nCount = i;
            }
        } else {
            path = "/sdcard/.spm_cache/"+FileList.currPath;
            File dstimgf = new File(path);
            dstimgf.mkdirs();
            srcFile = new File(path,"imglist.txt");
            try {
                srcFile.createNewFile();
            } catch (IOException e1) {
            }
        }
        
        BufferedWriter bw = new BufferedWriter(new FileWriter(srcFile));
        
        cursor.moveToFirst();
        for( int i=0; i<cursor.getCount(); i++ ) {
            if( R.drawable.file == cursor.getInt(1) ) {
                // ID検索
                for( int j=0; j<nCount; j++ ) {
                    if ( stname[j].equalsIgnoreCase(cursor.getString(2) )   
                            && stpram[j].equalsIgnoreCase(cursor.getString(3) )) {
                        bImgExist[i] = bExist[j];
                        bExist[j] = false;
                        j=nCount;
                    }
                }
                String stw;
                if( bImgExist[i]){
                    stw = "1," + cursor.getString(2) + "," + cursor.getString(3) + "\n";
                } else {
                    stw = "0," + cursor.getString(2) + "," + cursor.getString(3) + "\n";
                }
                bw.write(stw);
            }
            cursor.moveToNext();
        }
        bw.flush();
        bw.close();
        
        // bExist の不要ファイルを削除する
        for( int j=0; j<nCount; j++ ) {
            if (bExist[j]){
                // Delete file if exist. 
                path = "/sdcard/.spm_cache/"+FileList.currPath;
                File f = new File(path,stname[j]);
                if (f.exists()) {
                    f.delete();
                }
            }
        }
    }
}
