/*
 * Starts or stops SKBIntentStartService when this app's own package changes. The package name is
 * read from the intent's data URI and compared with the context's package, so broadcasts about
 * other apps are ignored. Added, changed, replaced and restarted start the service when it is not
 * running. Removal stops it when it is running, and data cleared does nothing.
 */
package com.bravalia.band.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bravalia.band.Util.LogUtil;

/*
- 패키지 변환(ADD,REMOVE,CHANGE) 브로드 캐스트 리시버
*/

public class PackageReceiver extends BroadcastReceiver {
    private static final String TAG_CLASS = PackageReceiver.class.getSimpleName() + "> ";
    private SKBServiceCallBack bleservice = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtil.i("SKB", TAG_CLASS + "onReceive() intent : " + intent);

        if (intent != null) {
            bleservice = SKBServiceCallBack.getInstance();

            // Package broadcasts carry a package: URI whose scheme-specific part is the bare name;
            // for example, package:com.example gives com.example.
            String packageName = intent.getData().getSchemeSpecificPart();
            LogUtil.i("SKB", TAG_CLASS + " - packageName : " + packageName);
            LogUtil.i("SKB", TAG_CLASS + " - context packageName : " + context.getPackageName());

            LogUtil.i("SKB", TAG_CLASS + " - action : " + intent.getAction());

            if (packageName.equals(context.getPackageName())) {
                if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(intent.getAction())
                        || Intent.ACTION_PACKAGE_CHANGED.equalsIgnoreCase(intent.getAction())
                        || Intent.ACTION_PACKAGE_REPLACED.equalsIgnoreCase(intent.getAction())
                        || Intent.ACTION_PACKAGE_RESTARTED.equalsIgnoreCase(intent.getAction())) {
                    // start the service if it hasn't been started yet

                    if (!bleservice.IsServiceRunning(context)) {
                        // Unlike BootReceiver and BTReceiver, this path neither checks nor sets
                        // the start flag in SKBServiceCallBack; it relies only on whether the
                        // service is running.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            context.startForegroundService(new Intent(context, SKBIntentStartService.class));
                        }else{
                            context.startService(new Intent(context, SKBIntentStartService.class));
                        }
                    }
                }
                else if (Intent.ACTION_PACKAGE_DATA_CLEARED.equalsIgnoreCase(intent.getAction())) {
                }
                else if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(intent.getAction())) {

                    // Stop is requested only when IsServiceRunning reports the service up, and the
                    // start flag is left unchanged.
                    if (bleservice.IsServiceRunning(context))
                        context.stopService(new Intent(context, SKBIntentStartService.class));
                }
            }
        }
    }
}
