/*
 * Holds a success listener and, for each successful task, posts a SuccessDispatchRunnable to the
 * executor to deliver the result. The listener is guarded by lock, which the runnable also takes.
 * As a result, clear() either runs before delivery and suppresses it, or waits for a delivery
 * already in progress.
 */
package tasks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class SuccessSlot<TResult> implements CompletionSlot<TResult> {

	/**
	 * SuccessDispatchRunnable also takes this lock through getLock and calls the listener while
	 * holding it, so a listener that blocks also delays clear().
	 */
	private final Object lock = new Object();
	private final Executor executor;

	@Nullable
	@GuardedBy(value = "lock")
	private OnSuccessListener<TResult> listener;

	public SuccessSlot(Executor executor, OnSuccessListener<TResult> listener) {
		this.executor = executor;
		this.listener = listener;
	}

	static OnSuccessListener getListener(SuccessSlot slot) {
		return slot.listener;
	}

	static Object getLock(SuccessSlot slot) {
		return slot.lock;
	}

	@Override
	public final void clear() {
		synchronized (lock) {
			listener = null;
		}
	}

	/**
	 * Posts only for successful tasks while a listener is set. The
	 * runnable checks the listener again before calling it.
	 */
	@Override
	public final void onComplete(Task<TResult> task) {
		if (!task.isSuccessful()) {
			return;
		}
		synchronized (lock) {
			if (listener == null) {
				return;
			}
		}
		executor.execute(new SuccessDispatchRunnable(this, task));
	}

}
