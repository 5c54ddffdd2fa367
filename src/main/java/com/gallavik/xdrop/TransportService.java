package com.gallavik.xdrop;

/** The service that runs the transfer server and peer channel (TranService), as screens hold it. */
public interface TransportService {
}
