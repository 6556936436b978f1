// Stand-in for the data-binding runtime's DataBindingUtil (androidx.databinding): sets a layout as
// an activity's content and builds that layout's binding class, found by name.
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DataBindingUtil {

    /**
     * Sets layoutId as the activity's content and returns its binding, the class
     * <package>.databinding.<LayoutNameInCamelCase>Binding (activity_face_skin3d ->
     * ActivityFaceSkin3dBinding), built through its public constructor taking the root view.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        StringBuilder name = new StringBuilder(activity.getPackageName()).append(".databinding.");
        for (String part : activity.getResources().getResourceEntryName(layoutId).split("_")) {
            name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        try {
            return (T) Class.forName(name.append("Binding").toString()).getConstructor(View.class).newInstance(root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no binding " + name, e);
        }
    }
}
