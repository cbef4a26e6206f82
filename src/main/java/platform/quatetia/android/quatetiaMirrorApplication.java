/*
 * Initialises the exchange singleton with the application context, then runs its application hook.
 * It then starts SDK init through initApplication, before CCMirrorBridge sets up its
 * application-level state.
 */
package platform.quatetia.android;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.solrodor.android.CCMirrorBridge;

public class quatetiaMirrorApplication extends Application {

	private String appName;
	
	@Override   
	public void attachBaseContext(Context context) {		
		super.attachBaseContext(context);  
	}
	
	 @Override   
	 public void onCreate() {   
		 super.onCreate();
		 Log.i("Application", "onCreate");
		 
		 quatetiaSdkExchange.getInstance().Initialize(this.getApplicationContext());
		 quatetiaSdkExchange.getInstance().ApplicationOnCreate();
		 quatetiaSdkExchange.getInstance().initApplication(this);
		 CCMirrorBridge.InitApplication(this.getApplicationContext());
	 }  

}
