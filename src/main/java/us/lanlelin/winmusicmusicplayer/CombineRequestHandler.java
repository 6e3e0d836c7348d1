/*
 * Serves Picasso requests whose URI scheme is "combine" by drawing artist or playlist artwork
 * through ArtworkLoader, sized to the thumbnail width scaled by the activity's display density.
 */
package us.lanlelin.winmusicmusicplayer;

import android.app.Activity;
import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

import us.lanlelin.winmusicmusicplayer.helpers.ArtworkLoader;

public final class CombineRequestHandler extends RequestHandler {

    private Activity activity;

    public CombineRequestHandler(Activity activity) { this.activity = activity; }


    @Override
    public final boolean canHandleRequest(Request request) {
        return "combine".equals(request.uri.getScheme());
    }

    @Override
    public final Result load(Request request, int networkPolicy)
            throws IOException {
        // The request text, minus "combine:", must split on ";" into at least two parts or the
        // data[1] access throws; the trailing " }" is stripped so that the second part holds only
        // the id.
        String dataStr = request.toString().replace("combine:", "");
        String data[] = dataStr.split(";");
        data[1] = data[1].replace(" }", "");
        System.out.println(data[0]);
        System.out.println(data[1]);
        Bitmap combineBitmap;
        float density = ArtworkLoader.getDisplayDensity(activity);
        int scaledDimension = ArtworkLoader.scaleDimension(ArtworkLoader.thumbWidth, density);
        // Any "0" in the first part picks artist art, otherwise playlist art; for example, parts
        // "0" and "42" load artist art for id 42.
        if(data[0].contains("0")){
            combineBitmap = ArtworkLoader.getArtistArt(parseLongOrZero(data[1]), activity, scaledDimension, scaledDimension);
        }else{
            combineBitmap = ArtworkLoader.getPlaylistArt(parseLongOrZero(data[1]), activity, scaledDimension, scaledDimension);
        }
        return new Result(combineBitmap, Picasso.LoadedFrom.DISK);
    }

    /**
     * Returns 0 for a null or non-numeric value instead of throwing, so a bad id still reaches
     * ArtworkLoader.
     */
    private static long parseLongOrZero(String value) {
        long id = 0;
        if (value != null) {
            try {
                System.out.println(Long.parseLong(value));
                id = Long.parseLong(value);
            } catch (NumberFormatException e) {
                System.out.println(0);
            }
        }
        return id;
    }
}
