package tasks;

import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class CompletionDispatchRunnable implements Runnable {

	private static final Executor DIRECT = new Executor() {
		@Override
		public void execute(Runnable command) {
			command.run();
		}
	};

	final CompletionForwarder owner;
	final Task task;

	CompletionDispatchRunnable(CompletionForwarder owner, Task task) {
		this.owner = owner;
		this.task = task;
	}

	/**
	 * Runs the continuation on the finished task and forwards the outcome of the task it returns;
	 * a continuation that throws or returns null fails the completion source.
	 */
	@SuppressWarnings(value = "unchecked")
	@Override
	public final void run() {
		try {
			Task next = (Task) CompletionForwarder.getContinuation(owner).then(task);
			if (next == null) {
				owner.onFailure(new NullPointerException("Continuation returned null"));
				return;
			}
			next.addOnSuccessListener(DIRECT, owner);
			next.addOnFailureListener(DIRECT, owner);
			next.addOnCanceledListener(DIRECT, owner);
		} catch (RuntimeExecutionException e) {
			if (e.getCause() instanceof Exception) {
				CompletionForwarder.getCompletion(owner).setException((Exception) e.getCause());
			} else {
				CompletionForwarder.getCompletion(owner).setException(e);
			}
		} catch (Exception e) {
			CompletionForwarder.getCompletion(owner).setException(e);
		}
	}

}
