/*
 * Listens for three sled broadcast actions on an Android Context and turns each one into an empty
 * message on the serial Handler, using the matching SerProtocol message code.
 * registerSledReceiver() and unregisterSledReceiver() track registration in mIsRegisterReceiver.
 * As a result, registering twice first unregisters, and unregistering twice does nothing. reinit()
 * unregisters from the old Context before storing the new Context and Handler, and the caller has
 * to register again afterwards.
 */
package co.kr.veldazo.ser.protocol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

class SledEventReceiver {

        private static final String TAG = SledEventReceiver.class.getSimpleName();
        private static final boolean D = false; 

        private boolean mIsRegisterReceiver; 
        private Context mContext;

        private Handler mSerialHandler;
    

        public SledEventReceiver(Context ctx, Handler handler) {
	    mContext = ctx;
	    mSerialHandler= handler;
	    mIsRegisterReceiver = false;
        }

        public void reinit(Context ctx, Handler handler) {
	    unregisterSledReceiver();
	    mContext = ctx;
	    mSerialHandler = handler;
        }
   
        protected void registerSledReceiver() {
            	LogUtil.log(Log.DEBUG, D, TAG, "registerReceiver");
		if(mIsRegisterReceiver) {
		    unregisterSledReceiver();
		}
	
		// With a null Context nothing is registered and the flag stays false, so a later
		// unregister returns at once.
		if(mContext != null) {	
	    		IntentFilter filter = new IntentFilter();
	    		filter.addAction(Constants.BR_SLED_DETACHED);
	    		filter.addAction(Constants.BR_SLED_PRESSED);
	    		filter.addAction(Constants.BR_SLED_RELEASED);
	    		mContext.registerReceiver(mSledEventReceiver, filter);
	    		mIsRegisterReceiver = true;
		}
        }
       
	protected void unregisterSledReceiver() {
		
		LogUtil.log(Log.DEBUG, D, TAG, "unregisterReceiver");
		if (!mIsRegisterReceiver) return;

		if (mContext != null && mSledEventReceiver != null) {
			try {
				mContext.unregisterReceiver(mSledEventReceiver);
			}
			catch (IllegalArgumentException ie) {
				// This runs when the Context no longer holds this receiver. The error is only
				// logged, and the flag is still cleared below, so it matches the actual state.
				LogUtil.log(LogUtil.LV_E, true, TAG, "Receiver is not registered");
			}
		}
		mIsRegisterReceiver = false;
	}
       
	
        /**
         * Reads mSerialHandler when each broadcast arrives, so a Handler swapped in by reinit()
         * receives later events. Each message carries arg1 0, arg2 0 and a null object. Actions
         * other than the three listed are ignored.
         */
        private BroadcastReceiver mSledEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
				String action = intent.getAction();

	    			if (Constants.BR_SLED_DETACHED.equals(action)) {
					mSerialHandler.obtainMessage(SerProtocol.MSG_SLED_DETACHED, 0, 0, null).sendToTarget();
				}
	    			else if (Constants.BR_SLED_PRESSED.equals(action)) {
					mSerialHandler.obtainMessage(SerProtocol.MSG_SLED_PRESSED, 0, 0, null).sendToTarget();
				}
	    			else if (Constants.BR_SLED_RELEASED.equals(action)) {
					mSerialHandler.obtainMessage(SerProtocol.MSG_SLED_RELEASED, 0, 0, null).sendToTarget();
				}
		
		
		}
	};

}
