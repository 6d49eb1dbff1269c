package jp.mellevio.photomapmaker;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int center=0x7f020000;
        public static final int empty=0x7f020001;
        public static final int file=0x7f020002;
        public static final int folder=0x7f020003;
        public static final int folder_open=0x7f020004;
        public static final int gallery32=0x7f020005;
        public static final int goparent=0x7f020006;
        public static final int goparentoff=0x7f020007;
        public static final int goparenton=0x7f020008;
        public static final int home=0x7f020009;
        public static final int icon=0x7f02000a;
        public static final int left=0x7f02000b;
        public static final int marker=0x7f02000c;
        public static final int pin2=0x7f02000d;
        public static final int pin_point=0x7f02000e;
        public static final int point=0x7f02000f;
        public static final int right=0x7f020010;
        public static final int write=0x7f020011;
    }
    public static final class id {
        public static final int ListView01=0x7f060014;
        public static final int curr_dir_id=0x7f06000d;
        public static final int curr_fileinfo_id=0x7f06000b;
        public static final int file_attr_id=0x7f060009;
        public static final int file_icon_id=0x7f060006;
        public static final int file_name_id=0x7f060008;
        public static final int file_preview_id=0x7f06000a;
        public static final int filelist_bottom_panel_id=0x7f06000f;
        public static final int filelist_cancel_btn=0x7f060011;
        public static final int filelist_delete_btn=0x7f060012;
        public static final int filelist_id=0x7f060013;
        public static final int filelist_ok_btn=0x7f060010;
        public static final int filelist_top_panel_id=0x7f06000c;
        public static final int goparent_dir_id=0x7f06000e;
        public static final int home_btn=0x7f060002;
        public static final int left_btn=0x7f060003;
        public static final int main_zoom_id=0x7f060004;
        public static final int message2=0x7f060000;
        public static final int photo_btn=0x7f060001;
        public static final int right_btn=0x7f060005;
        public static final int selected_chbox_id=0x7f060007;
    }
    public static final class layout {
        public static final int button=0x7f030000;
        public static final int fileelement=0x7f030001;
        public static final int filelist=0x7f030002;
        public static final int main=0x7f030003;
        public static final int map=0x7f030004;
    }
    public static final class string {
        public static final int about=0x7f05002c;
        public static final int app_name=0x7f050001;
        public static final int autofldis=0x7f050031;
        public static final int autoflen=0x7f050030;
        public static final int backupexist=0x7f050022;
        public static final int bug_report=0x7f050039;
        public static final int bug_report_message=0x7f050037;
        public static final int bug_report_negative_button=0x7f050038;
        public static final int bug_report_positive_button=0x7f050036;
        public static final int camerageo=0x7f050014;
        public static final int cameraopen=0x7f050023;
        public static final int cameratitle=0x7f050013;
        public static final int cancel=0x7f05000a;
        public static final int confirm=0x7f05000c;
        public static final int controller=0x7f050004;
        public static final int delete=0x7f05000b;
        public static final int deletedexif=0x7f05001f;
        public static final int deletedgeo=0x7f05001c;
        public static final int deleteexif=0x7f05001d;
        public static final int deleteexifbackup=0x7f050021;
        public static final int deletegeo=0x7f05001a;
        public static final int geomenu=0x7f050018;
        public static final int geotagtitle=0x7f05000f;
        public static final int geowrite=0x7f050011;
        public static final int geowrote=0x7f050012;
        public static final int gpsposition=0x7f050016;
        public static final int intfolder=0x7f050043;
        public static final int isexifdelete=0x7f05001e;
        public static final int isgeotag=0x7f050010;
        public static final int isgeotagdelete=0x7f05001b;
        public static final int landmarks=0x7f050006;
        public static final int mailTitle=0x7f050032;
        public static final int mailattach=0x7f050035;
        public static final int mailsend=0x7f050034;
        public static final int mailto=0x7f050033;
        public static final int map_key=0x7f050042;
        public static final int map_key_debug=0x7f050041;
        public static final int mapcenter=0x7f050015;
        public static final int mapmenu=0x7f050024;
        public static final int market=0x7f05002b;
        public static final int misc=0x7f050028;
        public static final int nodeletedexif=0x7f050020;
        public static final int noimage=0x7f05000d;
        public static final int noimageselect=0x7f05000e;
        public static final int ok=0x7f050009;
        public static final int openfile=0x7f050017;
        public static final int overlay=0x7f050008;
        public static final int satellite=0x7f050025;
        public static final int search=0x7f050026;
        public static final int searchbutton=0x7f050027;
        public static final int selectimage=0x7f05003a;
        public static final int settings=0x7f050007;
        public static final int tdcamera=0x7f05002d;
        public static final int tdcameraoff=0x7f05002f;
        public static final int tdcameraon=0x7f05002e;
        public static final int thumbfile=0x7f050040;
        public static final int thumbfileoff=0x7f05003e;
        public static final int thumbfileon=0x7f05003f;
        public static final int thumbnaul=0x7f05003d;
        public static final int thumbnauloff=0x7f05003b;
        public static final int thumbnaulon=0x7f05003c;
        public static final int tracking=0x7f050005;
        public static final int use_layout=0x7f050002;
        public static final int version=0x7f050000;
        public static final int webhelp=0x7f050029;
        public static final int webpage=0x7f05002a;
        public static final int writegeo=0x7f050019;
        public static final int zoom=0x7f050003;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
