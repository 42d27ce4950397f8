/*
 * Hosts a single NearMeFragment_ instance, adding it to the layout's fragment container once the
 * views are ready.
 */
package br.com.torrenor.android.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import br.com.torrenor.android.R;
import br.com.torrenor.android.ui.fragment.NearMeFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_near_me)
public class NearMeActivity extends FragmentActivity {

    @AfterViews
    public void afterViews() {
        Fragment fragment = new NearMeFragment_();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Added without addToBackStack, so pressing back leaves the activity rather than removing
        // only the fragment.
        ft.add(R.id.fragment_container, fragment);
        ft.commit();
    }

}
