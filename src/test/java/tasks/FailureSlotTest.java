/*
 * Tests that FailureSlot hands only failed tasks' exceptions to its listener, through the
 * executor, and that clear() stops a dispatch that was posted but has not yet run.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FailureSlotTest {

	private final RecordingExecutor executor = new RecordingExecutor();
	private final List<Exception> heard = new ArrayList<>();
	/**
	 * Each exception the listener hears is appended, so both the count and the identity can be
	 * checked.
	 */
	private final FailureSlot<String> slot = new FailureSlot<>(executor, heard::add);

	@Test
	public void failurePostsAndListenerGetsException() {
		Exception failure = new Exception("f");
		slot.onComplete(Tasks.<String>forException(failure));
		executor.runAll();
		// The listener hears the same exception instance exactly once.
		assertEquals(List.of(failure), heard);
	}

	@Test
	public void successAndCancelAreNotPosted() {
		slot.onComplete(Tasks.forResult("r"));
		// Neither a success nor a cancellation posts anything to the executor.
		slot.onComplete(Tasks.<String>forCanceled());
		assertTrue(executor.posted.isEmpty());
	}

	@Test
	public void clearStopsPendingDispatch() {
		slot.onComplete(Tasks.<String>forException(new Exception()));
		// Clearing between posting and running means the posted runnable must leave the listener
		// uncalled.
		slot.clear();
		executor.runAll();
		assertTrue(heard.isEmpty());
	}
}
