package app.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.rendavo.R;
import com.rendavo.util.App;

import java.util.ArrayList;
import java.util.List;

import app.lists.SearchResultsAdapter;

import model.VideoItem;

import api.ApiService;

import ze.b_2;
import ze.d_2;
import ze.r_2;
import ze.s_2;

/**
 * Paged search results for the "query" argument.
 */
public class SearchResultsFragment extends Fragment {
    private String query;
    private ShimmerRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private SearchResultsAdapter adapter;
    private List<VideoItem> results;
    private boolean isUserScrolling = false;

    /**
     * A blank or whitespace-only query sends no request, so the list stays empty.
     */
    private void loadResults(final int page) {
        if (query.trim().length() > 0) {
            s_2 retrofit = new s_2.b_2().c(App.baseUrl).a(af.a_2.f()).d();
            ApiService apiService = retrofit.b(ApiService.class);

            b_2<List<VideoItem>> apiCall;
            if (page == 0)
                apiCall = apiService.search(query, App.instanceId);
            else
                apiCall = apiService.searchPage(query, page, App.instanceId);

            apiCall.X(new d_2<List<VideoItem>>() {
                // Failures are ignored.
                @Override
                public void a(b_2<List<VideoItem>> call, Throwable t) {

                }

                @Override
                public void b(b_2<List<VideoItem>> call, r_2<List<VideoItem>> response) {
                    // Results are only appended. Page 0 is requested once, on view creation, so no
                    // clearing is needed.
                    if (response.a() != null) {
                        results.addAll(response.a());
                        adapter.j();
                    }
                    if (page > 0)
                        recyclerView.k1(page);

                    recyclerView.C1();
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Reads "query" from the arguments.
     */
    public void L0(@Nullable Bundle savedInstanceState) {
        super.L0(savedInstanceState);
        if (D() != null) {
            query = D().getString("query");
        }
    }

    @Override
    public View P0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_search_results, container, false);
    }

    @Override
    public void k1(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.k1(view, savedInstanceState);
        // The list and adapter are created before loadResults(0), because the response callback
        // appends to results.
        results = new ArrayList<VideoItem>();
        adapter = new SearchResultsAdapter(G(), w(), results);
        layoutManager = new LinearLayoutManager(G(), RecyclerView.VERTICAL, false);
        recyclerView = view.findViewById(R.id.search_results_recycler_view);
        progressBar = view.findViewById(R.id.search_results_loading_progress);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.F1();
        recyclerView.l(new RecyclerView.OnScrollListener() {
            @Override
            public void a(RecyclerView recyclerView, int scrollState) {
                super.a(recyclerView, scrollState);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isUserScrolling = true;
                }
            }

            @Override
            public void b(RecyclerView recyclerView, int dx, int dy) {
                super.b(recyclerView, dx, dy);
                int mFirstVisibleItem = layoutManager.U();
                int itemCount = layoutManager.j0();
                int mLastVisibleItem = layoutManager.j2();
                // Cleared before loading, so one touch drag requests at most one more page.
                if (isUserScrolling) {
                    if (mFirstVisibleItem + mLastVisibleItem == itemCount) {
                        isUserScrolling = false;
                        progressBar.setVisibility(View.VISIBLE);
                        loadResults(layoutManager.l2());
                    }
                }
            }
        });
        loadResults(0);
    }
}
