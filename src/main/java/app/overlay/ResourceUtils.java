package app.overlay;

import android.content.Context;

public class ResourceUtils {
    /**
     * The id of the app's string resource with this name, 0 when there is none.
     */
    public static int getStringId(Context context, String name) {
        // The lookup is by name, so a string the app lacks gives 0 at run time rather than a build
        // error.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
