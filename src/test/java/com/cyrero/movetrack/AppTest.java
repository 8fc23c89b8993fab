/*
 * Gives every Robolectric test its shared tools: unique names, registration and login against the
 * in-process server, a blocking wrapper around the app's retrofit callbacks, a text dump of a
 * screen, and a main-looper pump. Callbacks run only as the main looper is idled, so call and
 * waitFor keep idling it until the answer lands. After each test, answerPendingRequests drains
 * requests still in flight so that none reaches the next test's static state.
 */
package com.cyrero.movetrack;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.requestBody.RegisterRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.SendEmailValidCodeRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.RegisterOrLoginResponse;
import com.cyrero.movetrack.httpservice.responseBody.SendValidCodeResponse;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app under Robolectric, talking to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public abstract class AppTest {
    /**
     * One counter feeds both uniq and imei, so no number repeats across the two within a JVM run.
     */
    private static final AtomicLong made = new AtomicLong();

    /** PREFIX and 8 digits, unique in this JVM whatever the clock reads. */
    protected static String uniq(String prefix) {
        // If this is the third value handed out and the prefix is store, the result is
        // store00000003. Past eight digits the number just grows longer.
        return prefix + String.format("%08d", made.incrementAndGet());
    }

    /** A watch IMEI of 15 digits, unique in this JVM. */
    protected static String imei() {
        // Counter value 7 gives 350000000000007: the prefix 35 plus 13 zero-padded digits makes 15
        // digits.
        return String.format("35%013d", made.incrementAndGet());
    }

    /**
     * Lets the requests that a test left in flight answer within it, and those that their answers
     * send, so that no late answer reaches the next test. A call runs in retrofit's CallbackRunnable
     * or OkHttp's AsyncCall until its answer is posted; one just handed to a thread shows only once
     * the thread takes it, hence the quiet rounds.
     */
    @After
    public void answerPendingRequests() throws InterruptedException {
        // Stops after five rounds in a row with no busy thread and an idle looper, or after 3000
        // rounds of at least 10 ms each.
        for (int quiet = 0, i = 0; quiet < 5 && i < 3000; i++) {
            boolean busy = Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).anyMatch(f ->
                    f.getClassName().equals("retrofit.CallbackRunnable") || f.getClassName().endsWith("$AsyncCall"));
            // Any busy call or pending looper work resets the count, because an answer being
            // delivered by idle() may enqueue another request that later rounds must wait for.
            quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Registers NAME (password "secret1234", email NAME@mail.example) on the stand-in server. */
    protected static RegisterOrLoginResponse register(String name) {
        String email = name + "@mail.example";
        // The code request must be answered before lastCode can return the code the server kept
        // for this email. The answer itself is unused.
        AppTest.<SendValidCodeResponse>call(cb -> ApiClient.getApi().sendEmailValidCode(new SendEmailValidCodeRequestBody(email), cb));
        return call(cb -> ApiClient.getApi().registerUser(new RegisterRequestBody(
                name, "secret1234", email, TestApp.server.lastCode(email)), cb));
    }

    /** Registers NAME and keeps the session as the login screen does; returns the user id. */
    protected static String logIn(String name) {
        RegisterOrLoginResponse user = register(name);
        // Stores the session the way the login screen does, so later app code sees this user as
        // signed in.
        CommonUtil.saveLoginSession(RuntimeEnvironment.getApplication(), name, user.getUserId(), user.getAccess_token(), null);
        return user.getUserId();
    }

    /** Makes one API call and waits for its answer. */
    protected static <T> T call(java.util.function.Consumer<Callback<T>> request) {
        // Holds either the body or the RetrofitError. A success with a null body leaves it null,
        // so the wait then times out.
        AtomicReference<Object> answer = new AtomicReference<>();
        request.accept(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                answer.set(t);
            }

            @Override
            public void failure(RetrofitError error) {
                answer.set(error);
            }
        });
        // Idles the main looper until success or failure has stored something. A RetrofitError is
        // then rethrown, so the test fails with the network or HTTP error.
        waitFor(() -> answer.get() != null);
        if (answer.get() instanceof RetrofitError) {
            throw (RetrofitError) answer.get();
        }
        // Unchecked cast; the value came from success, whose parameter is a T.
        return (T) answer.get();
    }

    /** The screen's name and the texts and hints it shows, as the start command prints them. */
    protected static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName() + " shows:");
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        // isShown is false when this view or any ancestor is not visible, so a hidden group drops
        // its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over the hint. An empty field with the hint Email adds [Email...].
            if (text.length() > 0) {
                out.append(" [").append(text).append(']');
            } else if (hint != null) {
                out.append(" [").append(hint).append("...]");
            }
        }
        // Children are visited depth first in order, so the output follows the layout's order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Runs the main looper until the condition holds (replies come from the server's thread). */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 30 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle after the loop runs work posted during the last check. The assertion then
        // fails with timed out if the condition still does not hold.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
