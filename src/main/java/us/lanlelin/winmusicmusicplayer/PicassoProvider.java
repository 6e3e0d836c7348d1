package us.lanlelin.winmusicmusicplayer;

import android.app.Activity;

import com.squareup.picasso.Picasso;

/**
 * Holds one Picasso instance for the process; none of its methods synchronize.
 */
public final class PicassoProvider {

    static Picasso picasso;

    /**
     * Initialize the semi-global / lazy singleton Picasso instance in unknown threading conditions
     */
    public static void initPicasso(Activity activity) {
        // Two threads arriving here together can each build an instance; the later assignment
        // wins.
        if (picasso == null)
            picasso = new Picasso.Builder(activity.getApplicationContext())
                    .addRequestHandler(new CombineRequestHandler(activity))
                    .build();
    }

    /**
     * Retrieve a semi-global lazy singleton instance of Picasso without performing thread safety
     * checks. This method should only be used if the Picasso instance returned is definitely
     * available (through use of {@link #initPicasso(Activity)}.
     */
    public static Picasso getPicasso() {
        return picasso;
    }

    /**
     * Retrieve a semi-global lazy singleton instance of Picasso in thread-unsafe conditions
     */
    public static Picasso getPicassoOrInit(Activity activity) {
        if (picasso == null)
            initPicasso(activity);
        return picasso;
    }

}
