/*
 * Adapts a continuation that yields a Task onto a TaskCompletionSource. onComplete posts a
 * CompletionDispatchRunnable carrying the finished task to the executor. The success, failure and
 * cancel callbacks copy that outcome into completion as a result, an exception or a cancellation.
 * The static getters give package code access to the private continuation and completion.
 */
package tasks;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class CompletionForwarder<TResult, TContinuationResult> implements OnSuccessListener<TContinuationResult>, OnFailureListener, OnCanceledListener, CompletionSlot {

	private final Executor executor;
	private final Continuation<TResult, Task<TContinuationResult>> continuation;
	private final TaskCompletionSource<TContinuationResult> completion;

	public CompletionForwarder(Executor executor, Continuation<TResult, Task<TContinuationResult>> continuation, TaskCompletionSource<TContinuationResult> completion) {
		this.executor = executor;
		this.continuation = continuation;
		this.completion = completion;
	}

	static Continuation getContinuation(CompletionForwarder t) {
		return t.continuation;
	}

	static TaskCompletionSource getCompletion(CompletionForwarder t) {
		return t.completion;
	}

	@Override
	public final void clear() {
		// This slot cannot be detached; calling clear() always throws
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	@Override
	public final void onSuccess(TContinuationResult param) {
		completion.setResult(param);
	}

	@Override
	public final void onCanceled() {
		completion.setCanceled();
	}

	/**
	 * The Task parameter is raw, so its result type is not checked here, and the executor decides
	 * which thread runs the dispatch.
	 */
	@Override
	public final void onComplete(Task task) {
		executor.execute(new CompletionDispatchRunnable(this, task));
	}

	@Override
	public final void onFailure(Exception _exception) {
		completion.setException(_exception);
	}

}
