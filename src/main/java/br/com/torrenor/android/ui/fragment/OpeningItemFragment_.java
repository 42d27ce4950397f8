package br.com.torrenor.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torrenor.android.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the arguments and binds the views of OpeningItemFragment. Create it through
 * builder() so these hooks run.
 */
public final class OpeningItemFragment_ extends OpeningItemFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * injectFragmentArguments_ and the builder methods share these keys.
     */
    public final static String IMAGE_CONTENT_ARG = "image";
    public final static String TEXT_CONTENT_ARG = "text";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While init_ runs, this fragment's notifier is the current one, so the listener
        // registration lands here. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView.
        return ((contentView_) == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.item_view_pager, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        background = null;
        text = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view exists at this point, so binding can run. This call leads to onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OpeningItemFragment_ .FragmentBuilder_ builder() {
        return new OpeningItemFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        background = ((ImageView) hasViews.findViewById(R.id.background));
        text = ((TextView) hasViews.findViewById(R.id.text));
        // Runs last, once the views are bound, and again each time the view is created.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing key leaves the field at its default, 0.
        if (args_!= null) {
            if (args_.containsKey(IMAGE_CONTENT_ARG)) {
                imageContent = args_.getInt(IMAGE_CONTENT_ARG);
            }
            if (args_.containsKey(TEXT_CONTENT_ARG)) {
                textContent = args_.getInt(TEXT_CONTENT_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<OpeningItemFragment_ .FragmentBuilder_, OpeningItemFragment>
    {


        @Override
        public OpeningItemFragment build() {
            OpeningItemFragment_ fragment_ = new OpeningItemFragment_();
            // Arguments collected by the builder become the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * The drawable of the slide, stored under IMAGE_CONTENT_ARG.
         */
        public OpeningItemFragment_.FragmentBuilder_ imageContent(int imageContent) {
            args.putInt(IMAGE_CONTENT_ARG, imageContent);
            return this;
        }

        /**
         * The string of the slide, stored under TEXT_CONTENT_ARG.
         */
        public OpeningItemFragment_.FragmentBuilder_ textContent(int textContent) {
            args.putInt(TEXT_CONTENT_ARG, textContent);
            return this;
        }

    }

}
