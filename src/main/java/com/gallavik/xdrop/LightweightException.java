/*
 * Exception whose getInstance skips stack capture when traces are disabled. In that case it
 * returns one shared instance with no stack trace; otherwise it builds a new exception on each
 * call.
 */
package com.gallavik.xdrop;

public final class LightweightException extends OptionalTraceException {
    
    public static final LightweightException PREALLOCATED = new LightweightException();

    static {
    	
        PREALLOCATED.setStackTrace(NO_TRACE);
    }
    
    public static LightweightException getInstance() {
        
    	if (stackTraceEnabled) {
    		
            return new LightweightException();
    		
        } else {
            
        	return PREALLOCATED;
        }
    }
    
    public LightweightException() {
    	
    }
    
    public LightweightException(Throwable cause) {
    	
    	super(cause);
    }
}
