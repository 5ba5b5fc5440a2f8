/*
 * Runs a cocos2d game inside an in-app-purchase activity. The GL surface view is handed to the
 * shared CCDirector, and the first child layer of the running scene decides how back presses,
 * state restores, sound resumes and dialog buttons are routed. Callers post to the Handler fields,
 * and each handler shows one numbered dialog built in onCreateDialog. Point purchases go through
 * the IAP library set up in onCreate, with UserInfo.nSelectBuyCash choosing the product, the
 * confirm text and the points credited. The scene and surface view are static, so onStart and
 * onResume restore the layer already running instead of building a new scene.
 */
package qualeren.jun.couple.free;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.feelingk.iap.IAPActivity;
import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCGLSurfaceView;

public class CoupleBreakerActivity extends IAPActivity {
	
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog. Each Handler below shows
	 * one of them. removeDialog with the same id discards the built dialog, so the next showDialog
	 * builds it again with fresh text.
	 */
	final static int JUNDIALOGID_GAMESTOP = 0;
	final static int JUNDIALOGID_EXIT = 1;
	final static int JUNDIALOGID_ITEMBUY = 2;
	final static int JUNDIALOGID_ITEMBUY_COMPLETE=3;
	final static int JUNDIALOGID_TRANINGSTOP= 4;
	final static int JUNDIALOGID_COMMINGSOON= 5;
	final static int JUNDIALOGID_NOTENOUGH_OP = 6;
	final static int JUNDIALOGID_STATUSUP = 7;
	final static int JUNDIALOGID_POINTBUY = 8;
	final static int JUNDIALOGID_LOADING = 9;
	final static int JUNDIALOGID_POINTBUYCONFIRM = 10;
	final static int JUNDIALOGID_SOLDOUT = 11;
	final static int JUNDIALOGID_LOCKED = 12;
	final static int JUNDIALOGID_SPECIAL = 13;
	
	
	
    /**
     * Static, but replaced in every onCreate and attached to the director in onStart, so the
     * director always draws into the current activity's view.
     */
    static CCGLSurfaceView mGLSurfaceView;
    /**
     * Holds the bundle given to onCreate. onStart builds or restores a scene only while it is
     * null, and MyRestore sets it back to null after passing it on.
     */
    Bundle m_savedInstanceState = null;
    /**
     * Static, so it survives a new activity instance. Null means no game has started, and onStart
     * then builds the title scene. onResume overwrites it with the director's running scene.
     */
    static CCScene m_activeScene = null;

    /**
     * Used by the handlers to call showDialog and as the context for the loading dialog.
     */
    Activity thisActivity;
    
    /**
     * These four values are copied into IAPLibSetting in onCreate. PID is otherwise used only as
     * the first field of the onItemAuthInfo toast.
     */
    String AppID = "YOUR_APP_ID";
    String PID = "";
    String BP_IP = null;
    int BP_Port = 0;
    
    
    /**
     * Shared by every AlertDialog below. The search key ends the whole process at once. Every
     * other key returns false and falls through to the dialog's default handling, and because each
     * dialog sets setCancelable(false), back does not close it.
     */
    DialogInterface.OnKeyListener onKey =
    	new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		    	switch (keyCode) {
		    		// Search key quits the app
		    		case KeyEvent.KEYCODE_SEARCH:
		    			System.exit(0);
		    			break;
		    	}
		    	return false;
			}
    	};
    
    /**
     * Receives the IAP library's callbacks, since onCreate registers it through
     * IAPLibSetting.ClientListener.
     */
    IAPLib.OnClientListener mClientListener =
    	new IAPLib.OnClientListener() {
		@Override
		public Boolean onItemQueryComplete() {
			Boolean bReturn = true;
			
			return bReturn;
		}
        
        // Credits points by index, using the same table as the confirm dialog and the product
        // codes in m_PointBuyHandler. Example: index 2 adds 16000. Any index outside 0 to 5 adds
        // nothing but still saves. Keep all three tables in step.
        public void onItemPurchaseComplete(){
        	
    		switch( UserInfo.nSelectBuyCash )
    		{
    		case 0: UserInfo.nOneKillPoint += 1000; break;
    		case 1: UserInfo.nOneKillPoint += 7000; break;
    		case 2: UserInfo.nOneKillPoint += 16000; break;
    		case 3: UserInfo.nOneKillPoint += 25000; break;
    		case 4: UserInfo.nOneKillPoint += 35000; break;
    		case 5: UserInfo.nOneKillPoint += 60000; break;    		
    		}
    		
    		// Saves after the credit so the new total is written out.
    		UserInfo.FileSave();  
        }

		// Builds one "id : name" line per item and shows them all in a single long toast. An empty
		// array gives an empty toast.
		@Override
		public void onWholeQuery(ItemAuth[] items) {
			String strOut = "";
			int n = items.length;
			for( int i = 0; i < n; i++ )
			{
				strOut = strOut + items[i].pId + " : " +items[i].pName+ "\n";
			}
    		ShowToast(getApplicationContext(), strOut);
		}
		
		@Override
		public void onItemUseQuery(ItemUse item) {
			String strOut = "";
			strOut = strOut + item.pId +" : "+ item.pName +" : "+ item.pCount;
    		ShowToast(getApplicationContext(), strOut);
			
		}
		
		@Override
		public void onItemAuthInfo(ItemAuthInfo itemAuth) {
			String strOut = "";
    		// Uses the PID field, not an id from itemAuth, and turns the expiry date into text
    		// with new String.
    		strOut = strOut + PID +" : "+ itemAuth.pCount +" : "+ new String(itemAuth.pExpireDate);
    		ShowToast(getApplicationContext(), strOut);
		}

		// These cancel and dismiss callbacks do nothing, so a cancelled purchase leaves the points
		// and the game state as they were.
		@Override
		public void onDlgError() {			
		}

		@Override
		public void onDlgAutoPurchaseInfoCancel() {
			
		}		
		
		@Override
        public void onDlgPurchaseCancel() {

        }
		
		@Override
        public void onPurchaseDismiss() {
			
        }
		
		@Override
        public void onJoinDialogCancel() {
			
        }
		
		@Override
        public void onJuminNumberDlgCancel() {

        }

        // Every major code reaches the default branch and is ignored.
        public void onError (int major ,int minor) {

            switch (major) {
                default:
                    break;
            }
            
        }
    };
    
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
    }
    
    /**
     * Reads the toString of the first child of m_activeScene. For a matching layer name, it calls
     * that layer's static Create and passes the saved bundle to RestoreSavedInstanceState. It
     * needs a non-null scene with at least one child. A name that matches none of the four still
     * clears the bundle.
     */
    void MyRestore()
    {
    	String strLayerName = m_activeScene.getChildren().get(0).toString();
    	if( strLayerName == "TitleLayer" )
    	{
    		TitleLayer layer = TitleLayer.Create();
    		layer.RestoreSavedInstanceState(m_savedInstanceState);
    	}
    	
    	if( strLayerName == "MenuLayer" )
    	{
    		MenuLayer layer = MenuLayer.Create();
    		layer.RestoreSavedInstanceState(m_savedInstanceState);
    	}
    	
    	if( strLayerName == "TraningLayer" )
    	{
    		TraningLayer layer = TraningLayer.Create();
    		layer.RestoreSavedInstanceState(m_savedInstanceState);
    	}
    	
    	if( strLayerName == "GameLayer" )
    	{
    		GameLayer layer = GameLayer.Create();
    		layer.RestoreSavedInstanceState(m_savedInstanceState);
    	}
    	
    	// Clearing the bundle means a second call in the same start, from onStart and then
    	// onResume, passes null.
    	m_savedInstanceState = null;
    }
    
    /**
     * The director writes its state into outState before the superclass saves the views.
     */
    protected void onSaveInstanceState(Bundle outState) {
        CCDirector.sharedDirector().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * The back key is routed by the first child of the running scene. With no running scene the
     * key is ignored.
     */
    public void onBackPressed(){
    	CCScene scene = CCDirector.sharedDirector().getRunningScene();
        if(scene==null){
            return;
        }
        CCNode node = scene.getChildren().get(0);
        if(node==null){
            return;
        }
        // 백키 처리
        if( node.toString() == "MenuLayer" || node.toString() == "TitleLayer" )
        {
        	// Only the menu and title layers ask to quit. Any other layer gets the key through its
        	// own onBackPressed.
        	showDialog( JUNDIALOGID_EXIT );
        }
        else
        	node.onBackPressed();
    }
    
    public void onAttachedToWindow() {
    	super.onAttachedToWindow();
    }
    
    /**
     * Casts the first child to CCLayer and calls ResumeSound on the matching subclass. A layer
     * whose name matches none of the four has no sound resumed.
     */
    void Resume( CCScene scene )
    {
    	CCLayer layer = (CCLayer) scene.getChildren().get(0);
    	if( layer.toString() == "TitleLayer" )
		{
			TitleLayer titleLayer = (TitleLayer) layer;
			titleLayer.ResumeSound();
		}
		if( layer.toString() == "MenuLayer" )
		{
			MenuLayer menuLayer = (MenuLayer) layer;
			menuLayer.ResumeSound();
		}
		if( layer.toString() == "TraningLayer" )
		{
			TraningLayer traningLayer = (TraningLayer) layer;
			traningLayer.ResumeSound();
		}
		if( layer.toString() == "GameLayer" )
		{
			GameLayer gameLayer = (GameLayer) layer;
			gameLayer.ResumeSound();
		}
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	
		// A missing FinishSelf extra defaults to false, so only an intent that sets it to true
		// closes the activity.
		boolean bFinish = intent.getBooleanExtra("FinishSelf", false);
		if (bFinish)
			finish();
	}	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title bar must be removed before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen and keep-screen-on are set before setContentView so the first layout already
        // uses them.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                                  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        mGLSurfaceView = new CCGLSurfaceView(this);
        setContentView(mGLSurfaceView);
        
        // Kept so onStart can tell a fresh launch, where the bundle is null, from a recreation
        // after the system saved state.
        m_savedInstanceState = savedInstanceState;
        
        thisActivity = this;
        
    	int nTemp = 185;
    	byte b = (byte) nTemp;
    	
    	// The IAP library is set up once per activity. Registering mClientListener here is what
    	// routes purchase results to the callbacks above.
    	IAPLibSetting setting = new IAPLibSetting();
    	setting.AppID = AppID;
    	setting.BP_IP = BP_IP;
    	setting.BP_Port = BP_Port;
    	setting.ClientListener = mClientListener;
    	
    	IAPLibInit(setting);
    	
    	
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start because onCreate may have built a new surface view, and the director
        // has to draw into it.
        CCDirector.sharedDirector().attachInView(mGLSurfaceView);
        
        // Orientation 1, no frame counter, and a 60 frames per second interval (1/60 s, about 16.7
        // ms per frame).
        CCDirector.sharedDirector().setDeviceOrientation(1);

        CCDirector.sharedDirector().setDisplayFPS(false);

        CCDirector.sharedDirector().setAnimationInterval(1.0f / 60.0f);

	    // Three cases. A saved bundle does nothing here. No static scene builds a new one with a
	    // TitleLayer at z-order 0. An existing scene is restored only when the lock screen is not
	    // showing.
	    if( m_savedInstanceState == null )
	    {	
	    	if( m_activeScene == null )
	    	{
	    		m_activeScene = CCScene.node();
	    		
	    		// Called only when the first scene is built, so UserInfo is set up before any
	    		// layer reads it.
	    		UserInfo.CreateUserInfo();
	    		m_activeScene.addChild( TitleLayer.Create(), 0 );
	    		CCDirector.sharedDirector().runWithScene(m_activeScene);
	    	}
	    	else
	    	{
	    		
	    		KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
	    		if(!keyguardManager.inKeyguardRestrictedInputMode()){
	    			
	    			MyRestore();
	    			Resume( m_activeScene );
	    		}
	    	}
	    }
    }
    
    @Override
	public void onPause() {
        super.onPause();
        // Pausing the director stops its drawing while the activity is hidden; onResume restarts
        // it.
        CCDirector.sharedDirector().onPause();
    }

    @Override
	public void onResume() {
        super.onResume();

        // 스마트폰이 잠금화면 상태에서는 게임화면 실행 안되게 체크
		KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		// Everything below runs only when input is not restricted by the lock screen, so a locked
		// device leaves the director paused.
		if(!keyguardManager.inKeyguardRestrictedInputMode()){ 
        
        CCDirector.sharedDirector().onResume();
        
        // Refreshes the static scene from the director, so the later restore acts on what is
        // actually running.
        m_activeScene = CCDirector.sharedDirector().getRunningScene();

		// bIsNull stays false only when the scene, its child list and its first child all exist.
		// That is the same precondition MyRestore and Resume need.
		boolean bIsNull = false;

		if (m_activeScene == null)
			bIsNull = true;
		else {
			if (m_activeScene.getChildren() == null)
				bIsNull = true;
			else {
				if (m_activeScene.getChildren().get(0) == null)
					bIsNull = true;
			}
		}

		if (bIsNull == false) {
			// When onStart has already restored in this start, the bundle is null by now, so this
			// call passes null to the layer.
			MyRestore();
			Resume(m_activeScene);
		}		

		
    }
    }
    
    @Override
    public void onDestroy() {    	
    	super.onDestroy();
    	
    	// After destruction, calls ActivityManager.restartPackage with this app's own package
    	// name.
    	ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
    	am.restartPackage(getPackageName());
    }
    
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
    	// The default implementation of this overload forwards to onCreateDialog(int) below.
    	return super.onCreateDialog(id, args);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	// An id not handled in the switch returns null. Each AlertDialog is non-cancelable and
    	// uses onKey, so only its buttons or the search key close it.
    	Dialog dlg = null;
    	
    	switch( id )
    	{
    		// Both buttons resume the director. Yes also sends a running GameLayer back to the
    		// menu before the dialog is discarded.
    		case JUNDIALOGID_GAMESTOP:
    		{
				dlg = new AlertDialog.Builder( this )
				.setMessage( R.string.game_stop )
				.setCancelable( false )
				.setOnKeyListener( onKey )
				.setPositiveButton( R.string.selectbutton_yes , new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						CCScene scene = CCDirector.sharedDirector().getRunningScene();
				        if(scene!=null){
				        	CCNode node = scene.getChildren().get(0);
				        	if( node.toString() == "GameLayer")
				        	{
				        		GameLayer layer = (GameLayer)node;
				        		layer.GoMenu();
				        	}
				        }
				        
				        CCDirector.sharedDirector().resume();
						removeDialog( JUNDIALOGID_GAMESTOP );
					}
				})
				.setNegativeButton( R.string.selectbutton_no , new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						CCDirector.sharedDirector().resume();
						removeDialog( JUNDIALOGID_GAMESTOP );
					}
				})
				.create();
				
    		}break;
    		
    		// Yes quits only when the top layer is the menu or title: it ends the director, frees
    		// every texture and finishes. With any other layer the dialog stays open. No just
    		// discards the dialog.
    		case JUNDIALOGID_EXIT:
    		{
				dlg = new AlertDialog.Builder( this )
				.setMessage( R.string.exit )
				.setCancelable( false )
				.setOnKeyListener( onKey )
				.setPositiveButton( R.string.selectbutton_yes , new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						CCScene scene = CCDirector.sharedDirector().getRunningScene();
				        if(scene!=null){
				        	CCNode node = scene.getChildren().get(0);
				        	if( node.toString() == "MenuLayer" || node.toString() == "TitleLayer" )
				        	{
				        		CCDirector.sharedDirector().end();
				        		CCTextureCache.sharedTextureCache().removeAllTextures();
				        		
				        		finish();
				        	}
				        }
					}
				})
				.setNegativeButton( R.string.selectbutton_no , new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						removeDialog( JUNDIALOGID_EXIT );
					}
				})
				.create();
				
    		}break;
    		
    		// Reports the answer to MenuLayer.SetItemBuy, true for yes and false for no, when the
    		// menu is running, and then discards the dialog.
    		case JUNDIALOGID_ITEMBUY:
    		{
    			dlg = new AlertDialog.Builder( this )
    			.setMessage( R.string.item_buy )
    			.setCancelable( false )
    			.setOnKeyListener( onKey )
    			.setPositiveButton( R.string.selectbutton_yes , new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					
    					CCScene scene = CCDirector.sharedDirector().getRunningScene();
    			        if(scene!=null){
    			        	CCNode node = scene.getChildren().get(0);
    			        	if( node.toString() == "MenuLayer" )
    			        	{
    			        		MenuLayer menu = (MenuLayer)node;
    			        		menu.SetItemBuy(true);
    			        	}
    			        }
    			        
    					removeDialog( JUNDIALOGID_ITEMBUY );
    				}
    			})
    			.setNegativeButton( R.string.selectbutton_no , new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					
    					CCScene scene = CCDirector.sharedDirector().getRunningScene();
    			        if(scene!=null){
    			        	CCNode node = scene.getChildren().get(0);
    			        	if( node.toString() == "MenuLayer" )
    			        	{
    			        		MenuLayer menu = (MenuLayer)node;
    			        		menu.SetItemBuy(false);
    			        	}
    			        }
    					removeDialog( JUNDIALOGID_ITEMBUY );
    				}
    			})
    			.create();
    			
    		}break;
    		
    		case JUNDIALOGID_ITEMBUY_COMPLETE:
    		{
    			dlg = new AlertDialog.Builder( this )
    			.setMessage( R.string.item_buy_complete )
    			.setCancelable( false )
    			.setOnKeyListener( onKey )
    			.setPositiveButton( R.string.selectbutton_confirm, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					
    					removeDialog( JUNDIALOGID_ITEMBUY_COMPLETE );
    				}
    			})
    			
    			.create();
    			
    		}break;
    		
    		// Same flow as the game-stop dialog, but for a running TraningLayer.
    		case JUNDIALOGID_TRANINGSTOP:
    		{
				dlg = new AlertDialog.Builder( this )
				.setMessage( R.string.traning_stop )
				.setCancelable( false )
				.setOnKeyListener( onKey )
				.setPositiveButton( R.string.selectbutton_yes , new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						CCScene scene = CCDirector.sharedDirector().getRunningScene();
				        if(scene!=null){
				        	CCNode node = scene.getChildren().get(0);
				        	if( node.toString() == "TraningLayer")
				        	{
				        		TraningLayer layer = (TraningLayer)node;
				        		layer.GoMenu();
				        	}
				        }
				        
				        CCDirector.sharedDirector().resume();
						removeDialog( JUNDIALOGID_TRANINGSTOP );
					}
				})
				.setNegativeButton( R.string.selectbutton_no , new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						CCDirector.sharedDirector().resume();
						removeDialog( JUNDIALOGID_TRANINGSTOP );
					}
				})
				.create();
				
    		}break;
    		
    		// The coming-soon, not-enough and complete dialogs only show a message and discard
    		// themselves on confirm.
    		case JUNDIALOGID_COMMINGSOON:
    		{
    			dlg = new AlertDialog.Builder( this )
    			.setMessage( R.string.comming_soon )
    			.setCancelable( false )
    			.setOnKeyListener( onKey )
    			.setPositiveButton( R.string.selectbutton_confirm , new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					
    					removeDialog( JUNDIALOGID_COMMINGSOON );
    				}
    			})
    			
    			.create();
    			
    		}break;
    		
    		case JUNDIALOGID_NOTENOUGH_OP:
    		{
    			dlg = new AlertDialog.Builder( this )
    			.setMessage( R.string.notenough_op )
    			.setCancelable( false )
    			.setOnKeyListener( onKey )
    			.setPositiveButton( R.string.selectbutton_confirm , new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					
    					removeDialog( JUNDIALOGID_NOTENOUGH_OP );
    				}
    			})
    			
    			.create();
    			
    		}break;
    		
    		// Yes calls StatusUp on a running MenuLayer; no only discards the dialog.
    		case JUNDIALOGID_STATUSUP:
    		{
    			dlg = new AlertDialog.Builder( this )
    			.setMessage( R.string.status_up )
    			.setCancelable( false )
    			.setOnKeyListener( onKey )
    			.setPositiveButton( R.string.selectbutton_yes , new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					
    					CCScene scene = CCDirector.sharedDirector().getRunningScene();
    			        if(scene!=null){
    			        	CCNode node = scene.getChildren().get(0);
    			        	if( node.toString() == "MenuLayer" )
    			        	{
    			        		MenuLayer layer = (MenuLayer)node;
    			        		layer.StatusUp();
    			        	}
    			        }
    			        
    					removeDialog( JUNDIALOGID_STATUSUP );
    				}
    			})
    			.setNegativeButton( R.string.selectbutton_no , new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					
    					removeDialog( JUNDIALOGID_STATUSUP );
    				}
    			})
    			.create();
    			
    		}break;
    		
    		// Both buttons only discard this dialog. The purchase itself starts from
    		// m_PointBuyHandler.
    		case JUNDIALOGID_POINTBUY:
    		{
    			dlg = (Dialog)new AlertDialog.Builder( this )
    			.setMessage( R.string.point_buy )
    			.setCancelable( false )
    			.setOnKeyListener( onKey )
    			.setPositiveButton( R.string.selectbutton_yes , new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					
    					removeDialog( JUNDIALOGID_POINTBUY );
    				}
    			})
    			.setNegativeButton( R.string.selectbutton_no , new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					
    					removeDialog( JUNDIALOGID_POINTBUY );
    				}
    			})
    			.create();
    			
    		}break;
    		
    		case JUNDIALOGID_LOADING:
    		{
				// A ProgressDialog keeps its default cancelable setting. m_LoadingCompliteHandler
				// dismisses and discards it.
				ProgressDialog dlg2 = new ProgressDialog(thisActivity);
				dlg2.setMessage("Loading...");

				dlg = dlg2;
				
    		}break;
    		
    		case JUNDIALOGID_POINTBUYCONFIRM:
    		{
    			int nPoint = 0;
    			int nCash = 0;
    			
    			// Points and price per index. Example: index 1 gives 7000 points for 5000. An
    			// index outside 0 to 5 shows 0 and 0.
    			switch( UserInfo.nSelectBuyCash )
        		{
        		case 0: nPoint = 1000; nCash = 1000; break;
        		case 1: nPoint = 7000; nCash = 5000; break;
        		case 2: nPoint = 16000; nCash = 10000; break;
        		case 3: nPoint = 25000; nCash = 15000; break;
        		case 4: nPoint = 35000; nCash = 20000; break;
        		case 5: nPoint = 60000; nCash = 30000; break;    		
        		}
    			
    			// The message is points, the first confirm string, the price and the second
    			// confirm string. For index 1 that is "7000", then the first string, then "5000",
    			// then the second. Because the dialog is discarded after use, the text follows the
    			// index at each showing.
    			String strRealCash = String.valueOf( nPoint );
    			strRealCash += getString( R.string.pointbuy_confirm );
    			strRealCash += String.valueOf( nCash );
    			strRealCash += getString( R.string.pointbuy_confirm2 );
    			
    			dlg = (Dialog)new AlertDialog.Builder( this )
    			.setMessage( strRealCash )
    			.setCancelable( false )
    			.setOnKeyListener( onKey )
    			.setPositiveButton( R.string.selectbutton_yes , new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					
    					CCScene scene = CCDirector.sharedDirector().getRunningScene();
    			        if(scene!=null){
    			        	CCNode node = (CCNode) scene.getChildren().get(0);
    			        	if( node.toString() == "MenuLayer" )
    			        	{
    			        		MenuLayer menu = (MenuLayer)node;
    			        		menu.SetPointBuy();
    			        		// Discarded only when the menu is running; otherwise the dialog
    			        		// stays open.
    			        		removeDialog( JUNDIALOGID_POINTBUYCONFIRM );
    			        	}
    			        }
    			        
    				}
    			})
    			.setNegativeButton( R.string.selectbutton_no , new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					
    					removeDialog( JUNDIALOGID_POINTBUYCONFIRM );
    				}
    			})
    			.create();
    			
    		}break;
    		
    		case JUNDIALOGID_SOLDOUT:
    		{
    			String strSoldOut = null;
    			
    			// Picks the message for sold-out indexes 0 to 7. Any other index leaves the
    			// message null.
    			switch( UserInfo.nSoldOutIndex )
    			{
    			case 0:
    				strSoldOut = getString( R.string.soldout_fullmetal );
    				break;
    			case 1:
    				strSoldOut = getString( R.string.soldout_silver );
    				break;
    			case 2:
    				strSoldOut = getString( R.string.soldout_mithril );
    				break;
    			case 3:
    				strSoldOut = getString( R.string.soldout_scope );
    				break;
    			case 4:
    				strSoldOut = getString( R.string.soldout_gunbarrel );
    				break;
    			case 5:
    				strSoldOut = getString( R.string.soldout_muzzle );
    				break;
    			case 6:
    				strSoldOut = getString( R.string.soldout_magazine );
    				break;
    			case 7:
    				strSoldOut = getString( R.string.soldout_gunstock );
    				break;
    			}
    			
    		
    			dlg = new AlertDialog.Builder( this )
    			.setMessage( strSoldOut )
    			.setCancelable( false )
    			.setOnKeyListener( onKey )
    			.setPositiveButton( R.string.selectbutton_confirm , new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					
    					removeDialog( JUNDIALOGID_SOLDOUT );
    				}
    			})
    			.create();
    			
    		}break;
    		case JUNDIALOGID_LOCKED:
    		{
    			dlg = new AlertDialog.Builder( this )
    			.setMessage( R.string.mission_locked )
    			.setCancelable( false )
    			.setOnKeyListener( onKey )
    			.setPositiveButton( R.string.selectbutton_confirm , new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					
    					removeDialog( JUNDIALOGID_LOCKED );
    				}
    			})
    			.create();
    			
    		}break;
    		
    		case JUNDIALOGID_SPECIAL:
    		{
    			// Yes opens the store page when possible; no resumes the director and returns a
    			// running GameLayer to the menu.
    			dlg = (Dialog)new AlertDialog.Builder( this )
    			.setMessage( R.string.special_item )
    			.setCancelable( false )
    			.setOnKeyListener( onKey )
    			.setPositiveButton( R.string.selectbutton_yes , new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    	    			
    					// Opens the product page in the store app, when it is installed. The
    					// director is then resumed, so the game is not left paused.
    					Intent intent = requestCollaboration((Context)CCDirector.sharedDirector().getActivity(), "0000270250");
    					if (intent != null)
    						startActivity(intent);
    					
    					CCDirector.sharedDirector().resume();
    					
    					removeDialog( JUNDIALOGID_SPECIAL );
    				}
    			})
    			.setNegativeButton( R.string.selectbutton_no , new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					
    					CCDirector.sharedDirector().resume();
    					
    					CCScene scene = CCDirector.sharedDirector().getRunningScene();
                        if(scene!=null){
                        	CCNode node = scene.getChildren().get(0);
                        	if( node.toString() == "GameLayer" )
                        	{
                        		GameLayer layer = (GameLayer)node;
                        		layer.GoMenu();
                        	}
                        }
                        
    					removeDialog( JUNDIALOGID_SPECIAL );
    				}
    			})
    			.create();
    			
    		}break;
    		
    		
    		
    	}
    	return dlg;
    }
    
    /**
     * Each handler is built with the no-argument Handler constructor while the activity is
     * constructed. It is bound to that thread's Looper, so a message sent from another thread
     * still shows its dialog on the UI thread.
     */
    Handler m_NotEnoughOPHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg) {
    		thisActivity.showDialog( JUNDIALOGID_NOTENOUGH_OP );
    		super.handleMessage(msg);
    	}
    };
    
    Handler m_CommingSoonHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg) {
    		thisActivity.showDialog( JUNDIALOGID_COMMINGSOON );
    		super.handleMessage(msg);
    	}
    };
    
    Handler m_ItemBuyHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg) {
    		thisActivity.showDialog( JUNDIALOGID_ITEMBUY );
    		super.handleMessage(msg);
    	}
    };
    
    Handler m_ItemBuyCompleteHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg) {
    		thisActivity.showDialog( JUNDIALOGID_ITEMBUY_COMPLETE );
    		super.handleMessage(msg);
    	}
    };
    
    Handler m_StatusUpHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg) {
    		thisActivity.showDialog( JUNDIALOGID_STATUSUP );
    		super.handleMessage(msg);
    	}
    };
    
    /**
     * Picks the product code and label by index and opens the library's purchase dialog. Example:
     * index 3 buys "25000 BP", and onItemPurchaseComplete later credits 25000. Any other index
     * opens nothing.
     */
    Handler m_PointBuyHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg) {
    		
    		switch( UserInfo.nSelectBuyCash )
    		{
    		case 0: popPurchaseDlg("0900451404", "1000 BP"); break;
    		case 1: popPurchaseDlg("0900451407", "7000 BP"); break;
    		case 2: popPurchaseDlg("0900451408", "16000 BP"); break;
    		case 3: popPurchaseDlg("0900451409", "25000 BP"); break;
    		case 4: popPurchaseDlg("0900451410", "35000 BP"); break;
    		case 5: popPurchaseDlg("0900451411", "60000 BP"); break;    		
    		}
    		
    		super.handleMessage(msg);
    	}
    };
    
    Handler m_LoadingStartHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg) {
    		thisActivity.showDialog( JUNDIALOGID_LOADING );
    		super.handleMessage(msg);
    	}
    };
    
    /**
     * dismissDialog throws for an id that was never shown, so m_LoadingStartHandler must have
     * shown the dialog first. removeDialog then drops it so the next loading shows a new one.
     */
    Handler m_LoadingCompliteHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg) {
    		dismissDialog(JUNDIALOGID_LOADING);
    		removeDialog( JUNDIALOGID_LOADING );
    		super.handleMessage(msg);
    	}
    };
    
    Handler m_PointBuyConfirmHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg) {
    		thisActivity.showDialog( JUNDIALOGID_POINTBUYCONFIRM );
    		super.handleMessage(msg);
    	}
    };
    
    Handler m_SoldOutHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg) {
    		thisActivity.showDialog( JUNDIALOGID_SOLDOUT );
    		super.handleMessage(msg);
    	}
    };
    
    Handler m_SpecialHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg) {
    		thisActivity.showDialog( JUNDIALOGID_SPECIAL );
    		super.handleMessage(msg);
    	}
    };
    
    /**
     * Unlike the others, this handler does not call super.handleMessage after showing its dialog.
     */
    Handler m_LockedHandler = new Handler()
    {
    	@Override
        public void handleMessage(Message msg) {
    		thisActivity.showDialog( JUNDIALOGID_LOCKED );
    	}
    };
    
    /**
     * Long-duration toast on the given context. It is used for the IAP query results.
     */
    public void ShowToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }
    
    /**
     * Builds an explicit intent for a separately installed store package. It returns null when
     * there is no package manager or that package has no launch intent.
     */
    private static Intent requestCollaboration(Context context, String strProductID) {
    	PackageManager pm = context.getPackageManager();
    	Intent intent = null;

    	if (pm != null) {
    		intent = pm.getLaunchIntentForPackage("com.skt.skaf.A000Z00040");

    		if (intent != null) {
    			// SINGLE_TOP keeps an existing top instance from being stacked again. The class
    			// name and action pick that package's collaboration entry point.
    			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    			intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
    			intent.setAction("COLLAB_ACTION");
    			// The request is "PRODUCT_VIEW/" + id + "/0". It is sent as bytes from getBytes,
    			// which uses the platform default charset, alongside a requester extra.
    			String toSendUri = new String("PRODUCT_VIEW/" + strProductID + "/0");
    			intent.putExtra("com.skt.skaf.COL.URI", toSendUri.getBytes());
    			intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
    		}
    	}
    	return intent;
    }
}
