// Stand-in for androidx.mediarouter's MediaRouteButton (no version of androidx.mediarouter is served):
// a plain view; with no cast device ever found there is no route to pick.
package androidx.mediarouter.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {

    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
