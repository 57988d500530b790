/*
 * Reports whether the device is online as an integer flag: it asks the system ConnectivityManager
 * for the active network and returns 1 only when one exists and is connected, 0 otherwise.
 */
package app.pact.com.svptrm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class AccesoInternet {

    private final Context context;

    public AccesoInternet(Context context) {
        this.context = context;
    }

    /** 1 with an active, connected network; 0 without one. */
    public int verificarConexion() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no connection rather than failing.
        if (connectivityManager == null) {
            return 0;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return 1;
        }
        return 0;
    }
}
