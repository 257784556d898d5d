/*
 * Robolectric tests of single library pieces, each built and driven directly. They cover the
 * Wakelock helper with and without an activity, and the thread checks and posting calls on c_2.
 * They also cover WorkManagerTaskExecutor's ordering across two entry points and its main-thread
 * executor, FullyDrawnReporter's reported flag, and where the view-tree owner setters keep their
 * owners. Values from other threads come back through AtomicReferences and a CountDownLatch. Work
 * posted to the main looper runs only when the test idles that looper.
 */
package pieces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.FullyDrawnReporter;
import androidx.activity.FullyDrawnReporterOwner;
import androidx.activity.ViewTagIds;
import androidx.activity.ViewTreeFullyDrawnReporterOwner;
import androidx.activity.ViewTreeOnBackPressedDispatcherOwner;
import androidx.activity.x;
import androidx.arch.core.executor.c_2;
import androidx.lifecycle.Lifecycle;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import dev.sytetia.plus.wakelock.NoActivityException;
import dev.sytetia.plus.wakelock.Wakelock;
import unnamed.ToggleRequest;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @Test
    public void keepScreenOnFollowsRequestsAndNeedsAnActivity() throws Exception {
        // Before setActivity, both isEnabled and toggle must throw NoActivityException; fail is
        // reached only if a call returns normally.
        Wakelock helper = new Wakelock();
        try {
            helper.isEnabled();
            fail("status without activity");
        } catch (NoActivityException expected) {
        }
        try {
            helper.toggle(new ToggleRequest(true));
            fail("toggle without activity");
        } catch (NoActivityException expected) {
        }

        // setup takes the activity to resumed, so its window exists and its attributes can be
        // read.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper.setActivity(activity);
        helper.toggle(new ToggleRequest(true));
        assertTrue(helper.isEnabled().getEnabled());
        // The window itself must carry FLAG_KEEP_SCREEN_ON, not only the helper's reported status.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        helper.toggle(new ToggleRequest(false));
        // After toggle(false), only the reported status is checked, not the window flag.
        assertFalse(helper.isEnabled().getEnabled());
    }

    @Test
    public void archExecutorRunsDiskWorkOffAndPostsToTheMainThread() throws Exception {
        c_2 executor = c_2.getInstance();
        assertSame(executor, c_2.getInstance());
        // Robolectric runs the test body on its main thread, so this check runs before any work is
        // handed to another thread.
        assertTrue(executor.isMainThread());

        AtomicReference<Thread> diskThread = new AtomicReference<>();
        AtomicReference<Boolean> isMainThere = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // The task records its thread and the isMainThread answer there. countDown after both
        // sets, paired with await, makes those writes visible to the test thread.
        c_2.getIOThreadExecutor().execute(() -> {
            diskThread.set(Thread.currentThread());
            isMainThere.set(executor.isMainThread());
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The task's thread must be a different thread from the main looper's.
        assertNotSame(Looper.getMainLooper().getThread(), diskThread.get());
        assertFalse(isMainThere.get());

        AtomicReference<Thread> mainThread = new AtomicReference<>();
        executor.postToMainThread(() -> mainThread.set(Thread.currentThread()));
        // idle runs the work queued on the main looper, and the assertion then needs the task to
        // have run on that looper's thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), mainThread.get());
    }

    @Test
    public void workManagerExecutorRunsSeriallyInOrderAndOnTheMainLooper() throws Exception {
        // Four threads, so tasks could run side by side; the test checks that they do not.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        WorkManagerTaskExecutor executor = new WorkManagerTaskExecutor(pool);
        assertSame(executor.getTaskCoroutineDispatcher(), executor.getTaskCoroutineDispatcher());

        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        // The arrays are mutable holders the lambdas can change. running and overlapped are
        // touched only while holding the running lock, and order is a synchronized list.
        int[] running = {0};
        boolean[] overlapped = {false};
        CountDownLatch done = new CountDownLatch(20);
        for (int i = 0; i < 20; i++) {
            int n = i;
            Runnable task = () -> {
                synchronized (running) {
                    // The counter goes up before the task's work and down after it, so a task that
                    // finds another one still running sets overlapped.
                    overlapped[0] |= ++running[0] > 1;
                }
                order.add(n);
                synchronized (running) {
                    running[0]--;
                }
                done.countDown();
            };
            // Even tasks go through getSerialTaskExecutor and odd ones through
            // executeOnTaskThread. Order 0 to 19 with no overlap therefore requires the two routes
            // together to run tasks one at a time in submission order.
            if (i % 2 == 0) {
                executor.getSerialTaskExecutor().execute(task);
            } else {
                executor.executeOnTaskThread(task);
            }
        }
        // Allows 5 s for all 20 countDowns, and order is read only after the latch opens.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertFalse(overlapped[0]);
        for (int i = 0; i < 20; i++) {
            assertEquals(i, (int) order.get(i));
        }

        AtomicReference<Thread> mainThread = new AtomicReference<>();
        executor.getMainThreadExecutor().execute(() -> mainThread.set(Thread.currentThread()));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), mainThread.get());
        pool.shutdown();
    }

    @Test
    public void fullyDrawnReporterIsMarkedDoneOnce() {
        int[] calls = {0};
        // Runnable::run makes the executor run work inline on the calling thread. The lambda
        // returns kotlin.Unit because it implements a Kotlin function type, and calls counts how
        // often it runs.
        FullyDrawnReporter reporter = new FullyDrawnReporter(Runnable::run, () -> {
            calls[0]++;
            return kotlin.Unit.INSTANCE;
        });
        assertFalse(reporter.isFullyDrawnReported());
        reporter.fullyDrawnReported();
        assertTrue(reporter.isFullyDrawnReported());
        // Marking the reporter as reported must not invoke the reporting lambda.
        assertEquals(0, calls[0]);
    }

    @Test
    public void viewTreeOwnersAreStoredUnderTheirIds() {
        View view = new View(Robolectric.buildActivity(Activity.class).setup().get());
        // Both methods return null because the test compares only the owner's identity.
        x owner = new x() {
            @Override
            public OnBackPressedDispatcher getOnBackPressedDispatcher() {
                return null;
            }

            @Override
            public Lifecycle getLifecycle() {
                return null;
            }
        };
        FullyDrawnReporterOwner drawn = new FullyDrawnReporterOwner() {
        };
        ViewTreeOnBackPressedDispatcherOwner.set(view, owner);
        ViewTreeFullyDrawnReporterOwner.set(view, drawn);
        // Each setter must store its owner as a view tag under its own ViewTagIds id, so reading
        // that tag returns the very object that was set.
        assertSame(owner, view.getTag(ViewTagIds.view_tree_on_back_pressed_dispatcher_owner));
        assertSame(drawn, view.getTag(ViewTagIds.report_drawn));
    }
}
