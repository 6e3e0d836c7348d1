/*
 * A TextView subclass that adds no behaviour; both constructors pass their arguments straight to
 * TextView, so it can be inflated from layout XML.
 */
package us.lanlelin.winmusicmusicplayer.logger;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LogView extends TextView {

    public LogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
