/*
 * Callback interface that delivers a single boolean result through onResult.
 */
package app.lists;

public interface StateListener {
    void onResult(boolean state);
}
