/*
 * Lazy initializer whose kind, fixed at construction, picks what invoke builds or returns. The
 * kinds include a Firestore instance, reflective handles on Android framework internals, a clock
 * reading, a bounded random int, caches, holders, a main-thread Handler and a process kill. Each
 * call to invoke builds a new value, except where the callee returns a shared one.
 */
package app.dispatch2;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodManager;

import app.cache2.FavoritesCache;

import app.phone.detail.DetailFragment2;
import app.detail.DetailSpec;

import app.holder.Holder;

import app.movie.detail.CastListAdapter;

import c.r_2;
import c.s_2;
import c.t_2;

import com.google.firebase.firestore.FirebaseFirestore;

import io.body.b0_2;
import io.body.c0_2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LazyProvider implements Function0 {
    public final int kind;

    public LazyProvider(int i) {
        this.kind = i;
    }

    /**
     * The target argument is not stored; only kind affects invoke.
     */
    public LazyProvider(Object target, int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        Method method;
        Class returnType;
        Method declaredMethod2;
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        // Kinds 11 and 14 both return Unit, and any kind not listed, including negative ones,
        // falls to default.
        switch (i) {
            case 0:
                return FirebaseFirestore.getInstance();
            case 1:
                r_2 cleaner;
                // Looks up three hidden InputMethodManager fields by reflection and makes them
                // accessible. If any field is missing, the whole set is dropped and the ready-made
                // s_2.a is returned in its place.
                try {
                    Field declaredField = InputMethodManager.class.getDeclaredField("mServedView");
                    declaredField.setAccessible(true);
                    Field declaredField2 = InputMethodManager.class.getDeclaredField("mNextServedView");
                    declaredField2.setAccessible(true);
                    Field declaredField3 = InputMethodManager.class.getDeclaredField("mH");
                    declaredField3.setAccessible(true);
                    cleaner = new t_2(declaredField3, declaredField, declaredField2);
                } catch (NoSuchFieldException unused) {
                    cleaner = s_2.a;
                }
                return cleaner;
            case 2:
                // Read at call time, so the value is the device uptime at the moment the lazy is
                // first forced.
                return Long.valueOf(SystemClock.elapsedRealtime());
            case 3:
                ej.a_2 random = ej.d_2.a;
                // nextInt(2147418112) yields 0 to 2147418111, so adding 65536 gives 65536 to
                // 2147483647 (Integer.MAX_VALUE) with no overflow.
                return Integer.valueOf(ej.d_2.a.f().nextInt(2147418112) + 65536);
            case 4:
                return new FavoritesCache();
            case 5:
                try {
                    // Any failure, not only a missing method, is caught and turns into a null
                    // result.
                    method = SQLiteDatabase.class.getDeclaredMethod("getThreadSession", null);
                    method.setAccessible(true);
                } catch (Throwable unused2) {
                    method = null;
                }
                return method;
            case 6:
                try {
                    // Reuses the Method held by the Lazy h5.c_2.d. It then looks for a
                    // four-argument beginTransaction on that method's return type, giving null
                    // when the method, its return type or the lookup is missing.
                    Method method2 = (Method) ((Lazy) h5.c_2.d).getValue();
                    if (method2 != null && (returnType = method2.getReturnType()) != null) {
                        declaredMethod2 = returnType.getDeclaredMethod("beginTransaction", Integer.TYPE, SQLiteTransactionListener.class, Integer.TYPE, CancellationSignal.class);
                    } else {
                        declaredMethod2 = null;
                    }
                    return declaredMethod2;
                } catch (Throwable unused3) {
                    return null;
                }
            case 7:
                b0_2 builder = new b0_2();
                TimeUnit timeUnit = TimeUnit.SECONDS;
                // Configures the builder with 30 and with 10 minutes before building the c0_2.
                builder.a(30L);
                builder.b(10L, TimeUnit.MINUTES);
                return new c0_2(builder);
            case 8:
                // Kills this process and exits with status 1. The throw below runs only if exit
                // returns.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
                throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
            case 9:
                // Handler bound to the main looper, so posted work runs on the main thread.
                return new Handler(Looper.getMainLooper());
            case 10:
                return new c0_2();
            case 11:
                return unit;
            case 12:
                return new DetailSpec(DetailFragment2.DEFAULT_SPEC);
            case 13:
                return new Holder();
            case 14:
                return unit;
            case 15:
                return Boolean.TRUE;
            default:
                return new CastListAdapter();
        }
    }
}
