package app.util;

import android.content.Context;

import com.squareup.picasso.Picasso;

import app.image.AppIconRequestHandler;

/**
 * The app's image client: Picasso, with a handler for app icons added to the standard ones.
 */
public final class ClientProvider {

    private static Picasso client;

    private ClientProvider() {
    }

    /**
     * Keeps the application context, so the one shared client never holds an activity;
     * synchronized so only one client is ever built.
     */
    public static synchronized Picasso getClient(Context context) {
        if (client == null) {
            Context appContext = context.getApplicationContext();
            client = new Picasso.Builder(appContext)
                    .addRequestHandler(new AppIconRequestHandler(appContext))
                    .build();
        }
        return client;
    }
}
