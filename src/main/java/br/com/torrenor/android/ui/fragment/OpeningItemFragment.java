/*
 * One page of the opening pager: it shows the image and text whose resource ids arrive as the
 * "image" and "text" fragment arguments.
 */
package br.com.torrenor.android.ui.fragment;

import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torrenor.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.item_view_pager)
public class OpeningItemFragment extends Fragment {
    @ViewById
    ImageView background;
    @ViewById
    TextView text;
    @FragmentArg("image")
    int imageContent;
    @FragmentArg("text")
    int textContent;

    @AfterViews
    void afterViews() {
        // Both values are resource ids, not content, so the arguments must hold valid ids.
        background.setImageResource(imageContent);
        text.setText(textContent);
    }
}
