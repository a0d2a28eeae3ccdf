/*
 * Holds a cancel listener and, when a finished task reports cancellation, posts a
 * CancelDispatchRunnable to the executor to call it. The lock guards the listener, so clear() and
 * a dispatch cannot interleave, and dispatches still pending after clear() do nothing.
 */
package tasks;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class CancelSlot<TResult> implements CompletionSlot<TResult> {

	private final Object lock = new Object();
	private final Executor executor;

	@Nullable
	@GuardedBy(value = "lock")
	private OnCanceledListener listener;

	public CancelSlot(Executor executor, OnCanceledListener listener) {
		this.executor = executor;
		this.listener = listener;
	}

	static OnCanceledListener getListener(CancelSlot slot) {
		return slot.listener;
	}

	static Object getLock(CancelSlot slot) {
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
		if (task.isCanceled()) {
			synchronized (lock) {
				// The listener is checked under the lock but the runnable is posted outside it, so
				// the runnable checks again before calling.
				if (listener == null) {
					return;
				}
			}
			executor.execute(new CancelDispatchRunnable(this));
		}
	}

}
