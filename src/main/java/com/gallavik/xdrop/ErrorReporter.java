/*
 * Each object pairs an int kind with a target object, and most methods cast target to the type
 * that kind implies before acting on it: a HashMap for typed lookups, a ByteBuffer or rewindable
 * stream for reading, a BitMatrix for barcode geometry, a Galois field for Reed-Solomon
 * correction, or a screen or fragment for UI callbacks. The constructors and getInstance set up
 * kind and target, and a method called on an instance whose target has another type fails with
 * ClassCastException. The barcode path runs from decode, which reads Data Matrix codewords from a
 * BitMatrix, splits them into blocks and parses the corrected bytes. decode calls correctErrors on
 * its own target, which the int constructor builds for kind 6 as a kind 22 instance over the Data
 * Matrix field. The UI callbacks switch on kind, so one class can answer for several screens.
 */
package com.gallavik.xdrop;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.gallavik.xdrop.content.app.mgr.AppMainActivity;
import com.gallavik.xdrop.content.browse.BrowseView;
import com.gallavik.xdrop.content.jio.JioShareActivity;
import com.gallavik.xdrop.content.webtrans.WebTransWelcomeActivity;
import com.gallavik.xdrop.history.HistoryMainActivity;
import com.gallavik.xdrop.history.session.HistoryTransFragment;
import com.gallavik.xdrop.invite.InviteMainActivity;
import com.gallavik.xdrop.main.MainActionView;
import com.gallavik.xdrop.profile.ProfileSettingsActivity;
import com.gallavik.xdrop.settings.SettingsActivity;
import com.gallavik.xdrop.trans.TransActivity;
import com.gallavik.xdrop.trans.content.SelectFragment;
import com.gallavik.xdrop.trans.session.fragment.TransFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

public final class ErrorReporter implements VideoThumbnailSource, ItemViewCallback, BinaryReader, FileSource, DataSource, ActionCallback, EventListener, ViewModeListener, PlaceholderInterface, OnDeviceClickListener, FileWriter, SwitchListener {
    public static MultiTypeHelper helper;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile ErrorReporter instance;
    /**
     * Projection for query, asking only for the "_data" path column of each thumbnail row.
     */
    public static final String[] DATA_COLUMNS;
    /**
     * Selects the role of this instance: release, onAction, onDismiss, getItems, insertItem and
     * the other UI callbacks switch on it, and the int constructor picks the target from it.
     */
    public final int kind;
    /**
     * Role-specific object whose runtime type must match the cast in whatever method is called.
     */
    public Object target;

    static {
        DATA_COLUMNS = new String[]{"_data"};
    }

    /**
     * Accepts any kind with any target and checks neither; the caller must pair them so later
     * casts succeed.
     */
    public ErrorReporter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Lazily creates the shared kind 0 instance holding an empty ArrayList. The outer null test
     * skips the lock once the instance exists, and the inner test under the class lock stops two
     * threads that both saw null from each creating one.
     */
    public static ErrorReporter getInstance() {
        if (instance == null) {
            synchronized (ErrorReporter.class) {
                if (instance == null) {
                    ArrayList list = new ArrayList<>();
                    instance = new ErrorReporter(0, list);
                }
            }
        }
        return instance;
    }

    private void clearItems() {
    }

    private void onItemInserted(final int n, final ContentItem2 contentItem2) {
    }

    private void clearState() {
    }

    private void initState() {
    }

    public static void reportError(Context context, final Throwable throwable) {
        context = context.getApplicationContext();
        TaskExecutor.submitToFixedPool(new BackgroundTask(1));
    }

    public static void reportEvent(Context context, final String name, final String categorization) {
        context = context.getApplicationContext();
        TaskExecutor.submitToFixedPool(new BackgroundTask(4));
    }

    public static void reportMap(Context context, final String name, final HashMap map) {
        context = context.getApplicationContext();
        TaskExecutor.submitToFixedPool(new BackgroundTask(5));
    }

    /** Reports an event whose details are a map of field name to value (any Map is copied). */
    public static void reportEvent(Context context, final String name, final java.util.Map map) {
        // A null map becomes an empty HashMap, so reportMap never receives null from here, and
        // changes the caller makes to its map afterwards do not reach the report.
        reportMap(context, name, map == null ? new HashMap() : new HashMap(map));
    }

    /** Same as reportEvent. */
    public static void logEvent(Context context, final String name, final String categorization) {
        reportEvent(context, name, categorization);
    }

    /** Same as reportEvent with a map of details. */
    public static void logEvent(Context context, final String name, final java.util.Map map) {
        reportEvent(context, name, map);
    }

    /** Same as reportError. */
    public static void report(Context context, final Throwable throwable) {
        reportError(context, throwable);
    }

    /** Same as reportMap. */
    public static void report(Context context, final String name, final HashMap map) {
        reportMap(context, name, map);
    }

    private void onContainerAttached(final View view, final boolean attached, final ItemContainer container) {
    }

    private void onItemAttached(final View view, final boolean attached, final ContentItem2 contentItem2) {
    }

    private void onItemBound(final ContentItem2 contentItem2) {
    }

    private void onItemRemoved(final ContentItem2 contentItem2) {
    }

    private void onItemBindTo(final ContentItem2 contentItem2, final ItemContainer itemContainer) {
    }

    /**
     * Reed-Solomon error correction of {@code received} in place, using the Galois field held in target.
     */
    public void correctErrors(final int[] received, final int twoS) throws ErrorException {
        // coefficients is the polynomial evaluated for syndromes, with leading zero terms dropped
        // because they do not change its value; received itself is kept for the in-place
        // corrections at the end.
        int[] coefficients = received;
        // An empty array has no polynomial to evaluate, so it is rejected before any field work.
        if (received.length == 0) {
            throw new IllegalArgumentException();
        }
        final int length = received.length;
        // Example: [0, 0, 5, 7] becomes [5, 7], and an all-zero array such as [0, 0, 0] becomes
        // the single term [0].
        if (length > 1 && received[0] == 0) {
            int firstNonZero;
            for (firstNonZero = 1; firstNonZero < length && received[firstNonZero] == 0; firstNonZero++) {
            }
            if (firstNonZero == length) {
                coefficients = new int[]{0};
            } else {
                int remaining = length - firstNonZero;
                coefficients = new int[remaining];
                System.arraycopy(received, firstNonZero, coefficients, 0, remaining);
            }
        }
        final GaloisField field = (GaloisField) this.target;
        // twoS is the number of check codewords, and one syndrome is computed per check codeword.
        final int[] syndromeCoefficients = new int[twoS];
        boolean noError = true;
        for (int i = 0; i < twoS; i++) {
            // The evaluation point is alpha raised to generatorBase + i, read from the field's
            // exponent table.
            int point = field.expTable[field.generatorBase + i];
            int evaluation;
            // At 0 only the constant term survives, and with index 0 holding the highest degree
            // that is the last coefficient.
            if (point == 0) {
                evaluation = coefficients[coefficients.length - 1];
            } else if (point == 1) {
                evaluation = 0;
                for (int coefficient : coefficients) {
                    evaluation ^= coefficient;
                }
            } else {
                // Otherwise Horner's rule: multiply the running value by the point and add the
                // next coefficient, from the highest degree down.
                evaluation = coefficients[0];
                for (int j = 1; j < coefficients.length; j++) {
                    evaluation = field.multiply(point, evaluation) ^ coefficients[j];
                }
            }
            // Syndromes are stored in reverse so the array is highest degree first, the same
            // layout the Horner loop uses for received.
            syndromeCoefficients[twoS - 1 - i] = evaluation;
            if (evaluation != 0) {
                noError = false;
            }
        }
        // All syndromes zero means the codeword agrees with its check symbols, so received is left
        // untouched.
        if (noError) {
            return;
        }
        final GfPoly syndrome = new GfPoly(field, syndromeCoefficients);
        // The extended Euclidean algorithm runs on x^twoS and the syndrome polynomial, and the one
        // of larger degree must start as rLast, hence the swap.
        GfPoly rLast = field.buildMonomial(twoS, 1);
        GfPoly r = syndrome;
        if (rLast.degree() < r.degree()) {
            GfPoly temp = rLast;
            rLast = r;
            r = temp;
        }
        // extended Euclidean algorithm
        GfPoly tLast = field.zero;
        GfPoly t = field.one;
        // The loop stops once the remainder's degree falls below twoS / 2, leaving t as the error
        // locator and r as the error evaluator, each up to a common scalar. Example: with twoS =
        // 10 it ends when r has degree 4 or less, allowing up to 5 errors.
        while (r.degree() >= twoS / 2) {
            GfPoly rLastLast = rLast;
            GfPoly tLastLast = tLast;
            rLast = r;
            tLast = t;
            // A zero divisor means the syndromes do not describe a correctable error pattern.
            if (rLast.isZero()) {
                throw new ErrorException("r_{i-1} was zero");
            }
            r = rLastLast;
            GfPoly quotient = field.zero;
            // Inverse of rLast's leading coefficient, reused for every step of the long division
            // below.
            int dltInverse = field.inverse(rLast.coefficient(rLast.degree()));
            // Long division of rLastLast by rLast: each step cancels r's leading term by
            // subtracting a scaled and shifted rLast, and adds the matching monomial to the
            // quotient.
            while (r.degree() >= rLast.degree() && !r.isZero()) {
                int degreeDiff = r.degree() - rLast.degree();
                int scale = field.multiply(r.coefficient(r.degree()), dltInverse);
                quotient = quotient.addOrSubtract(field.buildMonomial(degreeDiff, scale));
                r = r.addOrSubtract(rLast.multiplyByMonomial(degreeDiff, scale));
            }
            // Updates the Bezout coefficient as quotient times tLast plus tLastLast; subtraction
            // and addition are the same in this field.
            t = quotient.multiply(tLast).addOrSubtract(tLastLast);
            // After division the remainder must have lower degree than the divisor, otherwise the
            // arithmetic went wrong and no result is usable.
            if (r.degree() >= rLast.degree()) {
                throw new IllegalStateException("Division algorithm failed to reduce polynomial?");
            }
        }
        // Normalizes so the locator's constant term is 1. Both polynomials are scaled by the same
        // inverse, so their ratio stays the same.
        final int sigmaTildeAtZero = t.coefficient(0);
        if (sigmaTildeAtZero == 0) {
            throw new ErrorException("sigmaTilde(0) was zero");
        }
        final int inverse = field.inverse(sigmaTildeAtZero);
        final GfPoly sigma = t.scalar(inverse);
        final GfPoly omega = r.scalar(inverse);
        // The locator's degree is the number of error positions to find.
        final int numErrors = sigma.degree();
        int[] errorLocations;
        // With one error the locator is 1 + cX, and its single error location is read directly as
        // the degree-1 coefficient c.
        if (numErrors == 1) {
            errorLocations = new int[]{sigma.coefficient(1)};
        } else {
            errorLocations = new int[numErrors];
            int found = 0;
            // Tries every nonzero field element as a root, and each root i gives an error location
            // equal to the inverse of i. The search stops early once numErrors roots have been
            // found.
            for (int i = 1; i < field.size && found < numErrors; i++) {
                if (sigma.evaluateAt(i) == 0) {
                    errorLocations[found] = field.inverse(i);
                    found++;
                }
            }
            // Fewer roots than the locator's degree means more errors than the check symbols can
            // correct.
            if (found != numErrors) {
                throw new ErrorException("Error locator degree does not match number of roots");
            }
        }
        final int count = errorLocations.length;
        final int[] errorMagnitudes = new int[count];
        // Forney's formula: each magnitude is omega at Xi^-1 divided by the product over j != i of
        // (1 + Xj times Xi^-1).
        for (int i = 0; i < count; i++) {
            final int xiInverse = field.inverse(errorLocations[i]);
            int denominator = 1;
            for (int j = 0; j < count; j++) {
                if (i != j) {
                    int term = field.multiply(errorLocations[j], xiInverse);
                    // Adding 1 in characteristic 2 flips the lowest bit, so this expression equals
                    // term XOR 1, that is 1 + term. Example: 6 becomes 7 and 7 becomes 6.
                    denominator = field.multiply(denominator, (term & 1) == 0 ? term | 1 : term & ~1);
                }
            }
            errorMagnitudes[i] = field.multiply(omega.evaluateAt(xiInverse), field.inverse(denominator));
            // When the generator's first root is not alpha^0, each magnitude carries an extra
            // factor of Xi^-1.
            if (field.generatorBase != 0) {
                errorMagnitudes[i] = field.multiply(errorMagnitudes[i], xiInverse);
            }
        }
        for (int i = 0; i < errorLocations.length; i++) {
            int location = errorLocations[i];
            // A zero location has no logarithm, so it cannot map to a position.
            if (location == 0) {
                throw new IllegalArgumentException();
            }
            // Location alpha^k marks the term of degree k, which sits k places from the end
            // because index 0 holds the highest degree. Example: length 10 and log 2 give position
            // 7.
            final int position = received.length - 1 - field.logTable[location];
            // A degree at or beyond the received length, such as log 12 with length 10, lies
            // outside the codeword.
            if (position < 0) {
                throw new ErrorException("Bad error location");
            }
            // Subtracting the error is XOR in this field, so the symbol is fixed in place. This is
            // why received is modified and not the trimmed copy.
            received[position] ^= errorMagnitudes[i];
        }
    }

    /**
     * Searches the region around the estimated position for an alignment pattern.
     */
    public DetectedPoint findAlignment(final float moduleSize, final float allowanceFactor, final int estimateX, final int estimateY) throws ClientException {
        // The search box reaches allowance pixels around the estimate on each side and is clipped
        // to the image. Example: moduleSize 4, factor 3 and estimateX 10 give allowance 12, leftX
        // 0 and right edge 22, so areaWidth is 22.
        final int allowance = (int) (allowanceFactor * moduleSize);
        final int leftX = Math.max(0, estimateX - allowance);
        final BitMatrix image = (BitMatrix) this.target;
        final int areaWidth = Math.min(image.width - 1, estimateX + allowance) - leftX;
        final float minSize = 3.0F * moduleSize;
        // A region narrower than three modules cannot hold the black-white-black core of an
        // alignment pattern. NOT_FOUND is a static exception object, so the same one is thrown
        // each time.
        if (areaWidth < minSize) {
            throw ClientException.NOT_FOUND;
        }
        final int topY = Math.max(0, estimateY - allowance);
        final int areaHeight = Math.min(image.height - 1, estimateY + allowance) - topY;
        if (areaHeight < minSize) {
            throw ClientException.NOT_FOUND;
        }
        // The scanner holds the region, the module size and the candidate list that isCandidate
        // and buildResult work with.
        final FinderScanner finderScanner = new FinderScanner((BitMatrix) this.target, leftX, topY, areaWidth, areaHeight, moduleSize);
        final int startX = finderScanner.startX;
        final int maxJ = finderScanner.width + startX;
        final int height = finderScanner.height;
        // middleI is the centre row of the region, and rows are scanned outwards from it.
        final int middleI = height / 2 + finderScanner.startY;
        final int[] stateCount = new int[3];
        for (int iGen = 0; iGen < height; iGen++) {
            // scan rows alternating below and above the middle
            final int i = ((iGen & 1) == 0 ? (iGen + 1) / 2 : -((iGen + 1) / 2)) + middleI;
            stateCount[0] = 0;
            stateCount[1] = 0;
            stateCount[2] = 0;
            final BitMatrix scanImage = finderScanner.image;
            int j = startX;
            // Skips leading white pixels so counting starts on a black run.
            while (j < maxJ && !scanImage.get(j, i)) {
                j++;
            }
            // stateCount[0] counts white before the black run, [1] the black run and [2] the white
            // after it; currentState is the run being counted.
            int currentState = 0;
            for (; j < maxJ; j++) {
                if (scanImage.get(j, i)) {
                    if (currentState == 1) {
                        stateCount[1]++;
                    } else if (currentState == 2) {
                        // A black pixel after the trailing white closes a white-black-white
                        // pattern. If its proportions fit, buildResult may confirm it and return a
                        // point.
                        if (finderScanner.isCandidate(stateCount)) {
                            final DetectedPoint result = finderScanner.buildResult(i, j, stateCount);
                            if (result != null) {
                                return result;
                            }
                        }
                        // Otherwise the window shifts by one run: the trailing white becomes the
                        // leading white, and the new black pixel starts the middle run.
                        stateCount[0] = stateCount[2];
                        stateCount[1] = 1;
                        stateCount[2] = 0;
                        currentState = 1;
                    } else {
                        // From state 0 the first black pixel moves counting onto the black run.
                        currentState++;
                        stateCount[currentState]++;
                    }
                } else {
                    // White after black moves to the trailing white run, and white in state 0 or 2
                    // extends the run already being counted.
                    if (currentState == 1) {
                        currentState++;
                    }
                    stateCount[currentState]++;
                }
            }
            // A pattern ending at the region's right edge is checked too, with maxJ as its end
            // column.
            if (finderScanner.isCandidate(stateCount)) {
                final DetectedPoint result = finderScanner.buildResult(i, maxJ, stateCount);
                if (result != null) {
                    return result;
                }
            }
        }
        // When no row gave a confirmed point, the first entry of the scanner's candidate list is
        // returned, and an empty list gives NOT_FOUND.
        final ArrayList possibleCenters = finderScanner.possibleCenters;
        if (possibleCenters.isEmpty()) {
            throw ClientException.NOT_FOUND;
        }
        return (DetectedPoint) possibleCenters.get(0);
    }

    /**
     * Reads from the map target. A Boolean is returned as is, and any other non-null value is
     * turned into text and parsed case-insensitively, so "TRUE" gives true and "yes" false. A
     * missing key gives false.
     */
    public boolean getBoolean(final String s) {
        final Object value = ((HashMap) this.target).get(s);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(String.valueOf(value));
    }

    /**
     * Numbers are narrowed with intValue, so 2.9 gives 2. Other values are trimmed and parsed, so
     * " 42 " gives 42. Unparsable text, a missing key or a null value returns n.
     */
    public int getInt(final String s, final int n) {
        final Object value = ((HashMap) this.target).get(s);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(String.valueOf(value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return n;
    }

    /**
     * Same rules as getInt with longValue and Long.parseLong. Example: "abc" with default 7
     * returns 7.
     */
    public long getLong(final String s, final long defaultValue) {
        final Object value = ((HashMap) this.target).get(s);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value != null) {
            try {
                return Long.parseLong(String.valueOf(value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }

    /**
     * Any non-null value becomes text through String.valueOf, so a stored 5 gives "5". Only a
     * missing key or a null value falls back to s2.
     */
    public String getString(final String s, final String s2) {
        final Object value = ((HashMap) this.target).get(s);
        if (value != null) {
            return String.valueOf(value);
        }
        return s2;
    }

    /**
     * Clears the fragment's callback reference. Kind 11 expects a HistoryTransFragment target and
     * every other kind a TransFragment, so a different target type fails the cast.
     */
    public void release() {
        switch (this.kind) {
            case 11:
                ((HistoryTransFragment) this.target).callback = null;
                return;
            default:
                ((TransFragment) this.target).callback = null;
                return;
        }
    }

    /** HotspotPresenter: false means every permission is in place, so the page may start. */
    @Override
    public void onSwitchChanged(boolean isChecked) {
        // The switch state is inverted on the way through, so a checked switch calls
        // onToggle(false).
        onToggle(!isChecked);
    }

    /**
     * false posts an UninstalledApkNotifier task right away and returns. true starts the hotspot
     * page's server unless its closed flag is set.
     */
    public void onToggle(final boolean b) {
        if (!b) {
            TaskExecutor.postTaskNow(new UninstalledApkNotifier(this));
            return;
        }
        // The closed flag is read and the server started while holding that flag object's monitor,
        // so code locking the same object cannot interleave between the check and the start.
        synchronized (((HotspotSharePage) this.target).closed) {
            if (!((HotspotSharePage) this.target).closed.get()) {
                ((HotspotSharePage) this.target).startServer(new PreferenceEditor(AppContext.context).getBoolean("key_prefer_5g_ap", false));
                return;
            }
        }
    }

    /**
     * Walks a line with Bresenham's algorithm and returns the length of the black-white-black run
     * starting at the first point, or NaN if none is found.
     */
    public float sizeOfBlackWhiteBlackRun(int fromX, int fromY, int toX, int toY) {
        // For steep lines x and y are swapped so the loop always steps one pixel along the major
        // axis. realX and realY swap them back for pixel reads.
        final boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
        if (steep) {
            int temp = fromX;
            fromX = fromY;
            fromY = temp;
            temp = toX;
            toX = toY;
            toY = temp;
        }
        final int dx = Math.abs(toX - fromX);
        final int deltaY = toY - fromY;
        final int dy = Math.abs(deltaY);
        // The Bresenham error term starts at -dx/2, so y steps at the halfway point between rows.
        int error = -dx / 2;
        final int xStep = fromX < toX ? 1 : -1;
        final int yStep = fromY < toY ? 1 : -1;
        // The loop runs through toX inclusive.
        final int xLimit = toX + xStep;
        int y = fromY;
        int state = 0;
        for (int x = fromX; x != xLimit; x += xStep) {
            final int realX = steep ? y : x;
            final int realY = steep ? x : y;
            // State 0 waits for the first white pixel, since the start is taken to be black. State
            // 1 waits for the next black, and state 2 for the white that ends it. Example on a row
            // B B W W B W from x = 0: state 1 at x = 2, state 2 at x = 4, and 5 returned at x = 5.
            if ((state == 1) == ((BitMatrix) this.target).get(realX, realY)) {
                if (state == 2) {
                    final int distX = x - fromX;
                    final int distY = y - fromY;
                    // When steep the distance is measured in swapped coordinates, which gives the
                    // same Euclidean length.
                    return (float) Math.sqrt(distY * distY + distX * distX);
                }
                state++;
            }
            error += dy;
            if (error > 0) {
                // Once y has reached toY the walk stops, even if x has not reached its limit.
                if (y == toY) {
                    break;
                }
                y += yStep;
                error -= dx;
            }
        }
        // Ending inside the second black run counts the whole line as the run, measured to one
        // step past toX. Fewer transitions give NaN.
        if (state == 2) {
            final int distX = xLimit - fromX;
            return (float) Math.sqrt(deltaY * deltaY + distX * distX);
        }
        return Float.NaN;
    }

    /**
     * Measures the black-white-black run towards the other point and in the opposite direction,
     * clipping the opposite line to the image.
     */
    public float sizeOfBlackWhiteBlackRunBothWays(final int fromX, final int fromY, final int toX, final int toY) {
        // First the run from the start towards the given point.
        final float result = sizeOfBlackWhiteBlackRun(fromX, fromY, toX, toY);
        // Mirror of the target through the start point. Example: fromX 10 and toX 30 give otherToX
        // -10.
        int otherToX = fromX - (toX - fromX);
        final BitMatrix image = (BitMatrix) this.target;
        int otherToY = 0;
        float scale;
        // When the mirror x falls outside the image, scale is the part of the vector that fits.
        // For the example that is 10 / 20 = 0.5, and otherToX becomes 0.
        if (otherToX < 0) {
            scale = (float) fromX / (fromX - otherToX);
            otherToX = 0;
        } else if (otherToX >= image.width) {
            scale = (float) (image.width - 1 - fromX) / (otherToX - fromX);
            otherToX = image.width - 1;
        } else {
            scale = 1.0F;
        }
        final float fromYFloat = fromY;
        // The y end follows the same fraction of the mirrored vector, so the clipped point stays
        // on the line.
        final int projectedY = (int) (fromYFloat - (toY - fromY) * scale);
        float scaleY;
        // If that y is still off the image, a second scale is computed and the y end is clamped; a
        // projectedY below 0 leaves otherToY at its initial 0.
        if (projectedY < 0) {
            scaleY = fromYFloat / (fromY - projectedY);
        } else if (projectedY >= image.height) {
            scaleY = (float) (image.height - 1 - fromY) / (projectedY - fromY);
            otherToY = image.height - 1;
        } else {
            otherToY = projectedY;
            scaleY = 1.0F;
        }
        // The x end is rescaled by scaleY to stay on the line after y clipping. The start pixel
        // lies in both runs, so 1 is subtracted to count it once. A NaN from either run makes the
        // sum NaN.
        return sizeOfBlackWhiteBlackRun(fromX, fromY, (int) ((otherToX - fromX) * scaleY + fromX), otherToY) + result - 1.0F;
    }

    @Override
    public long skip(final long count) {
        // Skips at most the bytes remaining and returns the number actually skipped. Example: 10
        // remaining and count 25 skips 10. The int cast cannot overflow because the result is
        // never above remaining.
        final ByteBuffer buffer = (ByteBuffer) this.target;
        final int toSkip = (int) Math.min(buffer.remaining(), count);
        ((Buffer) buffer).position(buffer.position() + toSkip);
        return toSkip;
    }

    /**
     * Does not close the wrapped stream; it only calls fixMarkLimit on it.
     */
    @Override
    public void close() {
        ((RewindableInputStream) this.target).fixMarkLimit();
    }

    /**
     * Queries MediaStore image thumbnails of kind 1 for the image whose id is the URI's last path
     * segment, so a URI ending in /42 passes "42". The caller owns the returned cursor, which
     * ContentResolver may return as null.
     */
    @Override
    public Cursor query(final Uri uri) {
        return ((ContentResolver) this.target).query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, ErrorReporter.DATA_COLUMNS, "kind = 1 AND image_id = ?", new String[]{uri.getLastPathSegment()}, (String) null);
    }

    /**
     * Copies the whole input stream into file through a 64 KiB buffer borrowed from the pool, and
     * leaves the input stream open. Any IOException, including failure to open the file, returns
     * false. It is logged only when DEBUG logging is on for the tag.
     */
    @Override
    public boolean writeToFile(final Object o, final File file, final Options encodeOptions) {
        final InputStream inputStream = (InputStream) o;
        final BytePool pool = (BytePool) this.target;
        final byte[] buffer = (byte[]) pool.get(65536, byte[].class);
        boolean success = false;
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            // Closed inside the try so an error on close counts as failure. The second close in
            // finally has no further effect on a closed FileOutputStream.
            outputStream.close();
            success = true;
        } catch (IOException e) {
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            // The buffer goes back to the pool on every path, success or failure.
            pool.put(buffer);
        }
        return success;
    }

    @Override
    public void onAction() {
        // Kind 14 posts an ExportTask for the invite screen, kind 21 runs a ProfileUpdateTask with
        // argument 0, and any other kind asks the splash screen for storage permission unless
        // DateUtils.isGone reports the activity gone.
        switch (this.kind) {
            case 14:
                try {
                    final InviteMainActivity activity = ((ClickHandler2) this.target).activity;
                    // getDefaultAdapter returns null on devices without Bluetooth, so the task is
                    // skipped there. Any exception from this block is ignored.
                    if (BluetoothAdapter.getDefaultAdapter() != null) {
                        TaskExecutor.postTaskNow(new ExportTask(activity));
                    }
                } catch (Exception ex) {
                }
                return;
            case 21: {
                final ProfileSettingsActivity activity = (ProfileSettingsActivity) this.target;
                TaskExecutor.execute(new ProfileUpdateTask(activity, 0));
                return;
            }
            default: {
                final SplashActivity activity = (SplashActivity) this.target;
                if (!DateUtils.isGone(activity)) {
                    activity.requestStoragePermission();
                }
                return;
            }
        }
    }

    @Override
    public int readInt() throws EndOfDataException {
        // Each readShort yields one unsigned byte, so this packs two bytes big-endian into 0 to
        // 65535. Bytes 0x12 then 0x34 give 0x1234, which is 4660. If only one byte remains, it is
        // consumed before EndOfDataException is thrown.
        return this.readShort() << 8 | this.readShort();
    }

    @Override
    public Object getValue() {
        // Rewinds to the mark set by the stream constructor and returns that same stream object. A
        // failed rewind becomes an unchecked IllegalStateException.
        final RewindableInputStream stream = (RewindableInputStream) this.target;
        try {
            stream.reset();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot rewind the stream", e);
        }
        return stream;
    }

    @Override
    public void onContentType(final ContentType contentType, final int n) {
    }

    @Override
    public void onSelectionChanged() {
        // Kind 2 ignores selection changes. Other kinds refresh the buttons only when the target
        // is a ContentManager whose listener is a SelectFragment.
        if (this.kind != 2 && this.target instanceof ContentManager) {
            final SelectListener listener = ((ContentManager) this.target).selectListener;
            if (listener instanceof SelectFragment) {
                ((SelectFragment) listener).updateSelectionButtons();
            }
        }
    }

    @Override
    public void insertItem(final int action, final ContentItem2 contentItem2) {
        // For kinds other than 2, action 5 on a SelectFragment that has a filter helper starts a
        // transfer session now if none is active or connecting. Otherwise it schedules ActionTask
        // 3 on the helper after 500 ms. The listener is cast to SelectFragment without a check.
        switch (this.kind) {
            case 2:
                break;
            default: {
                final SelectListener listener = ((ContentManager) this.target).selectListener;
                if (listener != null) {
                    final SelectFragment fragment = (SelectFragment) listener;
                    if (action == 5 && fragment.filterHelper != null) {
                        new ArrayList<>().add(contentItem2);
                        final FilterHelper controller = fragment.filterHelper;
                        final TransActivity activity = controller.activity;
                        // A session that is already active or connecting defers to the delayed
                        // task instead of starting another.
                        if (!activity.isSessionActive() && !activity.isConnecting()) {
                            activity.startSession();
                            break;
                        }
                        TaskExecutor.postWithDelay(new ActionTask(3, controller), 500L);
                    }
                }
                break;
            }
        }
    }

    @Override
    public short readShort() throws EndOfDataException {
        // Reads one byte and masks it with 0xff, so values run 0 to 255 and byte -1 gives 255. An
        // empty buffer throws EndOfDataException and not BufferUnderflowException.
        final ByteBuffer buffer = (ByteBuffer) this.target;
        if (buffer.remaining() < 1) {
            throw new EndOfDataException();
        }
        return (short) (buffer.get() & 0xff);
    }

    @Override
    public File getFile() {
        // Builds a new File from the path string held as target on each call.
        return new File((String) this.target);
    }

    @Override
    public void bindItem(final ContentItem2 contentItem2, final ItemContainer itemContainer) {
        // Only kind 2 acts: it passes the item, cast to AppItem2, to the app screen's confirm
        // listener with code 2. Nothing happens when no listener is set.
        switch (this.kind) {
            case 2: {
                final ConfirmListener listener = ((AppMainActivity) this.target).confirmListener;
                if (listener != null) {
                    listener.onConfirm((AppItem2) contentItem2, 2);
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void removeItem(final ContentItem2 contentItem2) {
    }

    @Override
    public void refreshLayout() {
        // Reapplies the view's current mode through setViewMode. Modes other than EXPAND and LIST
        // are left as they are.
        final BrowseView view = (BrowseView) this.target;
        final ViewMode mode = view.viewMode;
        if (mode == ViewMode.EXPAND) {
            view.setViewMode(ViewMode.EXPAND);
        } else if (mode == ViewMode.LIST) {
            view.setViewMode(ViewMode.LIST);
        }
    }

    @Override
    public void onDismiss() {
        // Kind 14 does nothing, kind 21 finishes the profile screen, and any other kind opens the
        // main screen from the splash target with argument 0.
        switch (this.kind) {
            case 14:
                break;
            case 21:
                ProfileSettingsActivity.finishDirectly((ProfileSettingsActivity) this.target);
                break;
            default:
                ((SplashActivity) this.target).startMain(0L);
                return;
        }
    }

    @Override
    public List getItems(final ContentItem2 contentItem2) {
        // Builds the item's action list, where each Size pairs an action code with a string
        // resource. Kind 2, a missing listener or a null item give null. A content type with no
        // case below gives an empty list.
        switch (this.kind) {
            case 2:
                return null;
            default: {
                final SelectListener listener = ((ContentManager) this.target).selectListener;
                ArrayList<Size> list = null;
                if (listener != null) {
                    final FileItem fileItem = (FileItem) contentItem2;
                    // A non-null item reaching here has already passed the FileItem cast, so this
                    // test only filters out null.
                    if (fileItem instanceof FileItem) {
                        final ContentType resolve = ContentTypeResolver.resolve(fileItem);
                        list = new ArrayList<>();
                        // Cases follow ContentType ordinals. Each handled type ends with codes 12,
                        // 6 and 3, so share, Bluetooth and properties are always offered.
                        switch (resolve.ordinal()) {
                            case 0:
                                list.add(new Size(11, R.string.common_operate_play));
                                list.add(new Size(12, R.string.common_operate_share));
                                list.add(new Size(14, R.string.music_set_ringtone));
                                list.add(new Size(6, R.string.invite_method_android_bluetooth));
                                list.add(new Size(3, R.string.common_menu_property));
                                break;
                            case 1:
                                list.add(new Size(11, R.string.common_operate_play));
                                list.add(new Size(12, R.string.common_operate_share));
                                list.add(new Size(6, R.string.invite_method_android_bluetooth));
                                list.add(new Size(3, R.string.common_menu_property));
                                break;
                            case 3:
                                list.add(new Size(1, R.string.common_operate_open));
                                list.add(new Size(12, R.string.common_operate_share));
                                list.add(new Size(13, R.string.photo_set_as_wallpaper));
                                list.add(new Size(6, R.string.invite_method_android_bluetooth));
                                list.add(new Size(3, R.string.common_menu_property));
                                break;
                            case 4:
                                // For app entries, an uninstalled package gets install (8). An
                                // installed one gets upgrade (10) when compareVersion returns 2,
                                // and uninstall (9) otherwise. Items of this type that are not
                                // AppItem2 always get install.
                                if (fileItem instanceof AppItem2) {
                                    final AppItem2 appItem = (AppItem2) fileItem;
                                    if (AppUtils2.isPackageInstalled(AppContext.context, appItem.packageName)) {
                                        final Application context = AppContext.context;
                                        final String packageName = appItem.packageName;
                                        if (AppUtils2.compareVersion(context, appItem.versionCode, packageName) == 2) {
                                            list.add(new Size(10, R.string.app_manager_apk_upgrade));
                                        } else {
                                            list.add(new Size(9, R.string.app_manager_app_uninstall));
                                        }
                                    } else {
                                        list.add(new Size(8, R.string.common_operate_install));
                                    }
                                } else {
                                    list.add(new Size(8, R.string.common_operate_install));
                                }
                                list.add(new Size(12, R.string.common_operate_share));
                                list.add(new Size(6, R.string.invite_method_android_bluetooth));
                                list.add(new Size(3, R.string.common_menu_property));
                                break;
                            case 7:
                                list.add(new Size(1, R.string.common_operate_open));
                                list.add(new Size(12, R.string.common_operate_share));
                                list.add(new Size(6, R.string.invite_method_android_bluetooth));
                                list.add(new Size(3, R.string.common_menu_property));
                                break;
                            default:
                                break;
                        }
                    }
                }
                return list;
            }
        }
    }

    @Override
    public void onEvent(final MenuItem menuItem) {
        // Action bar ids: 4097 opens invite, 4098 opens history on the files page, 4099 and 4100
        // open the two share screens, and 4101 opens settings. Other ids are ignored. Only 4099
        // and 4100 catch ActivityNotFoundException.
        final int id = menuItem.id;
        final MainActionView view = (MainActionView) this.target;
        switch (id) {
            case 4097:
                InviteMainActivity.start(view.getContext(), "main_action_bar");
                break;
            case 4098:
                HistoryMainActivity.start(view.getContext(), "main_action_bar", "page_files");
                break;
            case 4099: {
                final Context context = view.getContext();
                final Intent intent = new Intent(context, JioShareActivity.class);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
                break;
            }
            case 4100: {
                final Context context = view.getContext();
                final Intent intent = new Intent(context, WebTransWelcomeActivity.class);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
                break;
            }
            case 4101: {
                final Context context = view.getContext();
                context.startActivity(new Intent(context, SettingsActivity.class));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onItemClick(final View view, final boolean b, final ContentItem2 contentItem2) {
        // For kinds other than 2, a true flag adds the item to the selection and animates it from
        // the tapped view to the gift box button. false removes it from the selection controller.
        // Buttons refresh in both cases. Nothing happens without a listener.
        switch (this.kind) {
            case 2:
                break;
            default: {
                final SelectListener listener = ((ContentManager) this.target).selectListener;
                if (listener != null) {
                    final SelectFragment selectFragment = (SelectFragment) listener;
                    if (b) {
                        selectFragment.handleItem(contentItem2);
                        AppUtils.animateFlyToTarget(selectFragment.mainContainer, view, selectFragment.giftBoxButton, contentItem2);
                    } else {
                        selectFragment.selectController.remove(contentItem2);
                    }
                    selectFragment.updateSelectionButtons();
                }
                break;
            }
        }
    }

    /** ItemViewCallback: an item was picked or dropped; handled as the content page's click. */
    @Override
    public void attachView(final View view, final boolean flag, final ContentItem2 contentItem) {
        onItemClick(view, flag, contentItem);
    }

    /** ItemViewCallback: a whole group was picked or dropped. */
    @Override
    public void detachView(final View view, final boolean flag, final ItemContainer itemContainer) {
        detach(view, flag, itemContainer);
    }

    /** ItemViewCallback: the page was cleared; the owner redraws its selection buttons. */
    @Override
    public void reset() {
        onSelectionChanged();
    }

    @Override
    public void detach(final View view, final boolean b, final ItemContainer itemContainer) {
        // Same flow as onItemClick, applied to a whole container. The listener must be a
        // SelectFragment.
        switch (this.kind) {
            case 2:
                break;
            default: {
                final SelectListener listener = ((ContentManager) this.target).selectListener;
                if (listener != null) {
                    final SelectFragment selectFragment = (SelectFragment) listener;
                    if (b) {
                        selectFragment.handleItem(itemContainer);
                        AppUtils.animateFlyToTarget(selectFragment.mainContainer, view, selectFragment.giftBoxButton, itemContainer);
                    } else {
                        selectFragment.selectController.remove(itemContainer);
                    }
                    selectFragment.updateSelectionButtons();
                }
                break;
            }
        }
    }

    public void handleAction(final int n, final SectionItem sectionItem) {
        // Kind 11 forwards to HistoryTransFragment.handleMenuAction, and every other kind to
        // TransFragment.handleAction.
        switch (this.kind) {
            case 11:
                ((HistoryTransFragment) this.target).handleMenuAction(n, sectionItem);
                return;
            default:
                ((TransFragment) this.target).handleAction(n, sectionItem);
                return;
        }
    }

    /** Stores value under key in the map this holder wraps (value first, as the callers pass it). */
    public void put(final Object value, final String key) {
        putValue(value, key);
    }

    /**
     * Arguments arrive value first, the reverse of HashMap.put. This needs the map target made by
     * the default branch of the int constructor.
     */
    public void putValue(final Object value, final String key) {
        ((HashMap) this.target).put(key, value);
    }

    /**
     * Estimates the module size from the runs between two finder patterns, measured both ways.
     */
    public float calculateModuleSizeOneWay(final ImagePoint pattern, final ImagePoint otherPattern) {
        // Pattern centres are truncated to whole pixels before measuring.
        final int patternX = (int) pattern.x;
        final float patternY = pattern.y;
        final int otherX = (int) otherPattern.x;
        final float otherY = otherPattern.y;
        final float estimate1 = sizeOfBlackWhiteBlackRunBothWays(patternX, (int) patternY, otherX, (int) otherY);
        final float estimate2 = sizeOfBlackWhiteBlackRunBothWays((int) otherPattern.x, (int) otherY, (int) pattern.x, (int) patternY);
        // The two-way run spans a finder pattern 7 modules wide, so one run divides by 7 and the
        // mean of two divides their sum by 14. Example: 70 and 84 give 11.0. If one run is NaN the
        // other is used alone, and if both are NaN the result stays NaN.
        if (Float.isNaN(estimate1)) {
            return estimate2 / 7.0F;
        }
        if (Float.isNaN(estimate2)) {
            return estimate1 / 7.0F;
        }
        return (estimate1 + estimate2) / 14.0F;
    }

    /**
     * Synchronized on this instance, so removals do not overlap with other synchronized calls on
     * the same object. This needs the LinkedHashSet target of kind 23.
     */
    public synchronized void removeObserver(final Object observer) {
        ((LinkedHashSet) this.target).remove(observer);
    }

    /**
     * Decodes a Data Matrix symbol: reads the codewords, corrects errors per block and parses the bit stream.
     */
    public DecodeResult decode(final BitMatrix bits) throws InvalidFormatException, ChecksumMismatchException {
        // The parser supplies the version, the mapping matrix that sets the row and column counts,
        // and readModule and readUtah for reading placement bits.
        final MatrixParser parser = new MatrixParser(bits);
        final SymbolVersion version = (SymbolVersion) parser.version;
        final int totalCodewords = version.totalCodewords;
        final byte[] codewords = new byte[totalCodewords];
        final BitMatrix mappingBitMatrix = (BitMatrix) parser.mappingBitMatrix;
        final int numRows = mappingBitMatrix.height;
        final int numColumns = mappingBitMatrix.width;
        // The placement walk starts at row 4, column 0 and moves in diagonal sweeps. The four
        // flags let each corner pattern be read only once.
        int row = 4;
        int column = 0;
        int resultOffset = 0;
        boolean corner1Read = false;
        boolean corner2Read = false;
        boolean corner3Read = false;
        boolean corner4Read = false;
        do {
            // First corner case, when the walk reaches row numRows at column 0. Three bits come
            // from the last row and five from the right column, most significant first.
            if (row == numRows && column == 0 && !corner1Read) {
                int currentByte = parser.readModule(numRows - 1, 0, numRows, numColumns) ? 1 : 0;
                currentByte = (currentByte << 1) | (parser.readModule(numRows - 1, 1, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(numRows - 1, 2, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(0, numColumns - 2, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(0, numColumns - 1, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(1, numColumns - 1, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(2, numColumns - 1, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(3, numColumns - 1, numRows, numColumns) ? 1 : 0);
                codewords[resultOffset++] = (byte) currentByte;
                row -= 2;
                column += 2;
                corner1Read = true;
            } else if (row == numRows - 2 && column == 0 && (numColumns & 3) != 0 && !corner2Read) {
                int currentByte = parser.readModule(numRows - 3, 0, numRows, numColumns) ? 1 : 0;
                currentByte = (currentByte << 1) | (parser.readModule(numRows - 2, 0, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(numRows - 1, 0, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(0, numColumns - 4, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(0, numColumns - 3, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(0, numColumns - 2, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(0, numColumns - 1, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(1, numColumns - 1, numRows, numColumns) ? 1 : 0);
                codewords[resultOffset++] = (byte) currentByte;
                row -= 2;
                column += 2;
                corner2Read = true;
            } else if (row == numRows + 4 && column == 2 && (numColumns & 7) == 0 && !corner4Read) {
                int currentByte = parser.readModule(numRows - 1, 0, numRows, numColumns) ? 1 : 0;
                currentByte = (currentByte << 1) | (parser.readModule(numRows - 1, numColumns - 1, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(0, numColumns - 3, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(0, numColumns - 2, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(0, numColumns - 1, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(1, numColumns - 3, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(1, numColumns - 2, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(1, numColumns - 1, numRows, numColumns) ? 1 : 0);
                codewords[resultOffset++] = (byte) currentByte;
                row -= 2;
                column += 2;
                corner4Read = true;
            } else if (row == numRows - 2 && column == 0 && (numColumns & 7) == 4 && !corner3Read) {
                int currentByte = parser.readModule(numRows - 3, 0, numRows, numColumns) ? 1 : 0;
                currentByte = (currentByte << 1) | (parser.readModule(numRows - 2, 0, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(numRows - 1, 0, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(0, numColumns - 2, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(0, numColumns - 1, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(1, numColumns - 1, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(2, numColumns - 1, numRows, numColumns) ? 1 : 0);
                currentByte = (currentByte << 1) | (parser.readModule(3, numColumns - 1, numRows, numColumns) ? 1 : 0);
                codewords[resultOffset++] = (byte) currentByte;
                row -= 2;
                column += 2;
                corner3Read = true;
            } else {
                final BitMatrix readMapping = (BitMatrix) parser.readMappingMatrix;
                // sweep upward diagonally
                while (true) {
                    // Reads an 8-module codeword at each in-bounds position not yet marked in
                    // readMapping, so modules already taken by corner reads are not read twice.
                    if (row < numRows && column >= 0 && !readMapping.get(column, row)) {
                        codewords[resultOffset++] = (byte) parser.readUtah(row, column, numRows, numColumns);
                    }
                    final int nextRow = row - 2;
                    final int nextColumn = column + 2;
                    if (nextRow < 0 || nextColumn >= numColumns) {
                        break;
                    }
                    row = nextRow;
                    column = nextColumn;
                }
                // Steps to the start of the downward sweep, one row up and five columns right.
                row--;
                column += 5;
                // sweep downward diagonally
                while (true) {
                    if (row >= 0 && column < numColumns && !readMapping.get(column, row)) {
                        codewords[resultOffset++] = (byte) parser.readUtah(row, column, numRows, numColumns);
                    }
                    final int nextRow = row + 2;
                    final int nextColumn = column - 2;
                    if (nextRow >= numRows || nextColumn < 0) {
                        break;
                    }
                    row = nextRow;
                    column = nextColumn;
                }
                // Steps to the start of the next upward sweep, five rows down and one column left.
                row += 5;
                column--;
            }
        } while (row < numRows || column < numColumns);
        // Each version has a fixed codeword count, and any other count means placement reading
        // failed.
        if (resultOffset != version.totalCodewords) {
            throw InvalidFormatException.create();
        }

        // split the interleaved codewords into their blocks
        final BlockLayout layout = version.layout;
        final BlockGroup[] groups = (BlockGroup[]) layout.groups;
        // Sums blocks over all groups. Each block holds its own data codewords plus the layout's
        // common number of check codewords.
        int totalBlocks = 0;
        for (BlockGroup group : groups) {
            totalBlocks += group.count;
        }
        final CodewordBlock[] blocks = new CodewordBlock[totalBlocks];
        final int ecCodewords = layout.ecCodewords;
        int numResultBlocks = 0;
        for (BlockGroup group : groups) {
            for (int i = 0; i < group.count; i++) {
                final int dataCodewords = group.dataCodewords;
                blocks[numResultBlocks] = new CodewordBlock(new byte[ecCodewords + dataCodewords], dataCodewords);
                numResultBlocks++;
            }
        }
        // blocks[0] is taken as a longer block, and shorter blocks hold one data codeword fewer.
        int longerBlocksNumDataCodewords = blocks[0].codewords.length - ecCodewords;
        final int shorterBlocksNumDataCodewords = longerBlocksNumDataCodewords - 1;
        int rawOffset = 0;
        // Codewords are interleaved, taking codeword i of every block in turn. Example with 3
        // blocks: raw 0, 1 and 2 go to index 0 of blocks 0, 1 and 2, and raw 3 goes to index 1 of
        // block 0.
        for (int i = 0; i < shorterBlocksNumDataCodewords; i++) {
            for (int j = 0; j < numResultBlocks; j++) {
                blocks[j].codewords[i] = codewords[rawOffset];
                rawOffset++;
            }
        }
        // For version number 24 only the first 8 blocks get the extra data codeword; for other
        // versions every block does.
        final boolean specialVersion = version.versionNumber == 24;
        final int numLongerBlocks = specialVersion ? 8 : numResultBlocks;
        for (int j = 0; j < numLongerBlocks; j++) {
            blocks[j].codewords[shorterBlocksNumDataCodewords] = codewords[rawOffset];
            rawOffset++;
        }
        final int maxLength = blocks[0].codewords.length;
        for (; longerBlocksNumDataCodewords < maxLength; longerBlocksNumDataCodewords++) {
            for (int j = 0; j < numResultBlocks; j++) {
                // Check codewords follow. In version 24 the block order is rotated by 8, and
                // blocks above 7, lacking the extra data codeword, store one index earlier. With
                // ten blocks, j = 0 maps to block 8 and j = 2 to block 0.
                final int jOffset = specialVersion ? (j + 8) % numResultBlocks : j;
                final int iOffset = specialVersion && jOffset > 7 ? longerBlocksNumDataCodewords - 1 : longerBlocksNumDataCodewords;
                blocks[jOffset].codewords[iOffset] = codewords[rawOffset];
                rawOffset++;
            }
        }
        // Every raw codeword must be used exactly once.
        if (rawOffset != totalCodewords) {
            throw new IllegalArgumentException();
        }

        int totalBytes = 0;
        for (int i = 0; i < totalBlocks; i++) {
            totalBytes += blocks[i].numDataCodewords;
        }
        // The output holds every block's data codewords and none of the check codewords.
        final byte[] resultBytes = new byte[totalBytes];
        for (int j = 0; j < totalBlocks; j++) {
            final CodewordBlock block = blocks[j];
            final byte[] blockCodewords = block.codewords;
            final int numDataCodewords = block.numDataCodewords;
            final int numCodewords = blockCodewords.length;
            final int[] codewordInts = new int[numCodewords];
            // Bytes are widened to 0..255 ints for field arithmetic.
            for (int i = 0; i < numCodewords; i++) {
                codewordInts[i] = blockCodewords[i] & 0xff;
            }
            // Each block is corrected on its own, with its check codeword count as twoS. An
            // uncorrectable block stops the decode with ChecksumMismatchException.
            try {
                ((ErrorReporter) this.target).correctErrors(codewordInts, blockCodewords.length - numDataCodewords);
            } catch (ErrorException e) {
                throw ChecksumMismatchException.create();
            }
            // Only the corrected data codewords are copied back, since the check codewords are not
            // needed later.
            for (int i = 0; i < numDataCodewords; i++) {
                blockCodewords[i] = (byte) codewordInts[i];
            }
            // Data bytes are interleaved again across blocks. Example with 2 blocks: block 1's
            // data byte 0 goes to index 1 and its byte 1 to index 3.
            for (int i = 0; i < numDataCodewords; i++) {
                resultBytes[i * totalBlocks + j] = blockCodewords[i];
            }
        }

        // parse the corrected bit stream
        final BitReader reader = new BitReader(resultBytes);
        // result gathers decoded text, resultTrailer is appended after all of it, and byteSegments
        // keeps the raw Base 256 bytes.
        final StringBuilder result = new StringBuilder(100);
        final StringBuilder resultTrailer = new StringBuilder(0);
        final ArrayList byteSegments = new ArrayList<>(1);
        // Decoding starts in mode 2, the ASCII mode handled inline. Mode 1 ends the decode, and
        // other values go through ModeUtils.ordinal to choose a branch.
        int mode = 2;
        do {
            if (mode == 2) {
                // nextMode defaults to 6, which is used when codeword 240 leaves the loop without
                // setting one.
                int nextMode = 6;
                boolean upperShift = false;
                asciiLoop:
                while (true) {
                    int oneByte = reader.readBits(8);
                    // Codeword 0 is not valid ASCII data.
                    if (oneByte == 0) {
                        throw InvalidFormatException.create();
                    }
                    // Values 1 to 128 give character value minus 1, so 66 gives 'A', or value plus
                    // 127 after an upper shift. Each character returns to the outer loop.
                    if (oneByte <= 128) {
                        if (upperShift) {
                            oneByte += 128;
                        }
                        result.append((char) (oneByte - 1));
                        nextMode = 2;
                        break;
                    }
                    // 129 is padding, and mode 1 stops the decode.
                    if (oneByte == 129) {
                        nextMode = 1;
                        break;
                    }
                    // 130 to 229 give a two-digit pair, so 137 gives "07" and 229 gives "99".
                    if (oneByte <= 229) {
                        final int value = oneByte - 130;
                        if (value < 10) {
                            result.append('0');
                        }
                        result.append(value);
                    } else {
                        switch (oneByte) {
                            // 230, 231, 238 and 239 latch to other modes, and 240 leaves with the
                            // default nextMode.
                            case 230:
                                nextMode = 3;
                                break asciiLoop;
                            case 231:
                                nextMode = 7;
                                break asciiLoop;
                            case 232:
                                // 232 inserts the group separator character 0x1D.
                                result.append('\u001d');
                                break;
                            case 233:
                            case 234:
                            case 241:
                                break;
                            case 235:
                                // 235 shifts the next character up by 128. The loop keeps reading,
                                // so the flag still applies to the following byte.
                                upperShift = true;
                                break;
                            case 236:
                                result.append("");
                                resultTrailer.insert(0, "");
                                break;
                            case 237:
                                result.append("");
                                resultTrailer.insert(0, "");
                                break;
                            case 238:
                                nextMode = 5;
                                break asciiLoop;
                            case 239:
                                nextMode = 4;
                                break asciiLoop;
                            case 240:
                                break asciiLoop;
                            default:
                                // 254 is accepted only as the final codeword, and any other value
                                // here is invalid.
                                if (oneByte != 254 || reader.available() != 0) {
                                    throw InvalidFormatException.create();
                                }
                                break;
                        }
                    }
                    // Codewords that stay in the loop check for remaining data. At the end the
                    // mode stays ASCII, and the outer loop exits for lack of data.
                    if (reader.available() <= 0) {
                        nextMode = 2;
                        break;
                    }
                }
                mode = nextMode;
            } else {
                final int modeIndex = ModeUtils.ordinal(mode);
                if (modeIndex == 2) {
                    // C40
                    final int[] cValues = new int[3];
                    boolean upperShift = false;
                    int shift = 0;
                    do {
                        // Exactly 8 bits left is a single codeword, which cannot form a pair, so
                        // it is left for the ASCII branch.
                        if (reader.available() == 8) {
                            break;
                        }
                        final int firstByte = reader.readBits(8);
                        // 254 unlatches back to ASCII.
                        if (firstByte == 254) {
                            break;
                        }
                        // Each pair of bytes fills cValues with three values.
                        DateUtils.parseTwoBytes(firstByte, reader.readBits(8), cValues);
                        for (int i = 0; i < 3; i++) {
                            final int cValue = cValues[i];
                            switch (shift) {
                                case 0:
                                    // Values 0 to 2 choose shift sets 1 to 3 for the next value
                                    // only, 3 to 39 index the basic table, and 40 or more is
                                    // invalid.
                                    if (cValue < 3) {
                                        shift = cValue + 1;
                                    } else {
                                        if (cValue >= 40) {
                                            throw InvalidFormatException.create();
                                        }
                                        final int c40char = DateUtils.c40BasicChars[cValue];
                                        if (upperShift) {
                                            result.append((char) (c40char + 128));
                                            upperShift = false;
                                        } else {
                                            result.append((char) c40char);
                                        }
                                    }
                                    break;
                                // Shift 1 outputs the value itself as a character code.
                                case 1:
                                    if (upperShift) {
                                        result.append((char) (cValue + 128));
                                        upperShift = false;
                                    } else {
                                        result.append((char) cValue);
                                    }
                                    shift = 0;
                                    break;
                                case 2:
                                    // In shift 2, 0 to 26 index the second table, 27 gives the
                                    // group separator, 30 sets upper shift, and all other values
                                    // are invalid.
                                    if (cValue < 27) {
                                        final int c40char = DateUtils.c40Shift2Chars[cValue];
                                        if (upperShift) {
                                            result.append((char) (c40char + 128));
                                            upperShift = false;
                                        } else {
                                            result.append((char) c40char);
                                        }
                                    } else if (cValue == 27) {
                                        result.append('\u001d');
                                    } else if (cValue == 30) {
                                        upperShift = true;
                                    } else {
                                        throw InvalidFormatException.create();
                                    }
                                    shift = 0;
                                    break;
                                case 3:
                                    // Shift 3 outputs value plus 96, so 1 gives 'a', or value plus
                                    // 224 after an upper shift.
                                    if (upperShift) {
                                        result.append((char) (cValue + 224));
                                        upperShift = false;
                                    } else {
                                        result.append((char) (cValue + 96));
                                    }
                                    shift = 0;
                                    break;
                                default:
                                    throw InvalidFormatException.create();
                            }
                        }
                    } while (reader.available() > 0);
                } else if (modeIndex == 3) {
                    // Text
                    final int[] cValues = new int[3];
                    // Follows the C40 shift rules with its own tables; shift 3 here looks up a
                    // table and accepts only values below 32.
                    boolean upperShift = false;
                    int shift = 0;
                    do {
                        if (reader.available() == 8) {
                            break;
                        }
                        final int firstByte = reader.readBits(8);
                        if (firstByte == 254) {
                            break;
                        }
                        DateUtils.parseTwoBytes(firstByte, reader.readBits(8), cValues);
                        for (int i = 0; i < 3; i++) {
                            final int cValue = cValues[i];
                            switch (shift) {
                                case 0:
                                    if (cValue < 3) {
                                        shift = cValue + 1;
                                    } else {
                                        if (cValue >= 40) {
                                            throw InvalidFormatException.create();
                                        }
                                        final int textChar = DateUtils.textBasicChars[cValue];
                                        if (upperShift) {
                                            result.append((char) (textChar + 128));
                                            upperShift = false;
                                        } else {
                                            result.append((char) textChar);
                                        }
                                    }
                                    break;
                                case 1:
                                    if (upperShift) {
                                        result.append((char) (cValue + 128));
                                        upperShift = false;
                                    } else {
                                        result.append((char) cValue);
                                    }
                                    shift = 0;
                                    break;
                                case 2:
                                    if (cValue < 27) {
                                        final int textChar = DateUtils.textShift2Chars[cValue];
                                        if (upperShift) {
                                            result.append((char) (textChar + 128));
                                            upperShift = false;
                                        } else {
                                            result.append((char) textChar);
                                        }
                                    } else if (cValue == 27) {
                                        result.append('\u001d');
                                    } else if (cValue == 30) {
                                        upperShift = true;
                                    } else {
                                        throw InvalidFormatException.create();
                                    }
                                    shift = 0;
                                    break;
                                case 3:
                                    // Values of 32 and above have no shift-3 character in this
                                    // table.
                                    if (cValue >= 32) {
                                        throw InvalidFormatException.create();
                                    }
                                    final int textChar = DateUtils.textShift3Chars[cValue];
                                    if (upperShift) {
                                        result.append((char) (textChar + 128));
                                        upperShift = false;
                                    } else {
                                        result.append((char) textChar);
                                    }
                                    shift = 0;
                                    break;
                                default:
                                    throw InvalidFormatException.create();
                            }
                        }
                    } while (reader.available() > 0);
                } else if (modeIndex == 4) {
                    // ANSI X12
                    final int[] cValues = new int[3];
                    // X12 has no shifts, so each of the three values maps straight to one
                    // character.
                    do {
                        if (reader.available() == 8) {
                            break;
                        }
                        final int firstByte = reader.readBits(8);
                        if (firstByte == 254) {
                            break;
                        }
                        DateUtils.parseTwoBytes(firstByte, reader.readBits(8), cValues);
                        for (int i = 0; i < 3; i++) {
                            final int cValue = cValues[i];
                            if (cValue == 0) {
                                result.append('\r');
                            } else if (cValue == 1) {
                                result.append('*');
                            } else if (cValue == 2) {
                                result.append('>');
                            } else if (cValue == 3) {
                                // 4 to 13 give digits (4 + 44 is '0') and 14 to 39 give capitals
                                // (14 + 51 is 'A').
                                result.append(' ');
                            } else if (cValue < 14) {
                                result.append((char) (cValue + 44));
                            } else {
                                if (cValue >= 40) {
                                    throw InvalidFormatException.create();
                                }
                                result.append((char) (cValue + 51));
                            }
                        }
                    } while (reader.available() > 0);
                } else if (modeIndex == 5) {
                    // EDIFACT
                    edifactLoop:
                    while (reader.available() > 16) {
                        // Reads four 6-bit values per round while more than 16 bits remain.
                        for (int i = 0; i < 4; i++) {
                            int edifactValue = reader.readBits(6);
                            // 31 unlatches, and the reader first skips to the next byte boundary
                            // before going back to ASCII.
                            if (edifactValue == 31) {
                                final int bitsLeft = 8 - reader.bitOffset;
                                if (bitsLeft != 8) {
                                    reader.readBits(bitsLeft);
                                }
                                break edifactLoop;
                            }
                            // Values without bit 0x20 gain 0x40, so 1 gives 'A' (0x41) while 0x21
                            // stays '!'.
                            if ((edifactValue & 0x20) == 0) {
                                edifactValue |= 0x40;
                            }
                            result.append((char) edifactValue);
                        }
                        if (reader.available() <= 0) {
                            break;
                        }
                    }
                } else {
                    if (modeIndex != 6) {
                        throw InvalidFormatException.create();
                    }
                    // Base 256
                    final int codewordPosition = reader.byteOffset;
                    final int lengthByte = reader.readBits(8);
                    int position = codewordPosition + 2;
                    int count = DateUtils.unrandomize255(lengthByte, codewordPosition + 1);
                    // A length of 0 means the segment runs to the end of the data.
                    if (count == 0) {
                        count = reader.available() / 8;
                    } else if (count >= 250) {
                        count -= 249;
                        final int secondByte = reader.readBits(8);
                        count = count * 250 + DateUtils.unrandomize255(secondByte, position);
                        position = codewordPosition + 3;
                    }
                    if (count < 0) {
                        throw InvalidFormatException.create();
                    }
                    final byte[] bytes = new byte[count];
                    for (int i = 0; i < count; i++, position++) {
                        // Running out of data before count bytes are read is invalid.
                        if (reader.available() < 8) {
                            throw InvalidFormatException.create();
                        }
                        bytes[i] = (byte) DateUtils.unrandomize255(reader.readBits(8), position);
                    }
                    // The raw bytes are kept as a segment and also appended as ISO-8859-1 text,
                    // one char per byte.
                    byteSegments.add(bytes);
                    try {
                        result.append(new String(bytes, "ISO8859_1"));
                    } catch (UnsupportedEncodingException e) {
                        throw new IllegalStateException("Platform does not support required encoding: ".concat(String.valueOf(e)));
                    }
                }
                // Every non-ASCII segment hands back to ASCII.
                mode = 2;
            }
        } while (mode != 1 && reader.available() > 0);
        // The trailer from ASCII codewords 236 and 237 goes after all decoded text.
        if (resultTrailer.length() > 0) {
            result.append(resultTrailer);
        }
        final String text = result.toString();
        // Segments are null rather than an empty list when no Base 256 data appeared.
        final ArrayList segments = byteSegments.isEmpty() ? null : byteSegments;
        // The result carries the corrected data bytes, not the raw codewords.
        return new DecodeResult(resultBytes, text, segments, null);
    }

    /**
     * Chooses the target from kind. 6 wraps a kind 22 instance over the Data Matrix Galois field
     * so decode can call correctErrors on it. 23 starts an empty observer set, 10 and 25 keep
     * target null, and every other kind starts an empty HashMap for the get and put methods.
     */
    public ErrorReporter(int kind) {
        this.kind = kind;
        switch (kind) {
            case 6:
                this.target = new ErrorReporter(22, GaloisField.dataMatrixField);
                return;
            case 10:
                // No caller builds kind 10; it holds no target of its own.
                return;
            case 23:
                this.target = new LinkedHashSet<>();
                return;
            case 25:
                return;
            default:
                this.target = new HashMap<>();
                return;
        }
    }

    /**
     * Kind 13 wraps stream in a RewindableInputStream backed by pool and marks its start, so
     * getValue can rewind there.
     */
    public ErrorReporter(InputStream stream, BytePool pool) {
        this.kind = 13;
        RewindableInputStream buffered = new RewindableInputStream(stream, pool);
        this.target = buffered;
        // allow rewinding over the first 5 MiB
        buffered.mark(5242880);
    }

    /**
     * Kind 20 holds the given ContentHolder as its target.
     */
    public ErrorReporter(ContentHolder holder, int unused) {
        this.kind = 20;
        this.target = holder;
    }

    /**
     * Kind 7 reads from buffer. Setting big-endian order changes the caller's buffer itself;
     * readShort and readInt read single bytes, so their results do not depend on it.
     */
    public ErrorReporter(ByteBuffer buffer) {
        this.kind = 7;
        this.target = buffer;
        buffer.order(ByteOrder.BIG_ENDIAN);
    }
}
