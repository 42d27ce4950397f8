/*
 * Shows the user's notifications in a paged list, with pull to refresh and loading of the next
 * page when the list is scrolled to its end. Pages are asked for by posting
 * NotificationEvent.Request, and each answer appends its items to the adapter. The page counter,
 * the loading flag and the loading footer work together: page 0 means no more pages, and the
 * footer is removed then. A successful rating answer reloads the list from page 1.
 */
package br.com.torrenor.android.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.api.event.NotificationEvent;
import br.com.torrenor.android.data.api.event.RateUserEvent;
import br.com.torrenor.android.ui.widget.NotificationAdapter;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import timber.log.Timber;

@EFragment(R.layout.fragment_notifications)
public class NotificationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    @ViewById
    CircularProgressBar progress;
    @ViewById
    ListView list;
    @ViewById
    SwipeRefreshLayout refresh;
    @Bean
    NotificationAdapter adapter;
    @ViewById
    ImageView retry;
    private View loadingIndicator;
    /**
     * Gates onScroll so that it fires at most one request until an answer sets this back to true.
     */
    private boolean loading = true;
    /**
     * Next page to request, advanced on each request. Zero marks that the last page was reached.
     */
    int page = 1;

    @AfterViews
    void afterViews() {
        refresh.setOnRefreshListener(this);
        refresh.setColorSchemeResources(
                R.color.dark_orange,
                R.color.light_orange
        );

        retry.setColorFilter(getResources().getColor(R.color.dark_orange));

        list.setVisibility(View.GONE);

        // The footer shows a loading row at the list end while more pages may come.
        loadingIndicator = getActivity().getLayoutInflater().inflate(R.layout.list_loading_footer, list, false);
        list.addFooterView(loadingIndicator);
        list.setOnScrollListener(this);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        requestNotifications();
    }

    private void requestNotifications() {
        Timber.i("Page "+ page);
        // The current page is sent and then advanced. For example, page 1 is requested and the
        // counter becomes 2.
        EventBus.getDefault().post(new NotificationEvent.Request(page++));
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // The list stays hidden until page 1 comes back. The rating handler relies on this hidden
        // state.
        page = 1;
        adapter.clear();
        list.setVisibility(View.GONE);
        requestNotifications();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The loading flag lets only one request fire per reach of the list end. It is cleared
        // here and set again when the response arrives. The end is reached when first + visible >=
        // total, for example 0 + 10 >= 10.
        if (loading && ((visibleItemCount + firstVisibleItem) >= totalItemCount)) {
            loading = false;
            // Page 0 means the end was reached, so the flag is cleared but nothing is requested.
            if (page > 0) {
                requestNotifications();
            }
        }
    }

    public void onEventMainThread(NotificationEvent.Response evt) {
        refresh.setRefreshing(false);
        if (!evt.isError()) {
            // An empty page marks the end, which also removes the footer below.
            if (evt.getResponse().getNotifications().isEmpty()) {
                page = 0;
            }

            // The adapter is attached on the first successful answer. The footer is made sure of
            // before that.
            if (list.getAdapter() == null) {
                if (list.getFooterViewsCount() == 0) {
                    list.addFooterView(loadingIndicator);
                }
                list.setAdapter(adapter);
            }

            if (page == 0) {
                list.removeFooterView(loadingIndicator);
            }

            progress.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            adapter.addAll(evt.getResponse().getNotifications());
            loading = true;
        } else {
            // The failed page is asked for again on the next scroll to the end.
            page--;
            loading = true;
            progress.setVisibility(View.GONE);
            Crouton.makeText(getActivity(), getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
        }
    }

    /**
     * The answer to a rating made elsewhere.
     */
    public void onEventMainThread(RateUserEvent.Response evt) {
        // Reloads from page 1, as a pull to refresh does, once: onRefresh hides the list until the
        // first page is back, so the answers to the other ratings of the same popup find it hidden.
        if (!evt.isError() && list.getVisibility() == View.VISIBLE) {
            onRefresh();
        }
    }
}
