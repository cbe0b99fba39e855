/*
 * Collects the single answer that a TLKit listener receives, whether it is completion, a result, a
 * page of results or a failure. ask() and failure() make a new Answer, hand it to the SDK call,
 * and read it back through get() or error(). Both of those first run the main looper, so answers
 * posted there arrive before being checked.
 */
package com.mivaren.apis;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.listeners.TLQueryListenerPaginated;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.Consumer;

/** The one answer an SDK listener gets; get() and error() first run what was posted to the main looper. */
public final class Answer<T> implements TLCompletionListener, TLQueryListener<T>, TLQueryListenerPaginated<T> {
    public T value;
    public int page, pageCount, count, error;
    public String message;
    public boolean done;

    @Override public void OnSuccess() { done = true; }
    @Override public void Result(T result) { value = result; done = true; }
    /**
     * The page details are stored first, then the plain Result sets the value and done just as an
     * unpaged result does.
     */
    @Override public void Result(int page, int pageCount, int count, T result) {
        this.page = page; this.pageCount = pageCount; this.count = count; Result(result);
    }
    /**
     * A failure also sets done, so error() reads the code without tripping the "no answer"
     * assertion.
     */
    @Override public void OnFail(int errorCode, String errorMessage) {
        error = errorCode; message = errorMessage; done = true;
    }

    /** The answer to the call made on a new Answer; it must not be a failure. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> T ask(Consumer<Answer> call) {
        Answer answer = new Answer<>();
        call.accept(answer);
        // The cast to T is unchecked; the caller's target type decides it.
        return (T) answer.get();
    }

    /** The error code the call made on a new Answer failed with. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static int failure(Consumer<Answer> call) {
        Answer answer = new Answer<>();
        call.accept(answer);
        return answer.error();
    }

    public T get() {
        // error() idles the looper and asserts an answer came; a non-null message then fails the
        // test.
        error();
        assertNull(message, message);
        return value;
    }

    public int error() {
        // Only work already posted runs here, so an answer that comes later from another thread
        // fails with "no answer".
        ShadowLooper.idleMainLooper();
        assertTrue("no answer", done);
        return error;
    }
}
