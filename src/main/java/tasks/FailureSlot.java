/*
 * Holds a failure listener and posts a FailureDispatchRunnable to the executor for a task that
 * finished neither successfully nor by cancellation. clear() nulls the listener under the same
 * lock the runnable takes, so a cleared slot makes no further calls.
 */
package tasks;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class FailureSlot<TResult> implements CompletionSlot<TResult> {

	private final Object lock = new Object();
	private final Executor executor;

	@Nullable
	@GuardedBy(value = "lock")
	private OnFailureListener listener;

	public FailureSlot(Executor executor, OnFailureListener listener) {
		this.executor = executor;
		this.listener = listener;
	}

	static OnFailureListener getListener(FailureSlot slot) {
		return slot.listener;
	}

	static Object getLock(FailureSlot slot) {
		return slot.lock;
	}

	@Override
	public final void clear() {
		synchronized (lock) {
			listener = null;
		}
	}

	@Override
	public final void onComplete(Task<TResult> task) {
		// Cancellation is excluded because a canceled task is also unsuccessful, and CancelSlot
		// handles that case.
		if (!task.isSuccessful() && !task.isCanceled()) {
			synchronized (lock) {
				if (listener == null) {
					return;
				}
			}
			executor.execute(new FailureDispatchRunnable(this, task));
		}
	}

}
