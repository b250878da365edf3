package core;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import cm.confide.android.R;

/** The view binding of layout view_message: the toolbar over the message fragment's container. */
public final class ViewMessageBinding {
    public final View root;
    public final Toolbar toolbar;

    private ViewMessageBinding(View root) {
        this.root = root;
        this.toolbar = root.findViewById(R.id.toolbar);
    }

    public static ViewMessageBinding inflate(LayoutInflater inflater) {
        return new ViewMessageBinding(inflater.inflate(R.layout.view_message, null, false));
    }
}
