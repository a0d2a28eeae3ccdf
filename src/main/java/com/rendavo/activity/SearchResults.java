/*
 * Runs a video search for a query, taken first from the "query" intent extra and later from the
 * text field, and shows the results in a shimmer list. startSearch and the initial onCreate call
 * both go through loadPage, which builds a Retrofit client per call and fills the shared results
 * list that the adapter wraps. Page 0 replaces the list and later loads append to it. The scroll
 * listener asks for more only after a user drag has reached the bottom, and canLoadMore limits
 * this to one request per drag.
 */
package com.rendavo.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.rendavo.R;
import com.rendavo.util.App;

import java.util.ArrayList;
import java.util.List;

import app.lists.SearchResultsAdapter;

import api.ApiService;

import model.VideoItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SearchResults extends AppCompatActivity {

    private SearchResultsAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it is mutated in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<VideoItem> results;

    private ShimmerRecyclerView resultsView;
    private LinearLayoutManager layoutManager;

    private ProgressBar loadingProgress;
    private Button searchButton;
    private EditText queryInput;

    /**
     * Armed by a drag in onScrollStateChanged and cleared as soon as a load-more request fires, so
     * one drag gives at most one extra request.
     */
    private boolean canLoadMore = false;

    private String query;

    private ImageView notFoundImage;

    /**
     * The page argument is 0 for a fresh search; otherwise it is the last visible item position
     * passed by the scroll listener, not a page counter.
     */
    private void loadPage(final int page) {
        notFoundImage.setVisibility(View.GONE);
        // A blank query sends no request, so nothing changes except the not-found image being
        // hidden.
        if(query.trim().length() > 0) {
            // When no base URL is set yet, App.init2 is called before the builder reads
            // App.baseUrl.
            if(App.baseUrl.isEmpty()) {
                App.init2(getApplicationContext());
            }
            Retrofit retrofit;
            retrofit = new Retrofit.Builder()
                    .baseUrl(App.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            ApiService apiService = retrofit.create(ApiService.class);
            (page==0?apiService.search(query, App.instanceId):apiService.searchPage(query, page, App.instanceId))
                    .enqueue(new Callback<List<VideoItem>>() {
                        @Override
                        public void onResponse(Call<List<VideoItem>> call, Response<List<VideoItem>> response) {
                            // Retrofit gives a null body for unsuccessful responses. For page 0
                            // that clears the list and shows the not-found image. For a later
                            // page the results already loaded stay.
                            if(response.body()!=null) {
                                if (page == 0) {
                                    results.clear();
                                }
                                results.addAll(response.body());
                                adapter.notifyDataSetChanged();
                            }
                            else if (page == 0) {
                                results.clear();
                                adapter.notifyDataSetChanged();
                                notFoundImage.setVisibility(View.VISIBLE);
                            }
                            // Scrolls to the position given as page, which is the item that was
                            // last visible when the load was triggered.
                            if(page > 0) {
                                resultsView.smoothScrollToPosition(page);
                            }
                            // The shimmer placeholder stays up from startSearch or onCreate until
                            // the first response arrives, whether or not it has a body.
                            resultsView.hideShimmerAdapter();
                            loadingProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<List<VideoItem>> call, Throwable t) {
                            // On a network failure only the spinner is hidden, so the list and any
                            // shimmer stay as they were.
                            loadingProgress.setVisibility(View.GONE);
                        }
                    });
        }
    }

    private void startSearch(String query_text) {
        // Null or blank text is ignored, and the stored query is trimmed, so "  cats " searches
        // "cats".
        if (query_text != null && query_text.trim().length() > 0) {
            query = query_text.trim();
            // Failures while hiding the keyboard are swallowed so that the search still runs.
            try {
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            } catch (Exception e) {
            }
            resultsView.showShimmerAdapter();
            // Only exceptions thrown while the request is being built reach this catch; the
            // callbacks run later, outside it.
            try {
                loadPage(0);
            }catch(Exception e) {
                App.showToast(getApplicationContext(), this, "Something is wrong, please try again!", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_Others);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_results);
        setTitle(R.string.search);

        query = getIntent().getStringExtra("query");
        results = new ArrayList<>();
        adapter = new SearchResultsAdapter(this, this, results);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        resultsView = (ShimmerRecyclerView)findViewById(R.id.search_results_recycler_view);
        loadingProgress = (ProgressBar)findViewById(R.id.search_results_loading_progress);

        searchButton = (Button)findViewById(R.id.search_button);
        queryInput = (EditText)findViewById(R.id.search_query);
        notFoundImage = (ImageView)findViewById(R.id.search_notfound);

        queryInput.setText(query);

        // KEYCODE_ENTER is passed as the IME action id for the "Search" label.
        queryInput.setImeActionLabel("Search", KeyEvent.KEYCODE_ENTER);
        queryInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN keeps one Enter press from starting two searches
                // through its down and up events.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String text_query = queryInput.getText().toString();
                    startSearch(text_query);
                    Bundle bundle = new Bundle();
                    bundle.putString("search", text_query);
                    // Logs the raw, untrimmed text, even when startSearch ignores it as blank; the
                    // button path below logs nothing.
                    App.analytics.logEvent("search", bundle);
                }
                // Returning false leaves the key event for the EditText's own handling.
                return false;
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String text_query = queryInput.getText().toString();
                    startSearch(text_query);
                }catch(Exception e){}
            }
        });

        resultsView.setHasFixedSize(true);
        resultsView.setLayoutManager(layoutManager);
        resultsView.setItemAnimator(new DefaultItemAnimator());
        resultsView.setAdapter(adapter);
        resultsView.showShimmerAdapter();

        // Loads the next page once the user has dragged the list to its end.
        resultsView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only a finger drag arms loading, so scrolling that starts without a drag does
                // not trigger it.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    canLoadMore = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Upward scrolls (negative dy) never trigger loading.
                if(dy < 0) { return; }

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();

                // True when the last visible item is the last item; for example, 20 items with the
                // first visible at 14 and 6 visible gives 14 + 6 = 20.
                if(canLoadMore && (visibleItemCount + firstVisibleItemPos == totalItemCount)) {
                    canLoadMore = false;
                    loadingProgress.setVisibility(View.VISIBLE);
                    try {
                        loadPage(layoutManager.findLastVisibleItemPosition());
                    }catch(Exception e) {
                        App.showToast(getApplicationContext(), SearchResults.this, "Something is wrong, please try again!", Toast.LENGTH_SHORT);
                    }
                }
            }
        });

        try {
            // Runs the search for the intent's query once the views and listeners are set up.
            loadPage(0);
        }catch(Exception e) {
            App.showToast(getApplicationContext(), this, "Something is wrong, please try again!", Toast.LENGTH_SHORT);
        }
    }
}
