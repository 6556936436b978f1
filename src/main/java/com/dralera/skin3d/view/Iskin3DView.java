/*
 * Requires a view to supply a Context, nothing else.
 */
package com.dralera.skin3d.view;

import android.content.Context;

public interface Iskin3DView {

    Context getContext();
}
