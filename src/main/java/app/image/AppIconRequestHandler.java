package app.image;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import app.icon.AppIconUrl;
import app.util.AppRepository;

/**
 * Serves app icons for the image client: a request for AppIconUrl.forPackage(p) loads the icon of
 * package p from the package manager.
 */
public class AppIconRequestHandler extends RequestHandler {

    private final Context context;

    public AppIconRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        Uri uri = data.uri;
        // Only "package:" addresses are taken. Other schemes are left to the image client's other
        // handlers.
        return uri != null && AppIconUrl.SCHEME.equals(uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) {
        String packageName = request.uri.getSchemeSpecificPart();
        // LoadedFrom.DISK only tags the result. The icon always comes from AppRepository, which
        // falls back to the default icon for a missing package.
        return new Result(AppRepository.getInstance(context).getAppIcon(packageName),
                Picasso.LoadedFrom.DISK);
    }
}
