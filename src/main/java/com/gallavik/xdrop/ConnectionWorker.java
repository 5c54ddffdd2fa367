/*
 * Drives one side of a packet connection held in a ConnectionEntry, and mode picks which loop
 * runs. Mode 0 drains the entry's outgoing queue onto the socket and sends a keep-alive packet
 * after ten idle seconds. Mode 1 reads six-byte headers and their payloads and adds the parsed
 * packets to the incoming queue. Any other mode hands queued packets to the entry's listeners and
 * closes the entry after thirty seconds without a header. The reader refreshes lastReceivedTime
 * for the dispatcher's timeout, and both writer and reader close the entry's stream when they
 * stop.
 */
package com.gallavik.xdrop;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public final class ConnectionWorker extends BaseTask3 {
    /**
     * 0 selects the writer loop, 1 the reader loop, and every other value the dispatcher loop.
     */
    public final int mode;
    public final ConnectionEntry connection;

    public ConnectionWorker(ConnectionEntry connection_, int mode_) {
        super(4);
        this.mode = mode_;
        this.connection = connection_;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ConnectionEntry entry = this.connection;
                Socket socket = entry.socket;
                System.currentTimeMillis();
                OutputStream outputStream = null;
                try {
                    outputStream = socket.getOutputStream();
                    while (true) {
                        if (socket.isClosed()) {
                            break;
                        }
                        try {
                            // Waiting at most two seconds lets the loop recheck socket closure and
                            // the keep-alive interval even when nothing is queued.
                            Packet packet = (Packet) entry.outgoingQueue.poll(2, TimeUnit.SECONDS);
                            long now = System.currentTimeMillis();
                            // send a keep-alive when nothing was written for 10 seconds
                            if (packet == null && now - entry.lastSentTime > 10000L) {
                                packet = new KeepAlivePacket((byte) 0);
                            }
                            if (packet != null) {
                                packet.writeTo(outputStream);
                                // The timestamp advances only after a write returns, keep-alive
                                // writes included; e.g. last write at 0 ms and a poll timing out
                                // at 10,500 ms sends a keep-alive and sets lastSentTime to 10,500.
                                entry.lastSentTime = now;
                            }
                        } catch (InterruptedException e) {
                            // An interrupt leaves the loop and falls through to closing the stream
                            // and the entry.
                            break;
                        }
                    }
                } catch (Exception e) {
                } catch (Throwable th) {
                    DisplayUtils.closeStreamQuietly(outputStream);
                    entry.closeStream();
                    throw th;
                }
                // Reached after the socket closes, after an interrupt, or after any Exception from
                // getting the stream or writing, which is swallowed.
                DisplayUtils.closeStreamQuietly(outputStream);
                entry.closeStream();
                return;
            }
            case 1: {
                ConnectionEntry entry = this.connection;
                Socket socket = entry.socket;
                long currentTimeMillis = System.currentTimeMillis();
                InputStream inputStream = null;
                try {
                    inputStream = socket.getInputStream();
                    // One six-byte buffer is reused for every frame header.
                    byte[] header = new byte[6];
                    while (true) {
                        if (socket.isClosed()) {
                            break;
                        }
                        int remaining = 6;
                        int offset = 0;
                        int total = 0;
                        // read may return fewer bytes than asked for, so this loop repeats until
                        // all six arrive or the stream ends.
                        while (true) {
                            if (remaining <= 0) {
                                break;
                            }
                            int read = inputStream.read(header, offset, remaining);
                            if (read == -1) {
                                break;
                            }
                            total += read;
                            offset += read;
                            remaining -= read;
                        }
                        // A header cut short by end of stream ends the reader instead of being
                        // parsed.
                        if (total < 6) {
                            break;
                        }
                        Packet packet = Packet.parseHeader(header);
                        currentTimeMillis = System.currentTimeMillis();
                        // Every complete header refreshes this time, including type 0 frames for
                        // which no payload is read, and this keeps the dispatcher's timeout from
                        // firing.
                        entry.lastReceivedTime = currentTimeMillis;
                        if (packet.type != 0) {
                            int length = packet.length;
                            // Payloads are capped at 16,777,216 bytes; e.g. a length of 20,000,000
                            // throws an IOException, which the catch below swallows, ending the
                            // reader.
                            if (length <= 16777216) {
                                byte[] payload = new byte[length];
                                int payloadRemaining = length;
                                int payloadOffset = 0;
                                int payloadTotal = 0;
                                while (true) {
                                    if (payloadRemaining <= 0) {
                                        break;
                                    }
                                    int read = inputStream.read(payload, payloadOffset, payloadRemaining);
                                    if (read == -1) {
                                        break;
                                    }
                                    payloadTotal += read;
                                    payloadOffset += read;
                                    payloadRemaining -= read;
                                }
                                if (payloadTotal < length) {
                                    break;
                                }
                                // Only type 1 packets get the payload attached; for other types
                                // the bytes are still consumed so the next header starts at the
                                // right place.
                                if (packet.type == 1) {
                                    TextPacket textPacket = (TextPacket) packet;
                                    textPacket.length = length;
                                    textPacket.payload = payload;
                                }
                                entry.incomingQueue.add(packet);
                            } else {
                                throw new IOException("data length[" + packet.length + "] > buffer length[" + 16777216 + "]");
                            }
                        }
                    }
                } catch (Exception e) {
                } catch (Throwable th) {
                    DisplayUtils.closeStreamQuietly(inputStream);
                    entry.closeStream();
                    throw th;
                }
                DisplayUtils.closeStreamQuietly(inputStream);
                entry.closeStream();
                return;
            }
            default:
                while (!this.connection.socket.isClosed()) {
                    try {
                        ConnectionEntry entry = this.connection;
                        Packet packet = (Packet) entry.incomingQueue.poll(2, TimeUnit.SECONDS);
                        // close the connection when nothing was received for 30 seconds
                        if (packet != null || System.currentTimeMillis() - entry.lastReceivedTime <= 30000) {
                            if (packet != null) {
                                // Listeners are called in order, and an Exception from one is
                                // dropped so the others still receive the packet.
                                Iterator iterator = entry.listeners.iterator();
                                while (iterator.hasNext()) {
                                    PeerUpdater listener = (PeerUpdater) iterator.next();
                                    try {
                                        listener.onPacket(entry, packet);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } else {
                            // E.g. last header at 0 ms and an empty poll at 30,001 ms closes the
                            // entry and stops this loop.
                            entry.closeStream();
                            return;
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                return;
        }
    }
}
