/*
 * Starts SKBIntentStartService after the device boots, unless the service is already running or
 * the start flag in the SKBServiceCallBack singleton shows that a start has already been
 * requested.
 */
package com.bravalia.band.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bravalia.band.Util.LogUtil;

/*
BOOT 브로드 캐스트 리시버
*/

public class BootReceiver extends BroadcastReceiver {

    private static final String TAG_CLASS = BootReceiver.class.getSimpleName() + "> ";

    private SKBServiceCallBack bleservice = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtil.i("SKB", TAG_CLASS + "onReceive() intent : " + intent);

        if (intent != null) {
            bleservice = SKBServiceCallBack.getInstance();

            String action = intent.getAction();
            LogUtil.i("SKB", TAG_CLASS + " - action : " + intent.getAction());

            // Any action other than boot completed is ignored.
            if (action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
                if (!bleservice.IsServiceRunning(context) && !bleservice.getStartService()) {
                    // The flag is set before the start call, so BTReceiver, which checks the same
                    // flag, does not start a second copy while this one is starting up.
                    bleservice.setStartService(true);

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        context.startForegroundService(new Intent(context, SKBIntentStartService.class));
                    }else{
                        context.startService(new Intent(context, SKBIntentStartService.class));
                    }
                }
            }
        }
    }
}
