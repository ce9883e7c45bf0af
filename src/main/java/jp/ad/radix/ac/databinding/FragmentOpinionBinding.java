/*
 * Holds final references to six views of the fragment_opinion layout: a root LinearLayout, a
 * Toolbar, an EditText, two ImageButtons and an inner LinearLayout. Static factories either
 * inflate that layout or bind a root that is already inflated. Each factory without a component
 * argument supplies the default component and delegates to a deprecated overload that does the
 * work. A subclass such as FragmentOpinionBindingImpl looks up the views and passes them through
 * the protected constructor.
 */
package jp.ad.radix.ac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.ad.radix.ac.R;

public abstract class FragmentOpinionBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout layout;
    @NonNull
    public final Toolbar navibar;
    @NonNull
    public final EditText opinionText;
    @NonNull
    public final ImageButton sendBtn;
    @NonNull
    public final ImageButton space;
    @NonNull
    public final LinearLayout toolbar;
    /**
     * _localFieldCount tells the base class how many observed fields to track;
     * FragmentOpinionBindingImpl passes 0. sendBtn and space are both ImageButtons, so passing
     * them in each other's place would still compile.
     */
    protected FragmentOpinionBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout layout, Toolbar navibar, EditText opinionText, ImageButton sendBtn, ImageButton space
        , LinearLayout toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.layout = layout;
        this.navibar = navibar;
        this.opinionText = opinionText;
        this.sendBtn = sendBtn;
        this.space = space;
        this.toolbar = toolbar;
    }
    /**
     * root supplies the layout parameters for the inflated tree. With attachToRoot true the tree
     * is also added to root, and the binding is returned in both cases.
     */
    @NonNull
    public static FragmentOpinionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentOpinionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentOpinionBinding>inflateInternal(inflater, R.layout.fragment_opinion, root, attachToRoot, component);
    }
    /**
     * Passes no parent and false, so the tree stays detached and root-level layout attributes that
     * depend on a parent are not applied.
     */
    @NonNull
    public static FragmentOpinionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentOpinionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<FragmentOpinionBinding>inflateInternal(inflater, R.layout.fragment_opinion, null, false, component);
    }
    /**
     * view is expected to be the root of an inflated fragment_opinion layout. The cast in the
     * overload assumes the binding found for it is of this type.
     */
    @NonNull
    public static FragmentOpinionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentOpinionBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentOpinionBinding)bind(component, view, R.layout.fragment_opinion);
    }
}
