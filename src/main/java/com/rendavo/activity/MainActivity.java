/*
 * onCreate adds a single feed fragment chosen from the intent extras and leaves it to the fragment
 * manager to restore that fragment after recreation. Picking a show from the dialog starts a new
 * MainActivity with "category" and "show_img", so each show feed sits in its own activity on the
 * back stack. Submitting a search opens the separate SearchResults activity instead. A fragment
 * that needs a runtime permission registers a StateListener here and is called back only when
 * request code 1 is granted.
 */
package com.rendavo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.rendavo.R;
import com.rendavo.util.App;

import java.util.List;

import api.ApiService;
import app.feed.CategoryVideoFeedFragment;
import app.feed.SearchResultsFragment;
import app.feed.VideoFeedFragment;
import app.lists.StateListener;
import model.CategoryInfo;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hosts the feeds: the show feed when "category" is given, search results when "query" is given,
 * else the home feed. The menu leads to search, the list of shows and the other screens.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Only one listener is held; a later setPermissionCallback replaces the earlier one.
     */
    private StateListener permissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_Others);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // init2 sets App.initialized, so it runs once per process; this also covers a MainActivity
        // restored after the process was killed, before any fragment reads App's fields.
        if (!App.initialized) {
            App.init2(getApplicationContext());
        }
        // On recreation the saved fragment is re-added by the fragment manager; adding another
        // here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        String category = getIntent().getStringExtra("category");
        String query = getIntent().getStringExtra("query");
        Fragment fragment;
        String tag = null;
        // When both extras are present, "category" wins over "query".
        if (category != null) {
            fragment = CategoryVideoFeedFragment.newInstance(category, getIntent().getStringExtra("show_img"));
            // Only the show feed gets a tag; the search and home fragments are added with a null
            // tag.
            tag = "main_fragment_category";
            setTitle(category);
        } else if (query != null) {
            fragment = new SearchResultsFragment();
            Bundle args = new Bundle();
            args.putString("query", query);
            fragment.setArguments(args);
        } else {
            fragment = new VideoFeedFragment();
        }
        // commitNow runs the transaction synchronously, so the fragment is attached before
        // onCreate returns.
        getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragment, tag).commitNow();
    }

    public void setPermissionCallback(StateListener listener) {
        permissionCallback = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; a denial or an empty result (a cancelled
        // request) leaves the listener uncalled.
        if (requestCode == 1 && permissionCallback != null
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionCallback.onResult(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true below stops the SearchView's own submit handling.
                Intent intent = new Intent(MainActivity.this, SearchResults.class);
                intent.putExtra("query", query);
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing triggers no search; false leaves text changes to the SearchView.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_shows) {
            showCategoryList();
        } else if (id == R.id.action_watch_later) {
            startActivity(new Intent(this, WatchLaterActivity.class));
        } else if (id == R.id.action_downloads) {
            startActivity(new Intent(this, Dds.class));
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, Settings.class));
        } else if (id == R.id.action_contact) {
            startActivity(new Intent(this, ContactUs.class));
        } else {
            // Ids not handled here go to the superclass.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Fetches the shows and lists their names; picking one opens its feed.
     */
    void showCategoryList() {
        // A new Retrofit is built for each call, with the Gson converter so the reply arrives as a
        // List<CategoryInfo>.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(App.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        retrofit.create(ApiService.class).getCategoryList(App.instanceId).enqueue(new Callback<List<CategoryInfo>>() {
            @Override
            public void onResponse(Call<List<CategoryInfo>> call, Response<List<CategoryInfo>> response) {
                final List<CategoryInfo> shows = response.body();
                // A null body, as on an unsuccessful response, or an activity already finishing
                // shows no dialog.
                if (shows == null || isFinishing()) {
                    return;
                }
                // names keeps the order of shows, so the index "which" in onClick maps back to the
                // same CategoryInfo.
                String[] names = new String[shows.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = shows.get(i).getCategory();
                }
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.shows)
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                intent.putExtra("category", shows.get(which).getCategory());
                                intent.putExtra("show_img", shows.get(which).getShow_img());
                                startActivity(intent);
                            }
                        })
                        .show();
            }

            // A failed request is dropped; the menu tap then shows nothing.
            @Override
            public void onFailure(Call<List<CategoryInfo>> call, Throwable t) {
            }
        });
    }
}
