package tasks;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the gms internal task implementation that CompletionForwarder completes: gms's
 * public TaskCompletionSource has no setCanceled(). Each setter completes it once; getTask() is
 * null until then.
 */
final class TaskCompletionSource<TResult> {

	private Task<TResult> task;

	void setResult(TResult result) {
		complete(Tasks.forResult(result));
	}

	void setException(Exception exception) {
		complete(Tasks.<TResult>forException(exception));
	}

	void setCanceled() {
		complete(Tasks.<TResult>forCanceled());
	}

	synchronized Task<TResult> getTask() {
		return task;
	}

	private synchronized void complete(Task<TResult> outcome) {
		if (task != null) {
			throw new IllegalStateException("Task is already complete");
		}
		task = outcome;
	}

}
