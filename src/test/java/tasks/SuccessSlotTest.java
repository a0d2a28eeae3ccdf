/*
 * Tests that SuccessSlot hands only successful results to its listener, through the executor.
 * clear() must stop a dispatch that was posted but has not yet run, and must prevent any later
 * posting.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SuccessSlotTest {

	private final RecordingExecutor executor = new RecordingExecutor();
	private final List<String> heard = new ArrayList<>();
	private final SuccessSlot<String> slot = new SuccessSlot<>(executor, heard::add);

	@Test
	public void successPostsAndListenerGetsResult() {
		slot.onComplete(Tasks.forResult("r"));
		// The listener is never called inline from onComplete. It only hears the result once the
		// executor runs the posted work.
		assertTrue(heard.isEmpty());
		executor.runAll();
		assertEquals(List.of("r"), heard);
	}

	@Test
	public void failureAndCancelAreNotPosted() {
		slot.onComplete(Tasks.<String>forException(new Exception()));
		slot.onComplete(Tasks.<String>forCanceled());
		// Neither a failure nor a cancellation posts anything to the executor.
		assertTrue(executor.posted.isEmpty());
	}

	@Test
	public void clearStopsPendingDispatch() {
		slot.onComplete(Tasks.forResult("r"));
		// The runnable is already posted here, so clear must make it skip the listener when runAll
		// later runs it.
		slot.clear();
		executor.runAll();
		assertTrue(heard.isEmpty());
	}

	@Test
	public void clearedSlotPostsNothing() {
		// Clearing before completion means onComplete does not even post a runnable.
		slot.clear();
		slot.onComplete(Tasks.forResult("r"));
		assertTrue(executor.posted.isEmpty());
	}
}
