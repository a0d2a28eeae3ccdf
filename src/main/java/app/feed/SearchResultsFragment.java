/*
 * Shows search results for the "query" argument in a shimmer list, loading batches from the API
 * with Retrofit and appending them to results, the list the adapter was given. onCreate reads the
 * query, and onViewCreated builds the list, adapter and scroll listener before loading page 0. A
 * drag that reaches the end of the list requests another batch, passing the last visible position
 * as the page number.
 */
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SearchResultsFragment extends Fragment {
    /**
     * Stays null without arguments, and loadResults calls trim() on it, so the fragment needs its
     * "query" argument.
     */
    private String query;
    private ShimmerRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private SearchResultsAdapter adapter;
    private List<VideoItem> results;
    private boolean isUserScrolling = false;

    private void loadResults(final int page) {
        // A blank or whitespace-only query sends no request, and the shimmer placeholders stay
        // visible.
        if (query.trim().length() > 0) {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(App.baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
            ApiService apiService = retrofit.create(ApiService.class);

            Call<List<VideoItem>> apiCall;
            // Page 0 uses the unpaged search endpoint; any other number is sent as the page.
            if (page == 0)
                apiCall = apiService.search(query, App.instanceId);
            else
                apiCall = apiService.searchPage(query, page, App.instanceId);

            apiCall.enqueue(new Callback<List<VideoItem>>() {
                // On failure only the spinner is hidden, so another drag tries again.
                @Override
                public void onFailure(Call<List<VideoItem>> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onResponse(Call<List<VideoItem>> call, Response<List<VideoItem>> response) {
                    if (response.body() != null) {
                        results.addAll(response.body());
                        adapter.notifyDataSetChanged();
                    }
                    // After a later page the list returns to the row that triggered it. Example: a
                    // load started at last visible row 19 scrolls back to position 19.
                    if (page > 0)
                        recyclerView.scrollToPosition(page);

                    // Runs whether or not a body arrived, ending both loading indicators.
                    recyclerView.hideShimmerAdapter();
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Without arguments query stays null.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            query = getArguments().getString("query");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_search_results, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is created before the adapter, which receives it; loadResults only appends to
        // it.
        results = new ArrayList<VideoItem>();
        adapter = new SearchResultsAdapter(getContext(), getActivity(), results);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView = view.findViewById(R.id.search_results_recycler_view);
        progressBar = view.findViewById(R.id.search_results_loading_progress);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.showShimmerAdapter();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
                if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isUserScrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Unlike the category feed, there is no direction or spinner check; only the drag
                // flag limits requests. Example: 10 items, first visible 7, 3 children, so 7 + 3
                // equals 10 and page 9 is requested.
                int visibleItemCount = layoutManager.getChildCount();
                int itemCount = layoutManager.getItemCount();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                if (isUserScrolling) {
                    if (visibleItemCount + firstVisiblePosition == itemCount) {
                        // Cleared before the request so one drag triggers at most one load.
                        isUserScrolling = false;
                        progressBar.setVisibility(View.VISIBLE);
                        loadResults(layoutManager.findLastVisibleItemPosition());
                    }
                }
            }
        });
        // The first load runs after the adapter and listener are in place, so its reply has a list
        // to fill.
        loadResults(0);
    }
}
