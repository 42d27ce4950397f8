package br.com.torrenor.android.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import br.com.torrenor.android.R;

import de.greenrobot.event.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the screens that use the framework action bar: Calligraphy fonts, one progress
 * dialog shown by showDialog and closed by dismissDialog, and leaving the event bus when closed.
 */
public class BaseActivity extends FragmentActivity {

    private ProgressDialog dialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Non-generic form, so that the X_ subclasses implement HasViews.findViewById.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public Activity getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void showDialog() {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.ATEXT_PLEASE_WAIT));
        }
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
