/*
 * Shows one image full screen with pinch-zoom from PhotoViewAttacher, titled and captioned with
 * the label passed in. Tapping the photo hides or restores the caption and the action bar
 * together.
 */
package br.com.torrenor.android.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torrenor.android.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.photoview.PhotoViewAttacher;

@EActivity(R.layout.activity_user_image)
public class UserImageActivity extends BaseActivity implements PhotoViewAttacher.OnPhotoTapListener {

    @Extra
    String url;

    @Extra
    String label;

    @ViewById
    ImageView content;

    @ViewById(R.id.contentDescription)
    TextView description;

    /**
     * Created after the image load starts, so it can still be null when onSuccess runs, which is
     * why onSuccess checks it.
     */
    PhotoViewAttacher attacher;

    @AfterViews
    void afterViews() {
        getActionBar().setTitle(label);
        // A downloaded image arrives after the attacher below was made, so it is fitted again then;
        // a cached one arrives at once, before the attacher, which fits it itself.
        Picasso.with(this).load(url).into(content, new Callback() {
            @Override
            public void onSuccess() {
                if (attacher != null) {
                    attacher.update();
                }
            }

            @Override
            public void onError() {
            }
        });
        // The caption repeats the title, so the label stays readable when a tap hides the action
        // bar.
        description.setText(label);
        attacher = new PhotoViewAttacher(content);
        attacher.setOnPhotoTapListener(this);
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // The caption's visibility decides the direction, so the caption and the action bar change
        // together. For example, the first tap, with the caption visible, hides both.
        if (description.getVisibility() == View.GONE) {
            description.setVisibility(View.VISIBLE);
            getActionBar().show();
        } else {
            description.setVisibility(View.GONE);
            getActionBar().hide();
        }
    }
}
