package app.lists;

/**
 * Listener handed to VideoFeedAdapter.setListener; it declares no callbacks.
 */
public interface FeedListener {
}
