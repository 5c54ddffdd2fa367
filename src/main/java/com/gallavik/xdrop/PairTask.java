package com.gallavik.xdrop;

import android.util.Pair;

import java.util.ArrayList;

// Base class that collects key-value pairs and runs them in a subclass
abstract public class PairTask {
	// Abstract method to be implemented by subclass
	public abstract void execute(); // Execute operation

	// Instance variables
	public final ArrayList pairs = new ArrayList(); // List of key-value pairs
	/**
	 * The start and end times stay at -1 until something sets them. Pairs keep insertion order and
	 * may repeat a key.
	 */
	public long startTime = -1; // Start time, -1 if not set
	public long endTime = -1; // End time, -1 if not set

	// Add key-value pair to collection
	public final void addPair(String key, String value) {
		pairs.add(new Pair(key, value)); // Add pair object
	} // End of addPair method
} // End of PairTask class
