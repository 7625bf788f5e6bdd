/*
 * Reports whether the active network uses a cellular or Wi-Fi transport.
 */
package evnotec.suno.udio.ai.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class NetworkUtils {

    // 检查是否有可用网络
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
            // Capabilities are null when there is no active network, which gives false. A network
            // on any other transport, such as Ethernet, also gives false.
            return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
        }
        // Reached only when the connectivity service is missing.
        return false;
    }

}
