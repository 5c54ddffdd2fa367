package com.gallavik.xdrop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

/**
 * A holder whose meaning depends on {@link #mode}, plus the app's report shortcuts.
 * <ul>
 * <li>18: {@link #value} is a ParcelFileDescriptor.</li>
 * <li>22: a Reed-Solomon decoder over the GaloisField in {@link #value} ({@link #decode}).</li>
 * <li>25: a tab indicator colorizer; {@link #data} holds the colors (int[]).</li>
 * <li>26: the all-files-access dialog of the splash screen ({@link #target}).</li>
 * <li>28: the transfer screen's menu controller ({@link #target}).</li>
 * </ul>
 */
public class ItemClickListener implements ActionCallback {

    /** The app-wide helper set up by the Application. */
    public static MultiTypeHelper helper;
    /** Set by {@link #initialize()}. */
    public static volatile boolean initialized;

    public final int mode;
    public final Object target;
    public final Object payload;
    public Object value;
    public Object data;

    public ItemClickListener(int mode) {
        this(mode, null, null);
    }

    public ItemClickListener(int mode, Object value) {
        this(mode, value, null);
    }

    public ItemClickListener(int mode, Object target, Object payload) {
        this.mode = mode;
        this.target = target;
        this.value = target;
        this.payload = payload;
    }

    // ---- reports ----

    public static void reportException(Context context, Throwable throwable) {
        ErrorReporter.reportError(context, throwable);
    }

    public static void logEvent(Context context, String name, HashMap map) {
        ErrorReporter.reportMap(context, name, map);
    }

    public static void logEvent(Context context, String name, String category) {
        ErrorReporter.reportEvent(context, name, category);
    }

    public static void logEventParams(Context context, String name, HashMap map) {
        ErrorReporter.reportMap(context, name, map);
    }

    /** Marks the helper set by the Application as ready; without one a plain helper is made. */
    public static synchronized void initialize() {
        if (helper == null) {
            helper = new MultiTypeHelper(18);
        }
        initialized = true;
    }

    // ---- mode 22: Reed-Solomon ----

    /**
     * Corrects received in place. twoS is the number of error-correction symbols; at most twoS / 2
     * symbol errors can be corrected. Throws ErrorException when the errors cannot be located.
     */
    public void decode(int[] received, int twoS) throws ErrorException {
        GaloisField field = (GaloisField) value;
        GfPoly poly = new GfPoly(field, received);
        int[] syndromeCoefficients = new int[twoS];
        boolean noError = true;
        for (int i = 0; i < twoS; i++) {
            int eval = poly.evaluateAt(field.exp(i + field.generatorBase));
            syndromeCoefficients[syndromeCoefficients.length - 1 - i] = eval;
            if (eval != 0) {
                noError = false;
            }
        }
        if (noError) {
            return;
        }
        GfPoly syndrome = new GfPoly(field, syndromeCoefficients);
        GfPoly[] sigmaOmega = runEuclid(field, field.buildMonomial(twoS, 1), syndrome, twoS);
        GfPoly sigma = sigmaOmega[0];
        GfPoly omega = sigmaOmega[1];
        int[] errorLocations = findErrorLocations(field, sigma);
        int[] errorMagnitudes = findErrorMagnitudes(field, omega, errorLocations);
        for (int i = 0; i < errorLocations.length; i++) {
            int position = received.length - 1 - field.log(errorLocations[i]);
            if (position < 0) {
                throw new ErrorException("Bad error location");
            }
            received[position] = received[position] ^ errorMagnitudes[i];
        }
    }

    /** Extended Euclid on (x^R, syndrome) until deg(r) < R/2: returns {sigma, omega}. */
    private static GfPoly[] runEuclid(GaloisField field, GfPoly a, GfPoly b, int big) throws ErrorException {
        if (a.degree() < b.degree()) {
            GfPoly temp = a;
            a = b;
            b = temp;
        }
        GfPoly rLast = a;
        GfPoly r = b;
        GfPoly tLast = field.zero;
        GfPoly t = field.one;
        while (2 * r.degree() >= big) {
            GfPoly rLastLast = rLast;
            GfPoly tLastLast = tLast;
            rLast = r;
            tLast = t;
            if (rLast.isZero()) {
                throw new ErrorException("r_{i-1} was zero");
            }
            r = rLastLast;
            GfPoly q = field.zero;
            int denominatorLeadingTerm = rLast.coefficient(rLast.degree());
            int dltInverse = field.inverse(denominatorLeadingTerm);
            while (r.degree() >= rLast.degree() && !r.isZero()) {
                int degreeDiff = r.degree() - rLast.degree();
                int scale = field.multiply(r.coefficient(r.degree()), dltInverse);
                q = q.addOrSubtract(field.buildMonomial(degreeDiff, scale));
                r = r.addOrSubtract(rLast.multiplyByMonomial(degreeDiff, scale));
            }
            t = q.multiply(tLast).addOrSubtract(tLastLast);
            if (r.degree() >= rLast.degree()) {
                throw new ErrorException("Division algorithm failed to reduce polynomial");
            }
        }
        int sigmaTildeAtZero = t.coefficient(0);
        if (sigmaTildeAtZero == 0) {
            throw new ErrorException("sigmaTilde(0) was zero");
        }
        int inverse = field.inverse(sigmaTildeAtZero);
        return new GfPoly[]{t.scalar(inverse), r.scalar(inverse)};
    }

    /** Chien search: the inverses of the roots of the error locator. */
    private static int[] findErrorLocations(GaloisField field, GfPoly errorLocator) throws ErrorException {
        int numErrors = errorLocator.degree();
        if (numErrors == 1) {
            return new int[]{errorLocator.coefficient(1)};
        }
        int[] result = new int[numErrors];
        int e = 0;
        for (int i = 1; i < field.size && e < numErrors; i++) {
            if (errorLocator.evaluateAt(i) == 0) {
                result[e] = field.inverse(i);
                e++;
            }
        }
        if (e != numErrors) {
            throw new ErrorException("Error locator degree does not match number of roots");
        }
        return result;
    }

    /** Forney's formula. */
    private static int[] findErrorMagnitudes(GaloisField field, GfPoly errorEvaluator, int[] errorLocations) {
        int s = errorLocations.length;
        int[] result = new int[s];
        for (int i = 0; i < s; i++) {
            int xiInverse = field.inverse(errorLocations[i]);
            int denominator = 1;
            for (int j = 0; j < s; j++) {
                if (i != j) {
                    int term = field.multiply(errorLocations[j], xiInverse);
                    int termPlus1 = (term & 0x1) == 0 ? term | 1 : term & ~1;
                    denominator = field.multiply(denominator, termPlus1);
                }
            }
            result[i] = field.multiply(errorEvaluator.evaluateAt(xiInverse), field.inverse(denominator));
            if (field.generatorBase != 0) {
                result[i] = field.multiply(result[i], xiInverse);
            }
        }
        return result;
    }

    // ---- mode 26: all-files access ----

    /** Opens the system page that grants all-files access; the screen re-checks on return. */
    @Override
    public void onStart() {
        if (mode != 26) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) target;
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            try {
                activity.startActivityForResult(
                        new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), 1100);
            } catch (Exception e2) {
                reportException(activity, e2);
            }
        }
    }

    /** Without storage access the app cannot run: declining closes the splash screen. */
    @Override
    public void onStop() {
        if (mode == 26) {
            ((FragmentActivity) target).finish();
        }
    }

    @Override
    public void onCancel() {
        onStop();
    }
}
