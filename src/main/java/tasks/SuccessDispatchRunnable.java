/*
 * Runs on a SuccessSlot's executor and, holding that slot's lock, hands the task's result to the
 * success listener unless clear() has removed it.
 */
package tasks;

import com.google.android.gms.tasks.Task;

final class SuccessDispatchRunnable implements Runnable {

	final SuccessSlot owner;
	final Task task;

	SuccessDispatchRunnable(SuccessSlot owner, Task task) {
		this.owner = owner;
		this.task = task;
	}

	/**
	 * The raw listener and task types make the onSuccess call unchecked, which is why the warning
	 * is suppressed.
	 */
	@SuppressWarnings(value = "unchecked")
	@Override
	public final void run() {
		synchronized (SuccessSlot.getLock(this.owner)) {
			SuccessSlot owner = this.owner;
			if (SuccessSlot.getListener(owner) != null) {
				SuccessSlot.getListener(owner).onSuccess(task.getResult());
			}
		}
	}

}
