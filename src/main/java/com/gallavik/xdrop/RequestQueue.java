/*
 * Serves several unrelated roles chosen by kind, reusing the same three fields. Kind 2 holds a
 * parsed status line: version in pending, code in limit, message in active. Kind 0 holds a
 * provider and a request built from it. Kind 3 is a bare response holder that toString prints. Any
 * other kind from the int constructor is a task queue: takeNext moves tasks from the pending list
 * to the active list while active holds fewer than limit tasks, and the remove and cancel methods
 * drain the lists.
 */
package com.gallavik.xdrop;

import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public final class RequestQueue implements ContentLoader {
    public final int kind;
    public Object pending;
    public Object active;
    public int limit;

    public RequestQueue(int kind) {
        this.kind = kind;
        switch (kind) {
            case 3:
                return;
            default:
                // With limit 1, the queue runs one active task at a time.
                this.pending = new LinkedList<>();
                this.active = new LinkedList<>();
                this.limit = 1;
                return;
        }
    }

    public RequestQueue(HttpVersion version, int code, String message) {
        this.kind = 2;
        this.pending = version;
        this.limit = code;
        this.active = message;
    }

    public RequestQueue(LazyDiskCacheProvider provider) {
        this.kind = 0;
        this.active = GroupFactory.newRequest(150, new ActionHandler(8, this));
        this.pending = provider;
    }

    // Parses an "HTTP/1.x" or "ICY" status line.
    public static RequestQueue parseStatusLine(String line) {
        // For "HTTP/1.1 200 OK" the minor digit at index 7 is 1, the code is read from indexes 9
        // to 11, and the message starts at index 13, giving OK. For "ICY 200 OK" the code starts
        // at 4, the message at 8, and the version stays HTTP_1_0. A line that ends right after the
        // code yields an empty message.
        try {
            HttpVersion version = HttpVersion.HTTP_1_0;
            int codeStart;
            if (line.startsWith("HTTP/1.")) {
                codeStart = 9;
                if (line.length() < 9 || line.charAt(8) != ' ') {
                    throw new ProtocolException("Unexpected status line: ".concat(line));
                }
                int minor = line.charAt(7) - 48;
                if (minor != 0) {
                    if (minor != 1) {
                        throw new ProtocolException("Unexpected status line: ".concat(line));
                    }
                    version = HttpVersion.HTTP_1_1;
                }
            } else {
                if (!line.startsWith("ICY ")) {
                    throw new ProtocolException("Unexpected status line: ".concat(line));
                }
                codeStart = 4;
            }

            int codeEnd = codeStart + 3;
            if (line.length() < codeEnd) {
                throw new ProtocolException("Unexpected status line: ".concat(line));
            }

            int code;
            try {
                code = Integer.parseInt(line.substring(codeStart, codeEnd));
            } catch (NumberFormatException e) {
                throw new ProtocolException("Unexpected status line: ".concat(line));
            }

            String message;
            if (line.length() > codeEnd) {
                if (line.charAt(codeEnd) != ' ') {
                    throw new ProtocolException("Unexpected status line: ".concat(line));
                }
                message = line.substring(codeStart + 4);
            } else {
                message = "";
            }

            return new RequestQueue(version, code, message);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final ArrayList takeNext() {
        ArrayList list = new ArrayList<>();
        synchronized ((LinkedList) this.pending) {
            synchronized ((LinkedList) this.active) {
                if (((LinkedList) this.pending).size() != 0) {
                    if (((LinkedList) this.active).size() >= this.limit) {
                        return null;
                    }
                    list.add((TransferTask) ((LinkedList) this.pending).remove());
                    ((LinkedList) this.active).addAll(list);
                    return list;
                }
            }
            return null;
        }
    }

    @Override
    public final void cancelAll() {
        // Pending tasks are discarded without cancel, and each active task is cancelled before
        // active is cleared. The two lists are locked one after the other, not together.
        synchronized ((LinkedList) this.pending) {
            ((LinkedList) this.pending).clear();
        }
        synchronized ((LinkedList) this.active) {
            Iterator iterator = ((LinkedList) this.active).iterator();

            while (iterator.hasNext()) {
                TransferTask task = (TransferTask) iterator.next();
                task.cancel();
            }

            ((LinkedList) this.active).clear();
        }
    }

    @Override
    public final boolean prioritize(TransferTask task) {
        // This queue does not support reordering, so the answer is always false.
        return false;
    }

    @Override
    public final void removePending(TransferTask task) {
        synchronized ((LinkedList) this.pending) {
            ((LinkedList) this.pending).remove(task);
        }
    }

    @Override
    public final void enqueue(TransferTask task) {
        synchronized ((LinkedList) this.pending) {
            ((LinkedList) this.pending).add(task);
        }
    }

    @Override
    public final void removeActive(TransferTask task) {
        synchronized ((LinkedList) this.active) {
            ((LinkedList) this.active).remove(task);
        }
    }

    @Override
    public final String toString() {
        // Kind 2 prints the status line back. Any version other than HTTP_1_0 shows as HTTP/1.1,
        // so a parsed "ICY 200 OK" prints as "HTTP/1.0 200 OK", and an empty message still leaves
        // a trailing space.
        switch (this.kind) {
            case 2:
                StringBuilder builder = new StringBuilder();
                String version;
                if (HttpVersion.HTTP_1_0.equals((HttpVersion) this.pending)) {
                    version = "HTTP/1.0";
                } else {
                    version = "HTTP/1.1";
                }

                builder.append(version);
                builder.append(' ');
                builder.append(this.limit);
                if ((String) this.active != null) {
                    builder.append(' ');
                    builder.append((String) this.active);
                }

                return builder.toString();
            case 3:
                return ModeUtils.concat(new StringBuilder("UrlResponse [statusCode=").append(this.limit)
                        .append(", statusMessage=").append((String) this.active).append(",content="),
                        (String) this.pending, "]");
            default:
                return super.toString();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the erased cast lets any
        // Throwable through unchanged at run time.
        throw (T) thrown;
    }
}
