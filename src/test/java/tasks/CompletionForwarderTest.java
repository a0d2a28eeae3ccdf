/*
 * Tests CompletionForwarder. Once the source task completes, it runs a Continuation on the
 * executor and settles a TaskCompletionSource from the Task that the continuation returns.
 * Results, failures and cancellation carry over. An exception thrown by the continuation, or a
 * null returned from it, fails the source. clear() is refused.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;

public class CompletionForwarderTest {

	private final RecordingExecutor executor = new RecordingExecutor();
	private final TaskCompletionSource<String> completion = new TaskCompletionSource<>();

	/**
	 * Completes a source task with result 2 and checks that nothing is settled before the executor
	 * runs. It then runs the posted work and returns the settled task.
	 */
	private Task<String> forward(Continuation<Integer, Task<String>> continuation) {
		CompletionForwarder<Integer, String> forwarder = new CompletionForwarder<>(executor, continuation, completion);
		forwarder.onComplete(Tasks.forResult(2));
		// Until it is settled, this TaskCompletionSource returns null from getTask.
		assertNull(completion.getTask());
		executor.runAll();
		return completion.getTask();
	}

	@Test
	public void continuationResultCompletesSource() {
		// The continuation sees result 2 and returns "2!", which becomes the source's result.
		assertEquals("2!", forward(task -> Tasks.forResult(task.getResult() + "!")).getResult());
	}

	@Test
	public void continuationFailureFailsSource() {
		Exception failure = new Exception("f");
		assertSame(failure, forward(task -> Tasks.<String>forException(failure)).getException());
	}

	@Test
	public void continuationCancelCancelsSource() {
		assertTrue(forward(task -> Tasks.<String>forCanceled()).isCanceled());
	}

	@Test
	public void throwingContinuationFailsSource() {
		IllegalStateException thrown = new IllegalStateException();
		// The thrown exception is caught rather than escaping runAll, and the same instance
		// becomes the task's exception.
		assertSame(thrown, forward(task -> {
			throw thrown;
		}).getException());
	}

	@Test
	public void nullFromContinuationFailsSource() {
		// A null Task from the continuation fails the source with a NullPointerException instead
		// of leaving it unsettled.
		assertTrue(forward(task -> null).getException() instanceof NullPointerException);
	}

	@Test
	public void clearIsUnsupported() {
		CompletionForwarder<Integer, String> forwarder = new CompletionForwarder<>(executor, task -> null, completion);
		// Unlike the slot classes, this forwarder cannot be cleared.
		assertThrows(UnsupportedOperationException.class, forwarder::clear);
	}
}
