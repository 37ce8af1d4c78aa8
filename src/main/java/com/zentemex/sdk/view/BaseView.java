/*
 * Base holder for an SDK view's layout inflater and root view, which subclasses fill in.
 */
package com.zentemex.sdk.view;

import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseView implements View.OnClickListener {
    protected LayoutInflater inflater;
    protected View rootView;
}
