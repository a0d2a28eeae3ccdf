/*
 * Runs on a FailureSlot's executor and, under that slot's lock, passes the task's exception to the
 * failure listener if it is still set.
 */
package tasks;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;

final class FailureDispatchRunnable implements Runnable {

	final FailureSlot owner;
	final Task task;

	FailureDispatchRunnable(FailureSlot owner, Task task) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public final void run() {
		synchronized (FailureSlot.getLock(this.owner)) {
			FailureSlot owner = this.owner;
			if (FailureSlot.getListener(owner) != null) {
				// checkNotNull throws if the task reports no exception, so the listener never
				// receives null.
				FailureSlot.getListener(owner).onFailure(Preconditions.checkNotNull(task.getException()));
			}
		}
	}

}
