/*
 * Static holders that let other code store and fetch the current activity, its surface view and
 * the main game activity; each getter returns what was last set, or null before that.
 */
package qualeren.jun.couple.free;

import android.app.Activity;
import android.view.SurfaceView;

public class getExtends {
	static SurfaceView view;
	static Activity act;
	static CoupleBreakerActivity main;
	public static final void setActivity(Activity	act_) {
		act = act_;
	}
	public static final Activity returnActivity(){
		return act;
	}
	public static final void setView(SurfaceView _view){
		view = _view;
	}
	public static final SurfaceView returnView(){
		return view;
	}
	public static final void setMain(CoupleBreakerActivity m){
		main = m;
	}
	public static final CoupleBreakerActivity returnMain(){
		return main;
	}
}
