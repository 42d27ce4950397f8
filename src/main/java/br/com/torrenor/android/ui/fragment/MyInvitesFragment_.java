/*
 * Wires MyInvitesFragment into the fragment lifecycle. onCreate registers this object on its own
 * view-change notifier, and onCreateView supplies the fragment_my_invites layout. onViewCreated
 * then fires the notifier, so onViewChanged binds five views and the retry click before it calls
 * afterViews. contentView_ is the shared state: it is set in onCreateView, searched by
 * findViewById, and cleared with the bound fields in onDestroyView. The binding depends on the
 * order onCreate, onCreateView, onViewCreated, and a plain MyInvitesFragment gets none of it.
 */
package br.com.torrenor.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.torrenor.android.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the views and the retry click of MyInvitesFragment. Create it through
 * builder() or new MyInvitesFragment_() so these hooks run.
 */
public final class MyInvitesFragment_ extends MyInvitesFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registration in init_ lands on this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups return null outside the onCreateView..onDestroyView window.
        return ((contentView_) == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Fragment's default onCreateView returns null, so unless the superclass supplies a view,
        // the layout is inflated. The false argument uses container only for layout params and
        // leaves attaching to the FragmentManager.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_my_invites, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The old hierarchy is not held once the view is gone.
        contentView_ = null;
        background = null;
        progress = null;
        retry = null;
        pager = null;
        tabs = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super runs first, while the view fields are still null from onDestroyView or the
        // constructor; only the notify call below sets them.
        super.onViewCreated(view, savedInstanceState);
        // Leads to onViewChanged, which binds the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyInvitesFragment_.FragmentBuilder_ builder() {
        return new MyInvitesFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the id is missing from the layout, and the cast passes null
        // through. A view of another class under the id would fail the cast with
        // ClassCastException.
        background = ((ImageView) hasViews.findViewById(R.id.background));
        progress = ((CircularProgressBar) hasViews.findViewById(R.id.progress));
        retry = ((ImageView) hasViews.findViewById(R.id.retry));
        pager = ((ViewPager) hasViews.findViewById(R.id.pager));
        tabs = ((PagerTitleStrip) hasViews.findViewById(R.id.pager_title_strip));
        // The click handler goes on only when the retry view exists; without it, no tap can reach
        // retry().
        if (retry!= null) {
            retry.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyInvitesFragment_.this.retry();
                }

            }
            );
        }
        // Runs last, once every field and listener is bound.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MyInvitesFragment_.FragmentBuilder_, MyInvitesFragment>
    {


        @Override
        public MyInvitesFragment build() {
            // build returns the subclass typed as MyInvitesFragment, so callers get the bindings
            // without naming this class. The builder's args bundle is set on the new fragment
            // before any manager holds it.
            MyInvitesFragment_ fragment_ = new MyInvitesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
