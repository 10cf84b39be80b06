/*
 * Singleton callback that, for what 0, starts SDKActivity with the intent passed in args, adding
 * FLAG_ACTIVITY_NEW_TASK because startCore hands it an application context rather than an
 * activity. Any other what returns an empty bundle.
 */
package cn.uc.paysdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.uc.paysdk.face.listener.CallbackListener;

public class SdkListener implements CallbackListener<Bundle, Bundle> {
	
	private static SdkListener instance;
	private Context context = null;
	
	
	public static SdkListener getSdkListener()
	{
		if(instance == null)
		{
			instance = new SdkListener();
		}
		return instance;
	}
	
	public SdkListener init(Context context)
	{
		this.context = context;
		// Returns the shared instance, not this; both are the same only when obtained through
		// getSdkListener.
		return instance;
	}

	@Override
	public Bundle callback(int what, Bundle args) {
		switch (what) {
		case 0:
			Bundle result  = new Bundle();
			Intent intent = args.getParcelable("intent");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Before init the intent is flagged but nothing starts; an empty bundle is returned
			// either way.
			if(context != null)
			{
				intent.setClass(context, SDKActivity.class);
				context.startActivity(intent);
			}				
			return result;
		default:
			break;
		}
		return new Bundle();
	}


}
