/*
 * Shows a map screen that places a photo at the position stored in its JPEG EXIF data, and lets
 * the user write, clear or strip those GPS tags. The current image path lives in the static
 * stfile. It is persisted under the "filename" preference and reloaded in onResume, where
 * imagelist indexes the other images in the same folder so nextfile can step through them with
 * wraparound. Every path that changes the image or its tags ends in moveanddrawfile, which reads
 * the tags back through geoDegree, places a single marker and hands the image to the line overlay.
 * Positions travel as integer microdegrees (degrees times 1e6) between the map, embedExif and
 * geoDegree. A one-second timer started by curfollowon recentres the map on the location fix until
 * curfollowoff stops it, which curfollowoff refuses to do while a photo is displayed.
 */
package jp.mellevio.photomapmaker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class photomapmaker extends MapActivity implements View.OnClickListener  {
	static {
		// The static block runs when the class is first used, so the native library is loaded
		// before copyfile or deleteexif can be called.
		System.loadLibrary("stereoroidjni");
	}
	/**
	 * Native copy from sname to dname; deleteexif(boolean) treats a result greater than zero as
	 * failure.
	 */
	native public int copyfile(String sname,String dname);
	/**
	 * Native removal of EXIF data from sname; a result greater than zero is treated as failure,
	 * zero or below as success.
	 */
	native public int deleteexif(String sname);

	/**
	 * Resolves typed place names for searchplacefromtext, using the device's default locale.
	 */
	private Geocoder geocoder;
    private MapView mapView;
    /**
     * Location overlay that supplies the fix used by writepos(false), movecurpos and the follow
     * timer.
     */
    private MyLocationOverlay overlay;
    private LineOverlay lineOverlay;
    /**
     * Holds the marker for the current image's tagged position; addPointMarkerUpdateMap clears it
     * before each add, so at most one marker is shown.
     */
    private MyItemizedOverlay markers;
    
    /**
     * Kept as a field so the search dialog's button callback can read the text typed into it.
     */
    public  EditText edtInput;
    
	/**
	 * Request codes matched in onActivityResult; REQUEST_SETTINGS results are not acted on there.
	 */
	private static final int REQUEST_PICK_FILE = 123;
	private static final int REQUEST_CAMERA = 124;
	private static final int REQUEST_SETTINGS = 125;
    
    /**
     * The buttons and views are static and are reassigned on every onCreate.
     */
    private static ImageButton photoBtn;
    private static ImageButton homeBtn;
    private static ImageButton leftBtn;
    private static ImageButton rightBtn;
    private static ZoomControls mMainZoomControls;
    
    private static TextView messageview;
    
    /**
     * Absolute path of the current image, read by most methods and persisted by savefilename; null
     * means no image is loaded.
     */
    public static String stfile=null;
    /**
     * Number of entries in files; nextfile keeps nCurrent within 0..nCount-1.
     */
    public static int nCount=0;
    public static int nCurrent=0;
    public static String[] files=null;
    /**
     * Folder of the current image; nextfile rebuilds a full path from it and files[nCurrent].
     */
    public static String dir=null;
    
    private static String mestext="";
	private static boolean bCamera=false;
	/**
	 * Set by the camera dialog: true tags the new photo with the map center, false tags it with
	 * the location fix.
	 */
	private static boolean IsCenter=true;
	
	/**
	 * True while follow mode is on; the timer task rechecks it on each tick.
	 */
	public  static boolean IsGPSPos=false;
	
	/**
	 * Follow timer, created fresh by each curfollowon and cancelled by curfollowoff.
	 */
	private static Timer timer=null;
	
//  menu button number

    private static final int MENU_01 = Menu.FIRST+1;
    /**
     * Menu item ids, each offset from Menu.FIRST so they are distinct; onOptionsItemSelected
     * dispatches on them.
     */
    private static final int MENU_OPENFILE = Menu.FIRST+2;
    private static final int MENU_WRITEGEO = Menu.FIRST+3;
    private static final int MENU_CAMERAOPEN = Menu.FIRST+4;
    private static final int MENU_SETTINGS = Menu.FIRST+5;
    private static final int MENU_WEBHELP = Menu.FIRST+6;
    private static final int MENU_MARKET = Menu.FIRST+7;
    private static final int MENU_MAILSEND = Menu.FIRST+8;
    private static final int MENU_DELETEEXIF = Menu.FIRST+9;
    private static final int MENU_DELETEGEO = Menu.FIRST+10;
    private static final int MENU_ABOUT = Menu.FIRST+11;
    private static final int MENU_SATELLITE = Menu.FIRST+12;
    private static final int MENU_SEARCH = Menu.FIRST+13;
    
    /**
     * Target file handed to the camera app; onActivityResult loads it only if the file exists
     * after the camera returns.
     */
    private static File mCameraFile;
    
    /**
     * Required by MapActivity; this screen never shows a route.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hands this activity to ErrorReporter each time it becomes visible; ErrorReporter.setup
        // runs once, in onCreate.
        ErrorReporter.bugreport(this);
    }
	
	@Override
    protected void onResume() {
      	// Reloads the persisted path so the last image reappears after the activity resumes; paths
      	// of five characters or fewer are ignored.
      	stfile = PreferenceManager.getDefaultSharedPreferences(this).getString("filename", null);
		if( stfile != null ) {
			if( stfile.length()>5 ) {
				// imagelist runs first so the folder index and the status text match the image
				// that moveanddrawfile then draws.
				imagelist();
				moveanddrawfile(stfile);
			}
		}
		// showbutton(true) shows every control and then hides the ones that don't apply, e.g. the
		// arrows when the folder has fewer than two images.
		showbutton(true);
		super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        // Stops location updates and detaches the overlays before the activity goes away.
        overlay.disableMyLocation();
        mapView.getOverlays().remove(overlay);
        mapView.getOverlays().remove(markers);
        markers.clear();
        LineOverlay.IsPhoto=false;   // else curfollowoff keeps the timer running
        curfollowoff();
        super.onDestroy();
    }
    
    /**
     * Starts following the location fix; a call while already following does nothing, so repeated
     * taps don't start a second timer from here.
     */
    public void curfollowon() {
        if (IsGPSPos==false) {
        	// Daemon timer whose first tick comes after 10 ms and then every 1000 ms; each tick
        	// posts its work to the UI thread because the map is a view and views are updated on
        	// that thread.
        	timer=new Timer(true);
	    	timer.schedule( new TimerTask () {
	    		 public void run () {
	    			// Each tick rechecks the flag on the UI thread, so clearing IsGPSPos stops map
	    			// movement even before the timer is cancelled.
	    			runOnUiThread(new Runnable() {
	    				public void run() {
	    					if (IsGPSPos==true) {
	    						movecurpos();
	    					}
	    				}
	    			});
	    		}

	    	}, 10, 1000);
	    	IsGPSPos=true;
            Toast.makeText(getApplicationContext(), getString(R.string.autoflen), 1000).show();
            // The home button only turns following on, so it is hidden while following is active.
            homeBtn.setVisibility(View.GONE);
        }
    }
    
    /**
     * Stops following unless a photo is on screen, in which case the flag, timer and buttons are
     * left unchanged.
     */
    public void curfollowoff() {
        if (IsGPSPos==true) {
            if (LineOverlay.IsPhoto==true) {
            	return;   // auto follow off is not occur when displaying photo
            }
            if (timer!=null) {
            	timer.cancel();
            }
	    	IsGPSPos=false;
            Toast.makeText(getApplicationContext(), R.string.autofldis, 1000).show();
            homeBtn.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Top edge of the photo button within its parent, in pixels.
     */
    public int getbuttonposition() {
    	return(photoBtn.getTop());
    }
    
    /**
     * Shows or hides all on-screen controls together. When showing, it then hides the ones that
     * don't apply: the photo button without an image, the arrows without at least two images, and
     * the home button while following.
     */
    public void showbutton(boolean bSH) {
    	int nV;
    	if (bSH==true) {
    		nV=View.VISIBLE;
    	} else {
    		nV=View.GONE;
    	}
    	homeBtn.setVisibility(nV);
    	leftBtn.setVisibility(nV);
    	rightBtn.setVisibility(nV);
    	photoBtn.setVisibility(nV);
    	mMainZoomControls.setVisibility(nV);
    	messageview.setVisibility(nV);
    	if (bSH==true) {
    		if (stfile==null) {
    	    	photoBtn.setVisibility(View.GONE);
    		} else {
	    		// The icon matches what onClick will do: pin2 when the image's position will be
	    		// jumped to, write when the user will be offered to tag it.
	    		if (LineOverlay.IsGPS==true) {
	    			photoBtn.setImageResource(R.drawable.pin2);
	    		} else {
	    			photoBtn.setImageResource(R.drawable.write);
	    		}
    		}
    		if (stfile==null||nCount<2) {
	    	   	leftBtn.setVisibility(View.GONE);
	    	   	rightBtn.setVisibility(View.GONE);
    		}

    	}

    	if (IsGPSPos==true) {
    		homeBtn.setVisibility(View.GONE);
    	}

    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		ErrorReporter.setup(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Finds a launch image, first from a shared EXTRA_STREAM and then from the intent's data.
		// A missing extras bundle throws inside the try, and imageUri stays null.
		Uri imageUri = null;
		try {
			imageUri=Uri.parse(getIntent().getExtras().get(Intent.EXTRA_STREAM).toString());
		} catch (Exception e) {
            e.printStackTrace();
		}
		if (imageUri==null) {
			Intent intent = getIntent();
			if(intent!=null) {
				imageUri = intent.getData();
			}
		}
		if(imageUri!=null) {
    		String st1=imageUri.toString();
    		// Only URIs longer than 16 characters are examined, which also keeps both substring
    		// calls in range.
    		if (st1.length()>16) {
    			if (st1.substring(0,4).equalsIgnoreCase("file") ) {
    				stfile=imageUri.getPath();
    	    	} else if (st1.substring(0,15).equalsIgnoreCase("Content://media")){
    				String stPath=UritoFilename(imageUri);
    				if (stPath!=null) {
    					File file=new File(stPath);
    					Uri uri = Uri.fromFile(file);
    					stfile=uri.getPath();
    				}
    			}
    			// Persisting here means onResume, which runs after onCreate, loads this image.
    			if (stfile==null) {
    				savefilename(null);
    			} else {
    				savefilename(stfile);
    			}
    		}

		}
 
        // The map is built in code with the API key from resources; its built-in zoom is turned
        // off because the layout's ZoomControls drive zooming.
        mapView = new MapView(this, getResources().getString(R.string.map_key));
        mapView.setEnabled(true);
        mapView.setClickable(true);
        mapView.setBuiltInZoomControls(false);

        overlay = new MyLocationOverlay(getApplicationContext(), mapView);
        overlay.onProviderEnabled(LocationManager.GPS_PROVIDER);
        overlay.enableMyLocation();
        // Overlays draw in list order, so the location dot sits above MyOverlay and the markers
        // above both.
        mapView.getOverlays().add(new MyOverlay(mapView, this));
        mapView.getOverlays().add(overlay);
        
        Drawable marker = getResources().getDrawable(R.drawable.pin_point);
        markers = new MyItemizedOverlay(marker, this);
        mapView.getOverlays().add(markers);

        mapView.invalidate();

        // The map is the base content; the line overlay and the button layout are stacked on top
        // of it, each filling the screen.
        setContentView(mapView);
        
        lineOverlay = new LineOverlay(this);
        addContentView(lineOverlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        {
            // The findViewById calls below can only find the buttons once this layout has been
            // added to the content.
            View view = getLayoutInflater().inflate(R.layout.button, null);
            addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
        }
        
        geocoder = new Geocoder(this,Locale.getDefault());

        homeBtn = (ImageButton) findViewById(R.id.home_btn);
        homeBtn.setOnClickListener(this);
        
        leftBtn = (ImageButton) findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(this);
        
        rightBtn = (ImageButton) findViewById(R.id.right_btn);
        rightBtn.setOnClickListener(this);
        
        photoBtn = (ImageButton) findViewById(R.id.photo_btn);
        photoBtn.setOnClickListener(this);
        
		messageview=(TextView)findViewById(R.id.message2);
		messageview.setTextColor(Color.WHITE);
		
		mMainZoomControls=(ZoomControls)findViewById(R.id.main_zoom_id);
		mMainZoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mapView.getController().zoomIn();
			}
		});
		
		mMainZoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mapView.getController().zoomOut();
			}
		});
		
		
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back pressed while a photo is shown returns to the map and is consumed; in every other
        // case back keeps its default behaviour.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                {
                    if (LineOverlay.IsPhoto==true) {
                    	lineOverlay.returntomap();
                    	return(true);
                    }
                    break;
                }
            default:
                break;
            }
        }

        return super.dispatchKeyEvent(event);
    }
    
    /**
     * Builds the menu with the file, geotag, camera and mail actions near the top and the map and
     * misc actions in submenus.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	menu.add(0, MENU_OPENFILE, 0, (getString(R.string.openfile)));
    	final SubMenu geoMenu = menu.addSubMenu( (getString(R.string.geomenu)));
    	geoMenu.add(0, MENU_WRITEGEO, 0, (getString(R.string.writegeo)));
    	geoMenu.add(0, MENU_DELETEGEO, 0, (getString(R.string.deletegeo)));
    	geoMenu.add(0, MENU_DELETEEXIF, 0, (getString(R.string.deleteexif)));
    	menu.add(0, MENU_CAMERAOPEN, 0, (getString(R.string.cameraopen)));
    	menu.add(0, MENU_MAILSEND, 0, (getString(R.string.mailsend)));

    	final SubMenu mapMenu = menu.addSubMenu( (getString(R.string.mapmenu)));
    	mapMenu.add(0, MENU_SATELLITE, 0, (getString(R.string.satellite)));
    	mapMenu.add(0, MENU_SEARCH, 0, (getString(R.string.search)));

    	final SubMenu miscMenu = menu.addSubMenu( (getString(R.string.misc)));
    	miscMenu.add(0, MENU_SETTINGS, 0, (getString(R.string.settings)));
    	miscMenu.add(0, MENU_WEBHELP, 0, (getString(R.string.webhelp)));
    	miscMenu.add(0, MENU_MARKET, 0, (getString(R.string.market)));
    	miscMenu.add(0, MENU_ABOUT, 0, (getString(R.string.about)));

    	return super.onCreateOptionsMenu(menu);
    	
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the menu from opening while a photo covers the map.
        if (LineOverlay.IsPhoto==true) {
        	return(false);
        }
        return(true);
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        switch (item.getItemId()) {
        case MENU_OPENFILE:
            {
                // The file picker opens in the current image's folder when there is a current
                // image.
                Intent intent = new Intent(this,FileList.class);
                intent.putExtra(FileList.PROP_FILELIST_TYPE,FileList.FILELIST_TYPE_FILEFOLDER);
                if( stfile!=null ) {
                	intent.putExtra(FileList.PROP_FILE_PATH,Getpath(stfile));
                }
                startActivityForResult(intent, REQUEST_PICK_FILE);
                break;
            }
            
        case MENU_WRITEGEO:
        	IsWriteGpsPosition();
            break;
            
        case MENU_DELETEEXIF:
            IsDeleteExif();
            break;
            
        case MENU_CAMERAOPEN:
            // IsCameraPosition offers the map center or the GPS fix, then starts the camera.
            IsCameraPosition();
        	break;
        	
        // Mail does nothing when no image is loaded.
        case MENU_MAILSEND:
        	if( stfile !=null ) {
        		Sendemail(stfile);
        	}
        	break;
        	
		case MENU_SETTINGS:
           Intent intmenu = new Intent(this,MenuList.class);
	       startActivityForResult(intmenu,REQUEST_SETTINGS);
           break;
           
		case MENU_WEBHELP:
			Uri myUri = Uri.parse(getString(R.string.webpage));
	 	    Intent webIntent = new Intent("android.intent.action.VIEW", myUri);
    	    startActivity(webIntent);
            break;

		case MENU_MARKET:
			Uri MarketUri = Uri.parse("market://search?q=pub:StereoMaker");
	 	    Intent Marketintent = new Intent("android.intent.action.VIEW", MarketUri);
    	    startActivity(Marketintent);
            break;

		case MENU_ABOUT:
		    Toast.makeText(getApplicationContext(), getString(R.string.version), 1000).show();
            break;

		case MENU_SATELLITE:
			// Toggles between satellite imagery and the plain map.
			mapView.setSatellite(!mapView.isSatellite());
			break;

		case MENU_SEARCH:
			searchplace();
			break;

		case MENU_DELETEGEO:
			IsDeleteGeo();
			break;

        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }


	public void onClick(View source) {
		switch(source.getId()) {
		// The photo button jumps to the image's stored position when LineOverlay.IsGPS is set, and
		// otherwise offers to tag the image with the map center.
		case R.id.photo_btn:
			{
				if( stfile!=null ) {
					if(LineOverlay.IsGPS==true) {
						movefilepos();
					} else {
						IsWriteGpsPosition();
					}
				}
				break;
			}
		case R.id.home_btn:
			{
				curfollowon();
				break;
			}
		case R.id.left_btn:
			{
				// The arrows step backward or forward through the folder with wraparound.
				nextfile(-1);
				break;
			}
		case R.id.right_btn:
			{
				nextfile(+1);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For a camera result, the captured file becomes the current image and is tagged with the
		// position chosen in IsCameraPosition before the path is persisted.
		if (resultCode == RESULT_OK && requestCode==REQUEST_CAMERA) {
			if (mCameraFile != null && mCameraFile.exists()) {
				stfile=mCameraFile.toString();
				writepos(IsCenter);
				savefilename(stfile);
			}

		} else if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_FILE) {
			// A result without an intent carries no file names to load.
			if(data == null) {
				return;
			}
			
			String   strFileNames [] = data.getStringArrayExtra(FileList.PROP_FILE_NAME_ARRAY);   // 選択されたファイル名配列
			String   strFilePath     = data.getStringExtra(FileList.PROP_FILE_PATH);             // ディレクトリパス

			if( strFilePath != null && strFilePath.length() != 0 ) {
				if( strFileNames != null && strFileNames.length > 0 ) {
					// Only the first selected name is used.
					stfile=strFilePath+"/"+strFileNames[0];
					// IsPhoto is cleared first because curfollowoff refuses to stop following
					// while it is set.
					LineOverlay.IsPhoto=false;
					curfollowoff();
					moveanddrawfile(stfile);
					savefilename(stfile);
				}
			} else {
				// An empty or missing folder path is reported to the user.
				Toast.makeText(this, getString(R.string.noimageselect), Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

	/**
	 * Asks for a place name and, when the positive button is pressed, recentres the map on it.
	 */
	public void searchplace() {
		edtInput = new EditText(this);
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.icon)
		.setTitle(R.string.searchbutton)
		.setView(edtInput)
		.setPositiveButton(R.string.searchbutton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				searchplacefromtext(edtInput.getText().toString());
			} 
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// is nothing do here
			} 
		}).show();
	}
	
	public void searchplacefromtext(String stplace) {
		try {
			// Takes only the best match. No match leaves the map where it is, and a geocoder I/O
			// failure is printed and otherwise ignored.
			List<Address> addressList = geocoder.getFromLocationName(stplace,1);
			if(addressList != null && addressList.size() > 0 ){
                Address address = addressList.get(0);
                double lat=address.getLatitude();
                double lng=address.getLongitude();
                GeoPoint point=getGeoPoint(lat,lng);
            	mapView.getController().setCenter(point);
            	// Centres without animation, then applies a fixed zoom level of 16.
            	mapView.getController().setZoom(16);
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Converts degrees to a GeoPoint in microdegrees, rounding half up to six decimals first; e.g.
     * 35.6812364 becomes 35.681236 and then 35681236. Building from the string form keeps the
     * printed decimal digits instead of the double's binary expansion.
     */
    private GeoPoint getGeoPoint(double latitude, double longitude) {
        BigDecimal latDecimal = new BigDecimal(String.valueOf(latitude));
        BigDecimal lngDecimal = new BigDecimal(String.valueOf(longitude));
 
        latDecimal = latDecimal.setScale(6, BigDecimal.ROUND_HALF_UP);
        lngDecimal = lngDecimal.setScale(6, BigDecimal.ROUND_HALF_UP);
 
        latDecimal = latDecimal.multiply(BigDecimal.valueOf(1e6));
        lngDecimal = lngDecimal.multiply(BigDecimal.valueOf(1e6));
 
        GeoPoint point = new GeoPoint(latDecimal.intValue(), lngDecimal.intValue());
 
        return point;
    }
	
	/**
	 * Starts the camera app writing into PhotoMapMaker/Camera on external storage, with a file
	 * name built from the current time plus ".jpg"; the folder is created first so the camera can
	 * write there.
	 */
	public void callcamera() {
        final Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        
		long dateTaken=System.currentTimeMillis();
		String savename=createName(dateTaken)+".jpg";
		mCameraFile = new File(Environment.getExternalStorageDirectory() +"/PhotoMapMaker/Camera", savename);
		mCameraFile.getParentFile().mkdirs();
	    intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        bCamera=true;
        startActivityForResult(intent,REQUEST_CAMERA);

	}
	
	/**
	 * Lets the user pick the position for the next photo, map center or location fix, and stores
	 * the choice in IsCenter for onActivityResult.
	 */
	public void IsCameraPosition() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.cameratitle);
        alertDialogBuilder.setMessage(R.string.camerageo);
        alertDialogBuilder.setIcon(R.drawable.icon);
        alertDialogBuilder.setPositiveButton(R.string.mapcenter,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
            	IsCenter=true;
            	callcamera();
               }
        });
        alertDialogBuilder.setNegativeButton(R.string.gpsposition,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                  IsCenter=false;
                  callcamera();
               }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
	}
	
    /**
     * Queries the content URI and returns the string in column 1 of its first row, or null when
     * the query returns no rows.
     */
    private String UritoFilename(Uri uri) { 
    	String stFile;
    	Cursor c=getContentResolver().query(uri, null, null, null, null);
    	if (c.getCount()==0) {
    		stFile=null;
    	} else {
    		c.moveToFirst();
    		stFile=c.getString(1);
    	}
    	c.close();
    	return(stFile);
    }
     
    /**
     * Shows the EXIF summary of the current image in a dialog titled with its path.
     */
    public void ShowExif(){
    	if( stfile !=null ) {
    		new AlertDialog.Builder(this)
    		.setTitle(stfile)
    		.setMessage(MakeExif(stfile))
    		.setPositiveButton("OK", null)
    		.show();
    	}
    }
    
    /**
     * Builds one "tag : value" line per listed tag; a tag the file lacks reads as null and is
     * concatenated as "null". Returns null when the file can't be opened.
     */
    public String MakeExif(String fileName) {
        ExifInterface exif = null;
        try {
	        exif = new ExifInterface(fileName);
        } catch (IOException e) {
          e.printStackTrace();
          return(null);
        }
        String myAttribute = "";
        
        myAttribute += getTagString(ExifInterface.TAG_DATETIME, exif);
        myAttribute += getTagString(ExifInterface.TAG_FLASH, exif);
        myAttribute += getTagString(ExifInterface.TAG_GPS_LATITUDE, exif);
        myAttribute += getTagString(ExifInterface.TAG_GPS_LATITUDE_REF, exif);
        myAttribute += getTagString(ExifInterface.TAG_GPS_LONGITUDE, exif);
        myAttribute += getTagString(ExifInterface.TAG_GPS_LONGITUDE_REF, exif);
        myAttribute += getTagString(ExifInterface.TAG_IMAGE_LENGTH, exif);
        myAttribute += getTagString(ExifInterface.TAG_IMAGE_WIDTH, exif);
        myAttribute += getTagString(ExifInterface.TAG_MAKE, exif);
        myAttribute += getTagString(ExifInterface.TAG_MODEL, exif);
        myAttribute += getTagString(ExifInterface.TAG_ORIENTATION, exif);
        myAttribute += getTagString(ExifInterface.TAG_WHITE_BALANCE, exif);
        
        return (myAttribute);
    }
      
    private String getTagString(String tag, ExifInterface exif) {
        return (tag + " : " + exif.getAttribute(tag) + "\n");
    }    

    /**
     * Asks for confirmation before writing the map center into the current image's GPS tags;
     * nothing happens without a current image.
     */
    public void IsWriteGpsPosition() {
    	if( stfile !=null ) {
    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.geotagtitle);
            alertDialogBuilder.setMessage(R.string.isgeotag);
            alertDialogBuilder.setIcon(R.drawable.icon);
	        alertDialogBuilder.setPositiveButton(R.string.geowrite,new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
					writepos(true);
	              }
	        });
	        alertDialogBuilder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
	              }
	        });
	        AlertDialog alert = alertDialogBuilder.create();
	        alert.show();
    	}
	}
    
    /**
     * Asks for confirmation before clearing the GPS position through deletegeo.
     */
    public void IsDeleteGeo() {
    	if( stfile !=null ) {
    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.deletegeo);
            alertDialogBuilder.setMessage(R.string.isgeotagdelete);
            alertDialogBuilder.setIcon(R.drawable.icon);
	        alertDialogBuilder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
					deletegeo();
	              }
	        });
	        alertDialogBuilder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
	              }
	        });
	        AlertDialog alert = alertDialogBuilder.create();
	        alert.show();
    	}
	}
    
    /**
     * Strips EXIF data from the current image, optionally copying it first to a backup folder
     * beside it, e.g. /a/b.jpg to /a/backup/b.jpg. An existing backup stops the whole operation so
     * that backup is never overwritten. The suffix on each failure toast tells which step failed:
     * 01 for the folder, 02 for the copy, 03 for the strip.
     */
    public void deleteexif(boolean bBkup) {
    	int nRet;
    	String dstfile;
    	boolean bRet;
        if (bBkup==true) {
	    	String stDir=Getpath(stfile);
		    String stName=Getfilename(stfile);
		    dstfile=stDir+"/backup/"+stName;
		    File dstFile=new File(dstfile);
		    dstFile.getParentFile().mkdirs();
		    bRet = dstFile.getParentFile().exists();
		    if (bRet==false) {
	            Toast.makeText(getApplicationContext(), getString(R.string.nodeletedexif)+" 01", 1000).show();
	            return;
		    }
		    if (dstFile.exists()==true) {
	            Toast.makeText(getApplicationContext(), getString(R.string.backupexist), 1000).show();
	            return;
		    }
		    nRet=copyfile(stfile,dstfile);
		    if (nRet>0) {
	            Toast.makeText(getApplicationContext(), getString(R.string.nodeletedexif)+" 02", 1000).show();
	            return;
			}
        }
        nRet=deleteexif(stfile);
        if (nRet>0) {
            Toast.makeText(getApplicationContext(), getString(R.string.nodeletedexif)+" 03", 1000).show();
        } else {
        	// Redraws so the marker and overlay reflect the stripped file.
        	moveanddrawfile(stfile);
            Toast.makeText(getApplicationContext(), getString(R.string.deletedexif), 1000).show();
        }
    }

    /**
     * Offers three choices: strip with a backup, strip without one, or cancel.
     */
    public void IsDeleteExif() {
    	if( stfile!=null ) {
    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.deleteexif);
            alertDialogBuilder.setMessage(R.string.isexifdelete);
            alertDialogBuilder.setIcon(R.drawable.icon);
	        alertDialogBuilder.setPositiveButton(R.string.deleteexifbackup,new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
	            	deleteexif(true);
	              }
	        });
	        alertDialogBuilder.setNeutralButton(R.string.deleteexif,new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
	            	deleteexif(false);
	              }
	        });
	        alertDialogBuilder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
	              }
	        });
	        AlertDialog alert = alertDialogBuilder.create();
	        alert.show();
    	}
	}
	
    private static String createName(long dateTaken) {
        return DateFormat.format("yyyyMMdd_kkmmss", dateTaken).toString();
    }
    
    /**
     * Keeps one marker: clears the old ones, animates to the point, adds the new marker labelled
     * with the file path, then redraws.
     */
    private void addPointMarkerUpdateMap(GeoPoint point,String addressName ){
      markers.clear();
      mapView.getController().animateTo(point);
      markers.addNewItem(point,addressName,"");
      mapView.invalidate();
    }
    
    /**
     * Reads the image's position and shows it. A zero latitude or zero longitude counts as
     * untagged and clears the marker instead; every caller passes stfile, which is what the line
     * overlay draws.
     */
    private void moveanddrawfile(String file) {
    	int nin[] = geoDegree(file);
		if( nin[0]==0||nin[1]==0 )  {
			markers.clear();
		} else {
	    	addPointMarkerUpdateMap(new GeoPoint(nin[0],nin[1]),file);
		}
		lineOverlay.drawnewimage(stfile);
    }
    
    /**
     * Tags the current image with the map center or the last location fix; with no fix yet,
     * nothing is written. The image is redrawn whether or not the write succeeded, and a toast
     * appears only on success.
     */
    public void writepos(boolean bCent) {
    	GeoPoint gp=null;
    	if ( bCent==true) {
        	gp=mapView.getMapCenter();
    	} else {
			gp=overlay.getMyLocation();
    	}
    	if (gp!=null) {
			try {
			     boolean bRet=embedExif( stfile , gp.getLatitudeE6(), gp.getLongitudeE6() );
			     moveanddrawfile(stfile);
			     if( bRet ) {
				     Toast.makeText(this, getString(R.string.geowrote), Toast.LENGTH_SHORT).show();
			     } 
			     } catch (Exception e) {
					e.printStackTrace();
				}
    	}
    }
    
    /**
     * Writes 0,0 as the position; geoDegree reads that back as zeros, which moveanddrawfile treats
     * as untagged, so the marker disappears.
     */
    public void deletegeo() {
    	try {
		     boolean bRet=embedExif( stfile , 0 , 0 );
		     moveanddrawfile(stfile);
		     if( bRet ) {
			     Toast.makeText(this, getString(R.string.deletedgeo), Toast.LENGTH_SHORT).show();
		     } 
		     } catch (Exception e) {
				e.printStackTrace();
			} 
		
    }

    /**
     * Jumps to the image's stored position and ends follow mode so the timer doesn't pull the map
     * back; an untagged image leaves everything unchanged.
     */
    public void movefilepos() {
    	int[] nin = geoDegree(stfile);
		if( nin[0]!=0&&nin[1]!=0 )  {
	    	mapView.getController().animateTo(new GeoPoint( nin[0], nin[1]));
	    	curfollowoff();
		}
    }
    
    /**
     * Animates to the latest fix; any exception is printed and the map stays where it is.
     */
    public void movecurpos() {
    	try {
	    	mapView.getController().animateTo(overlay.getMyLocation());
	    	} catch (Exception e) {
				e.printStackTrace();
			}
    }

	/**
	 * Moves nCurrent one step with wraparound, e.g. with nCount 3, forward from 2 gives 0 and back
	 * from 0 gives 2. It then updates the status text and loads, draws and persists that file.
	 */
	public void nextfile(int nN) {
		if (nCount<=0) {
			return;
		}
		if (nN>0) {
			nCurrent++;
			if (nCurrent>=nCount) {
				nCurrent=0;
			}
		} else {
			nCurrent--;
			if (nCurrent<0) {
				nCurrent=nCount-1;
			}
		}
		getmessage();
		stfile=dir+File.separator+files[nCurrent];
		moveanddrawfile(stfile);
		savefilename(stfile);
    	if(LineOverlay.IsGPS==true) {
    		curfollowoff();
    	}
	}
    
    /**
     * Rebuilds the folder index for stfile by listing the supported images, sorting them and
     * finding the current name case-insensitively; if the name isn't found, nCurrent stays 0.
     */
    public void imagelist() {
    	nCount=0;
    	nCurrent=0;
    	if( stfile==null ) {
    		return;
    	}
    	files=new String[0];
    	dir=null;
    	dir=Getpath(stfile);
    	String filename=Getfilename(stfile);
    	files=FileUtil.getAllFileNamesInFolder(new File(dir) , FileUtil.supportedImagesTypesWoMpo, FileList.FILELIST_TYPE_FILEONLY);
	    FileUtil.sortFile(files);
	    nCount=files.length;
	    for (int i=0;i<nCount;i++) {
	    	if(filename.equalsIgnoreCase(files[i])) {
	    		nCurrent=i;
	    	}
	    }
	    getmessage();
    }
    
	/**
	 * Opens a chooser to mail the image as a file URI attachment, addressed to the mail_to
	 * preference, which is empty when unset.
	 */
	private void Sendemail(String file) {
		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		String stMailto=getmailto();
		mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ stMailto });
		mailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.mailattach));
		mailIntent.setType("image/jpeg");
		Uri attachments = Uri.parse("file://"+file);
		mailIntent.putExtra(Intent.EXTRA_STREAM, attachments);
		startActivity(Intent.createChooser(mailIntent, getString(R.string.mailTitle)));
	}

    private void savefilename(String st1){
		SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed=preferences.edit();
		ed.putString("filename", st1);
		// commit writes synchronously, so the path is stored before a later onResume reads it.
		ed.commit();
    }
	
	public String getmailto() {
    	SharedPreferences  pref              = PreferenceManager.getDefaultSharedPreferences( this );
	    String stMailto=pref.getString("mail_to","");
	    return(stMailto);
	}
    
    /**
     * Updates the status text, e.g. the second of five files gives " b.jpg  (2/5) "; an empty
     * index clears the text.
     */
    private void getmessage() {
    	if ( nCount<1 ) {
    		mestext="";
    		messageview.setText(mestext);
    	} else {
    		mestext=" "+files[nCurrent]+"  ("+(nCurrent+1)+"/"+nCount+") ";
    		messageview.setText(mestext);
    	}
    }

    /**
     * Returns the part after the last slash, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg"; a path
     * without a slash comes back whole, and null or a path under three characters gives null.
     */
    private String Getfilename(String fullPath) {
    	int i,j=0;
    	if (fullPath==null) {
    		return(null);
    	}
    	if(fullPath.length()<3) {
    		return(null);
    	}
		// Scans backward from the end; setting i to the length ends the loop at the first slash
		// found.
		for (i=0;i<fullPath.length();i++) {
			if(fullPath.charAt(fullPath.length()-1-i)=='/') {
				j=fullPath.length()-i;
				i=fullPath.length();
			}
		}
		return(fullPath.substring(j));
    }
    
    /**
     * Returns everything before the last slash, e.g. "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM".
     */
    private String Getpath(String fullPath) {
      	int i,j=0;
    	if (fullPath==null) {
    		return(null);
    	}
    	if(fullPath.length()<3) {
    		return(null);
    	}
    		
		for (i=0;i<fullPath.length();i++) {
			if(fullPath.charAt(fullPath.length()-1-i)=='/') {
				j=fullPath.length()-i;
				i=fullPath.length();
			}
		}
		return(fullPath.substring(0,j-1));
    }

    /**
     * Formats a non-negative microdegree value as the EXIF degrees, minutes and seconds rational
     * string, with seconds truncated to five decimals. For example, 35681236 gives about
     * "35/1,40/1,5244960/100000", since 0.681236 degrees is 40.87416 minutes and 0.87416 minutes
     * is 52.4496 seconds.
     */
    public static String latlong2GeoFormat(int latlong) {  
        Double _latlong = latlong/1e6;  
        int num1 = _latlong.intValue();  
        double num2d = (_latlong-num1) * 60;  
        int num2 = (int)num2d;  
        double num3d = (num2d - num2) * 60 * 100000;  
        int num3 = (int)num3d;  
        return String.format("%d/1,%d/1,%d/100000",num1, num2, num3 ); 
    }

    /**
     * Writes a microdegree position into the file's GPS tags, turning the sign into the N/S or E/W
     * reference and the magnitude into the rational string; e.g. latitude -33868800 becomes S and
     * 33868800. Returns false if the file can't be opened or saved.
     */
    public static boolean embedExif(String fileName, int lat, int lon) {
	    String LATITUDE_REF , LONGITUDE_REF ;
	    
        ExifInterface exif = null;
        try {
        exif = new ExifInterface(fileName);
        
        LATITUDE_REF = (lat>=0 ? "N" : "S");
        if (lat<0) {
        	lat=0-lat;
        }
        LONGITUDE_REF = (lon>=0 ? "E" : "W");
        if (lon<0) {
        	lon=0-lon;
        }
         
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latlong2GeoFormat(lat));
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, LATITUDE_REF);
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, latlong2GeoFormat(lon));
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, LONGITUDE_REF);
        // None of the attributes set above reach the file until saveAttributes runs.
        exif.saveAttributes();
        } catch (IOException e) {
          e.printStackTrace();
          return false;
        }
        return true;
    }

    /**
     * Reads the four GPS tags back as {latitude, longitude} in microdegrees. An unreadable file or
     * any missing tag yields {0, 0}, which callers treat as untagged; a reference other than N or
     * E makes the value negative.
     */
    public int[] geoDegree(String fileName) {
        int nout[]={0,0};
        ExifInterface exif = null;
        try {
	        exif = new ExifInterface(fileName);
        } catch (IOException e) {
          e.printStackTrace();
          return(nout);
        }
        String attrLATITUDE = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
        String attrLATITUDE_REF = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
        String attrLONGITUDE = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        String attrLONGITUDE_REF = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
 
        if((attrLATITUDE !=null ) 
                && (attrLATITUDE_REF !=null)
                && (attrLONGITUDE != null)
                && (attrLONGITUDE_REF !=null))
        {
  
            Float Latitude, Longitude;
  
            if(attrLATITUDE_REF.equals("N")){
                Latitude = convertToDegree(attrLATITUDE);
            }
            else{
                Latitude =  0 - convertToDegree(attrLATITUDE);
            }
   
            if(attrLONGITUDE_REF.equals("E")){
                Longitude = convertToDegree(attrLONGITUDE);
            }
            else{
                Longitude = 0 - convertToDegree(attrLONGITUDE);
            }
            nout[0]=(int) (Latitude*1e6f);
            nout[1]=(int) (Longitude*1e6f);
        }

        return(nout);
    }
  
    /**
     * Parses a "d/d,m/m,s/s" rational string into decimal degrees; e.g. "35/1,40/1,5244960/100000"
     * gives 35 + 40/60 + 52.4496/3600, about 35.681236. Any missing part or unparseable number
     * yields 0.
     */
    private Float convertToDegree(String stringDMS){
        Float result = null;
        try {
        String[] DMS = stringDMS.split(",", 3);
  
        String[] stringD = DMS[0].split("/", 2);
        Double D0 = new Double(stringD[0]);
        Double D1 = new Double(stringD[1]);
        Double FloatD = D0/D1;
  
        String[] stringM = DMS[1].split("/", 2);
        Double M0 = new Double(stringM[0]);
        Double M1 = new Double(stringM[1]);
        Double FloatM = M0/M1;
  
        String[] stringS = DMS[2].split("/", 2);
        Double S0 = new Double(stringS[0]);
        Double S1 = new Double(stringS[1]);
        Double FloatS = S0/S1;
  
        result = new Float(
                FloatD + (FloatM/60) + (FloatS/3600));
  
        }catch (Exception e) {
        	result = new Float (0);
        }
        return result;
    }

}
