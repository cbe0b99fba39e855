/*
 * Collects the app's configuration once, when the object is built: the name from resources, a
 * plain white launch background, the backend hosts, and the SDK cloud area from settings. The
 * static backendUrl can also be called on its own wherever the current URL is needed.
 */
package app.fleet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.util.AppUtils;

import com.mivaren.apis.objects.TLCloudArea;
import com.tourmalinelabs.TLFleet.R;

/**
 * The app's configuration: its name, the launch background and the hosts of
 * its backend, read from the app's resources and settings.
 */
public class AppConfig {

    /**
     * The backend's hosts.
     */
    public static class Hosts {
        public final String usHost;
        public final String personalHost;

        Hosts(String usHost, String personalHost) {
            this.usHost = usHost;
            this.personalHost = personalHost;
        }
    }

    public final String appName;
    public final Drawable launchBackground;
    public final Hosts hosts;
    /** The cloud area of the SDK's personal host ("cloud.area" setting, US by default). */
    public final TLCloudArea area;

    public AppConfig(Context context) {
        appName = context.getString(R.string.app_name);
        launchBackground = new ColorDrawable(Color.WHITE);
        String backend = backendUrl(context);
        // Both hosts get the same URL, so the US host and the personal host never differ here.
        hosts = new Hosts(backend, backend);
        String areaName = AppUtils.getStringSetting(context, "cloud.area");
        // valueOf needs the exact name of a TLCloudArea constant; any other stored value throws
        // IllegalArgumentException.
        area = areaName == null ? TLCloudArea.US : TLCloudArea.valueOf(areaName);
    }

    /**
     * The base URL of the app's backend: the "backend.url" setting, else the built-in one. Read on
     * every call, so a changed setting applies at once.
     */
    public static String backendUrl(Context context) {
        String url = AppUtils.getStringSetting(context, "backend.url");
        // With no backend.url setting, the backend_url string resource is returned.
        return url != null ? url : context.getString(R.string.backend_url);
    }
}
