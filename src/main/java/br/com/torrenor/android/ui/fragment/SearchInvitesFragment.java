/*
 * Lists invites near the user's location, optionally filtered, with pull to refresh, loading of
 * the next page on scroll, and a header that holds a counter and buttons to create or filter.
 * Every resume restarts from page 1. Requests wait until LocationFragment has a location, checking
 * again every five seconds. Each answer carries the total result count, which decides when paging
 * stops and whether items are added. A filter returned through onActivityResult replaces the
 * current one and reloads the list.
 */
package br.com.torrenor.android.ui.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.api.event.InviteEvent;
import br.com.torrenor.android.data.api.type.FilterJson;
import br.com.torrenor.android.ui.activity.MainActivity;
import br.com.torrenor.android.ui.widget.InviteCardAdapter;
import br.com.torrenor.android.util.crouton.CrushingStyle;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import timber.log.Timber;

@EFragment(R.layout.fragment_search_invites)
public class SearchInvitesFragment extends LocationFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    @ViewById
    CircularProgressBar progress;
    @ViewById
    ListView inviteList;
    /**
     * Total result count from the last answer. It is compared with the adapter's count to decide
     * whether more pages are needed.
     */
    Long resultsCount = 0L;
    TextView createTable, filterTable, inviteCounter;
    @Bean
    InviteCardAdapter adapter;
    @ViewById
    SwipeRefreshLayout refresh;
    View loadingIndicator;
    @ViewById
    ImageView retry;
    /**
     * Null means no filter. It is sent with every request and returned by getFilter.
     */
    private FilterJson filter = null;
    /**
     * Set by each answer. It starts false: setting the scroll listener calls onScroll on the empty
     * list at once, and onResume already asks for page 1.
     */
    private boolean loading = false;

    int page = 1;

    @AfterViews
    void afterViews() {
        refresh.setOnRefreshListener(this);
        refresh.setColorSchemeResources(
                R.color.dark_orange,
                R.color.light_orange
        );

        retry.setColorFilter(getResources().getColor(R.color.dark_orange));
        inviteList.setVisibility(View.GONE);

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.search_header, inviteList, false);

        inviteCounter = (TextView) headerView.findViewById(R.id.inviteCounter);

        createTable = (TextView) headerView.findViewById(R.id.createTable);
        createTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).goToInviteCreation();
            }
        });

        filterTable = (TextView) headerView.findViewById(R.id.filterTable);
        filterTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).goToInviteFilter();
            }
        });

        // The footer and header are added before an adapter is set.
        loadingIndicator = getActivity().getLayoutInflater().inflate(R.layout.list_loading_footer, inviteList, false);
        inviteList.addFooterView(loadingIndicator);
        inviteList.addHeaderView(headerView);

        inviteList.setOnScrollListener(this);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from page 1, including a return from the filter or detail screens.
        onRefresh();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public FilterJson getFilter() {
        return filter;
    }

    @Override
    public void onRefresh() {
        // The pull spinner stops at once, and the central progress bar shows the reload instead.
        refresh.setRefreshing(false);
        progress.setVisibility(View.VISIBLE);
        page = 1;
        adapter.clear();
        inviteList.setVisibility(View.GONE);
        requestInvites();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the header and footer rows. For example, 5 first plus 6 visible
        // >= 11 total means the footer is in view.
        if (loading && ((visibleItemCount + firstVisibleItem) >= totalItemCount)) {
            loading = false;
            if (page > 0) {
                requestInvites();
            }
        }
    }

    private void requestInvites() {
        // The location is supplied by LocationFragment.
        if (getLocation() == null) {
            // Retry after a delay until a location is available
            inviteList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Once the fragment is detached, the alert and the retry are both skipped,
                    // which ends the polling.
                    if (isAdded()) {
                        Crouton.makeText(getActivity(), "Waiting for Location...", CrushingStyle.LOCATION).show();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestInvites();
                            }
                        });
                    }
                }
            }, 5000);
        } else if (adapter.getCount() == 0 || resultsCount != adapter.getCount()) {
            // Reached only when the list is empty or its count differs from the last total. For
            // example, 20 of 25 asks for the next page, while 25 of 25 sends nothing.
            EventBus.getDefault().post(new InviteEvent.Request(page++, getLocation(), filter));
        }
    }

    public void onEventMainThread(InviteEvent.Response evt) {
        refresh.setRefreshing(false);
        if (!evt.isError()) {
            resultsCount = evt.getResponse().getResultsCount();
            // The end is reached when the page is empty or completes the total. For example, 20
            // held plus 5 new equals 25 results, so page becomes 0.
            if (evt.getResponse().getInvites().isEmpty() || adapter.getCount() + evt.getResponse().getInvites().size() == evt.getResponse().getResultsCount()) {
                page = 0;
            }

            if (inviteList.getAdapter() == null) {
                if (inviteList.getFooterViewsCount() == 0) {
                    inviteList.addFooterView(loadingIndicator);
                }
                inviteList.setAdapter(adapter);
            }

            // The request has already advanced the counter, so page 2 means this answer is for
            // page 1. Any earlier items are cleared before it is added.
            if (page == 2) {
                adapter.clear();
            }

            if (page == 0) {
                inviteList.removeFooterView(loadingIndicator);
            }

            progress.setVisibility(View.GONE);
            inviteList.setVisibility(View.VISIBLE);

            // Items are added only while the list does not yet hold the full total.
            if (resultsCount.intValue() != adapter.getCount()) {
                adapter.addAll(evt.getResponse().getInvites());
            }

            loading = true;
            // The header shows a no-results message for zero, a singular text for one, and
            // otherwise a text with the count.
            inviteCounter.setText(adapter.getCount() == 0 ? getString(R.string.AMESSAGE_FIND_INVITE_NO_INVITES_FOUND) :
                    adapter.getCount() == 1 ? getString(R.string.AMESSAGE_INVITE_DETAIL_ONE_SPOT_AVAILABLE) :
                            getString(R.string.AMESSAGE_INVITE_DETAIL_MULTIPLE_SPOT_AVAILABLE, adapter.getCount()));
        } else {
            // The failed page is asked for again on the next scroll to the end.
            page--;
            loading = true;
            progress.setVisibility(View.GONE);
            Crouton.makeText(getActivity(), getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult called in SearchInvitesFragment");
        // INVITE_FAVORITE_ACTION comes back from an invite the user may have favourited. Any other
        // code is treated as a filter result carrying a "filter" extra.
        if (requestCode != MainActivity.INVITE_FAVORITE_ACTION) {
            // A missing "filter" extra gives null, which clears any filter before the reload.
            filter = (FilterJson) data.getSerializableExtra("filter");
            onRefresh();
        } else {
            // The adapter refreshes the favourite state of the invite that was opened.
            adapter.updateFavoritedInvite();
        }
    }
}
