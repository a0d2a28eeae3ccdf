package tasks;

import com.google.android.gms.tasks.Task;

/**
 * What every slot implements: handle a completed task, or drop the listener.
 */
interface CompletionSlot<TResult> {

	void onComplete(Task<TResult> task);

	void clear();

}
