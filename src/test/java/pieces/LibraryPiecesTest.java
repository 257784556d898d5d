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
import androidx.activity.a0;
import androidx.activity.s;
import androidx.activity.t;
import androidx.activity.x;
import androidx.activity.y;
import androidx.activity.z;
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

import dev.sytetia.plus.wakelock.a_2;
import dev.sytetia.plus.wakelock.b_2;
import unnamed.ToggleRequest;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @Test
    public void keepScreenOnFollowsRequestsAndNeedsAnActivity() throws Exception {
        b_2 helper = new b_2();
        try {
            helper.b();
            fail("status without activity");
        } catch (a_2 expected) {
        }
        try {
            helper.d(new ToggleRequest(true));
            fail("toggle without activity");
        } catch (a_2 expected) {
        }

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper.c(activity);
        helper.d(new ToggleRequest(true));
        assertTrue(helper.b().getEnabled());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        helper.d(new ToggleRequest(false));
        assertFalse(helper.b().getEnabled());
    }

    @Test
    public void archExecutorRunsDiskWorkOffAndPostsToTheMainThread() throws Exception {
        c_2 executor = c_2.g();
        assertSame(executor, c_2.g());
        assertTrue(executor.b());

        AtomicReference<Thread> diskThread = new AtomicReference<>();
        AtomicReference<Boolean> isMainThere = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        c_2.f().execute(() -> {
            diskThread.set(Thread.currentThread());
            isMainThere.set(executor.b());
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), diskThread.get());
        assertFalse(isMainThere.get());

        AtomicReference<Thread> mainThread = new AtomicReference<>();
        executor.c(() -> mainThread.set(Thread.currentThread()));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), mainThread.get());
    }

    @Test
    public void workManagerExecutorRunsSeriallyInOrderAndOnTheMainLooper() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        WorkManagerTaskExecutor executor = new WorkManagerTaskExecutor(pool);
        assertSame(executor.b(), executor.b());

        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        int[] running = {0};
        boolean[] overlapped = {false};
        CountDownLatch done = new CountDownLatch(20);
        for (int i = 0; i < 20; i++) {
            int n = i;
            Runnable task = () -> {
                synchronized (running) {
                    overlapped[0] |= ++running[0] > 1;
                }
                order.add(n);
                synchronized (running) {
                    running[0]--;
                }
                done.countDown();
            };
            if (i % 2 == 0) {
                executor.c().execute(task);
            } else {
                executor.d(task);
            }
        }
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
        s reporter = new s(Runnable::run, () -> {
            calls[0]++;
            return kotlin.Unit.INSTANCE;
        });
        assertFalse(reporter.c());
        reporter.b();
        assertTrue(reporter.c());
        assertEquals(0, calls[0]);
    }

    @Test
    public void viewTreeOwnersAreStoredUnderTheirIds() {
        View view = new View(Robolectric.buildActivity(Activity.class).setup().get());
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
        t drawn = new t() {
        };
        a0.a(view, owner);
        z.a(view, drawn);
        assertSame(owner, view.getTag(y.view_tree_on_back_pressed_dispatcher_owner));
        assertSame(drawn, view.getTag(y.report_drawn));
    }
}
