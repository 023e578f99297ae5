/*
 * Decodes bitmaps from Android app resources for the image loader. Requests are accepted when they
 * carry a nonzero resource id or an android.resource URI. ResourceUtils resolves the Resources and
 * the id, and the decode can run in two passes so the sample size can follow the request's target
 * size. Every result is tagged as loaded from disk.
 */
package app.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;

class ResourceRequestHandler extends RequestHandler {
  private final Context context;

  ResourceRequestHandler(Context context) {
    this.context = context;
  }

  @Override public boolean canHandleRequest(Request data) {
    // A nonzero resourceId is accepted whatever the URI holds, so the scheme is checked only when
    // no id was given.
    if(data.resourceId != 0){
      return true;
    }
    else {
      String scheme = data.uri.getScheme();
      return ("android.resource".equals(scheme));
    }
  }

  @Override public Result load(Request request, int networkPolicy) throws FileNotFoundException {
    Resources res = ResourceUtils.getResources(context, request);
    int id = ResourceUtils.getResourceId(res, request);
    return new Result(decodeSampledResource(res, id, request), ImageLoader.LoadedFrom.DISK);
  }

  private static Bitmap decodeSampledResource(Resources res, int id, Request request) {
    BitmapFactory.Options options = createBitmapOptions(request);

    // The first decode's returned bitmap is discarded; it runs only so calculateInSampleSize can
    // work from what it left in options, and the second decode with the adjusted options is the
    // one returned.
    if (requiresInSampleSize(options)) {
      BitmapFactory.decodeResource(res, id, options);
      calculateInSampleSize(request.targetWidth, request.targetHeight, options, request);
    }
    return BitmapFactory.decodeResource(res, id, options);
  }
}
